/*
 * Downloads every ChannelMedia stored for a channel into the channel directory, skipping files
 * already on disk. Progress for the current file shrinks the download button's overlay image on
 * the UI thread. Cancellation is checked before each file and inside the copy loop. Whether cancel
 * comes from outside or from a failed download, onCancelled runs instead of onPostExecute: it
 * restores the overlay, deletes the file that was in progress and re-enables the activity's
 * download button. On success, onPostExecute shows a toast and tells the activity.
 */
package com.jalnodor.app.components;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.model.ChannelMedia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Async task for downloading the channel videos
 */
public class GetChannelVideoAsyncTask extends AsyncTask<Void, Integer, Void> {
    private ChannelActivity activity;
    private String channelToken;
    /**
     * The button layout that holds the channel_video_download_background overlay resized by
     * progress and cancel.
     */
    private RelativeLayout buttonView;
    private IssuePreviewsAdapter issuePreviewsAdapter;
    private ImageView overlayView;
    /**
     * Name of the last download started, read by onCancelled to know which partial file to delete;
     * it is null until a download begins.
     */
    private String fileName;

    public GetChannelVideoAsyncTask(ChannelActivity activity, String channelToken, RelativeLayout buttonView, IssuePreviewsAdapter issuePreviewsAdapter) {
        this.activity = activity;
        this.channelToken = channelToken;
        this.buttonView = buttonView;
        this.issuePreviewsAdapter = issuePreviewsAdapter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // doInBackground is off the UI thread, so the toast is posted to it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, activity.getResources().getString(R.string.download_started), Toast.LENGTH_LONG).show();
            }
        });
        File path = new File(Paths.buildChannelPath(activity, channelToken));
        path.mkdirs();
        // The media list is read from the database by channel_token, not taken from a Channel
        // object.
        List<ChannelMedia> channelMediaList = SugarUtils.findAll(ChannelMedia.class, "channel_token", channelToken);
        for (ChannelMedia channelMedia : channelMediaList) {
            // Checked before each file, so a cancel stops the loop at the next file boundary after
            // a toast.
            if(!isCancelled()) {
                try {
                    downloadFile(new URL(channelMedia.getUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.download_cancelled), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // set the height of overlay image equal to the total downloaded percentage
        overlayView = (ImageView) buttonView.findViewById(R.id.channel_video_download_background);
        // Height is derived from the width, so the full overlay is a square; at width 200 and 25%
        // downloaded the height becomes 200*75/100 = 150.
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(overlayView.getLayoutParams().width, (overlayView.getLayoutParams().width * (100 - values[0])) / 100));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // reset overlay to a full image
        overlayView = (ImageView) buttonView.findViewById(R.id.channel_video_download_background);
        // Restores the full square overlay, width by width.
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(overlayView.getLayoutParams().width, overlayView.getLayoutParams().width));
        // delete the file in video directory
        if(new File(Paths.buildChannelPath(activity, channelToken) + fileName).exists()) {
            FileUtils.deleteQuietly(new File(Paths.buildChannelPath(activity, channelToken) + fileName));
        }
        // notify new state for activity/adapter (download button is ready and can be clicked now)
        activity.setDownloading(false);
        activity.styleOverViewThumbNail();
        issuePreviewsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, activity.getResources().getString(R.string.download_finished), Toast.LENGTH_LONG).show();
            }
        });
        // Reached only when the task was not cancelled.
        activity.onChannelVideoDownloadFinished();
    }

    private void downloadFile(URL url) {
        // get the file title
        String fileName = Paths.extractFileName(url.toString(), "/");
        // check if file already exists
        boolean fileExists = new File(Paths.buildChannelPath(activity, channelToken) + fileName).exists();

        if (!fileExists) {
            // remember the file in progress so a cancelled download can be removed
            this.fileName = fileName;
            try {
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(Paths.buildChannelPath(activity, channelToken) + fileName);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // getContentLength returns -1 when the length is unknown, and progress is then
                // reported as 0.
                int fileLength = connection.getContentLength();
                // total is a long, so 100*total cannot overflow int; 500,000 of 2,000,000 bytes
                // publishes 25.
                while ((count = input.read(data)) != -1) {
                    if(!isCancelled()) {
                        total += count;
                        // publishing the progress
                        publishProgress(fileLength > 0 ? (int) (100 * total / fileLength) : 0);
                        output.write(data, 0, count);
                    }
                    else {
                        // Leaves a partial file behind, which onCancelled then deletes through
                        // fileName.
                        break;
                    }
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Logged before cancelling, so the loop in doInBackground stops at its next
                // isCancelled check.
                Log.e("Error: ", e.getMessage());
                // the video is missing or partial: undo the download as a cancel does
                cancel(false);
            }
        }
    }
}
