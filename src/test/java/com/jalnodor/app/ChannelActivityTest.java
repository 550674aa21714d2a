/*
 * Drives ChannelActivity through Robolectric against the channel files under channels. The tests
 * cover what the issue grid shows and how it is themed, how a later resume refreshes only the
 * issues that changed, error dialogs for unknown or failing channels, the tag category menu, the
 * subscription link and the first-issue usage hint. Tests read the grid through shown and
 * issueView. They change the served files in place with edit, so every edit must come before the
 * start or resume that is meant to load it. Work that loads asynchronously is awaited with waitFor
 * or by idling the main looper.
 */
package com.jalnodor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.IssuePreview;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends AppTestSupport {

    /** The ids of the issues the grid lists, in order. */
    private static List<Integer> shown(ChannelActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.issuesGrid);
        List<Integer> ids = new ArrayList<Integer>();
        // Items are counted from the adapter rather than from the grid's children, so issues that
        // have not been laid out are still listed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // A null item is skipped instead of failing the cast below.
            if (item != null) {
                ids.add(((IssuePreview) item).getIssueId());
            }
        }
        return ids;
    }

    private void edit(String file, String from, String to) throws Exception {
        File f = new File(channels, file);
        // Replaces every occurrence of from. If from is absent, the file is written back
        // unchanged, so a mistyped pattern leaves the data as it was without any error. readString
        // and writeString use UTF-8, which keeps characters such as the ∆ tag separator intact.
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace(from, to));
    }

    private static int textColor(View issue, int id) {
        return ((TextView) issue.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startShowsTheOverviewInTheChannelsThemeUnderItsHeaderAndOfflineTheStoredOne() throws Exception {
        ChannelActivity activity = startChannel();
        ImageView header = (ImageView) activity.findViewById(R.id.channel_header_image);
        // The overview loads asynchronously, so the grid and header are read only once the header
        // drawable has arrived.
        waitFor(() -> header.getDrawable() != null);
        assertEquals(asList(101, 102), shown(activity));
        assertEquals(320, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        assertEquals(120, ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());
        // The background is a layer list: layer 0 is the theme colour and layer 1 is the pattern
        // bitmap drawn over it.
        LayerDrawable background = (LayerDrawable) activity.findViewById(R.id.channel_background).getBackground();
        assertEquals(Color.parseColor("#FCE9D2"), ((ColorDrawable) background.getDrawable(0)).getColor());
        assertNotNull(((BitmapDrawable) background.getDrawable(1)).getBitmap());
        // The served bg_pattern.png must be stored byte for byte as background_pattern.png under
        // the channel's local path.
        assertArrayEquals(Files.readAllBytes(new File(channels, "sample-channel/files/bg_pattern.png").toPath()),
                Files.readAllBytes(new File(Paths.buildChannelPath(activity, "sample-channel"), "background_pattern.png").toPath()));
        View issue = issueView(activity, 101);
        assertEquals("Spring issue", ((TextView) issue.findViewById(R.id.issue_menu_title)).getText().toString());
        assertEquals(Color.parseColor("#3B2314"), textColor(issue, R.id.issue_menu_title));
        assertEquals(Color.parseColor("#5C4330"), textColor(issue, R.id.issue_menu_description));
        assertEquals("Trips and recipes for the new season.", ((TextView) issue.findViewById(R.id.issue_menu_description)).getText().toString());
        assertNotNull(((ImageView) issue.findViewById(R.id.issue_background)).getDrawable());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second activity must rebuild the same grid, titles and
        // header image from what the first start stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChannelActivity offline = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        // Idling runs the posted loading work before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(101, 102), shown(offline));
        assertEquals("Summer issue", ((TextView) issueView(offline, 102).findViewById(R.id.issue_menu_title)).getText().toString());
        assertTrue(((ImageView) offline.findViewById(R.id.channel_header_image)).getDrawable() instanceof BitmapDrawable);
    }

    /** Issue 101 changes one second after the newest stored time stamp (103's update); 102 does not change. */
    @Test
    public void aLaterResumeTakesOnlyWhatChangedSinceTheNewestStampAndClearsItsFilesAndBookmarks() throws Exception {
        // The controller is kept so that the same activity instance can later be paused, stopped,
        // restarted and resumed.
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        ChannelActivity activity = controller.get();
        waitFor(() -> shown(activity).size() == 2);
        // Both issues get a downloaded page and a bookmark. The resume can then be seen to clear
        // 101's and keep 102's.
        for (int id : new int[] {101, 102}) {
            File page = new File(Paths.buildIssuePath(activity, "sample-channel", id), "s1p1.png");
            page.getParentFile().mkdirs();
            assertTrue(page.createNewFile());
            new BookMark("sample-channel", String.valueOf(id), id + "-1-1").save();
        }
        // The updated stamp is what marks 101 as changed. The title edit is what the refreshed
        // preview must then show.
        edit("sample-channel/issues/101/issue.properties", "updated=2026-11-02 09:30:00", "updated=2026-11-21 15:45:01");
        edit("sample-channel/issues/101/issue.properties", "title=Spring issue", "title=Spring issue, revised");
        // A change at channel level, checked below on the refreshed 101 preview.
        edit("sample-channel/channel.properties", "title_color=#3B2314", "title_color=#102030");

        // The same instance goes through the full cycle, so its resume reruns the update rather
        // than a fresh start loading everything.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> shown(activity).size() == 2);
        View issue = issueView(activity, 101);
        assertEquals("Spring issue, revised", ((TextView) issue.findViewById(R.id.issue_menu_title)).getText().toString());
        assertEquals(Color.parseColor("#102030"), textColor(issue, R.id.issue_menu_title));
        // For the changed issue, the whole local issue folder and its bookmarks are gone. The
        // unchanged 102 keeps its page file and its single bookmark.
        assertFalse(new File(Paths.buildIssuePath(activity, "sample-channel", 101)).exists());
        assertTrue(SugarUtils.findAll(BookMark.class, "issue_id", "101").isEmpty());
        assertTrue(new File(Paths.buildIssuePath(activity, "sample-channel", 102), "s1p1.png").exists());
        assertEquals(1, SugarUtils.findAll(BookMark.class, "issue_id", "102").size());
        // One preview row for 101 shows that the refresh replaced the stored row instead of adding
        // a second.
        assertEquals(1, IssuePreview.count(IssuePreview.class, "issue_id = ?", new String[] {"101"}));
    }

    @Test
    public void anUnknownChannelShowsTheErrorDialogWhoseOkCloses() {
        // A token the service does not know, passed through the extra that ChannelActivity reads.
        Intent intent = new Intent().putExtra(ChannelActivity.EXTRA_CHANNEL_TOKEN, "no-such-channel");
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Unknown channel.", shadowOf(dialog).getMessage().toString());
        // Clicking the neutral button and idling must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theErrorMessageFollowsTheServicesCode() throws Exception {
        // Each case pairs an error code with the message expected for it. Code 7 has no text of
        // its own, so the raw code is shown after the Errorcode prefix.
        String[][] cases = {{"5002", "This channel is not active."},
                {"5003", "The service is unavailable. Please try again later."}, {"7", "Errorcode: 7"}};
        for (String[] errorCase : cases) {
            // The leading newline anchors the match to the start of the id line. Edits pile up
            // across iterations: the second pass leaves error=5002 and then error=5003 before id=,
            // so the newest code always sits last.
            edit("sample-channel/channel.properties", "\nid=", "\nerror=" + errorCase[0] + "\nid=");
            // The previous dialog is remembered so that the wait ends only on a dialog shown by
            // this start, not on the one left by the earlier case.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Robolectric.buildActivity(ChannelActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals(errorCase[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    /** "Food" is the start of 102's tag "Foodstuff", and matches only the whole tag. */
    @Test
    public void theCategoryMenuListsAllAndEachTagAndFiltersTheGrid() throws Exception {
        // ∆ separates tags within one value, so 102 now carries both Sports and Foodstuff.
        edit("sample-channel/issues/102/issue.properties", "tags=Sports", "tags=Sports∆Foodstuff");
        ChannelActivity activity = startChannel();
        SubMenu categories = channelMenu(activity).getItem(0).getSubMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            titles.add(categories.getItem(i).getTitle().toString());
        }
        // All comes first, followed by each tag once in alphabetical order, which is why Foodstuff
        // sits between Food and Sports.
        assertEquals(asList("All", "Food", "Foodstuff", "Sports", "Travel"), titles);
        assertTrue(categories.getItem(0).isChecked());
        // Checking Food leaves only 101. 102 is not kept, because Food does not match its
        // Foodstuff tag by prefix.
        activity.onOptionsItemSelected(categories.getItem(1));
        assertEquals(asList(101), shown(activity));
        // Checking All again drops the tag filter and shows both issues.
        activity.onOptionsItemSelected(categories.getItem(0));
        assertEquals(asList(101, 102), shown(activity));
    }

    @Test
    public void checkedTagsAddUpAndUncheckingTheLastShowsAll() {
        ChannelActivity activity = startChannel();
        SubMenu categories = channelMenu(activity).getItem(0).getSubMenu();
        // Items 1 and 2 are the first two tags. Checking both shows the union of their issues and
        // unchecks All.
        activity.onOptionsItemSelected(categories.getItem(1));
        activity.onOptionsItemSelected(categories.getItem(2));
        assertEquals(asList(101, 102), shown(activity));
        assertFalse(categories.getItem(0).isChecked());
        // Unchecking item 1 leaves only item 2's issue. Unchecking item 2, the last checked tag,
        // falls back to All and shows every issue.
        activity.onOptionsItemSelected(categories.getItem(1));
        assertEquals(asList(102), shown(activity));
        activity.onOptionsItemSelected(categories.getItem(2));
        assertEquals(asList(101, 102), shown(activity));
        assertTrue(categories.getItem(0).isChecked());
    }

    @Test
    public void theSubscriptionLinkMarksTheUserSubscribedReportsItAndShowsSubscriptionIssues() throws Exception {
        assertEquals(asList(101, 102), shown(startChannel()));
        // The custom-scheme link must resolve to ChannelActivity through the manifest. Its
        // subscriber parameter is the id reported to the service.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jalnodor://subscribe?subscriber=reader-7"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(ChannelActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, link).setup().get();
        // Both the third issue and the service's single report arrive asynchronously, so the wait
        // covers both.
        waitFor(() -> shown(activity).size() == 3 && service.getSubscribers().size() == 1);
        assertEquals(asList(101, 102, 103), shown(activity));
        // The flag is stored in the preference file named by preference_file_key, the same flag
        // that inactiveIssuesStayHiddenForSubscribersToo sets directly.
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).getBoolean("subscribed", false));
        Map<String, String> report = new HashMap<String, String>();
        // The recorded report is a URL-encoded query string. It is parsed into a map so that
        // subscriber, channel and version can each be checked by name.
        for (NameValuePair pair : URLEncodedUtils.parse(service.getSubscribers().get(0), java.nio.charset.StandardCharsets.UTF_8)) {
            report.put(pair.getName(), pair.getValue());
        }
        assertEquals("reader-7", report.get("subscriber"));
        assertEquals("sample-channel", report.get("channel"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode), report.get("version"));
    }

    @Test
    public void inactiveIssuesStayHiddenForSubscribersToo() throws Exception {
        // 102 is made inactive. With the subscribed flag set, the grid shows 101 and the
        // subscription issue 103, but 102 stays hidden.
        edit("sample-channel/issues/102/issue.properties", "active=1", "active=0");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before the activity starts.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit().putBoolean("subscribed", true).commit();
        assertEquals(asList(101, 103), shown(startChannel()));
    }

    @Test
    public void theFirstIssueShowsTheUsageHintOnceAndDismissingItOpensTheIssueMenu() {
        ChannelActivity activity = startChannel();
        waitFor(() -> ((ImageView) activity.findViewById(R.id.channel_header_image)).getDrawable() != null);
        View first = issueView(activity, 101);
        // Only the first preview in the grid carries the hint.
        assertEquals(View.VISIBLE, first.findViewById(R.id.usability_hint).getVisibility());
        assertEquals(View.GONE, issueView(activity, 102).findViewById(R.id.usability_hint).getVisibility());
        // Dismissing hides the hint at once. The issue menu appears only after a delay, so the
        // clock is advanced two seconds before checking it.
        first.findViewById(R.id.usability_hint_button).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.usability_hint).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, first.findViewById(R.id.issue_menu_background).getVisibility());
        // A second start shows no hint, which proves the dismissal was remembered beyond the first
        // activity.
        ChannelActivity again = startChannel();
        waitFor(() -> ((ImageView) again.findViewById(R.id.channel_header_image)).getDrawable() != null);
        assertEquals(View.GONE, issueView(again, 101).findViewById(R.id.usability_hint).getVisibility());
    }
}
