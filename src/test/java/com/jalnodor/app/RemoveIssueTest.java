/*
 * Checks removing a downloaded issue from the channel overview. After issue 101 is downloaded, a
 * click on its show button must open a confirmation dialog, and the issue's files must stay until
 * the positive button is pressed. Afterwards the issue folder must be gone and the two buttons
 * must read Read and Excerpt again.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveIssueTest extends AppTestSupport {

    @Test
    public void removeAsksThenDeletesTheFilesAndOffersReadAgain() {
        ChannelActivity activity = startChannel();
        download(activity, 101);
        File folder = new File(Paths.buildIssuePath(activity, "sample-channel", 101));
        View issue = issueView(activity, 101);
        // On a downloaded issue this button brings up the removal dialog, which the next two lines
        // pick up and check.
        issue.findViewById(R.id.issue_menu_show).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checked while the dialog is still open, so nothing may be deleted before the user
        // confirms.
        assertTrue(new File(folder, "s1p1.png").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper until the dialog closes, so the checks below see the state after
        // the removal.
        waitFor(() -> !dialog.isShowing());
        assertFalse(folder.exists());
        assertEquals("Read", ((TextView) issue.findViewById(R.id.issue_menu_downloadtext)).getText().toString());
        assertEquals("Excerpt", ((TextView) issue.findViewById(R.id.issue_menu_showtext)).getText().toString());
    }
}
