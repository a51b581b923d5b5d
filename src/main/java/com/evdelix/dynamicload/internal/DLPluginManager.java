package com.evdelix.dynamicload.internal;

import android.content.Context;

import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.utils.DLUtils;

public class DLPluginManager {
    private static DLPluginManager sInstance;
    private Context mContext;

    /**
     * Keeps the application of the context it is given last.
     */
    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager();
        }
        // The application context is kept rather than the caller's context, so an activity is not
        // held past its life.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * The plugin at apkPath, or null when the file is not a readable package.
     */
    public DLPluginPackage loadApk(String apkPath) {
        // Checked first so that no class loader is made over a file that is not a package.
        if (DLUtils.getPackageInfo(mContext, apkPath) == null) {
            LogUtil.d("插件不是可读的安装包: " + apkPath);
            return null;
        }
        return new DLPluginPackage(mContext, apkPath);
    }
}
