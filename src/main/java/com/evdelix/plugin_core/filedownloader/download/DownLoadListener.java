/*
 * Callbacks that a download task reports to its listener: start, progress, stop, error and
 * success, each with the task's SQLDownLoadInfo record.
 */
package com.evdelix.plugin_core.filedownloader.download;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {
    void onStart(SQLDownLoadInfo downloadInfo);

    void onProgress(SQLDownLoadInfo downloadInfo, boolean isPause);

    void onStop(SQLDownLoadInfo downloadInfo, boolean isPause);

    void onError(SQLDownLoadInfo downloadInfo);

    void onSuccess(SQLDownLoadInfo downloadInfo);
}
