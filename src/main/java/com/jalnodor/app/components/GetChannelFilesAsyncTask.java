/*
 * Downloads the files the channel screen shows into the channel directory on a background thread,
 * then asks the activity to restyle its thumbnails on the UI thread. doInBackground walks the
 * issue previews (normal and HD thumbnails), the theme's background image and the channel media
 * list, and passes each URL to downloadFile. downloadFile picks the target name, skips any name
 * containing ".mp4", and streams the rest to disk.
 */
package com.jalnodor.app.components;

import android.os.AsyncTask;
import android.util.Log;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelMedia;
import com.jalnodor.app.model.IssuePreview;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Async task that downloads all files needed for the channel view
 */
public class GetChannelFilesAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * A fixed name, so a channel keeps a single background file that each run replaces.
     */
    private static final String BG_IMAGE_TITLE = "background_pattern.png";

    private ChannelActivity activity;
    private Channel channel;
    private String channelToken;

    public GetChannelFilesAsyncTask(ChannelActivity activity, Channel channel, String channelToken) {
        this.activity = activity;
        this.channel = channel;
        this.channelToken = channelToken;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // create path directory for channel if needed
        File path = new File(Paths.buildChannelPath(activity, channelToken));
        // mkdirs returns false when the directory already exists, and that result is ignored.
        path.mkdirs();
        // One try covers all three loops, so a MalformedURLException from any URL skips every
        // download after it; I/O errors are caught per file inside downloadFile instead.
        try {
            // download each issue preview thumbnail and thumbnail hd
            for (IssuePreview issuePreview : channel.getIssuePreviewList()) {
                if (issuePreview != null) {
                    // Both thumbnails are written to the same cover-<issueId> file, so when both
                    // succeed the HD one, written second, is what remains.
                    downloadFile(new URL(issuePreview.getThumbnail()), issuePreview, false);
                    downloadFile(new URL(issuePreview.getThumbnailHd()), issuePreview, false);
                }
            }
            // download the background image from the channel
            if (channel.getTheme() != null) {
                // The background flag makes downloadFile delete the old pattern file and save
                // under BG_IMAGE_TITLE.
                downloadFile(new URL(channel.getTheme().getBgImage()), true);
            }
            // download each channel media item (video)
            for (ChannelMedia channelMedia : channel.getChannelMediaList()) {
                if (channelMedia != null) {
                    // Media whose file name contains ".mp4" is skipped inside downloadFile, so
                    // only non-video media is fetched here.
                    downloadFile(new URL(channelMedia.getUrl()), false);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after doInBackground returns, whether or not the downloads
        // succeeded.
        activity.styleOverViewThumbNail();
    }

    private void downloadFile(URL url, boolean background) {
        // A null preview means the file keeps its own name rather than a cover-<issueId> name.
        downloadFile(url, null, background);
    }

    private void downloadFile(URL url, IssuePreview issuePreview, boolean background) {
        String fileName;

        if (background) {
            fileName = BG_IMAGE_TITLE;
            // The old background is removed before the new download, so a failed download leaves
            // no background file.
            new File(Paths.buildChannelPath(activity, channelToken) + fileName).delete();
        } else {
            // Everything after the last "/" of the URL becomes the file name.
            fileName = Paths.extractFileName(url.toString(), "/");
        }

        // check if its an video file or image file
        if (!fileName.contains(".mp4")) {
            try {
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output;

                // if its an issue preview image then rename it to cover-(ISSUE_ID)
                if (issuePreview == null) {
                    // Background and media files are saved under their own names in the channel
                    // directory.
                    output = new FileOutputStream(Paths.buildChannelPath(activity, channelToken) + fileName);
                }
                else {
                    output = new FileOutputStream(Paths.buildChannelPath(activity, channelToken) + "cover-" + issuePreview.getIssueId());
                }

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();


                output.close();
                input.close();
                Log.i("jalnodor", "Download finished");
            } catch (Exception e) {
                // Any failure is only logged, so the calling loop moves on to the next file.
                Log.e("Error: ", e.getMessage());
            }
        }
    }
}
