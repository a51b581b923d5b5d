// Stand-in for the Umeng analytics SDK's configuration entry (com.umeng.commonsdk). Nothing is
// sent: the app key and channel it is given are kept and logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appkey;
    private static String channel;

    public static synchronized void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appkey = key;
        channel = channelName;
        Log.d("UmengStandIn", "init appkey=" + key + ", channel=" + channelName + ", deviceType=" + deviceType);
    }

    /** Test hook: the app key the last init() got (null before). */
    public static synchronized String getAppkey() {
        return appkey;
    }

    /** Test hook: the channel the last init() got (null before). */
    public static synchronized String getChannel() {
        return channel;
    }
}
