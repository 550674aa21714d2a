/*
 * Tests the excerpt action that a channel's issue view offers, under Robolectric. Tapping the show
 * item on issue 101 must start IssueActivity with the isExcerpt extra. That intent is then built
 * into a real activity, which must show one section, layer 101-e-1 and a decoded page bitmap. The
 * second test covers the two toasts: issue 102 has no excerpt, and issue 101 cannot fetch one with
 * no active network.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcerptTest extends AppTestSupport {

    @Test
    public void excerptDownloadsAndOpensTheExcerpt() {
        ChannelActivity activity = startChannel();
        issueView(activity, 101).findViewById(R.id.issue_menu_show).performClick();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals. waitFor is needed because the activity is started only
        // after the excerpt download, not inside performClick.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(IssueActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("isExcerpt", false));
        // the excerpt's files are no full issue: the cover opens the menu, not the issue
        issueView(activity, 101).findViewById(R.id.issue_background).performClick();
        // Null means the click on the cover started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // setup() drives the new activity through create, start and resume, using the exact intent
        // the channel built.
        IssueActivity excerpt = Robolectric.buildActivity(IssueActivity.class, started[0]).setup().get();
        // One adapter item shows that the excerpt is loaded as a single section.
        assertEquals(1, IssueActivityTest.sections(excerpt).getAdapter().getCount());
        assertEquals("101-e-1", excerpt.getCurrentPageFragment().getCurrentLayerId());
        ImageView page = (ImageView) excerpt.getCurrentPageFragment().getView().findViewById(R.id.page_background);
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
    }

    @Test
    public void noExcerptUrlOrNoConnectionGivesAToast() {
        ChannelActivity activity = startChannel();
        issueView(activity, 102).findViewById(R.id.issue_menu_show).performClick();
        assertEquals(activity.getString(R.string.no_excerpt), ShadowToast.getTextOfLatestToast());

        // Clearing the active network makes the device look offline. Issue 101 does have an
        // excerpt, so this toast can only come from the connection check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        issueView(activity, 101).findViewById(R.id.issue_menu_show).performClick();
        assertEquals(activity.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }
}
