package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void cancelStopsTheDownloadAndRemovesTheIssueFolder() throws Exception {
        // a large second section keeps the download going after the first is unpacked
        byte[] big = new byte[16 << 20];
        new Random(1).nextBytes(big);
        Files.write(new File(channels, "sample-channel/issues/101/sections/2/big.bin").toPath(), big);
        ChannelActivity activity = startChannel();
        View issue = issueView(activity, 101);
        View read = issue.findViewById(R.id.issue_menu_download);
        read.performClick();
        File folder = new File(Paths.buildIssuePath(activity, "sample-channel", 101));
        waitFor(() -> new File(folder, "s1p1.png").exists());
        assertEquals("Cancel", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        read.performClick();
        waitFor(() -> !folder.exists());
        assertEquals("Read", ((TextView) issueView(activity, 101).findViewById(R.id.issue_menu_downloadtext)).getText().toString());
    }
}
