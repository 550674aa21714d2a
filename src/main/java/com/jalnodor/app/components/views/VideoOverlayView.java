/*
 * Shows a video overlay's preview image and, on click, hands the video file to the issue activity
 * for playback. The path is basePath plus the overlay's target and is built once. The file's
 * existence is checked again on every click.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.overlays.VideoOverlay;

import java.io.File;

public class VideoOverlayView extends ImageView {

    public VideoOverlayView(final Context context, final VideoOverlay overlay, final String basePath, final IssueActivity activity) {
        super(context);
        this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        this.setScaleType(ScaleType.CENTER_INSIDE);

        final String videoFile = basePath + overlay.getTarget();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File videoFileObject = new File(videoFile);
                // A missing file only logs an error under the tag jalnodor and plays nothing;
                // otherwise the raw path is parsed into a Uri for playVideo.
                if (!videoFileObject.exists()) {
                    Log.e("jalnodor", "Can not play video. Videofile " + videoFile + " does not exist.");
                } else {
                    Uri videoUri = Uri.parse(videoFile);
                    activity.playVideo(videoUri);
                }
            }
        });
    }

}
