/*
 * Checks issue downloads started from a preview's Read button. The tests cover a full download
 * that turns the buttons into Open and Remove, cancelling part way, cancelling on a preview the
 * grid has drawn again, and downloads whose issue data or one of its sections is gone. Tests
 * change the served files under channels before starting the channel, and runTasksOn decides where
 * the download tasks run.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    @Test
    public void readDownloadsEverySectionThenOffersOpenAndRemove() {
        ChannelActivity activity = startChannel();
        View issue = issueView(activity, 101);
        // Read starts the download, and the label becomes Open only when it has finished.
        assertEquals("Read", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        issue.findViewById(R.id.issue_menu_download).performClick();
        waitFor(() -> "Open".equals(((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString()));
        String path = Paths.buildIssuePath(activity, "sample-channel", 101);
        assertTrue(new File(path, "s1p1.png").exists());
        assertTrue(new File(path, "s2p2.png").exists());
        assertEquals("Remove", ((TextView) issue.findViewById(R.id.issue_menu_showtext)).getText().toString());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesTheIssueFolder() throws Exception {
        // a large second section keeps the download going after the first is unpacked
        byte[] big = new byte[16 << 20];
        // 16 << 20 is 16,777,216 bytes. Seed 1 makes the content the same on every run.
        new Random(1).nextBytes(big);
        Files.write(new File(channels, "sample-channel/issues/101/sections/2/big.bin").toPath(), big);
        ChannelActivity activity = startChannel();
        View issue = issueView(activity, 101);
        View read = issue.findViewById(R.id.issue_menu_download);
        read.performClick();
        File folder = new File(Paths.buildIssuePath(activity, "sample-channel", 101));
        // The first section's page existing means the download is under way while the large second
        // section is still pending.
        waitFor(() -> new File(folder, "s1p1.png").exists());
        assertEquals("Cancel", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        // Cancel deletes the whole issue folder, and the preview, looked up again, reads Read.
        read.performClick();
        waitFor(() -> !folder.exists());
        assertEquals("Read", ((TextView) issueView(activity, 101).findViewById(R.id.issue_menu_downloadtext)).getText().toString());
    }

    @Test
    public void cancelOnARedrawnPreviewStopsItsIssuesDownload() {
        ChannelActivity activity = startChannel();
        // the download is held back so that it still runs when the grid is drawn again
        List<Runnable> held = new ArrayList<>();
        runTasksOn(held::add, () -> issueView(activity, 101).findViewById(R.id.issue_menu_download).performClick());
        ((BaseAdapter) ((GridView) activity.findViewById(R.id.issuesGrid)).getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged makes the grid build a new view for 101. That view must still know
        // about the running download and show Cancel.
        View redrawn = issueView(activity, 101);
        assertEquals("Cancel", ((TextView) redrawn.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        // Cancel on the redrawn view must cancel the original task held above.
        redrawn.findViewById(R.id.issue_menu_download).performClick();
        assertTrue(((Future<?>) held.get(0)).isCancelled());
    }

    @Test
    public void aDownloadWithoutItsIssueOrASectionIsUndone() throws Exception {
        // 101 loses its second section and 102 loses its issue.json, so each download fails at a
        // different point.
        FileUtils.deleteDirectory(new File(channels, "sample-channel/issues/101/sections/2"));
        new File(channels, "sample-channel/issues/102/issue.json").delete();
        ChannelActivity activity = startChannel();
        // the downloads run on this thread, so that an exception in one fails the test as it would end the app
        runTasksOn(Runnable::run, () -> {
            for (int issueId : new int[] {101, 102}) {
                download(activity, issueId);
                // Each failed download must end with the Read label and no local issue folder.
                assertEquals("Read", ((TextView) issueView(activity, issueId).findViewById(R.id.issue_menu_downloadtext)).getText().toString());
                assertFalse(new File(Paths.buildIssuePath(activity, "sample-channel", issueId)).exists());
            }
        });
    }
}
