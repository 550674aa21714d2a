/*
 * Builds locations under the app's internal files directory: a folder per channel token, a
 * subfolder per issue id inside it, and a cover file per issue beside those subfolders.
 */
package com.jalnodor.app.components;

import android.content.Context;

import com.jalnodor.app.model.IssuePreview;

public class Paths {
    
    private Paths() {
        //this class will never be instantiated
    }

    public static String buildChannelPath(Context context, String channelToken) {
        String filesPath = context.getFilesDir().toString();
        return filesPath + "/" + channelToken + "/";
    }

    public static String buildIssuePath(Context context, IssuePreview issuePreview) {
        return buildIssuePath(context, issuePreview.getChannelToken(), issuePreview.getIssueId());
    }

    public static String buildIssuePath(Context context, String channelToken, int issueId) {
        String filesPath = context.getFilesDir().toString();
        return filesPath + "/" + channelToken + "/" + issueId + "/";
    }

    public static String buildIssueThumbnailPath(Context context, IssuePreview issuePreview) {
        String channelPath = buildChannelPath(context, issuePreview.getChannelToken());
        return channelPath + "cover-" + issuePreview.getIssueId();
    }

    /**
     * splitter is a regular expression; the last segment is kept and any query after '?' is
     * dropped, so "a/b/img.png?x=1" split on "/" gives "img.png". Trailing empty segments are
     * discarded by split, so "a/b/" yields "b".
     */
    public static String extractFileName(String baseString, String splitter) {
        String separated[] = baseString.split(splitter);
        String fileName = separated[separated.length-1];
        if(fileName.contains("?")) {
            fileName = fileName.split("\\?")[0];
        }
        return fileName;
    }

}
