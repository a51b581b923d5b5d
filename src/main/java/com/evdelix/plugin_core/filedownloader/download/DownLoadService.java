/*
 * Makes the shared DownLoadManager once, when the service is first created, and then shows a
 * low-importance notification so the service can run in the foreground.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app's downloads running in the foreground (DownLoadApi starts it as a foreground
 * service) and makes the DownLoadManager they use.
 */
public class DownLoadService extends Service {
    private static final String CHANNEL_ID = "evdelix_download";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Static, so it outlives a destroyed service in the same process, and a re-created service
     * keeps its tasks.
     */
    private static DownLoadManager downLoadManager;

    /**
     * Null until the service has been created.
     */
    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(this);
        }
        Notification.Builder builder;
        // Android 8 and later need a notification channel; making one with an existing id does not
        // add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "游戏下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("游戏下载")
                .setContentText("游戏下载服务运行中")
                .build();
        // A service started with startForegroundService must call this soon after starting, or
        // Android stops the app.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers reach the manager through getDownLoadManager.
        return null;
    }
}
