package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    @Test
    public void readDownloadsEverySectionThenOffersOpenAndRemove() {
        ChannelActivity activity = startChannel();
        View issue = issueView(activity, 101);
        assertEquals("Read", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        issue.findViewById(R.id.issue_menu_download).performClick();
        waitFor(() -> "Open".equals(((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString()));
        String path = Paths.buildIssuePath(activity, "sample-channel", 101);
        assertTrue(new File(path, "s1p1.png").exists());
        assertTrue(new File(path, "s2p2.png").exists());
        assertEquals("Remove", ((TextView) issue.findViewById(R.id.issue_menu_showtext)).getText().toString());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesTheIssueFolder() {
        ChannelActivity activity = startChannel();
        View issue = issueView(activity, 101);
        View read = issue.findViewById(R.id.issue_menu_download);
        read.performClick();
        assertEquals("Cancel", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        read.performClick();
        File folder = new File(Paths.buildIssuePath(activity, "sample-channel", 101));
        // the task posts its start toast before it makes the folder; once it has ended, onCancelled removes the folder
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.download_started))
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && !folder.exists());
        assertEquals("Read", ((TextView) issueView(activity, 101).findViewById(R.id.issue_menu_downloadtext)).getText().toString());
    }
}
