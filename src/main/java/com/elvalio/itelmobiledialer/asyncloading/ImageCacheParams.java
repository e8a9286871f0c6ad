package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/** Settings of a loader's share in the picture memory cache. */
public final class ImageCacheParams {
    /** Size of the shared memory cache in kilobytes, if this loader is the one to create it. */
    public int cacheSize = 4096;
    final String name;

    public ImageCacheParams(Context context, String name) {
        this.name = name;
    }
}
