/*
 * Reads the running app's own version number and hands a package file to the system installer.
 * Both methods print failures instead of throwing, so callers get 0 or no installer screen rather
 * than an exception.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {

    /**
     * The app's versionCode, 0 when the package cannot be looked up.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Opens the system installer for the package, shared through the app's FileProvider.
     */
    public static void install(Context context, File file) {
        try {
            // The authority must match a FileProvider declared as package name plus
            // ".fileprovider"; a file outside that provider's configured paths makes getUriForFile
            // throw, and the catch below only prints it.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Read permission lets the installer open the content URI, and NEW_TASK is required
            // when context is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
