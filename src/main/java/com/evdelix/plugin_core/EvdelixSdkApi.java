/*
 * Bridges the host game to an SDK core loaded from a plugin APK: init starts loading the plugin,
 * setDexClassLoader must then supply the loader, and each forwarding method looks up UnionSdkInner
 * and the target method by name and signature on every call. Calls that need the plugin to be
 * ready (setLogoutCallBack, initSdk) are queued on pluginInitCallback and run from its onSuccess.
 * The rest run immediately and, on any reflection or plugin exception, print the stack trace
 * without notifying the caller. Lifecycle hooks do nothing until the loader is set, and
 * onApplicationCreate separately prepares the downloader, analytics and the OAID value.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.ExitCallBack;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;
import com.evdelix.plugin_core.callback.PluginInitCallback;
import com.evdelix.plugin_core.callback.RealNameCallback;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.proxy.ProxyImpl;
import com.evdelix.plugin_core.test.HostAnalysisManager;
import com.evdelix.plugin_core.test.PluginManager;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.plugin_core.user_center.UserCenterChromeClient;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Static facade that forwards every call by reflection to com.evdelix.core.UnionSdkInner, resolved
 * through the plugin's DexClassLoader; all state here is process-wide and shared by every caller.
 */
public class EvdelixSdkApi {
    /**
     * Last user passed to onLoginRsp; it is assigned before the forward, so it is kept even when
     * the forward fails.
     */
    public static UnionUserInfo mUnionUserInfo;
    /**
     * Device OAID; it stays "0" unless initOaid's listener receives a supported supplier, and
     * whatever value it holds then is saved in preferences under "oaid".
     */
    public static String oaid = "0";
    /**
     * Null until setDexClassLoader runs; Class.forName with a null loader searches only the
     * bootstrap loader, so forwards made earlier fail with ClassNotFoundException, which is caught
     * and printed.
     */
    private static DexClassLoader mDexClassLoader;
    /**
     * Only stored and returned here; nothing in this class invokes it.
     */
    private static RealNameCallback mRealNameCallback;

    /**
     * Holds the callbacks registered by setLogoutCallBack and initSdk; their onSuccess does the
     * forwarding and their onFailure does nothing.
     */
    public static PluginInitCallback pluginInitCallback = new PluginInitCallback();
    /**
     * Set by onCreate to the most recent activity and read by onActivityResult and getContext; it
     * is null before the first onCreate.
     */
    private static Context mContext;

    /**
     * Returns whatever PluginManager.loadPluginApk reports, after logging the start time and an
     * analytics event; it does not set the class loader itself.
     */
    public static boolean init(final Context context) {
        LogUtil.d("plugin init start time:" + System.currentTimeMillis());
        HostAnalysisManager.onEvent(context, HostAnalysisManager.DL_SDK_START_LOAD_PLUGIN);
        return PluginManager.loadPluginApk(context);
    }

    public static void setDexClassLoader(final DexClassLoader dexClassLoader) {
        mDexClassLoader = dexClassLoader;
    }

    /**
     * initSdk calls this before setSdkConfig and init, so the core receives the ProxyImpl protocol
     * before it starts.
     */
    public static void registerSdkProtocol(final ISdkProtocol iSdkProtocol) {
        try {
            // Looked up on every call rather than cached, so a loader set later takes effect on
            // the next call.
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("registerSdkProtocol", ISdkProtocol.class);
            method.invoke(null, iSdkProtocol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers the forward until pluginInitCallback reports success, so a call made before the
     * plugin loads is not lost; if it reports failure instead, the queued callback does nothing.
     */
    public static void setLogoutCallBack(final UnionCallBack callBack) {
        pluginInitCallback.addUnionCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                    Method method = cls.getMethod("setLogoutCallBack", UnionCallBack.class);
                    method.invoke(null, callBack);
                    LogUtil.e("====>set logoutCallback");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("====>" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Deferred like setLogoutCallBack, then posted to the main looper so the core's setup runs on
     * the UI thread whichever thread reports plugin success. The order inside matters: the
     * protocol is registered, then the config JSON is set, then init is called with the channel
     * read from the context. Unlike most forwards, a failure here reaches callBack.onFailure with
     * the exception message.
     */
    public static void initSdk(final Context context, final UnionCallBack callBack) {
        pluginInitCallback.addUnionCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object obj) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String unionChannel = ChannelUtils.getChannal(context);
                            EvdelixSdkApi.registerSdkProtocol(new ProxyImpl());
                            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                            // The config is set before init in this sequence, so the core already
                            // has it when init runs.
                            Method setSdkConfig = cls.getMethod("setSdkConfig", JSONObject.class);
                            setSdkConfig.invoke(null, ConfigUtils.getConfigJson(context));
                            Method method = cls.getMethod("init", Context.class, String.class, UnionCallBack.class);
                            method.invoke(null, context, unionChannel, callBack);
                            LogUtil.e("====>initSdk");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("====>" + e.getMessage());
                            callBack.onFailure(e.getMessage());
                        }
                    }
                });

            }

            @Override
            public void onFailure(String s) {

            }
        });

    }

    /**
     * Records the activity as mContext even when the loader is not set yet, then forwards only if
     * it is; the other lifecycle hooks share this null guard.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            mContext = activity;
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onCreate", Activity.class, Bundle.class);
                method.invoke(null, activity, savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards without the null guard; with no loader or a failing plugin the error is only
     * printed and unionCallBack is not called from here.
     */
    public static void login(Context activity, final UnionCallBack unionCallBack) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("login", Context.class, UnionCallBack.class);
            method.invoke(null, activity, unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFloatWindow() {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("showFloatWindow");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPackageName(String name) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("setPackageName", String.class);
            method.invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same unguarded pattern as login; callBack is not notified here on failure.
     */
    public static void logout(Context activity, UnionCallBack callBack) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("logout", Context.class, UnionCallBack.class);
            method.invoke(null, activity, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as login; a failed forward reaches neither unionCallBack nor the caller.
     */
    public static void pay(final Context context, final PayInfo payInfo, UnionCallBack unionCallBack) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("pay", Context.class, PayInfo.class, UnionCallBack.class);
            method.invoke(null, context, payInfo, unionCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the downloader setup, the OAID request and the host analytics init in that order; none
     * of them uses the plugin class loader.
     */
    public static void onApplicationCreate(Context context) {
        DownLoadApi.getInstance().init(context);
        initOaid(context);
        HostAnalysisProxyImpl.newInstance().init(context);
    }

    private static void initOaid(final Context context) {
        // Only on API levels above 26 (Android 8.0); on older devices oaid stays "0" and no
        // preference is written.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            try {
                //初始化SDK
                JLibrary.InitEntry(context);
                // When the listener fires, the preference is written with whatever oaid holds,
                // including the "0" default when the supplier is null or unsupported.
                MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            if (idSupplier.isSupported()) {
                                LogUtil.d("oaid isSupported = " + idSupplier.isSupported());
                                oaid = idSupplier.getOAID();
                            }
                        }
                        LogUtil.d("oaid = " + oaid);
                        PreferenceUtil.putString(context, "oaid", oaid);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The feedback call follows invoke in the same try, so it runs only if the core accepted the
     * login; a null unionUserInfo fails at getUnion_user_id and is caught.
     */
    public static void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        mUnionUserInfo = unionUserInfo;
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("onLoginRsp", Context.class, UnionUserInfo.class);
            method.invoke(null, context, unionUserInfo);
            PgyFeebackManager.getInstance().feebackByActivity(context, unionUserInfo.getUnion_user_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the activity and the attached JSON on unchanged; nothing is validated here.
     */
    public static void uploadUserData(Activity mActivity, JSONObject attachData) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("uploadUserData", Activity.class, JSONObject.class);
            method.invoke(null, mActivity, attachData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The core and the user-center web client share one try, so a failed forward also skips the
     * web client, which receives the activity mContext last held. The dialog is handled outside
     * the try and gets the result either way.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
            method.invoke(null, requestCode, resultCode, data);
            UserCenterChromeClient.getInstance(mContext).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DialogManger.getUserCenterDialog() != null) {
            DialogManger.getUserCenterDialog().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * exitCallBack is not called from here if the forward fails, so the caller gets no exit result
     * in that case.
     */
    public static void exit(Context activity, ExitCallBack exitCallBack) {
        try {
            Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
            Method method = cls.getMethod("exit", Context.class, ExitCallBack.class);
            method.invoke(null, activity, exitCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onResume", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onStart", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onStop", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onPause", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither mContext nor the loader is cleared, so later calls still reach the core.
     */
    public static void onDestroy(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onDestroy", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(final Activity activity) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onRestart", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The analytics proxy is notified after the core and outside the try, so it gets the result
     * even with no loader or when the core throws.
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (mDexClassLoader != null) {
                Class<?> cls = Class.forName("com.evdelix.core.UnionSdkInner", true, mDexClassLoader);
                Method method = cls.getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class);
                method.invoke(null, activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostAnalysisProxyImpl.newInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void setmRealNameCallback(RealNameCallback callback) {
        mRealNameCallback = callback;
    }

    public static RealNameCallback getRealNameCallback() {
        return mRealNameCallback;
    }

    public static Context getContext() {
        return mContext;
    }

    private static DexClassLoader getDexClassLoader() {
        return mDexClassLoader;
    }


}
