// Stand-in for the Alipay payment SDK (com.alipay.sdk). No Alipay app or server is reached: pay()
// answers "cancelled by the user" (6001) unless a test set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "AlipayStandIn";
    private static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";
    private static String nextResult;
    private static String lastOrderInfo;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Like the real call it answers Alipay's result string; the stand-in has nothing to wait for. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            result = nextResult != null ? nextResult : CANCELLED;
            nextResult = null;
        }
        Log.d(TAG, "pay from " + activity + ", loading " + isShowPayLoading + ", order: " + orderInfo + " -> " + result);
        return result;
    }

    /** Test hook: the answer of the next pay() call only (e.g. "resultStatus={9000};result={};memo={}"). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** Test hook: the order string the last pay() call was given. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
