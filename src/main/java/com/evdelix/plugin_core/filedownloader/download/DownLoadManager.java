/*
 * Runs each download on its own thread, while all task bookkeeping goes through methods
 * synchronized on the manager. A task's worker field is the token that says which thread owns it,
 * so stopping just clears it and the thread notices on its next read. Each event is copied into a
 * snapshot and posted to the main looper, where the task's current listener, if any, receives it.
 */
package com.evdelix.plugin_core.filedownloader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Download tasks kept in memory, keyed by md5. Each running task downloads on its own thread into
 * FileHelper's folder: first into "name.tmp", which a later start resumes with a Range request,
 * then renamed to the file name once complete. Listeners are told on the main thread.
 */
public class DownLoadManager {
    private static final int START = 0, PROGRESS = 1, STOP = 2, ERROR = 3, SUCCESS = 4;

    private final Context mContext;
    /**
     * Guarded by the manager's lock. No method removes entries, so a finished task stays readable
     * through getTaskInfo, and addTask with an md5 already present replaces its entry.
     */
    private final Map<String, TaskInfo> tasks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownLoadManager(Context context) {
        // Holds the application context, so the manager keeps no activity or service alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Adds the task and starts it.
     */
    public synchronized void addTask(String md5, String url, String fileName) {
        TaskInfo task = new TaskInfo();
        task.downLoadInfo.setTaskID(md5);
        task.downLoadInfo.setUrl(url);
        task.downLoadInfo.setFileName(fileName);
        tasks.put(md5, task);
        startTask(md5);
    }

    /**
     * Starts (or resumes) the task unless it is downloading already.
     */
    public synchronized void startTask(String md5) {
        final TaskInfo task = tasks.get(md5);
        // A missing task does nothing, and a task with a worker is already downloading.
        if (task == null || task.worker != null) {
            return;
        }
        // The worker is set before start(), inside the lock, so the new thread's first ownership
        // check in download finds itself.
        task.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
        task.worker.start();
    }

    /**
     * The task's thread sees it at its next read, keeps the partial file and reports onStop.
     */
    public synchronized void stopTask(String md5) {
        TaskInfo task = tasks.get(md5);
        if (task != null) {
            // Clearing the worker is the whole stop signal. A later startTask may start a fresh
            // thread, which the old thread then also sees as not its own.
            task.worker = null;
        }
    }

    public synchronized TaskInfo getTaskInfo(String md5) {
        return tasks.get(md5);
    }

    public synchronized void setSingleTaskListener(String md5, DownLoadListener listener) {
        TaskInfo task = tasks.get(md5);
        if (task != null) {
            task.listener = listener;
        }
    }

    private void download(TaskInfo task) {
        SQLDownLoadInfo info = task.downLoadInfo;
        String dir = FileHelper.getFileDefaultPath(mContext);
        File file = new File(dir, info.getFileName());
        File temp = new File(dir, info.getFileName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // A missing tmp file has length 0, so a fresh download sends no Range header; 3000
            // bytes in the tmp file ask for bytes=3000-.
            long done = temp.length();
            LogUtil.d("开始下载：" + info.getUrl() + " 已下载 " + done);
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Byte offsets must be those of the file itself, not of a compressed transfer.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // A 200 means the server ignored the Range, so the file is rewritten from byte 0. Only
            // 206 continues the partial file, and every other code fails.
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole file comes again: start over.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("下载请求失败：" + code);
            }
            String length = conn.getHeaderField("Content-Length");
            // On a 206 the Content-Length counts only the remaining bytes: 3000 done plus 7000
            // sent gives 10000. Without the header the size stays -1, and an unparsable value
            // throws into the error path.
            info.setFileSize(length == null ? -1 : done + Long.parseLong(length));
            info.setDownloadSize(done);
            post(task, START);

            in = conn.getInputStream();
            // Appends only when resuming; otherwise the tmp file is truncated.
            out = new FileOutputStream(temp, done > 0);
            byte[] buffer = new byte[8192];
            // PROGRESS is posted only when the whole percent changes, so there are at most about
            // 100 progress events per run.
            int progress = task.getProgress();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked after each read and before the write, so a stopped thread discards that
                // chunk and keeps the tmp file as it was. It skips finish, because the worker
                // field now belongs to nobody or to a newer thread.
                if (task.worker != Thread.currentThread()) {
                    LogUtil.d("停止下载：" + info.getFileName());
                    post(task, STOP);
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                info.setDownloadSize(done);
                // With an unknown size no progress events are sent.
                if (info.getFileSize() > 0 && task.getProgress() != progress) {
                    progress = task.getProgress();
                    post(task, PROGRESS);
                }
            }
            // Closed before the rename so every byte is on disk. The second close in finally does
            // nothing more.
            out.close();
            if (!temp.renameTo(file)) {
                throw new IOException("保存文件失败：" + file);
            }
            // Sets the real byte count, which also fills in a size that was unknown.
            info.setFileSize(done);
            // Clears the worker before SUCCESS is posted, so the listener already sees the task as
            // not downloading.
            finish(task);
            LogUtil.d("下载完成：" + file);
            post(task, SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports ERROR when this thread still owned the task, and STOP when the task had been
            // stopped or restarted meanwhile.
            post(task, finish(task) ? ERROR : STOP);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Marks the task not downloading when this thread is still its worker; false when it was stopped.
     */
    private synchronized boolean finish(TaskInfo task) {
        // Must not clear a worker that a newer startTask has installed.
        if (task.worker != Thread.currentThread()) {
            return false;
        }
        task.worker = null;
        return true;
    }

    /**
     * The listener gets the task as it was when the event happened.
     */
    private void post(final TaskInfo task, final int event) {
        // Copied now, so later writes by the download thread do not change what the listener sees.
        final SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(task.downLoadInfo.getTaskID());
        info.setUrl(task.downLoadInfo.getUrl());
        info.setFileName(task.downLoadInfo.getFileName());
        info.setDownloadSize(task.downLoadInfo.getDownloadSize());
        info.setFileSize(task.downLoadInfo.getFileSize());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event is delivered, not when it is posted, so one
                // set in between still gets it.
                DownLoadListener listener = task.listener;
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case START:
                        listener.onStart(info);
                        break;
                    case PROGRESS:
                        listener.onProgress(info, false);
                        break;
                    case STOP:
                        listener.onStop(info, true);
                        break;
                    case ERROR:
                        listener.onError(info);
                        break;
                    case SUCCESS:
                        listener.onSuccess(info);
                        break;
                }
            }
        });
    }
}
