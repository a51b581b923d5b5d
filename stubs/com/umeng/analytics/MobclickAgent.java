// Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is sent: every call it gets is
// kept in memory (as "call argument") and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> calls = new ArrayList<>();

    public enum PageMode {
        AUTO
    }

    public static void onResume(Context context) {
        record("onResume " + name(context));
    }

    public static void onPause(Context context) {
        record("onPause " + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onPageStart(String pageName) {
        record("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd " + pageName);
    }

    public static void setSessionContinueMillis(long interval) {
        record("setSessionContinueMillis " + interval);
    }

    public static void setPageCollectionMode(PageMode mode) {
        record("setPageCollectionMode " + mode);
    }

    private static String name(Context context) {
        return context == null ? null : context.getClass().getName();
    }

    private static synchronized void record(String call) {
        calls.add(call);
        Log.d("UmengStandIn", call);
    }

    /** Test hook: the calls so far, oldest first, e.g. "onEvent download_success". */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    /** Test hook: forgets the calls. */
    public static synchronized void clear() {
        calls.clear();
    }
}
