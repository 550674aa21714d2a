/*
 * Shows an overlay's preview image and plays its audio file, both found by prefixing basePath to
 * the overlay's names. A MediaPlayer is prepared up front, and each click toggles between start
 * and pause, so playback resumes where it was paused. stopPlaying ends playback and swaps in a
 * freshly prepared player. The click listener picks up that new player because it reads the field
 * on every click.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.model.overlays.AudioOverlay;

public class AudioOverlayView extends ImageView {

    private MediaPlayer player;
    private String basePath;
    private AudioOverlay overlay;

    public AudioOverlayView(final Context context, AudioOverlay overlay, String basePath) {
        super(context);
        this.overlay = overlay;
        this.basePath = basePath;
        this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        this.setScaleType(ScaleType.CENTER_INSIDE);
        player = new MediaPlayer();
        try {
            player.setDataSource(basePath + overlay.getTarget());
            // prepare runs synchronously, so the constructor waits until the file is ready; any
            // exception is only printed and the view is still built.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!player.isPlaying()) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        });
    }

    public void stopPlaying () {
        player.stop();
        player.release();
        // a stopped player cannot be restarted, so prepare a fresh one
        this.player = new MediaPlayer();
        try {
            player.setDataSource(basePath + this.overlay.getTarget());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
