// Stand-in for the Egret native player (org.egret.egretnativeandroid, the engine that runs the H5
// game): it keeps the url, the game's interfaces and the calls made to the game, and lets a
// driver or a test speak for the game through callNative.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    private final List<String[]> calls = new ArrayList<>();
    private FrameLayout rootLayout;
    private String url;
    private boolean exited;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Keeps the url; like the engine, reports the running state once initialize has returned. */
    public boolean initialize(String url) {
        this.url = url;
        new Handler(Looper.getMainLooper()).post(() -> callNative("@onState", "{\"state\":\"running\"}"));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
        }
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    /** A call from the app to the game's function name. */
    public void callExternalInterface(String name, String value) {
        synchronized (calls) {
            calls.add(new String[]{name, value});
        }
        Log.i(TAG, "callExternalInterface " + name + " " + value);
        System.out.println("callExternalInterface " + name + " " + value);
    }

    public void exitGame() {
        exited = true;
        Log.i(TAG, "exitGame");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    /** The game's side: calls the interface registered under name; false when there is none. */
    public boolean callNative(String name, String param) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface == null) {
            Log.w(TAG, "no interface " + name);
            return false;
        }
        iface.callback(param);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasExited() {
        return exited;
    }

    public List<String> getInterfaceNames() {
        return new ArrayList<>(interfaces.keySet());
    }

    /** The calls made to the game so far, each {name, value}. */
    public List<String[]> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
