package com.evdelix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DLUtils {

    /**
     * The package info of an APK file, or null when the file is not a readable package.
     */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        // Flags 0: no activities, signatures or other extras are filled in.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }
}
