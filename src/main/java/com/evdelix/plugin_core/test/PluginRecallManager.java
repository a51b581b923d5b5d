/*
 * Asks the recall service whether the plugin update named by the stored old&new version pair
 * should be withdrawn, and answers through the callback. onSuccess means recall; onFailure covers
 * no recall and every error.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.common.SdkUtils;
import com.evdelix.plugin_core.utils.HttpUtil;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import org.json.JSONObject;

public class PluginRecallManager {
    public static void requestRecall(final Context context, final UnionCallBack callBack) {
        String versions = PreferenceUtil.getString(context, PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW);
        // With no stored pair there is nothing to ask about, so onFailure is called at once
        // without a network request.
        if(TextUtils.isEmpty(versions)){
            callBack.onFailure(null);
        }else{
            // The pair is stored as old&new, for example 1.2.0&1.3.0. Index 0 goes to
            // old_sdk_version and index 1 to sdk_version; any other number of parts counts as no
            // recall.
            String[] verisonsArray = versions.split("&");
            if(verisonsArray.length != 2){
                LogUtil.d("requestRecall:"+verisonsArray.length);
                callBack.onFailure(null);
            }else{
                String sdk_version = verisonsArray[0];
                String sdk_version_new = verisonsArray[1];
                String sdk_type = "1";
                String game_id = SdkUtils.getAppId(context);
                String realResult = Url.RECALL_URL +"?sdk_version="+ sdk_version_new+"&old_sdk_version="+ sdk_version+"&game_id="+ game_id +"&sdk_type="+ sdk_type;
                HttpUtil.getAsyn(realResult, new UnionCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int ret = jsonObject.optInt("ret");
                                LogUtil.d("检查插件是否需要撤回:"+result);
                                // Only ret 1 with content.status true triggers a recall. A missing
                                // content object throws inside the try and ends as onFailure.
                                if(ret == 1){
                                    boolean status = jsonObject.optJSONObject("content").optBoolean("status");
                                    //true:撤回插件
                                    if(status){
                                        callBack.onSuccess(null);
                                    }else{
                                        callBack.onFailure("");
                                    }
                                }else{
                                    callBack.onFailure("");
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                                callBack.onFailure("");
                            }
                        } else {
                            callBack.onFailure("");
                        }
                        // Logged after the callback has already run.
                        LogUtil.d("onSuccess:"+result);

                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtil.d("onFailure:"+msg);
                        // Network errors count as no recall, so PluginManager goes on to the
                        // update check.
                        callBack.onFailure("");
                    }
                });
            }
        }
    }
}
