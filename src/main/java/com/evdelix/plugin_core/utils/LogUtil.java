/*
 * Each method forwards its message unchanged at one priority level (debug, error, info or warn),
 * so filtering logcat by the tag catches all of them.
 */
package com.evdelix.plugin_core.utils;

import android.util.Log;

/**
 * The SDK host's log, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "EvdelixSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
