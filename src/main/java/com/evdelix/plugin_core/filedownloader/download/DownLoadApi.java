/*
 * Starts the download service, listens for package install and removal broadcasts, and drives
 * DownLoadManager tasks keyed by md5, acting as each task's listener. init must come first. It
 * saves the context that onSuccess uses and posts a delayed message that fetches the manager from
 * DownLoadService. The public entry points call setManager again in case that fetch has not yet
 * run. A finished download starts the install, sends an analytics event and sets the downloaded
 * flag.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.plugin_core.filedownloader.download.install.InstallUtils;
import com.evdelix.plugin_core.filedownloader.download.receiver.InstallApkBroadCastReceiver;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import java.io.File;
import java.util.List;

/**
 * 下载接口api
 */
public class DownLoadApi implements DownLoadListener {
    private static DownLoadApi instance;
    public DownLoadManager manager;
    private Context mContext;
    /**
     * Preference key for the downloaded flag.
     */
    public String DOWNLOADED = "DOWNLOADED";

    private DownLoadApi() {

    }


    public static DownLoadApi getInstance() {
        if (instance == null) {
            instance = new DownLoadApi();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        startDownloadService(context);
        registerInstallReceiver(context);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = context;
        // The manager is fetched after a 100 ms delay instead of right after the service is
        // started.
        handler.sendMessageDelayed(msg, 100);//第二个参数为毫秒
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * instance, and that thread must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==0 && msg.obj instanceof Context){
                setManager();
            }
        }
    };


    private void startDownloadService(Context context) {
        // From API 26 on, a background app must use startForegroundService, and the service then
        // has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DownLoadService.class));
        } else {
            context.startService(new Intent(context, DownLoadService.class));
        }
    }

    /**
     * Fetches only while the manager is null, so a call made before the service has a manager can
     * succeed on a later try.
     */
    private void setManager() {
        if (manager == null) {
            manager = DownLoadService.getDownLoadManager();
        }
    }

    private void registerInstallReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data URIs, and without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");

        InstallApkBroadCastReceiver installApkBroadCastReceiver = new InstallApkBroadCastReceiver();
        context.registerReceiver(installApkBroadCastReceiver, filter);
    }

    public void stop(String md5) {
        setManager();
        manager.stopTask(md5);
    }


    /**
     * The context must be an Activity, or the cast throws. Without storage permission this only
     * asks for it with request code 1, and the download does not start until the caller calls
     * again.
     */
    public void startDownLoad(final Context context, String md5, String url) {
        final Activity activity = (Activity) context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("下载申请存储权限");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
        } else {
            setManager();
            if (TextUtils.isEmpty(md5)) {
                //md5为空toast
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "获取下载任务失败，md5为空，请稍后", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // For example, ".../files/game.apk" gives the file name "game.apk".
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                String filePathNoName = FileHelper.getFileDefaultPath(context);
                String saveFilePath = filePathNoName + File.separator + "(" + md5 + ")" + fileName;
                // A known md5 resumes its existing task and an unknown one adds a new task. The
                // listener is attached in both cases.
                TaskInfo taskInfo = manager.getTaskInfo(md5);
                if (taskInfo != null) {
                    manager.startTask(md5);
                } else {
                    manager.addTask(md5, url, fileName);
                }
                manager.setSingleTaskListener(md5, this);
            }
        }
    }

    private void saveProgress(Context context, String md5, int progress) {
        LogUtil.d("md5 " + md5 + "保存进度：" + progress);
        PreferenceUtil.putInt(context, md5, progress);
    }

    /**
     * Scans every installed package and returns false for a null or empty name.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos == null || packageInfos.isEmpty()) {
            return false;
        }
        for (int i = 0; i < packageInfos.size(); i++) {

            if (pkgName.equals(packageInfos.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 101 if the package is installed and 100 if the file is already in the download
     * folder, which also sets the flag. Otherwise it returns the task's own progress, or -1 when
     * there is no task. For example, a stopped task at 40 is restarted and 40 is returned.
     */
    public int getProgress(final Context context, String md5, String pkgName, String url) {
        setManager();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (checkAppInstalled(context, pkgName)) {
            return 101;
        } else {
            String filePath = FileHelper.getFileDefaultPath(context) + File.separator + "/" + fileName;
            File file = new File(filePath);
            boolean exists = file.exists();
            if (exists) {
                getInstance().setDownloaded(context, true);
            } else {
                TaskInfo taskInfo = manager.getTaskInfo(md5);
                if (taskInfo != null) {
                    //未在下载中，重新下载
                    if (taskInfo.getProgress() >= 0 && taskInfo.getProgress() <= 100 && !taskInfo.isOnDownloading()) {
                        startDownLoad(context, md5, url);
                        manager.setSingleTaskListener(md5, this);
                    }
                    return taskInfo.getProgress();
                } else {
                    return -1;
                }
            }
        }
        return 100;
    }

    @Override
    public void onStart(SQLDownLoadInfo downloadInfo) {
        LogUtil.d("downLoadManager 开始下载");
    }

    @Override
    public void onProgress(SQLDownLoadInfo downloadInfo, boolean isPause) {
        // Percent of bytes received: for example, 512 of 2048 logs 25.
        LogUtil.d("downLoadManager 1 更新进度 " + downloadInfo.getDownloadSize() * 100 / downloadInfo.getFileSize());
    }

    @Override
    public void onStop(SQLDownLoadInfo downloadInfo, boolean isPause) {
        LogUtil.d("downLoadManager 停止下载");
    }

    @Override
    public void onError(SQLDownLoadInfo downloadInfo) {
        LogUtil.d("downLoadManager 下载出错");
    }

    @Override
    public void onSuccess(SQLDownLoadInfo downloadInfo) {
        LogUtil.d("downLoadManager 下载成功");
        // Uses the context saved by init, so init must have run.
        InstallUtils.install(downloadInfo.getTaskID(), downloadInfo.getFileName(), mContext);
        UmengProxyImpl.newInstance().onEvent(mContext, UmengProxyImpl.DOWNLOAD_SUCCESS, null);
        setDownloaded(mContext, true);

    }

    public void setDownloaded(Context context, boolean downloaded) {
        // Stored under the DOWNLOADED key.
        PreferenceUtil.putBoolean(context, DOWNLOADED, downloaded);
    }

    /**
     * Ignores the stored flag. Returns true if the default download folder holds at least one
     * file, and false if the listing is null or empty.
     */
    public boolean getDownloaded(Context context) {
        List<String> filesAllName = FileUtils.getFilesAllName(FileHelper.getFileDefaultPath(context));
        if (filesAllName != null && filesAllName.size() >= 1) {
            return true;
        }
        return false;
    }
}
