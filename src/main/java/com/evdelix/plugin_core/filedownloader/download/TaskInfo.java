package com.evdelix.plugin_core.filedownloader.download;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * A task of DownLoadManager: its download info, its listener and the thread now downloading it
 * (null when it is not downloading).
 */
public class TaskInfo {
    final SQLDownLoadInfo downLoadInfo = new SQLDownLoadInfo();
    volatile DownLoadListener listener;
    /**
     * Volatile so the download thread sees a stop without taking the manager's lock.
     */
    volatile Thread worker;

    /**
     * Percent of the file downloaded, 0 while the size is unknown.
     */
    public int getProgress() {
        long fileSize = downLoadInfo.getFileSize();
        // Long arithmetic: 2,500 of 10,000 bytes gives 25.
        return fileSize > 0 ? (int) (downLoadInfo.getDownloadSize() * 100 / fileSize) : 0;
    }

    public boolean isOnDownloading() {
        return worker != null;
    }
}
