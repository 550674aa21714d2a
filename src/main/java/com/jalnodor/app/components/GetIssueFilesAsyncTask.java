/*
 * Downloads one issue's sections as numbered zip files into the issue directory, unpacks each one
 * and deletes the zip. onPreExecute shows the downloading overlay and looks up the overlay views.
 * doInBackground fetches the Issue, then streams each section URL to disk and publishes progress
 * as (percent of this section, section number, section count). onProgressUpdate shrinks the two
 * overlays by the percentage left. A missing issue, a failed section or a failed unpack calls
 * cancel(false), so onCancelled deletes the whole issue directory and resets the row. Otherwise
 * onPostExecute saves the preview and switches the row's icons to open and remove.
 */
package com.jalnodor.app.components;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Section;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpException;

/**
 * Async task for downloading the issues
 */
public class GetIssueFilesAsyncTask extends AsyncTask<Void, Integer, Void> {
    private IssuePreviewsAdapter adapter;
    private ChannelActivity activity;
    private JalnodorApi jalnodorApi;
    private IssuePreview issuePreview;
    private String channelToken;
    /**
     * Overwritten in onPreExecute and again on each progress update from issueView.
     */
    private ImageView overlayView;
    /**
     * Set in onPreExecute and used by progress, cancel and finish to size the download button's
     * overlay.
     */
    private ImageView buttonOverlayView;
    private ImageView backgroundImage;
    /**
     * Issue directory, set in doInBackground; zip names are appended to it directly.
     */
    private String path;
    /**
     * Must contain the issue_* overlay, background and menu views looked up by id.
     */
    private View issueView;
    private ColorFilter filter;

    public GetIssueFilesAsyncTask(IssuePreviewsAdapter adapter, ChannelActivity activity, JalnodorApi jalnodorApi, IssuePreview issuePreview, String channelToken, View issueView, ColorFilter filter) {
        this.adapter = adapter;
        this.activity = activity;
        this.jalnodorApi = jalnodorApi;
        this.issuePreview = issuePreview;
        this.channelToken = channelToken;
        this.issueView = issueView;
        this.filter = filter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Issue issue = null;

        // get issue / section data
        try {
            // On HttpException or IOException the trace is printed and issue stays null.
            issue = jalnodorApi.getIssue(issuePreview.getUrl(), String.valueOf(issuePreview.getIssueId()));
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // without the issue nothing can be downloaded: undo the download as a cancel does
        if (issue == null) {
            cancel(false);
            return null;
        }

        // notify user of download status
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, activity.getResources().getString(R.string.download_started), Toast.LENGTH_LONG).show();
            }
        });

        // Kept in a field so each section's zip name can be appended to it.
        path = Paths.buildIssuePath(activity, issuePreview);

        // create issue directory if it doesnt exist
        File issuePath = new File(path);
        issuePath.mkdirs();

        // Section counter from 1: it names each zip and is passed as the section number for
        // progress.
        int i = 1;

        // get each section for issue and download/unpack it
        for (Section section : issue.getSections()) {
            try {
                URL url = new URL(section.getMetadata().getUrl());
                // The first section becomes 1.zip, the second 2.zip, and so on, inside the issue
                // directory.
                String zipname = String.valueOf(i) + ".zip";
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(path + zipname);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Unknown length (-1) makes the per-section percent publish as 0.
                int fileLength = connection.getContentLength();
                while ((count = input.read(data)) != -1) {
                    if (!isCancelled()) {
                        // set progress and publish it on screen
                        total += count;
                        // Sends the percent of this section, the 1-based section index and the
                        // section count for onProgressUpdate to combine.
                        publishProgress(fileLength > 0 ? (int) (100 * total / fileLength) : 0, i, issue.getSections().size());
                        output.write(data, 0, count);
                    } else {
                        // Returns at once on cancel; onCancelled then removes the issue directory,
                        // including the partial zip.
                        return null;
                    }
                }

                // if someone cancelled the downloading then return
                if (isCancelled()) {
                    return null;
                }

                output.flush();
                output.close();
                input.close();

                // only unpack if the downloading wasn't cancelled
                if (!isCancelled()) {
                    // unpack file
                    if (!unpackZip(path, zipname)) {
                        // A failed unpack cancels, so onCancelled removes everything unpacked so
                        // far.
                        cancel(false);
                        return null;
                    }

                    // remove ziped file
                    File zipfile = new File(path + zipname);
                    // The zip is deleted only after a successful unpack.
                    zipfile.delete();
                }
                // Reached only when the section succeeded, because every failure path returns.
                i++;
            } catch (Exception e) {
                Log.e("jalnodor", "Downloading issue files failed: ", e);
                // a missing section leaves the issue incomplete: undo the download as a cancel does
                cancel(false);
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        // reset overlay image to default (full image)
        buttonOverlayView.setLayoutParams(new RelativeLayout.LayoutParams(buttonOverlayView.getLayoutParams().width, buttonOverlayView.getLayoutParams().width));
        // remove the whole issue directory
        File removePath = new File(Paths.buildIssuePath(activity, issuePreview));
        // FileUtils.deleteQuietly removes the directory recursively and does not throw on failure.
        if(removePath.exists()) {
            FileUtils.deleteQuietly(removePath);
        }
        issueView.findViewById(R.id.issue_downloading_overlay).setVisibility(View.GONE); // hide downloading overlay
        // Clears the downloading flag on both the preview and the activity so the row can start a
        // new download.
        issuePreview.setDownloading(false);
        activity.setIssueDownloading(issuePreview.getIssueId(), false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The overlay and background are looked up again on every update rather than reusing the
        // onPreExecute values.
        overlayView = (ImageView) issueView.findViewById(R.id.issue_background_overlay);
        // Percentage left = 100 - (completed sections' share + this section's share); with 4
        // sections, section 2 at 50%: 100*1/4 = 25, (50*100/4)/100 = 12, so 63 is left and the
        // overlay takes 63% of the background height.
        backgroundImage = (ImageView) issueView.findViewById(R.id.issue_background);
        // calculate the downloading percentage
        int percentageLeft = 100 - ((100 * (values[1] - 1) / values[2] + (values[0] * 100 / values[2]) / 100));
        // set the height of overlay image equal to the total downloaded percentage
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(backgroundImage.getLayoutParams().width, (backgroundImage.getLayoutParams().height * percentageLeft) / 100));
        // As in the video task, the button overlay's height is taken from its width.
        buttonOverlayView.setLayoutParams(new RelativeLayout.LayoutParams(buttonOverlayView.getLayoutParams().width, (buttonOverlayView.getLayoutParams().width * percentageLeft) / 100));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Looks up the stored row with the same issue id and copies its json onto the in-memory
        // preview before saving it.
        IssuePreview dbIssuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issuePreview.getIssueId()));
        issuePreview.setJson(dbIssuePreview.getJson()); // set new json with file path information
        issuePreview.setDownloading(false); // downloading is done
        // Persists the copied json together with downloading = false.
        issuePreview.save(); // save the new information

        // change view download icon to open icon
        Drawable viewIcon = activity.getResources().getDrawable(R.drawable.btn_view);
        // The filter passed in by the caller tints the icon; it is not rebuilt from the theme
        // here.
        viewIcon.setColorFilter(filter);
        ((ImageView) issueView.findViewById(R.id.issue_menu_download_button)).setImageDrawable(viewIcon);
        ((TextView) issueView.findViewById(R.id.issue_menu_downloadtext)).setText(activity.getResources().getString(R.string.open));

        // change view show icon to remove icon
        Drawable deleteIcon = activity.getResources().getDrawable(R.drawable.btn_delete_small);
        // The show button becomes a remove button with the same tint.
        deleteIcon.setColorFilter(filter);
        ((ImageView) issueView.findViewById(R.id.issue_menu_showbutton)).setImageDrawable(deleteIcon);
        ((TextView) issueView.findViewById(R.id.issue_menu_showtext)).setText(activity.getResources().getString(R.string.remove));

        // reset download overlay
        buttonOverlayView.setLayoutParams(new RelativeLayout.LayoutParams(buttonOverlayView.getLayoutParams().width, buttonOverlayView.getLayoutParams().width));
        // Resets the button overlay to its full square size before the row's overlays are hidden.
        issueView.findViewById(R.id.issue_background_overlay).setVisibility(View.GONE); // hide background overlay
        issueView.findViewById(R.id.issue_downloading_overlay).setVisibility(View.GONE); // hide downloading overlay

        // notify user that downloading is done
        Toast.makeText(activity, activity.getResources().getString(R.string.download_finished), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the overlay is visible before any
        // progress arrives.
        issueView.findViewById(R.id.issue_downloading_overlay).setVisibility(View.VISIBLE); // show downloading overlay
        // get the overlay views
        overlayView = (ImageView) issueView.findViewById(R.id.issue_background_overlay);
        backgroundImage = (ImageView) issueView.findViewById(R.id.issue_background);
        // This lookup replaces any value given through setButtonOverlayView.
        buttonOverlayView = (ImageView) issueView.findViewById(R.id.issue_menu_download_background);
    }

    /**
     * Extracts path+zipname into path and returns false on any IOException, which the caller turns
     * into a cancel.
     */
    static boolean unpackZip(String path, String zipname) {
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // The trailing separator makes the prefix test exact: with targetDir "/data/1/", an
            // entry that resolves to "/data/10/a" or to "/data/cover.png" through "../" does not
            // match and is skipped.
            String targetDir = new File(path).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // skip entries that would be written outside the issue directory
                if (!new File(path + filename).getCanonicalPath().startsWith(targetDir)) {
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    // Directory entries only create folders; no file is written for them.
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                // Entries whose path contains "__MACOSX" are read past without being written.
                if (!(path + filename).contains("__MACOSX")) {
                    // Creates parent folders for files whose directory entry is absent from the
                    // zip or comes after them.
                    new File(path + filename).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(path + filename);

                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }

                    fout.close();
                }

                // Closing the entry moves on to the next one in the stream.
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Streams opened before the failure are not closed on this path.
            return false;
        }

        return true;
    }

    /**
     * onPreExecute and onProgressUpdate replace this value with the view found in issueView.
     */
    public void setOverlayView(ImageView overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * onPreExecute replaces this value, so it holds only until execute() is called.
     */
    public void setButtonOverlayView(ImageView buttonOverlayView) {
        this.buttonOverlayView = buttonOverlayView;
    }
}
