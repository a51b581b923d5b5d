/*
 * Stand-in for the user center half of the SDK plugin (sign-in and billing service) that the host
 * loads from assets/evdelix_sdk.apk through a DexClassLoader. Only UserCenterCallback reaches it,
 * by reflection; it works on the state UnionSdkInner keeps.
 */
package com.evdelix.user_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.Url;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCenterCallbackInner {
    private static final String TAG = "UserCenterCallbackInner";

    private static int loginPopupShowInterval = -1;

    /** The player logged out in the user center: drop the user and tell the host. */
    public static void logout(Context context, String msg) {
        Log.d(TAG, "logout " + msg);
        UnionSdkInner.setCurrentUser(null);
        UnionCallBack callBack = UnionSdkInner.getLogoutCallBack();
        if (callBack != null) {
            callBack.onSuccess(msg);
        }
    }

    /** The session is no longer valid: the player has to sign in again, as after a logout. */
    public static void backToLogin(Context context, String message) {
        Log.d(TAG, "backToLogin " + message);
        logout(context, message);
    }

    public static void resetLoop(int interval) {
        Log.d(TAG, "resetLoop " + interval);
        loginPopupShowInterval = interval;
    }

    public static int getLoginPopupShowInterval() {
        return loginPopupShowInterval;
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the user center at the real-name (anti-addiction) page. */
    public static void invokeRealName(Context context) {
        UnionSdkInner.getSdkProtocol().showUsercenter((Activity) context, UnionSdkInner.getCurrentUser(), "", "", Url.ADDICTION_URL);
    }

    /** The real-name page reports the player's new real-name type. */
    public static void realNameCallback(Context context, int code) {
        Log.d(TAG, "realNameCallback " + code);
        UnionUserInfo user = UnionSdkInner.getCurrentUser();
        if (user != null) {
            user.setUnion_realname_type(code);
        }
        UnionSdkInner.getSdkProtocol().setUserRealNameType(code);
    }

    /** The signed-in user as the user center page wants it; "{}" when nobody is signed in. */
    public static String getUnionUserInfo() {
        JSONObject json = new JSONObject();
        UnionUserInfo user = UnionSdkInner.getCurrentUser();
        if (user == null) {
            return json.toString();
        }
        try {
            json.put("accessToken", user.getSession_id());
            json.put("appId", getAppId());
            json.put("userAccount", user.getUnion_user_account());
            json.put("userId", user.getUnion_user_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getDebugInfo() {
        JSONObject json = new JSONObject();
        try {
            JSONObject config = UnionSdkInner.getSdkConfig();
            json.put("packageName", UnionSdkInner.getPackageName());
            json.put("channel", UnionSdkInner.getChannel());
            json.put("sdkVersion", config == null ? "" : config.optString("SDK_VERSION"));
            UnionUserInfo user = UnionSdkInner.getCurrentUser();
            json.put("userId", user == null ? "" : user.getUnion_user_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static HashMap getDeviceInfo() {
        HashMap<String, String> map = new HashMap<>();
        Context context = UnionSdkInner.getContext();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        if (context != null) {
            map.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        return map;
    }

    /** The host's DL_APPID meta-data. */
    private static String getAppId() {
        try {
            Context context = UnionSdkInner.getContext();
            Object appId = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA)
                    .metaData.get("DL_APPID");
            return appId == null ? "" : appId.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
