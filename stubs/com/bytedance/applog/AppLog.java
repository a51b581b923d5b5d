// Stand-in for the ByteDance AppLog (Ocean Engine) analytics SDK. Nothing is sent: the settings
// and the events it is told are kept in memory and logged.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLogStandIn";
    private static final List<String> events = new ArrayList<>();
    private static InitConfig initConfig;
    private static boolean enableLog;

    public static synchronized void init(Context context, InitConfig config) {
        initConfig = config;
        Log.d(TAG, "init " + config + " (log " + enableLog + ")");
    }

    public static synchronized void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /** Keeps one event as "name {params}"; GameReportHelper's calls end here. */
    static synchronized void onEventV3(String event, JSONObject params) {
        String entry = event + " " + params;
        events.add(entry);
        Log.d(TAG, "event " + entry);
    }

    /** Test hook: the config the last init() got (null before). */
    public static synchronized InitConfig getInitConfig() {
        return initConfig;
    }

    /** Test hook: the events told so far, oldest first, as "name {json params}". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** Test hook: forgets the events and the config. */
    public static synchronized void clear() {
        events.clear();
        initConfig = null;
    }
}
