/*
 * Exercises IssueActivity on the downloaded issue 101. Its two sections sit in a horizontal
 * ViewPager, each with pages in a VerticalViewPager. Layer ids follow issue, section and page
 * numbered from 1, so section 0, page 1 is "101-1-2". The tests cover the background bitmap, pinch
 * zoom, reopening at the last page read, and hit areas that jump to other layers. The static
 * sections and pages lookups are also used by ExcerptTest.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.ZoomView;
import com.jalnodor.app.components.views.HitAreaOverlayView;

import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueActivityTest extends AppTestSupport {

    static ViewPager sections(IssueActivity issue) {
        return (ViewPager) issue.findViewById(R.id.pager);
    }

    static VerticalViewPager pages(IssueActivity issue) {
        // This finds only the pager inside the current section fragment, so it follows section
        // changes.
        return (VerticalViewPager) issue.getCurrentSectionFragment().getView().findViewById(R.id.verticalviewpager);
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        // Builds two pointers with ids 0 and 1, both starting at the origin.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
        }
        // The first event has a pointer count of 1, so only pointer 0 goes down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int step = 0; step <= 10; step++) {
            // At step 0 the pointers sit at (200,200) and (250,250), 50 px apart on each axis. At
            // step 10 they reach (50,50) and (400,400), 350 px apart, a sevenfold spread.
            at[0].x = at[0].y = 200 - 15 * step;
            at[1].x = at[1].y = 250 + 15 * step;
            // Step 0 puts pointer index 1 down, shifted into the action's pointer-index bits, and
            // later steps are moves. Event times rise by 10 ms per step.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void showsSectionsAndPagesReopensAtTheLastPageAndZooms() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        Intent intent = new Intent(channel, IssueActivity.class).putExtra("channelToken", "sample-channel").putExtra("issueId", 101);
        ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class, intent).setup();
        IssueActivity issue = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, issue.getRequestedOrientation());
        assertEquals(2, sections(issue).getAdapter().getCount());
        assertEquals(2, pages(issue).getAdapter().getCount());
        View page = issue.getCurrentPageFragment().getView();
        BitmapDrawable image = (BitmapDrawable) ((ImageView) page.findViewById(R.id.page_background)).getDrawable();
        assertNotNull(image.getBitmap());
        ZoomView zoom = (ZoomView) page.findViewById(R.id.fragment_page_zoomview);
        pinch(zoom);
        assertTrue(zoom.getZoom() > 1);

        pages(issue).setCurrentItem(1);
        assertEquals("101-1-2", issue.getCurrentPageFragment().getCurrentLayerId());
        // Pausing and stopping is where the reading position must be kept, since the reopened
        // issue is expected at section 0, page 1.
        controller.pause().stop();

        IssueActivity again = openIssue(channel, 101);
        assertEquals(0, sections(again).getCurrentItem());
        assertEquals(1, pages(again).getCurrentItem());
    }

    @Test
    public void hitAreasShowTheirTargetLayers() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity issue = openIssue(channel, 101);
        ViewGroup container = (ViewGroup) issue.getCurrentPageFragment().getView().findViewById(R.id.page_container);
        List<View> hitAreas = new ArrayList<View>();
        // Only HitAreaOverlayView children are kept, in child order, so index 0 and 1 are the
        // first two hit areas on the page.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof HitAreaOverlayView) {
                hitAreas.add(container.getChildAt(i));
            }
        }
        // The first hit area leads to page 2 of this section and the second to page 2 of section
        // 2. Each click is followed by waitFor on the pager positions.
        hitAreas.get(0).performClick();
        waitFor(() -> pages(issue).getCurrentItem() == 1);
        hitAreas.get(1).performClick();
        waitFor(() -> sections(issue).getCurrentItem() == 1 && pages(issue).getCurrentItem() == 1);
        assertEquals("101-2-2", issue.getCurrentPageFragment().getCurrentLayerId());
    }
}
