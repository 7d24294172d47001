package com.cylalor.thirtydaylib.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the library keeps its files: the crash log in the app's files folder, caches in its
 * cache folder.
 */
public class StorageUtils {

    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    public static String getStoragePath(Context context) {
        return getStorageDir(context).getAbsolutePath();
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
