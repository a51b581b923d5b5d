/*
 * Sends an analytics event, together with device, game and channel details, to a collection
 * endpoint on a new background thread.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class HostAnalysisManager {
    public static final String DL_SDK_START_LOAD_PLUGIN = "dl_sdk_start_load_plugin";

    /**
     * Starts a fresh thread for every call, so events are posted in no guaranteed order and the
     * caller gets no result back.
     */
    public static void onEvent(Context context, String event){
        new Thread(){
            @Override
            public void run() {
                super.run();
                BHttpUtil bHttpUtil = new BHttpUtil(context);
                Map map = appendEventParams(context,event);
                bHttpUtil.post("https://analytics.example/v1/getClickData", map, false, false, false, false,null);
            }
        }.start();
    }

    public static Map appendEventParams(Context context, String event){

        // A TreeMap keeps keys sorted, so the body is ordered channel_platform, click, device,
        // game, other, regardless of insertion order.
        Map<String,Object> result = new TreeMap<>();
        AnalysisEventBean analysisEventBean = new AnalysisEventBean();
        analysisEventBean.setCreate_time(System.currentTimeMillis());
        analysisEventBean.setEvent(event);

        ArrayList<AnalysisEventBean> analysisEventBeans = new ArrayList<>();
        analysisEventBeans.add(analysisEventBean);
        // The click entry is a one-element list holding the event name and the current time in
        // milliseconds.
        result.put("click",analysisEventBeans);
        result.put("other",ServiceInfo.getOthers());
        result.put("channel_platform",ServiceInfo.getChannelPlatForm(context));
        result.put("device",ServiceInfo.getDeviceInfo());
        result.put("game",ServiceInfo.getGameInfo(context));
        return result;
    }
}
