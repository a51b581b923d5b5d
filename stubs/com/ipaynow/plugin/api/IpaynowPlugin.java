// Stand-in for the Ipaynow payment plugin (com.ipaynow.plugin). No payment app or server is
// reached: pay() answers "cancelled" (02) to the receiver on the main looper, unless a test set
// the next answer with setNextResult.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final String TAG = "IpaynowStandIn";
    private static IpaynowPlugin instance;
    private static ResponseParams nextResult;
    private static String lastPayData;
    private Activity activity;
    private int miniProgramEnv;
    private Object loading;
    private ReceivePayResult receiver;

    public static synchronized IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        miniProgramEnv = env;
        return this;
    }

    public IpaynowPlugin setCustomLoading(Object loading) {
        this.loading = loading;
        return this;
    }

    /** The plugin's own loading indicator, made on the activity given to init. */
    public Object getDefaultLoading() {
        return new ProgressBar(activity);
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        final ReceivePayResult target = receiver;
        final ResponseParams result = new ResponseParams();
        synchronized (IpaynowPlugin.class) {
            lastPayData = payData;
            if (nextResult != null) {
                result.respCode = nextResult.respCode;
                result.errorCode = nextResult.errorCode;
                result.respMsg = nextResult.respMsg;
                nextResult = null;
            } else {
                result.respCode = "02";
                result.errorCode = "";
                result.respMsg = "用户取消";
            }
        }
        Log.d(TAG, "pay (mini program env " + miniProgramEnv + ", loading " + loading + "): " + payData + " -> " + result);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onIpaynowTransResult(result);
                }
            });
        }
    }

    public void onActivityDestroy() {
        activity = null;
        loading = null;
        receiver = null;
    }

    /** Test hook: the answer of the next pay() call only. */
    public static synchronized void setNextResult(String respCode, String errorCode, String respMsg) {
        nextResult = new ResponseParams();
        nextResult.respCode = respCode;
        nextResult.errorCode = errorCode;
        nextResult.respMsg = respMsg;
    }

    /** Test hook: the pay data the last pay() call was given. */
    public static synchronized String getLastPayData() {
        return lastPayData;
    }
}
