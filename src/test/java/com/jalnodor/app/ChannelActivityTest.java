package com.jalnodor.app;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.model.IssuePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends AppTestSupport {

    @Test
    public void startShowsTheChannelsIssues() {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        final GridView grid = (GridView) controller.get().findViewById(R.id.issuesGrid);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("Spring issue", ((IssuePreview) grid.getAdapter().getItem(2)).getTitle());
    }
}
