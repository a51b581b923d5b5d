/*
 * Builds a URL-encoded key=value string from a flat JSON object and sends it either in the query
 * string or as a form body. requestAsyn wraps the blocking request in a new thread and calls back
 * whether the request worked or not.
 */
package com.lz.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * HTTP requests made for the game, each on its own worker thread.
 */
public class HttpUtils {
	public static final String TAG = "HttpUtils";

	public interface CallBack {
		/**
		 * Gets the response text, or "" when the request failed.
		 */
		void onRequestComplete(String result);
	}

	/**
	 * GET puts the params into the query string, POST sends them form-encoded as the body.
	 */
	public static void requestAsyn(final String url, final String paramsJson, final String method, final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = request(url, paramsJson, method);
				} catch (Exception e) {
					Log.e(TAG, "请求失败: " + url);
					e.printStackTrace();
				}
				// Reached on success and after any exception, such as bad paramsJson or a 4xx/5xx
				// status that makes getInputStream throw.
				callBack.onRequestComplete(result);
			}
		}).start();
	}

	private static String request(String url, String paramsJson, String method) throws Exception {
		String params = toQuery(new JSONObject(paramsJson));
		// Any method other than POST, in any case, becomes GET: "post" posts, while "PUT" is sent
		// as GET.
		boolean post = "POST".equalsIgnoreCase(method);
		if (!post && params.length() > 0) {
			// Joins with & when the URL already has a query: "a?x=1" plus "k=v" gives "a?x=1&k=v".
			url = url + (url.indexOf("?") != -1 ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String toQuery(JSONObject params) throws Exception {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = params.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (sb.length() > 0) {
				sb.append("&");
			}
			// optString sends nested values as their JSON text, and URLEncoder turns a space into
			// +, so {"n":"a b"} gives "n=a+b".
			sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(params.optString(key), "UTF-8"));
		}
		return sb.toString();
	}
}
