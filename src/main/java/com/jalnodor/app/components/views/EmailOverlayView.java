/*
 * Shows an email overlay's preview image. On click it opens a mail composer addressed to the
 * overlay's target with the overlay's subject filled in, and the user picks the app from a chooser
 * titled with the send_mail string.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.R;
import com.jalnodor.app.model.overlays.EmailOverlay;

public class EmailOverlayView extends ImageView {

    public EmailOverlayView(final Context context, final EmailOverlay overlay, String basePath) {
        super(context);
        this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        this.setScaleType(ScaleType.CENTER_INSIDE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the offered apps to those that handle
                // mailto addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", overlay.getTarget(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, overlay.getSubject());
                context.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
            }
        });
    }

}
