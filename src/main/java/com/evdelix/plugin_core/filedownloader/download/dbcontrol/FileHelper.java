package com.evdelix.plugin_core.filedownloader.download.dbcontrol;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded game packages are kept.
 */
public class FileHelper {

    /**
     * The app's own "download" folder on external storage, or under its files folder when no
     * external storage is mounted; made when missing.
     */
    public static String getFileDefaultPath(Context context) {
        File dir = context.getExternalFilesDir("download");
        // getExternalFilesDir returns null when shared storage is not available.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
