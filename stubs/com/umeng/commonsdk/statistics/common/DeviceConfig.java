// Stand-in for the Umeng SDK's device information helper (com.umeng.commonsdk).
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    /** The device id Umeng reports: the ANDROID_ID. */
    public static String getDeviceIdForGeneral(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Since Android 6 apps are not given the real Wi-Fi MAC; they all read this one. */
    public static String getMac(Context context) {
        return "02:00:00:00:00:00";
    }
}
