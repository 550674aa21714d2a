/*
 * Pages a ViewPager-style container through images stored at the given file paths. Each page is a
 * ZoomView that wraps an ImageView decoded from the file at that position. The ZoomView object
 * itself is what gets added to the container and returned as the page key. Its touch listener lets
 * the parent take swipes only while the image is at minimum zoom.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnodor.app.util.Constants;

import java.util.List;

/**
 * Adapter for the gallery images
 */
public class GalleryImageAdapter extends PagerAdapter {

    private Context context;
    /**
     * One page per path; position indexes straight into this list.
     */
    private List<String> galleryImagePaths;

    public GalleryImageAdapter(Context context, List<String> galleryImagePaths) {
        this.context = context;
        this.galleryImagePaths = galleryImagePaths;
    }

    @Override
    public int getCount() {
        return galleryImagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ZoomView zoomView = new ZoomView(context);
        zoomView.setPadding(0, 0, 0, 0);
        final ImageView imageView = new ImageView(context);
        imageView.setPadding(0, 0, 0, 0);
        // Decodes the whole file at full size on every instantiation; pages are not cached.
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(galleryImagePaths.get(position))));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomView.addView(imageView);

        // Adds the page at child index 0.
        container.addView(zoomView, 0);

        zoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // At minimum zoom the parent may intercept, so a horizontal drag changes page;
                // once zoomed in, interception is blocked so drags pan the image instead.
                if (zoomView.getZoom() == Constants.SCALE_MIN_FACTOR) {
                    zoomView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    zoomView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event for ZoomView's own touch handling.
                return false;
            }
        });

        return zoomView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ZoomView returned by instantiateItem, so removing it detaches the
        // whole page.
        container.removeView((ZoomView) object);
    }
}
