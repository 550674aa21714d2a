/*
 * Shows a weblink overlay, optionally with a preview image. On click it opens the overlay's target
 * URL with ACTION_VIEW, leaving the system to choose the app.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.model.overlays.WeblinkOverlay;

public class WeblinkOverlayView extends ImageView {

    public WeblinkOverlayView(final Context context, final WeblinkOverlay overlay, String basePath) {
        super(context);
        // Only a non-empty preview name is decoded; otherwise the view has no image but still
        // responds to clicks.
        if (!overlay.getPreview().equals("")) {
            this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        }
        this.setScaleType(ScaleType.CENTER_INSIDE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(overlay.getTarget()));
                context.startActivity(webIntent);
            }
        });
    }

}
