package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Turns the Uris that pickers return into paths of files on this device. */
public final class FilePathResolver {

    private FilePathResolver() {
    }

    /** A file Uri's path, or the data column of a content Uri; null when neither gives one. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The path of a picked file (file chooser or gallery). */
    public static String resolvePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /** True when the path names a file stored on this device, not a web address. */
    public static boolean isLocal(String path) {
        return !path.startsWith("http://") && !path.startsWith("https://") && new File(path).isFile();
    }
}
