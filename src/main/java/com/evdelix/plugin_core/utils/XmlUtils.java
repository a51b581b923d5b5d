/*
 * Reads values from the meta-data entries declared in the app's manifest, fetched through
 * PackageManager with GET_META_DATA. getXmlTagWithKey returns any value through toString, or ""
 * when the key is absent. getBooleanMetaData returns false when the metadata bundle or the key is
 * missing.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class XmlUtils {
    public static String getXmlTagWithKey(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // A numeric meta-data value such as 5 comes back as the string "5".
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                value = appInfo.metaData.get(key).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("getXmlTagWithKey " + value);
        return value;
    }

    public static Boolean getBooleanMetaData(Context context, String name) {

        Boolean result;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }


        if (appInfo.metaData != null) {
            // Bundle.getBoolean returns false when the key is absent or its value is not a
            // boolean.
            result = appInfo.metaData.getBoolean(name);
        } else {
            LogUtil.w("sdkinfo metaData is null");
            result = false;
        }
        return result;
    }

}
