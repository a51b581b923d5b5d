package com.evdelix.dynamicload.internal;

import android.content.Context;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin APK: a class loader over the APK whose parent is the app's loader, so the
 * plugin shares the host's interface classes.
 */
public class DLPluginPackage {
    public DexClassLoader classLoader;

    public DLPluginPackage(Context context, String apkPath) {
        String optimizedDir = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        // Null library path, so no native libraries are searched in the plugin; the parent loader
        // is asked first for every class.
        classLoader = new DexClassLoader(apkPath, optimizedDir, null, context.getClassLoader());
    }
}
