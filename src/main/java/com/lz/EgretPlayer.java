/*
 * Builds and starts the Egret native player that hosts the H5 game and puts it into the activity's
 * content view. init tears down any previous player, configures the new one, registers the bridge
 * handlers and the @onState/@onError listeners, and loads the configured URL. It then attaches the
 * root layout and shows the loading screen. A "running" state can schedule the loading screen to
 * hide, while any reported error waits a second and calls init again, restarting the game from
 * scratch.
 */
package com.lz;

import android.util.Log;
import android.widget.Toast;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretPlayer {

    public static final String TAG = "EgretPlayer";
    private static EgretNativeAndroid egret;


    public static void init() {
        // Calling init again, as handleError does, exits the old game first, so only one player is
        // kept here and in Global.nativeAndroid.
        if (egret != null) {
            egret.exitGame();
            egret = null;
        }

        MainActivity activity = Global.main;
        egret = Global.nativeAndroid = new EgretNativeAndroid(activity);

        // Without OpenGL ES 2.0, init stops here, leaving no bridge handlers registered and the
        // content view unset.
        if (!egret.checkGlEsVersion()) {
            Toast.makeText(activity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        egret.config.showFPS = false;
        egret.config.fpsLogTime = 30;
        egret.config.disableNativeRender = true;
        egret.config.clearCache = false;
        egret.config.loadingTimeout = 0;

        API.init();
        initEvent();
        // If the URL cannot be loaded, Global.rootLayout keeps its previous value and nothing is
        // put on screen.
        if (!initGame()) {
            return;
        }
        Global.rootLayout = egret.getRootFrameLayout();

        activity.setContentView(Global.rootLayout);

        SDK.showLoading();
    }

    private static boolean initGame() {
        MainActivity activity = Global.main;
        String url = activity.getString(activity.getResources().getIdentifier("app_url", "string", activity.getPackageName()));
        // 追加时间戳参数，避免缓存
        if (url.indexOf("?") != -1) {
            url = url + "&v=" + System.currentTimeMillis();
        } else {
            url = url + "?v=" + System.currentTimeMillis();
        }

        return egret.initialize(url);
    }

    private static void initEvent() {
        egret.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String param) {
                try {
                    JSONObject message = new JSONObject(param);
                    String state = message.getString("state");
                    handleState(state);
                } catch (JSONException exception) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + param);
            }
        });
        egret.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                try {
                    JSONObject message = new JSONObject(param);
                    String error = message.getString("error");
                    handleError(error);
                } catch (JSONException exception) {
                    Log.e(TAG, " onError message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + param);
            }
        });
    }

    private static void handleState(String state) {
        MainActivity activity = Global.main;
        // Only the "running" state selects case 0; every other state stays at -1 and does nothing.
        int auto_hide_loading = -1;
        switch (state) {
            case "running":
                auto_hide_loading = 0;
                break;
        }
        switch (auto_hide_loading) {
            case 0:
                boolean autoHideLoading = activity.getString(activity.getResources().getIdentifier("auto_hide_loading", "string", activity.getPackageName())).equals("1");
                if (autoHideLoading) {
                    // The 1.8-second wait runs on a new thread, so the callback returns at once
                    // instead of blocking until the delay ends.
                    Runnable runnable = new Runnable(){
                        @Override
                        public void run() {
                                try {
                                    Thread.sleep(1800);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SDK.hideLoading();
                        }
                    };
                    new Thread(runnable).start();
                }
                break;
        }
    }

    private static void handleError(String error) {
        try {
            Log.e(TAG, "error state(" + error + ") sleep 1000");
            // This sleep blocks the thread delivering the error callback before init rebuilds the
            // player.
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }
}
