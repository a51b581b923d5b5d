package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK host's settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String PREFERENCE_NAME = "evdelix_sdk_preference";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * -1 when the key is absent, so that "not set" is never read as zero.
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Unlike getInt and getString, the caller picks the absent-key value.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
