package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.ZoomView;
import com.jalnodor.app.components.views.HitAreaOverlayView;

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
        return (VerticalViewPager) issue.getCurrentSectionFragment().getView().findViewById(R.id.verticalviewpager);
    }

    @Test
    public void showsSectionsAndPagesReopensAtTheLastPageAndZooms() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        Intent intent = new Intent(channel, IssueActivity.class).putExtra("channelToken", "sample-channel").putExtra("issueId", 101);
        ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class, intent).setup();
        IssueActivity issue = controller.get();
        waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, issue.getRequestedOrientation());
        assertEquals(2, sections(issue).getAdapter().getCount());
        assertEquals(2, pages(issue).getAdapter().getCount());
        View page = issue.getCurrentPageFragment().getView();
        BitmapDrawable image = (BitmapDrawable) ((ImageView) page.findViewById(R.id.page_background)).getDrawable();
        assertNotNull(image.getBitmap());
        ZoomView zoom = (ZoomView) page.findViewById(R.id.fragment_page_zoomview);
        zoom.scale(2f, 0, 0);
        assertTrue(zoom.getZoom() > 1);

        pages(issue).setCurrentItem(1);
        waitFor(() -> true);
        assertEquals("101-1-2", issue.getCurrentPageFragment().getCurrentLayerId());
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
        View toPage = null;
        View toSection = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof HitAreaOverlayView) {
                if (toPage == null) {
                    toPage = container.getChildAt(i);
                } else {
                    toSection = container.getChildAt(i);
                }
            }
        }
        toPage.performClick();
        waitFor(() -> pages(issue).getCurrentItem() == 1);
        toSection.performClick();
        waitFor(() -> sections(issue).getCurrentItem() == 1 && pages(issue).getCurrentItem() == 1);
        assertEquals("101-2-2", issue.getCurrentPageFragment().getCurrentLayerId());
    }
}
