/*
 * Resolves the app's distribution channel string. It first looks in a cached value, then in shared
 * preferences, then in a hidden file under /sdcard/Android/, then in system settings. Only when
 * all of these are empty does it scan the installed APK's zip entries. getChannal stores the
 * result in the public static field and also returns it, falling back to UNKNOWN_CHANNEL. Nothing
 * here writes any of the cache sources; getChannelCache only reads them.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    /**
     * Overwritten on every getChannal call, so it holds the last resolved value rather than acting
     * as a one-time cache.
     */
    public static String channel;

    public static final String UNKNOWN_CHANNEL = "evdelix_default";

    private static final String CHANNEL_START_FLAG = "META-INF/evdelix_channel_";
    private static final String CACHE_CHANNEL = "cache_channel";
    private static final String SAVE_CHANNEL_SDCARD_PATH = "/sdcard/Android/";
    private static final String SAVE_CHANNEL_FILE_NAME = "hmchannel";

    public static String getChannal(Context context) {
        channel = getChannelCache(context);
        // The cache lookup runs a second time inside this log statement, so its preference, file
        // and settings reads happen twice per call.
        LogUtil.d("缓存读取的网盟 = " + getChannelCache(context));
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // sourceDir is the path of the installed base APK, which ZipFile can open directly.
        String sourceDir = context.getApplicationInfo().sourceDir;

        // The channel is packed into the APK as an empty META-INF entry named after it
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry containing the prefix wins; with "META-INF/evdelix_channel_abc"
                // the channel becomes "abc".
                if (entryName.contains(CHANNEL_START_FLAG)) {
                    channel = entryName.replace(CHANNEL_START_FLAG, "");
                    break;
                }
            }
        } catch (IOException e) {
            // On an I/O failure, channel keeps whatever the cache returned (null or empty), so the
            // fallback below still applies.
            e.printStackTrace();

        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers a null cache result, a scan that finds no matching entry, and an entry named
        // exactly the prefix, which yields "".
        if (channel == null || channel.length() <= 0) {
            channel = UNKNOWN_CHANNEL;
        }
        return channel;

    }

    /**
     * Tries three sources in order, consulting each one only if the previous gave null or empty;
     * the result may itself be null or empty.
     */
    public static String getChannelCache(Context context) {
        String cacheStr = PreferenceUtil.getString(context, CACHE_CHANNEL);
        if (TextUtils.isEmpty(cacheStr)) {
            // For package com.example.game, the file read is
            // "/sdcard/Android/.hmchannelcom.example.game".
            cacheStr = FileUtils.readSaveFileStr(context, SAVE_CHANNEL_SDCARD_PATH + "." + SAVE_CHANNEL_FILE_NAME + context.getPackageName());
        }
        if (TextUtils.isEmpty(cacheStr)) {
            try {
                // The settings key is read only when WRITE_SETTINGS is granted, and any exception
                // from the check or the lookup is swallowed, leaving cacheStr as it was.
                int permission = PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_SETTINGS");
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("register setting");
                    cacheStr = Settings.System.getString(context.getContentResolver(),  CACHE_CHANNEL + context.getPackageName());
                }

            } catch (Exception e) {

            }
        }
        LogUtil.d("读取网盟标识 = " + cacheStr);
        return cacheStr;
    }

}
