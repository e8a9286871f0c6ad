/*
 * An ImageLoader whose keys are file paths: caching, pausing and background loading are inherited,
 * and only readPicture changes.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

/** Loads the chat's file thumbnails, by file path, at a fixed size through the shared cache. */
public final class ThumbnailLoader extends ImageLoader {
    private final int size;

    public ThumbnailLoader(Context context, int size) {
        super(context);
        this.size = size;
    }

    /**
     * The shared cache must exist before loadImage reads it; init creates it unless another loader
     * already did.
     */
    public void initCache() {
        init();
    }

    public void setPauseWork(boolean pause) {
        setPaused(pause);
    }

    public void loadImage(String path, ImageView imageView) {
        loadImage(path, imageView, false);
    }

    @Override
    final Bitmap readPicture(String path) {
        // Both bounds are size, so every thumbnail is decoded for one square size.
        return ProfileImageHelper.decodeSampledBitmap(path, size, size);
    }
}
