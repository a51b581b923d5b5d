/*
 * Each call opens a fresh HttpURLConnection with ten-second connect and read timeouts, writes the
 * params map as UTF-8 JSON, and reads the whole answer before parsing it. Failures are split by
 * source: a non-200 status reaches onFail with that status, and anything thrown along the way
 * reaches it with -1 and the exception's message.
 */
package com.evdelix.union.dl_common.common;

import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs the params as a JSON body on a worker thread and hands the JSON answer to the callback on
 * that same thread; an HTTP error, a network failure or an answer that is not JSON goes to onFail.
 */
public class RequestManager {

    public static void request(final String url, final Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        // Each request gets its own thread with no queue, so several calls run at once and can
        // finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                JSONObject result;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    String body = new JSONObject(params).toString();
                    LogUtil.d("请求: " + url + " " + body);
                    OutputStream os = conn.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                    // getResponseCode sends the request and blocks for the status; any status but
                    // 200, even 201 or 204, is a failure here.
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFail(code, "http " + code);
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies the body in 4 KB chunks until read returns -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    is.close();
                    String text = out.toString("UTF-8");
                    LogUtil.d("返回: " + text);
                    // A body that is not a JSON object throws here and ends in onFail(-1,
                    // message).
                    result = new JSONObject(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(-1, e.getMessage());
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // This sits outside the try, so an exception thrown by onSuccess is not caught and
                // turned into onFail.
                callback.onSuccess(result);
            }
        }).start();
    }
}
