/*
 * Runs a single POST on AsyncTask's worker thread and reduces the outcome to a Response code.
 * onPostExecute then turns that code into exactly one callback call on the UI thread. The
 * five-second limits apply to connecting and to each read separately.
 */
package com.evdelix.plugin_core.test;

import android.os.AsyncTask;

import com.evdelix.core.interfaces.UnionCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a string body in the background and hands the answer text to the callback on the UI
 * thread.
 */
public class RequestTask extends AsyncTask {

    private final String url;
    private final String params;
    private final UnionCallBack callBack;

    public RequestTask(String url, String params, UnionCallBack callBack) {
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // code stays 0 only when the server answered 200 and the body was read; -1 means another
        // status, and -2 means any exception, including one thrown while reading the body.
        Response response = new Response();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // params is sent as UTF-8 bytes, with no Content-Type set here.
            out.write(params.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == 200) {
                response.data = readText(conn.getInputStream());
                response.code = 0;
            } else {
                response.code = -1;
            }
        } catch (Exception e) {
            response.code = -2;
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Collects all the bytes before decoding, so a UTF-8 character split across two 1024-byte
     * reads still decodes correctly.
     */
    static String readText(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }

    class Response {
        int code = 0;
        Object data = null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (callBack != null && o instanceof Response) {
            Response response = (Response) o;
            if (response.code == -2) {
                callBack.onFailure("数据异常");
            } else if (response.code == -1) {
                callBack.onFailure("网络异常");
            } else if (response.code == 0) {
                callBack.onSuccess(response.data);
            }
        }
    }
}
