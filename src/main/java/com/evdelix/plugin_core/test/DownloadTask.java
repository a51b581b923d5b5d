/*
 * Downloads a URL to a file on an AsyncTask worker thread and reports the outcome on the main
 * thread through a UnionCallBack. doInBackground performs a GET with gzip requested and streams
 * the body into the target file. It returns a Response whose code is 0 for success, -1 for a
 * non-200 status and -2 for any exception. onPostExecute maps those codes to onSuccess or
 * onFailure.
 */
package com.evdelix.plugin_core.test;

import android.os.AsyncTask;

import com.evdelix.core.interfaces.UnionCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadTask extends AsyncTask {

    private final String url;
    private final File file;
    private final UnionCallBack callBack;

    public DownloadTask(String url, File file, UnionCallBack callBack) {
        this.url = url;
        this.file = file;
        this.callBack = callBack;
    }

    /**
     * Creates the parent directory of the given file path so the FileOutputStream below can open
     * the file. The returned path is ignored by the caller.
     */
    private static String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir).getParentFile();
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String msg = "";
        Response response = new Response();
        try {
            URL url_ = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)url_.openConnection();
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestMethod("GET");
            // Both timeouts are 5000 ms; a stalled connect or read throws and ends with code -2.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

                if (conn.getResponseCode() == 200) {
                    isExistDir(file.getAbsolutePath());
                    // The gzip asked for above is not undone by the connection, so it is undone here.
                    try (InputStream is = "gzip".equalsIgnoreCase(conn.getContentEncoding())
                            ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    }
                    // On success, data is the empty msg string, so onSuccess receives an empty
                    // string rather than the file.
                    response.code = 0;
                    response.data = msg;
                }else{
                    conn.disconnect();
                    response.code = -1;
                }
        } catch (Exception e) {
            response.code = -2;
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Carries the result code and payload from the worker thread to onPostExecute.
     */
    class Response {
        int code = 0;
        Object data = null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // A missing callback, or a result that is not a Response, produces no callback at all.
        if (callBack != null && o instanceof Response) {
            Response response = (Response) o;
            if (response.code == -2) {
                callBack.onFailure("数据异常");
            } else if (response.code == -1) {
                callBack.onFailure("网络异常");
            } else if(response.code == 0){
                callBack.onSuccess(response.data);
            }
        }

    }
}
