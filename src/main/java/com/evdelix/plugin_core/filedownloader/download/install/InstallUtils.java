/*
 * Resolves a downloaded package file inside the download directory, posts its installation and
 * keeps it in the static gameFile so that a later package-added broadcast can delete it. It also
 * launches an installed app by its visible label. install must run before rmoveInstalledFile, or
 * there is nothing to remove. Only the file from the most recent install call is remembered.
 */
package com.evdelix.plugin_core.filedownloader.download.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.utils.ApkUtils;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class InstallUtils {
    /**
     * Created when the class is first initialized, so it is bound to the looper of whichever
     * thread first touches InstallUtils, and installs run on that thread.
     */
    private static Handler mHandler = new Handler();
    public static boolean install(final String md5, final String gameName, final Context context) {
        boolean posted = false;
        String path = FileHelper.getFileDefaultPath(context)+ File.separator + gameName;
        LogUtil.d("路径："+path);
        final File file = new File(path);
        try {
            // Rejects names such as "../x.apk" that resolve outside the download directory. A
            // failure to canonicalize also makes install return false.
            if (!isInsideDir(new File(FileHelper.getFileDefaultPath(context) + File.separator), file)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // Set before the existence check, so a missing file still replaces the one remembered
        // earlier.
        gameFile = file;
        try {
            if (gameFile.exists()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ApkUtils.install(context, file);
                    }
                });
                // True means the install was posted, not that it finished.
                posted = true;
            } else {
                posted = false;
            }
        } catch (Exception e) {

        }
        return posted;
    }

    public static File gameFile;

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // Both paths are canonical, so ".." segments and symlinks are resolved first. The added
        // separator keeps base "/dl/" from matching a sibling such as "/dl2/a.apk".
        return file.getCanonicalPath().startsWith(base);
    }

    public static void rmoveInstalledFile(Context context) {
        // The success event is sent only when the remembered file still exists, so a second
        // broadcast after deletion does nothing.
        if (gameFile != null && gameFile.exists()) {
            LogUtil.d("删除安装包文件： " + gameFile.getPath());
            UmengProxyImpl.newInstance().onEvent(context, UmengProxyImpl.INSTALL_SUCCESS, null);
            gameFile.delete();
        }
    }

    public static void openApp(final Activity activity, String appName) {
        PackageManager manager = activity.getPackageManager();
        List<PackageInfo> pkgInfoList = manager.getInstalledPackages(0);
        String pkgName = "";
        if (pkgInfoList != null && !pkgInfoList.isEmpty()) {
            for (int i = 0; i < pkgInfoList.size(); i++) {
                PackageInfo tempPkg = pkgInfoList.get(i);
                final String tempPkgName = tempPkg.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                // There is no break, so when several apps share the label, the last match in the
                // list is launched.
                if (appName.equals(tempPkgName)) {
                    pkgName = tempPkg.applicationInfo.packageName;
                }
            }
            if (!TextUtils.isEmpty(pkgName)) {
                final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
                // The intent is null when the package has no launchable activity, and then nothing
                // happens.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
