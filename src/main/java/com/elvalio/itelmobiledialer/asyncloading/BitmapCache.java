/*
 * An LruCache of pictures whose budget and entry sizes are both counted in kilobytes.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** Memory cache of pictures, sized in kilobytes. */
final class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(int kilobytes) {
        super(kilobytes);
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // Byte size divided by 1024, at least 1: rows of 200 bytes times 100 rows give 19.
        return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
    }
}
