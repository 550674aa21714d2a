/*
 * Exercises the video channel's downloadable header video. The tests cover a download that
 * completes and then plays or pauses on taps, cancelling it, cancelling after the overview is
 * paused and resumed, and a download whose served file is gone. Both starting and cancelling are
 * clicks on the header, the download button's parent, and the button label moves between Download
 * and Cancel. The controller field keeps the activity's lifecycle reachable so that a test can
 * pause and resume it.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.components.Paths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ChannelVideoTest extends AppTestSupport {

    private ActivityController<ChannelActivity> controller;

    private ChannelActivity startVideoChannel() {
        // The channel is chosen by the token extra. Waiting for the download label means the
        // overview has been built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("channelToken", "video-channel");
        controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        ChannelActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.download_button_text) != null);
        assertEquals("Download", label(activity));
        return activity;
    }

    private static String label(ChannelActivity activity) {
        return ((TextView) activity.findViewById(R.id.download_button_text)).getText().toString();
    }

    private static View header(ChannelActivity activity) {
        // Clicks go to the button's parent, which is the view that starts and cancels the
        // download.
        return (View) activity.findViewById(R.id.channel_video_download_button).getParent();
    }

    @Test
    public void downloadedVideoPlaysAndPausesInTheHeader() {
        ChannelActivity activity = startVideoChannel();
        String path = Paths.buildChannelPath(activity, "video-channel") + "channel_video.mp4";
        // Robolectric's MediaMetadataRetriever knows no video sizes: give it the sample's
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // This first click starts the download.
        header(activity).performClick();
        waitFor(() -> activity.findViewById(R.id.video_holder) != null);
        // The file's full 1840 bytes show that the download completed.
        assertEquals(1840, new File(path).length());
        VideoView video = (VideoView) activity.findViewById(R.id.video_holder);
        View holder = (View) video.getParent();
        // Taps go to the video's parent. Each tap toggles playback, hiding the play button while
        // the video plays and showing it again on pause.
        holder.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
        holder.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void cancelStopsTheVideoDownloadAndRemovesTheFile() {
        ChannelActivity activity = startVideoChannel();
        File file = new File(Paths.buildChannelPath(activity, "video-channel") + "channel_video.mp4");
        header(activity).performClick();
        // The label switches to Cancel as soon as the download starts, and the next click on the
        // header cancels it.
        assertEquals("Cancel", label(activity));
        header(activity).performClick();
        // once the task's thread is done, its onCancelled waits on the main looper
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Idling runs the queued onCancelled. After it, the partial file is gone and the label is
        // back to Download.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("Download", label(activity));
    }

    @Test
    public void cancelStillStopsTheDownloadAfterTheOverviewIsShownAgain() {
        ChannelActivity activity = startVideoChannel();
        // the download is held back so that it still runs when the overview resumes
        List<Runnable> held = new ArrayList<>();
        // runTasksOn hands the task's runnable to held instead of running it, so the download
        // stays in progress. The runnable is later read as a Future to see whether it was
        // cancelled.
        runTasksOn(held::add, () -> header(activity).performClick());
        // The overview is paused and resumed while the download is still held, and the label must
        // still show that the download is running.
        controller.pause().resume();
        assertEquals("Cancel", label(activity));
        header(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel after the resume must reach the same task, which shows as the held Future
        // being cancelled.
        assertTrue(((Future<?>) held.get(0)).isCancelled());
        assertEquals("Download", label(activity));
    }

    @Test
    public void aFailedVideoDownloadIsUndoneAndCanBeTriedAgain() {
        // With the served video removed, the download has nothing to fetch and fails.
        new File(channels, "video-channel/files/channel_video.mp4").delete();
        ChannelActivity activity = startVideoChannel();
        header(activity).performClick();
        // The failure brings back the Download label, so the download can be tried again, and
        // leaves no partial file.
        waitFor(() -> "Download".equals(label(activity)));
        assertFalse(new File(Paths.buildChannelPath(activity, "video-channel") + "channel_video.mp4").exists());
    }
}
