/*
 * Shows a gallery overlay's preview image. On click it opens a full-screen dialog without a title
 * bar that pages through the overlay's images with a ViewPager. The image paths are built by
 * prefixing basePath to each source name and are handed to a GalleryImageAdapter.
 */
package com.jalnodor.app.components.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.R;
import com.jalnodor.app.components.GalleryImageAdapter;
import com.jalnodor.app.model.overlays.GalleryOverlay;

import java.util.ArrayList;
import java.util.List;

public class GalleryOverlayView extends ImageView {

    public GalleryOverlayView(final Context context, final GalleryOverlay overlay, final String basePath) {
        super(context);
        this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        this.setScaleType(ScaleType.CENTER_INSIDE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on every click, and this code keeps no reference to it.
                Dialog galleryDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
                galleryDialog.setContentView(R.layout.dialog_gallery);
                galleryDialog.show();

                List<String> imagePaths = new ArrayList<String>();
                for (String source: overlay.getSources()) {
                    imagePaths.add(basePath + source);
                }

                GalleryImageAdapter imageAdapter = new GalleryImageAdapter(context, imagePaths);

                // findViewById on the dialog finds the pager only because setContentView ran
                // above; the adapter is attached after show, so the images appear once it is set.
                ViewPager viewPager = (ViewPager) galleryDialog.findViewById(R.id.gallery_pager);
                viewPager.setAdapter(imageAdapter);
            }
        });
    }

}
