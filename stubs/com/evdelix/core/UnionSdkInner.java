/*
 * Stand-in for the SDK plugin (sign-in and billing service) that the host loads from
 * assets/evdelix_sdk.apk through a DexClassLoader. Only EvdelixSdkApi reaches it, by reflection.
 * Sign-in makes a guest user from the device's ANDROID_ID; billing hands the order to the host's
 * Alipay code through the registered ISdkProtocol; there is no exit UI.
 */
package com.evdelix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UnionSdkInner {
    private static final String TAG = "UnionSdkInner";

    private static ISdkProtocol sdkProtocol;
    private static JSONObject sdkConfig;
    private static Context context;
    private static String channel;
    private static String packageName;
    private static UnionCallBack logoutCallBack;
    private static UnionUserInfo currentUser;
    private static UnionUserInfo loginRspUser;
    private static JSONObject userData;
    private static final List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public static void registerSdkProtocol(ISdkProtocol protocol) {
        record("registerSdkProtocol");
        sdkProtocol = protocol;
    }

    public static void setSdkConfig(JSONObject config) {
        record("setSdkConfig " + config);
        sdkConfig = config;
    }

    public static void init(Context ctx, String unionChannel, UnionCallBack callBack) {
        record("init " + unionChannel);
        context = ctx.getApplicationContext();
        channel = unionChannel;
        // The host's feedback manager is registered by the plugin, before any login answer.
        sdkProtocol.pgyFeedbackReigster(ctx);
        callBack.onSuccess(null);
    }

    public static void setLogoutCallBack(UnionCallBack callBack) {
        record("setLogoutCallBack");
        logoutCallBack = callBack;
    }

    public static void setPackageName(String name) {
        record("setPackageName " + name);
        packageName = name;
    }

    /** Signs in as the device's guest; without an ANDROID_ID there is no guest to sign in. */
    public static void login(Context ctx, UnionCallBack callBack) {
        record("login");
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            callBack.onFailure("no ANDROID_ID");
            return;
        }
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id(androidId);
        user.setUnion_user_account("guest_" + androidId);
        user.setUnion_realname_type(0);
        user.setSession_id(UUID.randomUUID().toString());
        currentUser = user;
        callBack.onSuccess(user);
    }

    public static void logout(Context ctx, UnionCallBack callBack) {
        record("logout");
        currentUser = null;
        callBack.onSuccess(null);
    }

    /** Builds an Alipay order string from the PayInfo; the amount is in yuan. */
    public static void pay(Context ctx, PayInfo payInfo, UnionCallBack callBack) {
        record("pay " + payInfo);
        int cents = payInfo.getTotal_charge();
        String order = "out_trade_no=" + payInfo.getOrder_id()
                + "&subject=" + payInfo.getProduct_name()
                + "&total_amount=" + (cents / 100) + "." + String.format("%02d", cents % 100);
        sdkProtocol.startAlipay((Activity) ctx, order, callBack);
    }

    public static void exit(Context ctx, ExitCallBack callBack) {
        record("exit");
        callBack.onNoExitUi();
    }

    public static void onLoginRsp(Context ctx, UnionUserInfo userInfo) {
        record("onLoginRsp");
        loginRspUser = userInfo;
    }

    public static void uploadUserData(Activity activity, JSONObject data) {
        record("uploadUserData " + data);
        userData = data;
    }

    public static void showFloatWindow() {
        record("showFloatWindow");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        record("onCreate");
    }

    public static void onStart(Activity activity) {
        record("onStart");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    // Plain getters for the user center half of the plugin and for tests.

    public static ISdkProtocol getSdkProtocol() {
        return sdkProtocol;
    }

    public static JSONObject getSdkConfig() {
        return sdkConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static UnionCallBack getLogoutCallBack() {
        return logoutCallBack;
    }

    public static UnionUserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UnionUserInfo user) {
        currentUser = user;
    }

    public static UnionUserInfo getLoginRspUser() {
        return loginRspUser;
    }

    public static JSONObject getUserData() {
        return userData;
    }

    public static List<String> getCalls() {
        return calls;
    }
}
