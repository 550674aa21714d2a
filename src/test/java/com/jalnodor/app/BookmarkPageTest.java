/*
 * Checks the issue screen's bookmark menu item against the stored BookMark records and against its
 * icon. It downloads and opens issue 101 of the sample channel, toggles the bookmark on and off,
 * moves between pages and finally opens the bookmark list. The icon is read back as the drawable
 * resource it was created from.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.jalnodor.app.activity.BookmarkActivity;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.BookMark;

import com.orm.SugarRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkPageTest extends AppTestSupport {

    private static int icon(IssueActivity activity) {
        return shadowOf(activity.getMenu().findItem(R.id.issue_menu_bookmark).getIcon()).getCreatedFromResId();
    }

    /** Page 101-1-2 gets a second layer, whose page is bookmarked under its first layer. */
    @Test
    public void bookmarkItemTogglesTheShownPagesBookmarkAndItsIcon() throws Exception {
        File json = new File(channels, "sample-channel/issues/101/issue.json");
        // Inserts a layer with id 101-1-2b right after the layer whose source is s1p2.png, so page
        // 101-1-2 gets two layers. If the text is not found verbatim, replace changes nothing.
        Files.writeString(json.toPath(), Files.readString(json.toPath()).replace("\"s1p2.png\", \"index\": 0, \"HitAreas\": []}",
                "\"s1p2.png\", \"index\": 0, \"HitAreas\": []}, {\"id\": \"101-1-2b\", \"source\": \"s1p2_gallery.png\", \"index\": 1, \"HitAreas\": []}"));
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity activity = openIssue(channel, 101);
        MenuItem item = activity.getMenu().findItem(R.id.issue_menu_bookmark);
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));

        activity.onOptionsItemSelected(item);
        List<BookMark> bookMarks = SugarRecord.listAll(BookMark.class);
        assertEquals(1, bookMarks.size());
        // Toggling on the first page stores one record, keyed by that page's first layer, with the
        // issue id kept as text.
        assertEquals("101-1-1", bookMarks.get(0).getLayerId());
        assertEquals("101", bookMarks.get(0).getIssueId());
        assertEquals(R.drawable.ic_action_bookmark_active, icon(activity));

        // The icon follows whichever page is shown, not whether any bookmark exists.
        showLayer(activity, "101-1-2");
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));
        showLayer(activity, "101-1-1");
        assertEquals(R.drawable.ic_action_bookmark_active, icon(activity));

        activity.onOptionsItemSelected(item);
        assertTrue(SugarRecord.listAll(BookMark.class).isEmpty());
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));

        // Bookmarking while the second layer is shown still stores the page's first layer,
        // 101-1-2.
        showLayer(activity, "101-1-2b");
        activity.onOptionsItemSelected(item);
        assertEquals("101-1-2", SugarRecord.listAll(BookMark.class).get(0).getLayerId());
        // Leaving the pager item and coming back must show the active icon again for the
        // bookmarked page.
        IssueActivityTest.pages(activity).setCurrentItem(0);
        IssueActivityTest.pages(activity).setCurrentItem(1);
        assertEquals(R.drawable.ic_action_bookmark_active, icon(activity));
        Intent intent = new Intent().putExtra("channelToken", "sample-channel").putExtra("issueId", "101");
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        assertEquals(1, ((LinearLayout) bookmarks.findViewById(R.id.bookmark_pages)).getChildCount());
    }
}
