/*
 * Follows the channel options menu into the screens it opens: the bookmark overview and an issue's
 * bookmark page list, the bundled privacy policy and the seven-page tutorial. Each step pops the
 * intent that the previous activity started and builds the next activity from it, so each intent's
 * target and extras are tested along with the screen it opens. Bookmarks are made either through
 * an open issue's menu or by saving a BookMark directly.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnodor.app.activity.BookmarkActivity;
import com.jalnodor.app.activity.BookmarkOverviewActivity;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.activity.PrivacyPolicyActivity;
import com.jalnodor.app.activity.TutorialActivity;
import com.jalnodor.app.model.BookMark;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ChannelMenuTest extends AppTestSupport {

    /**
     * Runs everything posted to the main looper so far. Adapters filled by posted work are read
     * only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBookmarkItemShowsOnceABookmarkExistsAndOpensTheOverviewWhoseDeleteRemovesThem() {
        ChannelActivity channel = startChannel();
        // The bookmark item stays hidden while no bookmark exists.
        assertFalse(channelMenu(channel).findItem(R.id.channel_menu_bookmark).isVisible());
        // download and openIssue give an open issue, and its bookmark menu item saves a bookmark
        // for it.
        download(channel, 101);
        IssueActivity issue = openIssue(channel, 101);
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.issue_menu_bookmark));

        // Visibility is read from a fresh start, so it reflects the bookmark saved above.
        ChannelActivity again = startChannel();
        MenuItem bookmarks = channelMenu(again).findItem(R.id.channel_menu_bookmark);
        assertTrue(bookmarks.isVisible());
        again.onOptionsItemSelected(bookmarks);
        // getNextStartedActivity pops the intent that the click recorded, so the overview is built
        // from exactly what the app sent.
        Intent overviewIntent = shadowOf(again).getNextStartedActivity();
        BookmarkOverviewActivity overview = Robolectric.buildActivity(BookmarkOverviewActivity.class, overviewIntent).setup().get();
        GridView grid = (GridView) overview.findViewById(R.id.bookmark_grid);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.bookmark_preview_background)).getDrawable());

        // Tapping the preview starts BookmarkActivity for the bookmark's issue and passes the
        // issue id as a string extra.
        grid.getChildAt(0).findViewById(R.id.bookmark_preview).performClick();
        Intent bookmarkIntent = shadowOf(overview).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), bookmarkIntent.getComponent().getClassName());
        assertEquals("101", bookmarkIntent.getStringExtra("issueId"));

        // Delete must remove both the grid entry and the stored row. Idling lets the adapter
        // refresh before the count is read, and a count with no condition covers every BookMark
        // row.
        grid.getChildAt(0).findViewById(R.id.bookmark_menu_deletebutton).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, BookMark.count(BookMark.class, null, null));
    }

    @Test
    public void theIssuesBookmarksShowItsInfoAndPagesAndAPageOpensTheIssueThere() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        // The stored layer id 101-2-2 is the value the opened issue's current layer is compared
        // with at the end.
        new BookMark("sample-channel", "101", "101-2-2").save();
        Intent intent = new Intent().putExtra("channelToken", "sample-channel").putExtra("issueId", "101");
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        assertEquals("Spring issue", ((TextView) bookmarks.findViewById(R.id.bookmark_issue_title)).getText().toString());
        assertEquals("Trips and recipes for the new season.", ((TextView) bookmarks.findViewById(R.id.bookmark_issue_description)).getText().toString());
        assertNotNull(((ImageView) bookmarks.findViewById(R.id.bookmark_issue_preview)).getDrawable());
        LinearLayout pages = (LinearLayout) bookmarks.findViewById(R.id.bookmark_pages);
        // The one bookmark gives exactly one page thumbnail.
        assertEquals(1, pages.getChildCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());

        // The thumbnail starts IssueActivity, which after idling must show the layer that the
        // bookmark stored.
        pages.getChildAt(0).performClick();
        Intent pageIntent = shadowOf(bookmarks).getNextStartedActivity();
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, pageIntent).setup().get();
        idle();
        assertEquals("101-2-2", issue.getCurrentSectionFragment().getCurrentLayerId());
    }

    @Test
    public void theCopyrightItemShowsTheBundledPrivacyPolicy() {
        ChannelActivity channel = startChannel();
        channel.onOptionsItemSelected(new RoboMenuItem(R.id.channel_menu_copyright));
        Intent intent = shadowOf(channel).getNextStartedActivity();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.privacy_policy);
        // The policy is loaded as HTML data rather than from a URL, and the bundled text must
        // contain its heading.
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy policy</h2>"));
    }

    /**
     * Robolectric draws no frames, so the pager's smooth scroll (which reports the page
     * scrolls that relabel the buttons) is driven here by advancing the clock and calling
     * computeScroll, as a frame would.
     */
    @Test
    public void theTutorialHasSevenPagesWithPreviousNextAndCloseAtEitherEnd() {
        ChannelActivity channel = startChannel();
        channel.onOptionsItemSelected(new RoboMenuItem(R.id.channel_menu_tutorial));
        Intent intent = shadowOf(channel).getNextStartedActivity();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        Button previous = (Button) tutorial.findViewById(R.id.btn_tutorial_previous);
        Button next = (Button) tutorial.findViewById(R.id.btn_tutorial_next);
        assertEquals(7, pager.getAdapter().getCount());
        // On the first page there is nothing to go back to, so previous reads Close.
        assertEquals("Close", previous.getText().toString());
        // Steps through pages 1 to 6. Only the last page turns next into Close, and from page 1
        // on, previous always reads Previous.
        for (int page = 1; page < 7; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.computeScroll();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page == 6 ? "Close" : "Next", next.getText().toString());
            assertEquals("Previous", previous.getText().toString());
        }
        // ViewPager updates its current item as soon as it is set, so page 5 is seen without
        // driving the scroll.
        previous.performClick();
        assertEquals(5, pager.getCurrentItem());
        // The first click only moves from page 5 back to page 6. The second click, now on Close,
        // finishes the activity.
        next.performClick();
        assertFalse(tutorial.isFinishing());
        next.performClick();
        assertTrue(tutorial.isFinishing());

        // A fresh tutorial opens on page 0, where previous reads Close and finishes it.
        TutorialActivity second = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        second.findViewById(R.id.btn_tutorial_previous).performClick();
        assertTrue(second.isFinishing());
    }
}
