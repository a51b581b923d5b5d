/*
 * Deletes the downloaded installer once the system reports that a package was added. Removal and
 * replacement broadcasts are received but trigger nothing.
 */
package com.evdelix.plugin_core.filedownloader.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdelix.plugin_core.filedownloader.download.install.InstallUtils;
import com.evdelix.plugin_core.utils.LogUtil;

public class InstallApkBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(" 安装 onReceive");
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            LogUtil.d("安装完成");
            // No package name is checked here; InstallUtils removes whichever file it last
            // recorded.
            InstallUtils.rmoveInstalledFile(context);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
        }

    }
}
