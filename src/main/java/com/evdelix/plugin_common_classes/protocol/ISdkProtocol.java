/*
 * Declares what an implementation offers callers: showing and dismissing a user center on an
 * Activity, account and payment reporting, device identifier lookup, lifecycle forwarding,
 * analytics setup and starting payment or mini program flows. It also returns the two analytics
 * interfaces, so callers reach all analytics through this one object.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;

import org.json.JSONObject;

public interface ISdkProtocol {
    abstract void showUsercenter(Activity activity, UnionUserInfo unionUserInfo, String code, String affiliation, String raw);

    abstract void dismissUsercenter(Activity activity);

    abstract void register(String... strings);

    abstract void login(String... strings);

    abstract void payComplete(JSONObject jsonO, PayInfo payInfo);

    abstract String getOaid(Context context);

    abstract void onResume(Activity activity);

    abstract void onPause(Activity activity);

    IUmengProtocol getUmengAnalysisProtocol();

    IHostAnalysisProtocol getHostAnalysisProtocol();

    abstract void initAnalysis(Context context, JSONObject channelOptionsObject);

    abstract void activeAnalysis(Context context);

    abstract void pgyFeedbackReigster(Context context);

    /**
     * These three launchers return void, so their outcome reaches the caller only through
     * callBackSdk; data is passed through as a raw String.
     */
    abstract void startAlipay(Activity activity, String data, UnionCallBack callBackSdk);

    abstract void startMiniProgram(Activity activity, String data, UnionCallBack callBackSdk);

    abstract void startNowpayAlipay(Activity activity, String data, UnionCallBack callBackSdk);

    abstract void setUserRealNameType(int userRealNameType);

}
