package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.BookMark;

import com.orm.SugarRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkPageTest extends AppTestSupport {

    private static int icon(IssueActivity activity) {
        return shadowOf(activity.getMenu().findItem(R.id.issue_menu_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void bookmarkItemTogglesTheShownPagesBookmarkAndItsIcon() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity activity = openIssue(channel, 101);
        MenuItem item = activity.getMenu().findItem(R.id.issue_menu_bookmark);
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));

        activity.onOptionsItemSelected(item);
        List<BookMark> bookMarks = SugarRecord.listAll(BookMark.class);
        assertEquals(1, bookMarks.size());
        assertEquals("101-1-1", bookMarks.get(0).getLayerId());
        assertEquals("101", bookMarks.get(0).getIssueId());
        assertEquals(R.drawable.ic_action_bookmark_active, icon(activity));

        showLayer(activity, "101-1-2");
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));
        showLayer(activity, "101-1-1");
        assertEquals(R.drawable.ic_action_bookmark_active, icon(activity));

        activity.onOptionsItemSelected(item);
        assertTrue(SugarRecord.listAll(BookMark.class).isEmpty());
        assertEquals(R.drawable.ic_action_bookmark, icon(activity));
    }
}
