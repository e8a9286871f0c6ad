package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Environment;

/** Storage checks for files the chat writes. */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
