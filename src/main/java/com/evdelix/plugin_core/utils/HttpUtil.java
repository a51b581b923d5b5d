/*
 * Thin network helpers. post and download hand their work to RequestTask and DownloadTask and
 * start it with execute(). The getAsyn variants run the blocking get on a new thread and pass its
 * result to callBack.onSuccess. get returns the response body with its lines concatenated, or null
 * on any error, and callers then receive that null through onSuccess.
 */
package com.evdelix.plugin_core.utils;

import android.app.Activity;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.test.DownloadTask;
import com.evdelix.plugin_core.test.RequestTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    public static void post(String url, String params, UnionCallBack callBack) {
        RequestTask requestTask = new RequestTask(url, params, callBack);
        requestTask.execute();
    }

    public static void download(String apkurl, File saveFile, UnionCallBack callBack) {
        DownloadTask downloadTask = new DownloadTask(apkurl, saveFile, callBack);
        downloadTask.execute();
    }

    /**
     * Posts the result back to the activity's UI thread, so the callback may touch views.
     */
    public static void getAsyn(final Activity activity, final String url, final UnionCallBack callBack) {
        new Thread() {
            public void run() {
                final String result = get(url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        }.start();
    }

    /**
     * The callback runs on the background worker thread, not the UI thread.
     */
    public static void getAsyn(final String url, final UnionCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = get(url);
                callBack.onSuccess(result);
            }
        }).start();
    }

    /**
     * Any exception returns null. This includes HTTP error statuses, because
     * HttpURLConnection.getInputStream throws an IOException for codes of 400 and above.
     */
    public static String get(String url) {
        BufferedReader reader = null;

        try {
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            InputStream in = connection.getInputStream();
            StringBuffer sb = new StringBuffer();
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
