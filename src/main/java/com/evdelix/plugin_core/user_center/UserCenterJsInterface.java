package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.JavascriptInterface;

import com.evdelix.plugin_core.utils.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The page's "UnionSDK" object: each call goes on to UserCenterCallback. JavaScript calls arrive on
 * the WebView's bridge thread.
 */
public class UserCenterJsInterface {

    /**
     * The page lives in the user center dialog, whose context wraps the activity that opened it.
     */
    private Activity getActivity() {
        Context context = DialogManger.getUserCenterDialog().getContext();
        // Unwraps ContextWrapper layers down to the Activity; if the chain ends without one, the
        // cast throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * Asks first: the logout dialog's confirm button does the logout.
     */
    @JavascriptInterface
    public void logout() {
        LogUtil.d("UnionSDK logout");
        final Activity activity = getActivity();
        // The dialog must be built on the UI thread, not on the bridge thread the call arrives on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManger.showLogoutDialog(new LogoutDialog(activity));
            }
        });
    }

    /**
     * The logout reaches the game, which reloads and shows its loading view: UI-thread work.
     */
    @JavascriptInterface
    public void backToLogin(final String message) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterCallback.backToLogin(activity, message);
            }
        });
    }

    @JavascriptInterface
    public void resetLoop(int loginPopupShowInterval) {
        UserCenterCallback.resetLoop(loginPopupShowInterval);
    }

    @JavascriptInterface
    public void jumpToBrowser(String url) {
        UserCenterCallback.jumpToBrowser(getActivity(), url);
    }

    /**
     * Opens a new user center dialog, which only the UI thread can build.
     */
    @JavascriptInterface
    public void invokeRealName() {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterCallback.invokeRealName(activity);
            }
        });
    }

    @JavascriptInterface
    public void realNameCallback(int code) {
        UserCenterCallback.realNameCallback(getActivity(), code);
    }

    @JavascriptInterface
    public String getUnionUserInfo() {
        // The string goes back to the page as the call's result; the script waits until it
        // returns.
        return UserCenterCallback.getUnionUserInfo();
    }

    @JavascriptInterface
    public String getDebugInfo() {
        return UserCenterCallback.getDebugInfo();
    }

    /**
     * A map cannot cross to JavaScript, so the page gets it as JSON text (null when unavailable).
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        HashMap map = UserCenterCallback.getDeviceInfo();
        // The map's entries become the JSON keys and values; null stays null in JavaScript.
        return map == null ? null : new JSONObject(map).toString();
    }
}
