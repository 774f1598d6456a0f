/*
 * Writes debug messages to the Android log, all under one fixed tag.
 */
package com.raldator.android.askway.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "askway";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
