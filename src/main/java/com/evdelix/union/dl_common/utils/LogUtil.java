/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.evdelix.union.dl_common.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "evdelix_union";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
