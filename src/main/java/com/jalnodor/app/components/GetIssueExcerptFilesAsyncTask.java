/*
 * Downloads an excerpt in the background and then opens it. doInBackground asks JalnodorApi for
 * the preview's excerpt Issue and fetches each section's zip from its metadata URL into the issue
 * folder. Each zip is handed to GetIssueFilesAsyncTask.unpackZip and then deleted. onPostExecute
 * starts IssueActivity with the channel token, the issue id and the excerpt flag, but only when a
 * non-null Issue came back.
 */
package com.jalnodor.app.components;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Section;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Async task that downloads an issue's excerpt and its sections into the issue's folder, then
 * opens the excerpt.
 */
public class GetIssueExcerptFilesAsyncTask extends AsyncTask<Void, Void, Issue> {
    private final ChannelActivity activity;
    private final JalnodorApi jalnodorApi;
    private final IssuePreview issuePreview;
    private final String channelToken;

    public GetIssueExcerptFilesAsyncTask(ChannelActivity activity, JalnodorApi jalnodorApi, IssuePreview issuePreview, String channelToken) {
        this.activity = activity;
        this.jalnodorApi = jalnodorApi;
        this.issuePreview = issuePreview;
        this.channelToken = channelToken;
    }

    @Override
    protected Issue doInBackground(Void... params) {
        String path = Paths.buildIssuePath(activity, issuePreview);
        try {
            Issue issue = jalnodorApi.getExcerptIssue(issuePreview.getExcerptUrl(), String.valueOf(issuePreview.getIssueId()));
            // The counter names the archives excerpt1.zip, excerpt2.zip and so on in section
            // order, so two sections never share a zip name in the folder.
            int i = 1;
            for (Section section : issue.getSections()) {
                String zipname = "excerpt" + i++ + ".zip";
                FileUtils.copyURLToFile(new URL(section.getMetadata().getUrl()), new File(path + zipname));
                GetIssueFilesAsyncTask.unpackZip(path, zipname);
                new File(path + zipname).delete();
            }
            return issue;
        } catch (Exception e) {
            Log.e("jalnodor", "Downloading excerpt files failed: ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Issue issue) {
        if (issue != null) {
            Intent intent = new Intent(activity, IssueActivity.class);
            intent.putExtra(IssueActivity.EXTRA_CHANNEL_TOKEN, channelToken);
            intent.putExtra(IssueActivity.EXTRA_ISSUE_ID, issuePreview.getIssueId());
            intent.putExtra(IssueActivity.EXTRA_IS_EXCERPT, true);
            activity.startActivity(intent);
        }
    }
}
