/*
 * The background half of ImageLoader.loadImage: doInBackground asks the loader to read and cache
 * the picture, and onPostExecute runs on the main thread.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/** Loads one picture and shows it if its view still waits for it. */
final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    final ImageLoader loader;
    final String key;
    final String cacheKey;
    final ImageView imageView;

    ImageLoadTask(ImageLoader loader, String key, String cacheKey, ImageView imageView) {
        this.loader = loader;
        this.key = key;
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        return loader.loadInBackground(key, cacheKey);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // loadImage retags a reused view, so a tag mismatch drops a picture meant for an earlier
        // key; exitTasksEarly drops it after closeCache.
        if (bitmap != null && !loader.exitTasksEarly && cacheKey.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
