/*
 * Singleton that registers Pgyer crash reporting and shake-triggered in-app feedback. register
 * saves the context, registers crash reporting, and builds feedback with an empty uid if the saved
 * shake switch is on; the switch defaults to on. Each build adds app name, package, version code,
 * channel, app id and SDK version as extra fields, then stores the switch value. feebackSwitch
 * rebuilds using the saved context and the last uid, so register must be called before it.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.ChannelUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;

public class PgyFeebackManager {

    public static final String SHAKE_SWITCH_KEY = "shake_switch";

    PgyerFeedbackManager.PgyerFeedbackBuilder builder;

    Context mContext;

    PgyerFeedbackManager manager;

    /**
     *
     * 用户的uid
     */
    String uid = "";

    /**
     * Holder class. The instance is created when getInstance first loads this class, and class
     * initialization guarantees it is created only once.
     */
    private static class SingletonClassInstance {
        private static final PgyFeebackManager instance = new PgyFeebackManager();
    }

    private PgyFeebackManager() {
    }

    public static PgyFeebackManager getInstance() {
        return SingletonClassInstance.instance;
    }

    public void register(Context context) {
        mContext = context;
        PgyCrashManager.register();
        feebackByActivity(context, "");
    }

    public void feebackByDialog() {
        new PgyerFeedbackManager.PgyerFeedbackBuilder().builder().register();
    }

    public void feebackByActivity(Context context, String  uid) {
        // When the switch was saved as off, this overload builds nothing. Any builder registered
        // earlier stays as it was.
        boolean isOppen=PreferenceUtil.getBoolean(context,SHAKE_SWITCH_KEY,true);
        if(isOppen){
            feebackByActivity(context,isOppen,uid);
        }
    }

    public void feebackByActivity(Context context,boolean isOppen, String uid) {
        // Saved so that feebackSwitch can rebuild with the same uid.
        this.uid = uid;
        String now_sdk_version = XmlUtils.getXmlTagWithKey(context, "sdk_version");
        builder = new PgyerFeedbackManager.PgyerFeedbackBuilder()
                            .setShakeInvoke(true)//是否开启设备摇一摇的方式开启应用内反馈界面
                            .setBarImmersive(true)//是否设置应用内反馈的ActionBar为透明模式
                            .setDisplayType(PgyerFeedbackManager.TYPE.ACTIVITY_TYPE)//设置反馈页的展现形式
                            .setMoreParam("sdk版本号", now_sdk_version)
                            .setMoreParam("游戏名称", getAppName(context))
                            .setMoreParam("游戏包名", getPackageName(context))
                            .setMoreParam("游戏版本号", "" + getVersionCode(context))
                            .setMoreParam("网盟标识", ChannelUtils.getChannal(context))
                            .setMoreParam("映射app_id", SdkUtils.getAppId(context));
        if (!TextUtils.isEmpty(uid)) {
            builder.setMoreParam("用户uid", uid);
        }

        // Turning the switch off does not stop shake invocation, which stays enabled above. It
        // only raises the threshold from 1000 to 95000.
        if(isOppen){
            builder.setShakingThreshold(1000);//设置设备摇一摇的灵敏度
        }else{
            builder.setShakingThreshold(95000);
        }

        builder.builder().register();//实例化pgy反馈，并且注册

        // Writes through the context saved by register, not the context parameter.
        PreferenceUtil.putBoolean(mContext,SHAKE_SWITCH_KEY,isOppen);

    }

    public void feebackSwitch(boolean isOppen){
        feebackByActivity(mContext,isOppen,uid);
    }



    /**
     * Reads the app label from its string resource. If the label is a literal string rather than a
     * resource, labelRes is 0 and getString throws. The exception is caught, and null is returned
     * and used as the field value.
     */
    private synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;

    }

    /**
     * Returns 0 if the package lookup fails.
     */
    private synchronized int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the package name from PackageInfo, or null if the lookup fails.
     */
    private synchronized String getPackageName(Context context) {
        String packageNames = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageNames = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageNames;
    }

}
