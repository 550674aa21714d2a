/*
 * Checks the table of contents of a downloaded issue. Opened from the issue menu after moving to
 * the second page, it must get that page's id. It must show section title and headline with next
 * and previous stepping, and list a section's pages with preview images that survive a stop and
 * restart. Tapping a page must open the issue at that page.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.activity.TableOfContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableOfContentsTest extends AppTestSupport {

    @Test
    public void showsTheSectionsAndOpensTheLastPageSeenOfOne() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity issue = openIssue(channel, 101);
        // Moving to the second page makes the menu hand over 101-1-2 as targetId.
        IssueActivityTest.pages(issue).setCurrentItem(1);
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.issue_menu_toc));
        Intent intent = shadowOf(issue).getNextStartedActivity();
        assertEquals(TableOfContentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101-1-2", intent.getStringExtra("targetId"));

        ActivityController<TableOfContentsActivity> controller = Robolectric.buildActivity(TableOfContentsActivity.class, intent).setup();
        TableOfContentsActivity toc = controller.get();
        TextView title = (TextView) toc.findViewById(R.id.toc_subtitle);
        assertEquals("Travel", title.getText().toString());
        assertEquals("Where to go this spring", ((TextView) toc.findViewById(R.id.toc_text)).getText().toString());
        // Next and previous step between sections and update the same title view, so Travel, then
        // Food, then Travel again.
        toc.findViewById(R.id.toc_next_item).performClick();
        assertEquals("Food", title.getText().toString());
        toc.findViewById(R.id.toc_previous_item).performClick();
        assertEquals("Travel", title.getText().toString());

        ViewPager pager = (ViewPager) toc.findViewById(R.id.toc_viewpager);
        // The pager holds four items; the fragment at position 1 is built directly to inspect its
        // strip of two page entries.
        assertEquals(4, pager.getAdapter().getCount());
        Fragment travel = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        ViewGroup strip = (ViewGroup) travel.getView().findViewById(R.id.toc_fragment);
        assertEquals(2, strip.getChildCount());
        ImageView preview = (ImageView) strip.getChildAt(0).findViewById(R.id.toc_page_background);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        // the previews still show when the screen comes back, e.g. after it was turned off
        controller.pause().stop().restart().start().resume();
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
        // Tapping the first entry starts IssueActivity with the same targetId it was opened with.
        strip.getChildAt(0).performClick();
        Intent open = shadowOf(toc).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101-1-2", open.getStringExtra("targetId"));
    }
}
