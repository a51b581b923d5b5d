package com.evdelix.plugin_core.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evdelix.utils.PackageInfoUtil;

public class SdkUtils {
    private static final String DL_APPKEY = "DL_APPKEY";

    public static String getAppId(Context context) {
        return PackageInfoUtil.getEvdelixAppId(context);
    }

    /**
     * The DL_APPKEY meta-data, "" when absent; read here rather than through XmlUtils, which logs
     * the values it reads, so that the key stays out of the log.
     */
    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(DL_APPKEY) != null) {
                // get rather than getString, so a value the manifest parses as a number is still
                // read, through toString.
                appKey = appInfo.metaData.get(DL_APPKEY).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKey;
    }
}
