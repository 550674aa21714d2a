/*
 * Checks sharing from an opened issue, from the issue previews of the channel overview and from
 * the file share screen. Fake receiving apps are registered with the shadow package manager for
 * image/jpeg sends. Each share must then either start a chooser, whose wrapped intent is checked,
 * or show the no_share_app toast with nothing started. Shared page and cover files are expected as
 * copies under Jalnodor/101 in external storage, where the receiving app can reach them.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.FileShareActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestSupport {

    /** Installs a fake app that takes image/jpeg sends (the host has none). */
    private static void installSharingApp(String packageName, String activityName) {
        // Only the package and activity names are filled in; they are what the second test varies
        // to decide which apps the chooser offers.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    /**
     * The place on external storage where the share code is expected to copy a file of issue 101
     * before handing it to another app.
     */
    private static File publicCopy(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Jalnodor/101/" + name);
    }

    /**
     * Asserts that the started intent is a chooser and returns the intent it wraps, so every share
     * check below goes through this one unwrapping step.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void issueMenuAndPreviewShareThePageOrCoverWithMatchingApps() throws Exception {
        installSharingApp("com.facebook.katana", "com.facebook.katana.ShareActivity");
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity issue = openIssue(channel, 101);

        // The Facebook menu item shares the current page. The send must be pinned to the one
        // installed matching package and carry the public copy of s1p1.png.
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.issue_menu_sharefacebook));
        Intent send = chosen(shadowOf(issue).getNextStartedActivity());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(Uri.fromFile(publicCopy("s1p1.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Comparing the bytes of the downloaded page and its public copy proves that the copy
        // holds the same image.
        assertArrayEquals(Files.readAllBytes(new File(Paths.buildIssuePath(channel, "sample-channel", 101), "s1p1.png").toPath()),
                Files.readAllBytes(publicCopy("s1p1.png").toPath()));

        // No app is installed for this network, so nothing starts and only the toast is shown.
        issue.onOptionsItemSelected(new RoboMenuItem(R.id.issue_menu_sharetwitter));
        assertNull(shadowOf(issue).getNextStartedActivity());
        assertEquals(channel.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());

        issueView(channel, 101).findViewById(R.id.issuepreview_menu_sharemail).performClick();
        Intent mail = chosen(shadowOf(channel).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("file://" + publicCopy("cover-101"), mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void chooserOffersOnlyAppsWhosePackageOrActivityNameMatches() {
        ChannelActivity channel = startChannel();
        // With no app installed yet, the same call must start nothing and fall back to the toast.
        channel.share("facebook", "/x.jpg", null, "", "");
        assertNull(shadowOf(channel).getNextStartedActivity());
        assertEquals(channel.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());

        installSharingApp("com.facebook.katana", "com.facebook.katana.ShareActivity");
        // Three apps: the first matches by package, the second only by its activity name, and the
        // third by neither. The chooser wraps the first, and its initial intents hold just the
        // second, so the third is left out.
        installSharingApp("org.other", "org.other.FacebookShare");
        installSharingApp("org.mail", "org.mail.Send");
        channel.share("facebook", "/x.jpg", null, "", "");
        Intent chooser = shadowOf(channel).getNextStartedActivity();
        assertEquals("com.facebook.katana", chosen(chooser).getPackage());
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, more.length);
        assertEquals("org.other", ((Intent) more[0]).getPackage());
    }

    @Test
    public void filesButtonMailsTheCheckedShareContentsToTheRecipients() {
        ChannelActivity channel = startChannel();
        // The files button is hidden on issue 102 and is used on issue 101.
        assertEquals(View.GONE, issueView(channel, 102).findViewById(R.id.issuepreview_menu_sharefiles).getVisibility());
        issueView(channel, 101).findViewById(R.id.issuepreview_menu_sharefiles).performClick();
        FileShareActivity files = Robolectric.buildActivity(FileShareActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();

        ListView contents = (ListView) files.findViewById(R.id.file_share_list);
        // Two share contents are listed. Clicking the second row checks it, and that is the only
        // file whose link reaches the mail.
        assertEquals(2, contents.getChildCount());
        contents.getChildAt(1).performClick();
        // a row drawn again, as after scrolling, shows the file still checked
        assertTrue(((CheckBox) contents.getAdapter().getView(1, null, contents).findViewById(R.id.file_share_item_checkbox)).isChecked());
        // Each address is typed and then added, so the mail goes to both recipients in the order
        // they were added.
        for (String recipient : new String[]{"bob@example.org", "eve@example.org"}) {
            ((EditText) files.findViewById(R.id.file_share_input)).setText(recipient);
            files.findViewById(R.id.file_share_add_contact).performClick();
        }
        files.findViewById(R.id.file_share_send).performClick();

        Intent mail = chosen(shadowOf(files).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"bob@example.org", "eve@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject carries the issue title. The body is spanned text with exactly one link, the
        // one for the checked row.
        assertEquals("Shared files: Spring issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/spring/recipes", links[0].getURL());
    }
}
