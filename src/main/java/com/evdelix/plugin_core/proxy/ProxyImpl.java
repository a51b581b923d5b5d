/*
 * Implements ISdkProtocol for the host by routing payment, user-center, analytics and real-name
 * calls to third-party SDKs and shared EvdelixSdkApi state. Each payment start method stores its
 * callback in mUnionCallBack before launching a flow. Only the PayTask flow reports back through
 * that callback: it pays on a worker thread and hands the raw result to payHandler. The two
 * IpaynowPlugin flows only show toasts and log. initAnalysis configures AppLog, and register,
 * login and payComplete report events through GameReportHelper.
 */
package com.evdelix.plugin_core.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.core.server.pay.PayResult;
import com.evdelix.plugin_common_classes.protocol.IHostAnalysisProtocol;
import com.evdelix.plugin_common_classes.protocol.ISdkProtocol;
import com.evdelix.plugin_common_classes.protocol.IUmengProtocol;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.common.analysis.HostAnalysisProxyImpl;
import com.evdelix.plugin_core.common.analysis.PgyFeebackManager;
import com.evdelix.plugin_core.common.analysis.UmengProxyImpl;
import com.evdelix.plugin_core.user_center.DialogManger;
import com.evdelix.plugin_core.user_center.UserCenterDialog;
import com.evdelix.plugin_core.utils.LogUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import org.json.JSONObject;

public class ProxyImpl implements ISdkProtocol {
    private final static int SDK_PAY_FLAG = 1;
    private final static int SDK_CHECK_FLAG = 2;
    private Context mContext;
    private UnionCallBack mUnionCallBack;

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.d("alipay payResult: "+payResult);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status code decides which callback runs; resultInfo is read but not
                    // passed on.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.d("alipay success");
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mUnionCallBack.onSuccess(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果可能在处理中
                        LogUtil.d("alipay in process");
                        // A result that may still be processing is reported to the caller as a
                        // failure.
                        mUnionCallBack.onFailure(null);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        LogUtil.d("cancel");
                        // The 6001 status is logged as a cancel and, like every status other than
                        // 9000, ends in onFailure.
                        mUnionCallBack.onFailure(null);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        LogUtil.d("alipay fail");
                        mUnionCallBack.onFailure(null);
                    }
                    break;
                }
                // This only logs; no callback is invoked.
                case SDK_CHECK_FLAG: {
                    LogUtil.d("alipay, check result");
                    break;
                }
                default:
                    LogUtil.d("alipay fail.");
                    break;
            }
        }
    };

    public ProxyImpl() {
    }

    @Override
    public void startAlipay(final Activity context, final String payInfo, final UnionCallBack payCallback) {
        // Overwritten on each payment start, so a result that arrives late goes to the newest
        // caller.
        mUnionCallBack = payCallback;
        LogUtil.e(getClass().getSimpleName()+" startAlipay, payInfo: "+payInfo);
        invokeAlipay(context, payInfo);
    }

    @Override
    public void startMiniProgram(final Activity context, final String payInfo, final UnionCallBack payCallback) {
        mUnionCallBack = payCallback;
        invokeMiniProgramPay(context, payInfo);
    }

    @Override
    public void startNowpayAlipay(final Activity context, final String payInfo, final UnionCallBack payCallback) {
        mUnionCallBack = payCallback;
        invokeNowpayAliPay(context, payInfo);
    }

    @Override
    public void showUsercenter(Activity context, UnionUserInfo userInfo, String version, String cpuabi, String url) {
        // The style is looked up by name in the host package; if it is missing, getIdentifier
        // returns 0. The URL is passed on to the dialog.
        UserCenterDialog userCenterDialog = new UserCenterDialog(context, context.getResources().getIdentifier("inputDialog", "style", context.getPackageName()),url);
        // Registering the dialog lets dismissUsercenter find it later without holding a reference
        // here.
        DialogManger.setUserCenterDialog(userCenterDialog);
        userCenterDialog.setUnionUserInfo(userInfo);
        userCenterDialog.show();
    }

    @Override
    public void dismissUsercenter(Activity context) {
        UserCenterDialog userCenterDialog = DialogManger.getUserCenterDialog();
        // The dialog is null if showUsercenter has never run, so the check is needed before
        // dismissing.
        if(userCenterDialog!=null&&userCenterDialog.isShowing()){
            userCenterDialog.dismiss();
        }
    }

    private void invokeMiniProgramPay(final Activity context,String payInfo){
        // The plugin is initialized even when payInfo is empty and no payment follows.
        final IpaynowPlugin mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
        LogUtil.d(payInfo);

        if (!TextUtils.isEmpty(payInfo)) {
            try {
                mIpaynowplugin.setMiniProgramEnv(0)
                        .setCustomLoading(mIpaynowplugin.getDefaultLoading())
                        .setCallResultReceiver(new ReceivePayResult() {
                            @Override
                            public void onIpaynowTransResult(ResponseParams responseParams){

                                String respCode = responseParams.respCode;
                                String errorCode = responseParams.errorCode;

                                // A response code of "01" with error "PE007" shows the
                                // install-the-app toast. Every other result is dropped without a
                                // callback.
                                if (respCode.equals("01") && errorCode.equals("PE007")) {
                                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
                                }
                                // Runs after every result, whatever its code, to release the
                                // plugin's hold on the activity.
                                mIpaynowplugin.onActivityDestroy();
                            }
                        })
                        .pay(payInfo);
            } catch (Exception e) {
                // Any exception while configuring or starting the payment shows the same install
                // prompt, whatever its cause.
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();

                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void invokeNowpayAliPay(final Activity context, String payInfo) {
        final IpaynowPlugin mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
        LogUtil.d(payInfo);
        // An empty or null payInfo skips the plugin and shows a payment-failed toast.
        if (!TextUtils.isEmpty(payInfo)) {

            try {
                mIpaynowplugin.setCustomLoading(mIpaynowplugin.getDefaultLoading()).setCallResultReceiver(new ReceivePayResult() {
                    @Override
                    public void onIpaynowTransResult(ResponseParams responseParams) {

                        String respCode = responseParams.respCode;
                        String errorCode = responseParams.errorCode;

                        // Like the mini-program flow, "01" with "PE007" prompts the user to
                        // install the paying app.
                        if (respCode.equals("01") && errorCode.equals("PE007")) {
                            Toast.makeText(context, "请先安装支付宝", Toast.LENGTH_LONG).show();
                        }
                        // The text built below is only logged. For example, respCode "01" with
                        // errorCode "E1" gives "failed, error code E1, reason" plus respMsg.
                        String errorMsg = responseParams.respMsg;
                        StringBuilder temp = new StringBuilder();
                        if (respCode.equals("00")) {
                            temp.append("交易状态:成功");
                        } else if (respCode.equals("02")) {
                            temp.append("交易状态:取消");
                        } else if (respCode.equals("01")) {
                            temp.append("交易状态:失败").append("\n")
                                    .append("错误码:").append(errorCode).append("原因:" + errorMsg);
                        } else if (respCode.equals("03")) {
                            temp.append("交易状态:未知").append("\n")
                                    .append("原因:" + errorMsg);
                        } else {
                            temp.append("respCode=").append(respCode).append("\n")
                                    .append("respMsg=").append(errorMsg);
                        }
                        LogUtil.d("nowpay支付宝："+temp);
                        // Called on every result so the plugin releases the activity.
                        mIpaynowplugin.onActivityDestroy();
                    }
                }).pay(payInfo);
            } catch (Exception e) {
                Toast.makeText(context, "请先安装支付宝", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void invokeAlipay(final Activity context,final String payInfo) {
        // The payInfo string is logged twice, at info and at error level.
        LogUtil.i(getClass().getSimpleName()+" invokeAlipay, payInfo: "+payInfo);
        LogUtil.e(getClass().getSimpleName()+" invokeAlipay, payInfo: "+payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // PayTask.pay blocks until the payment UI finishes, which is why it runs on its
                // own thread instead of the caller's.
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result to payHandler so the callback runs on the handler's looper
                // rather than this worker thread.
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void initAnalysis(Context context, JSONObject jsonObject) {
        String appName = jsonObject.optString("appName");//应用名称
        String unionChannel = jsonObject.optString("unionChannel");//渠道id
        // optInt returns 0 when "aid" is absent, so the app id passed to InitConfig becomes "0".
        // Missing strings become "".
        int aid = jsonObject.optInt("aid");//应用id
        LogUtil.d("ProxyImpl initAnalysis:"+appName+","+unionChannel+","+aid);
        // The numeric app id is turned into a string by concatenating it with "".
        InitConfig config = new InitConfig("" + aid, unionChannel);
        config.setUriConfig(0);
        AppLog.setEnableLog(false);

        config.setEnablePlay(true);
        // AppLog is set up here, and the GameReportHelper calls in register, login and payComplete
        // report through it.
        AppLog.init(context, config);
    }

    @Override
    public void activeAnalysis(Context context) {
    }

    @Override
    public void register(String... args) {
        LogUtil.d("ProxyImpl register:"+args);
        // At least one argument is required, since args[0] is read with no length check; any later
        // arguments are ignored.
        GameReportHelper.onEventRegister(args[0],true);
    }

    @Override
    public void login(String... args) {
        LogUtil.d("ProxyImpl login:"+args);
        // Same contract as register: only args[0] is reported, and an empty array throws.
        GameReportHelper.onEventLogin(args[0],true);
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("ProxyImpl onPause");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("ProxyImpl onResume:");
    }

    @Override
    public void payComplete(JSONObject jsonObject,PayInfo payInfo) {
        // payInfo must not be null, because it is dereferenced for logging before any other use.
        LogUtil.d("头条jrtt ProxyImpl payComplete:"+payInfo.toString());
        String payType=jsonObject.optString("payType");
        // The product name fills both the category and the name field, and success is always
        // reported as true.
        GameReportHelper.onEventPurchase(
                payInfo.getProduct_name(), //商品类别
                payInfo.getProduct_name(), //唯一商品名称
                payInfo.getProduct_id(), //商品ID
                payInfo.getProduct_amount(),//商品数量
                payType, //支付类型
                "¥", //货币类型
                true, //是否支付成功，字段是Boolean
                payInfo.getTotal_charge()/100);//支付金额
    }

    @Override
    public IHostAnalysisProtocol getHostAnalysisProtocol() {
        // Returns the object from HostAnalysisProxyImpl.newInstance rather than a field of this
        // class.
        return HostAnalysisProxyImpl.newInstance();
    }

    @Override
    public IUmengProtocol getUmengAnalysisProtocol() {
        return UmengProxyImpl.newInstance();
    }

    @Override
    public void pgyFeedbackReigster(Context context) {
        PgyFeebackManager.getInstance().register(context);
    }

    @Override
    public String getOaid(Context context) {
        // Returns the value held statically in EvdelixSdkApi; the context is not used.
        return EvdelixSdkApi.oaid;
    }

    @Override
    public void setUserRealNameType(int realNameType) {
        LogUtil.d("setUserRealNameType = "+realNameType);
        // The shared user info must already be set, because it is updated without a null check
        // before the listener is told.
        EvdelixSdkApi.mUnionUserInfo.setUnion_realname_type(realNameType);
        // The real-name listener is optional; when none is registered, only the stored type
        // changes.
        if(EvdelixSdkApi.getRealNameCallback()!=null){
            EvdelixSdkApi.getRealNameCallback().onRealNameCallback(realNameType);
        }
    }
}
