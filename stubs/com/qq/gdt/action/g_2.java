// Stand-in for the GDT user-action SDK's internal (obfuscated) activity tracker, which the host
// drives by hand: started/stopped activity counts, foreground/background and resume/pause. It
// keeps the state and each call in memory and logs it.
package com.qq.gdt.action;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private static final String TAG = "GDTActionStandIn";
    /** Made by GDTAction.init. */
    public static g_2 mInstance;
    private int a;
    private int b;
    private boolean foreground;
    private final List<String> calls = new ArrayList<>();

    public synchronized void setA(int count) {
        a = count;
        record("setA " + count);
    }

    public synchronized void setB(int count) {
        b = count;
        record("setB " + count);
    }

    public synchronized void foreground() {
        foreground = true;
        record("foreground");
    }

    public synchronized void background() {
        foreground = false;
        record("background");
    }

    public synchronized void onResumeAndPause(Activity activity, String state) {
        record(state + " " + (activity == null ? null : activity.getClass().getName()));
    }

    private void record(String call) {
        calls.add(call);
        Log.d(TAG, "g_2 " + call + " (a=" + a + ", b=" + b + ", foreground=" + foreground + ")");
    }

    /** Test hook: the calls so far, e.g. "setA 1", "foreground", "PAUSE com.x.SomeActivity". */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }
}
