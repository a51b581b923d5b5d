package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.plugin_core.UnionApplication;
import com.evdelix.plugin_core.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Facts about the device and the app for the server's requests, read through the application.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * The default time zone's standard offset, e.g. "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        // getRawOffset leaves out daylight saving: a zone at UTC-3:30 gives -210 minutes and
        // "GMT-03:30" all year.
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * The device fields of DeviceInfoUtil as a map; empty when they cannot be read.
     */
    public HashMap<String, Object> getExtraData() {
        HashMap<String, Object> data = new HashMap<>();
        try {
            // DeviceInfoUtil's toString must be a JSON object; any failure leaves the map empty.
            JSONObject jsonObject = new JSONObject(new DeviceInfoUtil(UnionApplication.getContext()).toString());
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getAppName() {
        Context context = UnionApplication.getContext();
        // Throws if called before the application has been created, since getContext is then null.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The app's versionName, "" when it cannot be read.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            Context context = UnionApplication.getContext();
            // versionName may also be null when the manifest sets none.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * SDK_VERSION of the bundled sdk_config.json, "" when it cannot be read.
     */
    public String getSdkVer() {
        JSONObject config = ConfigUtils.getConfigJson(UnionApplication.getContext());
        // optString gives "" when the key is missing.
        return config == null ? "" : config.optString("SDK_VERSION");
    }
}
