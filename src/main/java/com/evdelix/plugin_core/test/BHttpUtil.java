/*
 * Sends JSON POSTs and file downloads on a new thread per call and maps each outcome to a result
 * or one of two error texts. deliver posts that outcome to the main looper, and toJsonValue turns
 * nested maps, collections and events into the request body.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the SDK servers, each on its own worker thread; the callback (may be null) is
 * called on the main looper.
 */
public class BHttpUtil {
    /**
     * getInstance shares this instance, but the public constructor can still make separate ones.
     */
    private static BHttpUtil sInstance;
    private Context mContext;

    public BHttpUtil(Context context) {
        mContext = context;
    }

    /**
     * Keeps the context it is given last.
     */
    public static synchronized BHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BHttpUtil(context);
        }
        // Keeps the context exactly as passed, not its application, until the next getInstance
        // call.
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * POSTs params as a JSON body. With sign the body gets "sign", made from params as given;
     * with commonParams it gets "other", "channel_platform", "device" and "game". showLoading and
     * encrypt are not used by any caller.
     */
    public void post(final String url, final Map<String, Object> params, final boolean sign, boolean showLoading,
                     final boolean commonParams, boolean encrypt, final UnionCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    // Copies params, so the caller's map is never changed. A null params throws
                    // here and ends as "数据异常".
                    Map<String, Object> body = new HashMap<>(params);
                    if (sign) {
                        // The sign is made from the caller's params only, before any common field
                        // is added.
                        body.put("sign", ServiceInfo.getSign(mContext, params));
                    }
                    if (commonParams) {
                        // Common fields overwrite any caller keys of the same name.
                        body.put("other", ServiceInfo.getOthers());
                        body.put("channel_platform", ServiceInfo.getChannelPlatForm(mContext));
                        body.put("device", ServiceInfo.getDeviceInfo());
                        body.put("game", ServiceInfo.getGameInfo(mContext));
                    }
                    String json = toJsonValue(body).toString();
                    // The logged body includes the sign and every common field.
                    LogUtil.d("post " + url + " : " + json);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // Only status 200 counts as success. Other codes give "网络异常", and any
                    // exception gives "数据异常".
                    if (conn.getResponseCode() == 200) {
                        result = RequestTask.readText(conn.getInputStream());
                    } else {
                        error = "网络异常";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "数据异常";
                }
                LogUtil.d("post " + url + " 结果: " + (result != null ? result : error));
                deliver(callBack, result, error);
            }
        }.start();
    }

    /**
     * Saves the answer of url to path (creating its folder) and then calls onSuccess with path.
     */
    public void download(final String url, final String path, final UnionCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    if (conn.getResponseCode() == 200) {
                        // A path with no folder part has no parent, so this throws and the
                        // download fails with "数据异常".
                        new File(path).getParentFile().mkdirs();
                        FileUtils.copyFile(conn.getInputStream(), path);
                    } else {
                        error = "网络异常";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "数据异常";
                }
                LogUtil.d("download " + url + " 结果: " + (error == null ? path : error));
                // On success the callback receives the path, not the content.
                deliver(callBack, error == null ? path : null, error);
            }
        }.start();
    }

    /**
     * Answers on the main looper, where the plugin loader's waiting callbacks are queued.
     */
    private static void deliver(final UnionCallBack callBack, final String result, final String error) {
        // Without a callback the request still runs and its outcome is only logged.
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success is judged by result being non-null, so an empty 200 body still counts as
                // success.
                if (result != null) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFailure(error);
                }
            }
        });
    }

    /**
     * Maps, collections and events become JSON objects and arrays; other values are wrapped as
     * org.json does.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        // Checked before Map, so an event is sent as its own two fields.
        if (value instanceof AnalysisEventBean) {
            return ((AnalysisEventBean) value).toJson();
        }
        if (value instanceof Map) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null"; {1=[a, b]} becomes
                // {"1":["a","b"]}.
                jsonObject.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return jsonObject;
        }
        if (value instanceof Collection) {
            JSONArray jsonArray = new JSONArray();
            for (Object item : (Collection<?>) value) {
                jsonArray.put(toJsonValue(item));
            }
            return jsonArray;
        }
        // A null value becomes JSONObject.NULL, so its key stays in the body as null.
        return JSONObject.wrap(value);
    }
}
