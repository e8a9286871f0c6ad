package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures into image views off the main thread through a memory cache shared by every
 * loader. Pictures by number come from the picture store (saved as that number's picture), else
 * from the contact's photo; until then, and when there is none, the loading image shows.
 */
public class ImageLoader {
    private static LruCache<String, Bitmap> memoryCache;
    final Context context;
    private Bitmap loadingImage;
    private ImageCacheParams cacheParams;
    boolean exitTasksEarly;
    private boolean paused;
    private final Object pauseLock = new Object();

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCacheParams params) {
        cacheParams = params;
    }

    /** Creates the shared memory cache if no loader has yet. */
    public void init() {
        synchronized (ImageLoader.class) {
            if (memoryCache == null) {
                memoryCache = new BitmapCache(cacheParams.cacheSize);
            }
        }
    }

    /** The cache is in memory only: nothing waits to be written. */
    public void flushCache() {
    }

    /** Ends this loader's waiting loads and drops its pictures from the shared cache. */
    public void closeCache() {
        setExitTasksEarly(true);
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(cacheParams.name + ":")) {
                memoryCache.remove(key);
            }
        }
    }

    public void setExitTasksEarly(boolean exitEarly) {
        exitTasksEarly = exitEarly;
        setPaused(false);
    }

    public void setPaused(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            pauseLock.notifyAll();
        }
    }

    /** Shows the cached picture for the key, else the loading image while it loads; refresh loads again. */
    public void loadImage(String key, ImageView imageView, boolean refresh) {
        String cacheKey = cacheParams.name + ":" + key;
        imageView.setTag(cacheKey);
        Bitmap bitmap = refresh ? null : memoryCache.get(cacheKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageBitmap(loadingImage);
        new ImageLoadTask(this, key, cacheKey, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs on a worker thread: waits while paused, then reads the picture and caches it. */
    final Bitmap loadInBackground(String key, String cacheKey) {
        synchronized (pauseLock) {
            while (paused && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (exitTasksEarly) {
            return null;
        }
        Bitmap bitmap = readPicture(key);
        if (bitmap != null) {
            memoryCache.put(cacheKey, bitmap);
        }
        return bitmap;
    }

    Bitmap readPicture(String number) {
        String baseUrl = SIPProvider.profilePictureBaseUrl;
        if (baseUrl != null && !baseUrl.isEmpty()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + number).openConnection();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                }
                connection.disconnect();
                if (bytes.size() > 0) {
                    FileOutputStream out = new FileOutputStream(ProfileImageHelper.getProfileImageFile(context, number));
                    out.write(bytes.toByteArray());
                    out.close();
                    return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                }
            } catch (IOException e) {
                android.util.Log.d("MobileDialer", "Picture store: " + e);
            }
        }
        return ContactLookup.getContactPhoto(context, number);
    }
}
