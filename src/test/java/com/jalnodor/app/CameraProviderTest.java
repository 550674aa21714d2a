/*
 * Checks CameraProvider on two simulated hosts. With Robolectric's default camera shadow, get()
 * and get(id) must both return an opened camera. With ShadowBusyCamera every open call throws, so
 * both methods must return null and write a log entry instead of passing the exception on.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;

import com.jalnodor.app.module.CameraProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/** Robolectric's ShadowCamera is the host's camera; ShadowBusyCamera is a host whose camera fails to open. */
@RunWith(RobolectricTestRunner.class)
public class CameraProviderTest {

    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }

        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void getAndGetIdOpenTheHostsCamera() {
        assertNotNull(new CameraProvider().get());
        assertNotNull(new CameraProvider().get(1));
        // The shadow records the id given to the last open(int). get(1) is the last call made, so
        // this proves its id was passed through unchanged.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraThatFailsToOpenIsLoggedAndGivesNull() {
        assertNull(new CameraProvider().get());
        assertNull(new CameraProvider().get(0));
        // Two entries under the tag, one per failed call, show that neither failure went unlogged.
        assertEquals(2, ShadowLog.getLogsForTag("jalnodor").size());
    }
}
