/*
 * Looks for a running service by comparing the given fully qualified class name with each running
 * service the ActivityManager reports.
 */
package com.cylalor.thirtydaylib.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether one of this app's services is running.
 */
public class ServiceUtils {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE sets no limit on how many running services are returned.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
