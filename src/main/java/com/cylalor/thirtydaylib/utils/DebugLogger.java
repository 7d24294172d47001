/*
 * Writes info-level log lines tagged with the calling file name and prefixed with the caller's
 * method, file and line, splitting long messages into 4000-character pieces. The caller details
 * sit in shared static fields, which log fills before formatting.
 */
package com.cylalor.thirtydaylib.utils;

import android.util.Log;

public class DebugLogger {
    private static String methodName;
    private static int lineNumber;
    private static String fileName;

    public static synchronized void log(String message) {

        if (!isLogEnabled())
            return;

        // Element 0 of this fresh stack trace is log itself, so index 1, read by
        // captureCallerInfo, is the method that called log.
        captureCallerInfo(new Throwable().getStackTrace());

        if (message.length() > 4000) {
            for (int i = 0; i < message.length(); i += 4000) {
                if (i + 4000 < message.length())
                    Log.i(fileName,
                            "yhlog " + formatLogMessage(message.substring(i, i + 4000)));
                else
                    Log.i(fileName,
                            "yhlog " + formatLogMessage(message.substring(i, message.length())));
            }
        } else
            Log.i(fileName, "yhlog " + formatLogMessage(message));
    }

    private static boolean isLogEnabled() {
        return true;
    }

    private static String formatLogMessage(String message) {
        return methodName + "(" + fileName + ":" + lineNumber + ")" + message;
    }

    private static void captureCallerInfo(StackTraceElement[] stackTraceToLog) {
        fileName = stackTraceToLog[1].getFileName();
        methodName = stackTraceToLog[1].getMethodName();
        lineNumber = stackTraceToLog[1].getLineNumber();
    }
}
