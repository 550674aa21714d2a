/*
 * Checks the channel validity call of JalnodorApi: sample-channel must be known and
 * no-such-channel must not.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnodor.app.api.JalnodorApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ChannelCheckTest extends AppTestSupport {

    @Test
    public void aKnownTokenIsValidAndAnUnknownOneIsNot() throws Exception {
        // The instance comes from the application's RoboGuice injector rather than a constructor,
        // so its dependencies are injected as the app's bindings provide them.
        JalnodorApi api = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(JalnodorApi.class);
        assertTrue(api.isChannelValid("sample-channel"));
        assertFalse(api.isChannelValid("no-such-channel"));
    }
}
