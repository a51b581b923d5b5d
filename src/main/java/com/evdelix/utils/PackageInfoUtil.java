/*
 * Reports install-time facts about the host app. Four getters read string values from the
 * manifest's application meta-data. checkNewPackage compares a version against one supplied by the
 * caller. That version comes either from the APK's versionName or, on the asynchronous path, from
 * the SDK_VERSION field of a JSON asset that is read on a background thread and delivered through
 * CommonListener on the main thread. Missing meta-data, packages or files become empty strings
 * instead of exceptions.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evdelix.CommonListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoUtil {
    /**
     * Meta-data key names as written in the manifest; getEvdelixPkgId is the getter that reads
     * this one.
     */
    private static final String DL_GAME_CHANNEL_ID = "DL_GAME_CHANNEL_ID";
    private static final String DL_CHANNEL_ID = "DL_CHANNEL_ID";
    private static final String DL_APPID = "DL_APPID";
    private static final String DL_GAME_ID = "DL_GAME_ID";
    /**
     * Reads the asset in doInBackground and parses it in onPostExecute, so the listener runs on
     * the UI thread with either SDK_VERSION or "" on any failure.
     */
    private static void getEvdelixVersion(final Context context, final CommonListener listener) {
        new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object[] objects) {
                // Returned when the asset cannot be opened or read; the empty string then fails
                // JSON parsing in onPostExecute, which also ends in "".
                String s = "";
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream channel_info_in = context.getResources().getAssets().open("evdelix_chameleon/sdk_config.json");
                    // Copies the stream in 1 KB chunks until read returns -1, then decodes all
                    // collected bytes with the platform default charset.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = channel_info_in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    channel_info_in.close();
                    return new String(out.toByteArray());
                } catch (IOException e) {
                }
                return s;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e("_update_", "onPostExecute: "+s );
                try {
                    // A missing SDK_VERSION key also throws JSONException, so it leads to the same
                    // "" result as an unreadable file.
                    JSONObject obj = new JSONObject(s);
                    Log.e("_update_", "CUR_SDK_VERSION:"+obj.getString("SDK_VERSION"));
                    listener.result(obj.getString("SDK_VERSION"));
                } catch (JSONException e) {
                    listener.result("");
                }
            }
        }.execute();
    }


    public static String getEvdelixGameId(Context context) {
        String tagValue = "";
        try {
            // GET_META_DATA is needed for metaData to be filled in; a value written as a number
            // comes back boxed, so toString turns 1001 into "1001".
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_GAME_ID) != null) {
                tagValue = applicationInfo.metaData.get(DL_GAME_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return tagValue;
    }

    public static String getEvdelixAppId(Context context) {
        String tagValue = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same lookup as getEvdelixGameId, keyed by DL_APPID; returns "" when the bundle or
            // the key is absent.
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_APPID) != null) {
                tagValue = applicationInfo.metaData.get(DL_APPID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return tagValue;

    }

    public static String getEvdelixPkgId(Context context) {
        String tagValue = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Same pattern, keyed by DL_GAME_CHANNEL_ID.
            if (applicationInfo.metaData != null && applicationInfo.metaData.get(DL_GAME_CHANNEL_ID) != null) {
                tagValue = applicationInfo.metaData.get(DL_GAME_CHANNEL_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return tagValue;

    }

    public static String getEvdelixChannelId(Context context) {
        String tagValue = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The nested null checks give the same result as the combined test in the other
            // getters.
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.get(DL_CHANNEL_ID) != null) {
                    tagValue = applicationInfo.metaData.get(DL_CHANNEL_ID).toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return tagValue;

    }

    /**
     * Returns the manifest versionName, or "" if the package lookup throws.
     */
    private static String getApkVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // PackageInfo -> 存储 AndroidManifest 中的信息
        PackageInfo info = null;
        String versionNamme = "";
        try {
            // No flags are needed here, since versionName is read without extra PackageInfo
            // sections.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionNamme = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNamme;
    }

    /**
     * Reports true when the current version differs from newVer. With isEvdelix the answer arrives
     * asynchronously on the main thread, otherwise before this method returns.
     */
    public static void checkNewPackage(Context context, boolean isEvdelix, final String newVer,final CommonListener hasNewPackageListener) {
        if (isEvdelix) {
            getEvdelixVersion(context, new CommonListener() {
                @Override
                public void result(Object obj) {
                    // An empty result means the asset version could not be read, and that case
                    // counts as a new package being available.
                    if (((String) obj).isEmpty()) {
                        hasNewPackageListener.result(true);
                    } else {
                            // Plain string comparison: "1.2.0" against newVer "1.2.1" reports
                            // true, while "1.2.1" against "1.2.1" reports false. Versions are not
                            // ordered, so an older newVer also counts as new.
                            hasNewPackageListener.result(!obj.equals(newVer));
                    }
                }
            });
        } else {
            // Runs synchronously on the caller's thread and calls the listener before returning.
            hasNewPackageListener.result(!getApkVersion(context).equals(newVer));
        }
    }
}
