/*
 * Keeps the latest activity and the login-time ActionListenerAdapter as static state, which later
 * calls read. init wires the SDK's logout callback and starts SDK and domain setup. login, logout,
 * exit and buy each wrap one EvdelixSdkApi call and report one code plus JSON to the adapter's
 * IDispatcherCb. The getters need mActivity, so init, login or onCreate must run before them; the
 * lifecycle methods pass straight through.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge from the game's adapters to the SDK host EvdelixSdkApi: turns its callbacks into the
 * result codes the adapters switch on. The SDK answers on the UI thread, so the codes are
 * delivered there too.
 */
public class ChannelInterface {
    /**
     * init, login and pay report 0 or 1; logout reports through the separate 22/23 pair instead.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = 1;
    private static final int CODE_LOGOUT_SUCCESS = 22;
    private static final int CODE_LOGOUT_FAIL = 23;
    /** The SDK showed its own exit UI; "content" carries the player's choice. */
    private static final int CODE_EXIT_UI = 25;
    /** The SDK has no exit UI; the game shows its own. */
    private static final int CODE_NO_EXIT_UI = 26;
    /**
     * Values of the "content" key under CODE_EXIT_UI: 33 when the player chose to keep playing, 34
     * when they chose to quit.
     */
    private static final int EXIT_CONTENT_CONTINUE = 33;
    private static final int EXIT_CONTENT_EXIT = 34;

    /**
     * Last activity passed to init, login or onCreate; the getters and onLoginRsp read it.
     */
    private static Activity mActivity;
    /**
     * Set only by login; until then the logout callback registered in init has no listener to
     * notify.
     */
    private static ActionListenerAdapter mActionListener;

    /**
     * The adapters pass true for flag; EvdelixSdkApi has nothing that takes it, so it goes no
     * further.
     */
    public static void init(Activity activity, boolean flag, final IDispatcherCb cb) {
        // Stored first, so onLoginRsp and the getters have an activity even before any login.
        mActivity = activity;
        EvdelixSdkApi.init(activity);
        // Registered before initSdk, so a later logout from the SDK's own UI reaches the game's
        // ActionListenerAdapter; a failed logout is only logged, and nothing reaches the adapters.
        EvdelixSdkApi.setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("SDK内注销账户");
                if (mActionListener != null) {
                    mActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("SDK内注销账户失败: " + msg);
            }
        });
        // The adapter's cb gets CODE_SUCCESS with an empty object, or CODE_FAIL with {"msg": ...}
        // built by message().
        EvdelixSdkApi.initSdk(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("SDK初始化成功");
                cb.onFinished(CODE_SUCCESS, new JSONObject());
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("SDK初始化失败: " + msg);
                cb.onFinished(CODE_FAIL, message(msg));
            }
        });
        // Domain setup runs right after initSdk is called, without waiting for its callback.
        SwitchDomainManager.getInstance().initDomain(activity);
        SwitchDomainManager.getInstance().requestMultipleUrl(activity);
    }

    public static void login(Activity activity, final IDispatcherCb cb, ActionListenerAdapter listener) {
        mActivity = activity;
        mActionListener = listener;
        EvdelixSdkApi.login(activity, new UnionCallBack<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo userInfo) {
                // On success the adapter receives {"uid": ..., "session_id": ...}; if put throws,
                // the partly filled object is still delivered.
                JSONObject data = new JSONObject();
                try {
                    data.put("uid", userInfo.getUnion_user_id());
                    data.put("session_id", userInfo.getSession_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("登录成功: " + data);
                cb.onFinished(CODE_SUCCESS, data);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("登录失败: " + msg);
                cb.onFinished(CODE_FAIL, message(msg));
            }
        });
    }

    public static void logout(Activity activity, final IDispatcherCb cb) {
        // Logout answers with 22 or 23 rather than 0 or 1.
        EvdelixSdkApi.logout(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                cb.onFinished(CODE_LOGOUT_SUCCESS, new JSONObject());
            }

            @Override
            public void onFailure(String msg) {
                cb.onFinished(CODE_LOGOUT_FAIL, message(msg));
            }
        });
    }

    public static void exit(Activity activity, final IDispatcherCb cb) {
        // There are three outcomes: the SDK's own exit UI gives 25 with content 33 or 34, and 26
        // comes with an empty object.
        EvdelixSdkApi.exit(activity, new ExitCallBack() {
            @Override
            public void onContinueGame() {
                cb.onFinished(CODE_EXIT_UI, content(EXIT_CONTENT_CONTINUE));
            }

            @Override
            public void onExitGame() {
                cb.onFinished(CODE_EXIT_UI, content(EXIT_CONTENT_EXIT));
            }

            @Override
            public void onNoExitUi() {
                cb.onFinished(CODE_NO_EXIT_UI, new JSONObject());
            }
        });
    }

    public static void buy(Activity activity, String orderId, String roleUid, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productId,
                           String payInfo, int productCount, int realPayMoney, String notifyUrl,
                           String extraData, final IDispatcherCb cb) {
        // Copies the game's order fields one by one into the SDK's PayInfo; productCount goes to
        // product_amount and realPayMoney to total_charge as given, with no conversion.
        PayInfo info = new PayInfo();
        info.setOrder_id(orderId);
        info.setRole_uid(roleUid);
        info.setRole_name(roleName);
        info.setRole_level(roleLevel);
        info.setServer_id(serverId);
        info.setServer_name(serverName);
        info.setProduct_name(productName);
        info.setProduct_id(productId);
        info.setPay_info(payInfo);
        info.setProduct_amount(productCount);
        info.setTotal_charge(realPayMoney);
        info.setNotify_url(notifyUrl);
        info.setExtra_data(extraData);
        LogUtil.d("支付: " + info);
        EvdelixSdkApi.pay(activity, info, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.d("支付成功");
                cb.onFinished(CODE_SUCCESS, new JSONObject());
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("支付失败: " + msg);
                cb.onFinished(CODE_FAIL, message(msg));
            }
        });
    }

    public static void uploadUserData(Activity activity, Map<String, Object> data) {
        // Each map entry becomes a key of the JSON object handed to the SDK.
        EvdelixSdkApi.uploadUserData(activity, new JSONObject(data));
    }

    /**
     * The game's JSON names its keys as UnionUserInfo's fields.
     */
    public static void onLoginRsp(String json) {
        try {
            // optString gives "" and optInt gives 0 for a missing key, so a partial JSON still
            // reaches the SDK with those defaults; only text that fails to parse stops in the
            // catch.
            JSONObject obj = new JSONObject(json);
            UnionUserInfo userInfo = new UnionUserInfo();
            userInfo.setUnion_user_id(obj.optString("union_user_id"));
            userInfo.setUnion_user_account(obj.optString("union_user_account"));
            userInfo.setUnion_realname_type(obj.optInt("union_realname_type"));
            userInfo.setSession_id(obj.optString("session_id"));
            EvdelixSdkApi.onLoginRsp(mActivity, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three ids are read by PackageInfoUtil from the stored activity.
     */
    public static String getGameId() {
        return PackageInfoUtil.getEvdelixGameId(mActivity);
    }

    public static String getChannelID() {
        return PackageInfoUtil.getEvdelixChannelId(mActivity);
    }

    public static String getGameChannelId() {
        return PackageInfoUtil.getEvdelixPkgId(mActivity);
    }

    public static String getGameName() {
        // The application label that PackageManager resolves for this app.
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }

    public static String getGameVersion() {
        try {
            // Version name from the manifest, or "" when the package lookup throws.
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void onCreate(Activity activity) {
        // Updates the stored activity, then passes no saved state to the SDK.
        mActivity = activity;
        EvdelixSdkApi.onCreate(activity, null);
    }

    public static void onStart(Activity activity) {
        EvdelixSdkApi.onStart(activity);
    }

    public static void onResume(Activity activity) {
        EvdelixSdkApi.onResume(activity);
    }

    public static void onPause(Activity activity) {
        EvdelixSdkApi.onPause(activity);
    }

    public static void onStop(Activity activity) {
        EvdelixSdkApi.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        EvdelixSdkApi.onDestroy(activity);
    }

    public static void onRestart(Activity activity) {
        EvdelixSdkApi.onRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code, result code and intent are forwarded; the activity parameter is
        // not used.
        EvdelixSdkApi.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the SDK first and then to PermissionTools, so requests made through
        // either one get their answer.
        EvdelixSdkApi.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        PermissionTools.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The SDK host has no focus call to forward to. */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /** The SDK host has no new-intent call to forward to. */
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Payload {"msg": msg} used by every CODE_FAIL and CODE_LOGOUT_FAIL delivery; a null msg
     * leaves the key out, because JSONObject.put removes a key given null.
     */
    private static JSONObject message(String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Payload {"content": value} for the two exit choices reported under CODE_EXIT_UI.
     */
    private static JSONObject content(int value) {
        JSONObject data = new JSONObject();
        try {
            data.put("content", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
