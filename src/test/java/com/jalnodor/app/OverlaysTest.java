/*
 * Checks the overlays on the first two pages of issue 101. The first page has a link, an embedded
 * web view, a video and an audio player, and the second has a gallery, a mail link and a calendar
 * event. open101 downloads the issue and registers its audio file with ShadowMediaPlayer before
 * opening it. The second test covers the overlays menu item, the long press that shows overlay
 * highlights, and the dimmed icon for issue 102.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.fragment.PageFragment;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest extends AppTestSupport {

    private IssueActivity open101() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        // Robolectric's MediaPlayer only plays sources it was told about: the host's part.
        String audio = Paths.buildIssuePath(channel, "sample-channel", 101) + "s1p1_audio.m4a";
        // The media is given a 1000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return openIssue(channel, 101);
    }

    private static Intent started(IssueActivity activity, View view) {
        view.performClick();
        // This is null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void overlaysOpenLinksMediaGalleriesMailAndEvents() {
        IssueActivity activity = open101();
        List<View> views = activity.getCurrentPageFragment().getOverlayViews();

        Intent web = started(activity, views.get(0));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/spring/travel", web.getDataString());
        // The web view overlay loads its address in place and starts no activity.
        assertEquals("https://example.org/spring/map", shadowOf((WebView) views.get(1)).getLastLoadedUrl());

        views.get(2).performClick();
        // Playing video shows the holder and hides the pager. Home and back each close it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.GONE, activity.findViewById(R.id.video_holder).getVisibility());
        views.get(2).performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());

        // This reads the view's private field named player by reflection, so renaming that field
        // breaks the test.
        MediaPlayer player = ReflectionHelpers.getField(views.get(3), "player");
        views.get(3).performClick();
        assertTrue(player.isPlaying());
        views.get(3).performClick();
        assertFalse(player.isPlaying());

        views = showLayer(activity, "101-1-2").getOverlayViews();
        // leaving the page stops the audio and frees its player
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The second page holds three overlays, in the order gallery, mail, event.
        assertEquals(3, views.size());
        views.get(0).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.gallery_pager)).getAdapter().getCount());

        // The started intent carries the SENDTO mail intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent mail = started(activity, views.get(1)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("editor@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("Hello from the Spring issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent event = started(activity, views.get(2));
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Spring fair", event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is compared as epoch milliseconds from Timestamp.valueOf, which reads the
        // text in the JVM's default time zone.
        assertEquals(Timestamp.valueOf("2026-12-05 18:00:00").getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void menuItemAndLongPressRevealOverlaysAndTheItemDimsWithoutThem() {
        IssueActivity activity = open101();
        PageFragment page = activity.getCurrentPageFragment();
        // The overlays item, menu index 1, has full alpha 255 on issue 101. On issue 102 it is
        // 100.
        assertEquals(255, activity.getMenu().getItem(1).getIcon().getAlpha());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.issue_menu_overlays));
        for (View view : page.getOverlayViews()) {
            assertNotNull(view.getBackground());
        }
        // Three seconds of looper time hide the highlights again. A long press on the zoom view
        // shows them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(page.getOverlayViews().get(0).getBackground());
        page.getView().findViewById(R.id.fragment_page_zoomview).performLongClick();
        assertNotNull(page.getOverlayViews().get(0).getBackground());

        ChannelActivity channel = startChannel();
        download(channel, 102);
        assertEquals(100, openIssue(channel, 102).getMenu().getItem(1).getIcon().getAlpha());
    }
}
