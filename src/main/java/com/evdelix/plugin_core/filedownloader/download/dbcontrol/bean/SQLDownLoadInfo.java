package com.evdelix.plugin_core.filedownloader.download.dbcontrol.bean;

/**
 * One download task as its listener sees it. Sizes are in bytes; the file size is -1 while unknown.
 * The sizes are written by the download thread and read on the main thread.
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String fileName;
    /**
     * Volatile also makes each long write whole; without it another thread may see a 64-bit write
     * half done.
     */
    private volatile long downloadSize;
    /**
     * -1 until the server sends a length; TaskInfo then reports 0 percent.
     */
    private volatile long fileSize = -1;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
