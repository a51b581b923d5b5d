/*
 * Wraps the Umeng analytics SDK behind IUmengProtocol as one lazily created shared instance. init
 * reads an app key from the XML config and builds a channel name from the SDK version in the
 * config JSON. Analytics is switched on and UMConfigure set up only when that key is non-empty.
 * onEvent checks that switch and uses the context saved by init, so init must run before events
 * are sent. The resume, pause, page and session calls go straight to MobclickAgent without
 * checking the switch.
 */
package com.evdelix.plugin_core.common.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.plugin_common_classes.protocol.IUmengProtocol;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;

import org.json.JSONObject;

public class UmengProxyImpl implements IUmengProtocol {
    /**
     * Created on the first newInstance call and returned on every later one.
     */
    private static UmengProxyImpl mInstance;
    /**
     * True only after init has found a non-empty app key; it stays false if init is never called.
     */
    private boolean umengOpen;
    private String umengAppkey;
    private String umengChannel;
    //友盟appkey 定义的键值
    private final String UMENG_APPKEY = "umeng_appkey";
    private final String SDK_VERSION = "sdk_version";
    private Context mContext;

    private UmengProxyImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get the same
     * instance.
     */
    public static synchronized UmengProxyImpl newInstance() {
        if (mInstance == null) {
            mInstance = new UmengProxyImpl();
        }
        return mInstance;
    }

    public static final String INSTALL_SUCCESS = "install_success";
    public static final String DOWNLOAD_SUCCESS = "download_success";

    @Override
    public void init(Context context) {
        mContext = context;
        umengAppkey = XmlUtils.getXmlTagWithKey(context, UMENG_APPKEY);
        // For example, a config version "1.2.0" gives the channel "dsdk_1.2.0", and a missing
        // version gives "dsdk_".
        umengChannel = "dsdk_" + getPluginVersion(context);
        umengOpen = !TextUtils.isEmpty(umengAppkey);
        if (umengOpen) {
            UMConfigure.init(context, umengAppkey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
            LogUtil.d("youmeng proxy 初始化init");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            //设备信息 0：为手机的设备号 1：手机的mac地址
            String[] deviceInfo = getTestDeviceInfo(context);
            // Either entry may be null when the device lookup threw an exception.
            LogUtil.d("youmeng device id =" + deviceInfo[0] + " mac = " + deviceInfo[1] + " umengChannel = " + umengChannel);

        }
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
        LogUtil.d("youmeng proxy onResume");
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
        LogUtil.d("youmeng proxy onPause");
    }

    @Override
    public void onEvent(Context context, String event_id, Map<String, String> value) {
        if (umengOpen) {
            // Only the event id is forwarded. The value map is not passed on, and the context
            // saved by init is used in place of the argument.
            MobclickAgent.onEvent(mContext, event_id);
            LogUtil.d("youmeng proxy event_id " + event_id);
        }
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
        LogUtil.d("youmeng proxy setSessionContinueMillis");
    }

    /**
     * Returns a two-element array with the device id at index 0 and the MAC at index 1. Both stay
     * null when the context is null or a lookup throws.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {

            }
        }
        return deviceInfo;
    }

    /**
     * Returns an empty string when the config JSON is missing, and optString also gives an empty
     * string when the key is absent.
     */
    private String getPluginVersion(Context context) {
        String version = "";
        JSONObject jsonObject = ConfigUtils.getConfigJson(context);
        if (jsonObject != null) {
            version = jsonObject.optString("SDK_VERSION");
        }
        return version;
    }

}
