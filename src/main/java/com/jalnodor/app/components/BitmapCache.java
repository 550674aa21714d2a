package com.jalnodor.app.components;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the most recently used cover bitmaps by path, up to the given number of bytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String path, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
