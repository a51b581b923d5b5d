/*
 * Hosts the game: on creation it loads an optional SDK adapter class named by the sdk_cls string
 * resource, hands it to SDK, and starts the Egret player once a network is available. Lifecycle
 * callbacks are forwarded to SDK, and pause and resume also go to the player when it exists. The
 * window is kept in immersive full-screen mode on devices with an on-screen navigation bar.
 * Global.main is set early because EgretPlayer and Loading read it.
 */
package com.lz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lz.utils.NetworkUtils;

import java.lang.reflect.Method;

public class MainActivity extends Activity {
    public static final String TAG = "GameActivity";
    private View decorView;
    private boolean hasInited;

    public void updateSystemUI() {
        // Immersive mode needs KitKat or later; devices with only hardware keys are left as they
        // are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !checkDeviceHasNavigationBar()) {
            return;
        }
        // decorView is assigned in onCreate, so a call before that does nothing.
        if (null == this.decorView) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // 方式1 android提供的接口
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) hasNavigationBar = rs.getBoolean(id);
        // 方式2 读取系统属性 qemu.hw.mainkeys 覆盖结果
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) hasNavigationBar = false;
            else if ("0".equals(navBarOverride)) hasNavigationBar = true;
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Global.main = this;
        decorView = getWindow().getDecorView();

        Log.e(TAG, "游戏启动");
        Log.e(TAG, "当前API等级" + Build.VERSION.SDK_INT + "  目标API等级" + Build.VERSION_CODES.M);

        String res_name = "sdk_cls";
        String cls_name = getResources().getString(getResources().getIdentifier(res_name, "string", getPackageName()));
        SDKAdapter adapter = null;
        // If the class cannot be found or instantiated, the adapter stays null and SDK.init still
        // receives it.
        if (cls_name != null && !cls_name.isEmpty()) {
            try {
                adapter = (SDKAdapter) Class.forName(cls_name).newInstance();
            } catch (Exception exception) {
                Log.e(TAG, "init sdk error sdk: " + cls_name);
            }
        }

        SDK.init(adapter);
        SDK.onCreate();

        // 初始化Egret
        tryInit();
    }
    /**
     * Requests microphone permission under request code 0x10 when it is not already granted;
     * onRequestPermissionsResult handles the answer.
     */
    public void micInit() {
        // Check if we have audio record permission.
        boolean result = PackageManager.PERMISSION_GRANTED ==
                getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        if (!result) {
            // Ask for audio recording permission.
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            // Show request permission dialog
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 0x10);
        }
    }

    private void tryInit() {
        // With no network, the player is not started and hasInited stays false, so onResume
        // retries on each return to the activity until a network is found.
        if (!NetworkUtils.hasNetwork()) {
            Log.e(TAG, "网络不可用");

            NetworkUtils.setNetwork();
        } else {
            hasInited = true;
            EgretPlayer.init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handed to SDK.exit instead of being passed to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDK.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        updateSystemUI();
        SDK.onStart();
        super.onStart();
    }

    @Override
    protected void onPause() {
        SDK.onPause();
        super.onPause();
        // The player is null until tryInit has found a network, so both pause and resume check for
        // it.
        if( Global.nativeAndroid != null ) {
            Global.nativeAndroid.pause();
        }
    }

    @Override
    protected void onResume() {
        updateSystemUI();
        SDK.onResume();
        super.onResume();
        // Retries startup when onCreate found no network.
        if (!hasInited) {
            tryInit();
        }
        if(Global.nativeAndroid != null) {
            Global.nativeAndroid.resume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SDK.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        SDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        SDK.onRestart();
        super.onRestart();
    }


    @Override
    public void onBackPressed() {
        SDK.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDK.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDK.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SDK.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The full-screen flags are reapplied on every focus change as well as in onStart and
        // onResume.
        updateSystemUI();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only a denial of the first request (0x10) is handled here. If the system suggests
        // showing a rationale, the permission is asked again under 0x11, whose result skips this
        // block and is only forwarded to SDK.
        if (requestCode == 0x10 && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Handle the result for audio-recording.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                // Request record audio permission.
                String[] activityCompat = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(MainActivity.this, activityCompat, 0x11);
                Log.d(TAG, "Request AUDIO_RECORD Permission again");
            } else {
                Log.d(TAG, "Request AUDIO_RECORD permission failed");
            }
        }
        SDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
