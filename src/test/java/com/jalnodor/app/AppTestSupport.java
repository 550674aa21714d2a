package com.jalnodor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.IssuePreview;

import com.jalnodor.stubs.JalnodorService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the web service stand-in on a fresh copy of the sample channels for each test and points
 * the app at it.
 */
public abstract class AppTestSupport {

    protected JalnodorService service;
    protected File channels;

    @Before
    public void startService() throws Exception {
        channels = Files.createTempDirectory("channels").toFile();
        FileUtils.copyDirectory(new File("stubs/channels"), channels);
        service = JalnodorService.start(channels, 0);
        System.setProperty("jalnodor.api.url", service.getBaseUrl());
    }

    @After
    public void stopService() {
        service.stop();
        FileUtils.deleteQuietly(channels);
    }

    /** Starts the launcher activity and waits until the overview shows the channel's issues. */
    public static ChannelActivity startChannel() {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.issuesGrid);
        waitFor(() -> grid.getAdapter().getCount() > 2 && grid.getChildCount() > 2);
        return activity;
    }

    /** The grid item view of the given issue. */
    public static View issueView(ChannelActivity activity, int issueId) {
        GridView grid = (GridView) activity.findViewById(R.id.issuesGrid);
        waitFor(() -> true);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof IssuePreview && ((IssuePreview) item).getIssueId() == issueId) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("issue " + issueId + " not shown");
    }

    /** Downloads the issue through its Read button and waits until its files are there. */
    public static void download(ChannelActivity activity, int issueId) {
        issueView(activity, issueId).findViewById(R.id.issue_menu_download).performClick();
        waitFor(() -> !activity.getIssueDownloading(issueId));
    }

    /** Opens a downloaded issue as its preview's Open button does. */
    public static IssueActivity openIssue(ChannelActivity activity, int issueId) {
        Intent intent = new Intent(activity, IssueActivity.class).putExtra("channelToken", "sample-channel").putExtra("issueId", issueId);
        IssueActivity issueActivity = Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
        waitFor(() -> true);
        return issueActivity;
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the action with the AsyncTasks it starts handed to the given executor instead of their own. */
    public static void runTasksOn(Executor executor, Runnable action) {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            action.run();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Shows the page of the given layer, as a hit area does, and returns its fragment. */
    public static com.jalnodor.app.fragment.PageFragment showLayer(IssueActivity activity, String layerId) {
        activity.switchToLayer(layerId);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.getCurrentPageFragment();
    }

    /** The options menu the activity built in onCreateOptionsMenu (it keeps it without calling super). */
    public static Menu channelMenu(ChannelActivity activity) {
        return ReflectionHelpers.getField(activity, "menu");
    }
}
