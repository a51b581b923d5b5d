/*
 * Asks the server for a plugin replacement plan and, when one is offered, downloads the plugin APK
 * into a fixed cache path and checks it by MD5. checkUpdate posts the SDK type, reads the reply
 * and passes url, MD5 and version to checkPlugin. checkPlugin stores that plan in preferences and
 * decides whether the cached file must be fetched again. downloadNewPlugin then downloads to the
 * same path and compares hashes. The caller's callback gets onSuccess only after a downloaded file
 * matches the server MD5. The other outcomes handled here, including an already matching cached
 * file, report onFailure.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdateManager {


    private static final String SDK_HOST_VERSION = "1";
    /**
     * Preference key for the JSON string that saveCachePluginFile writes, holding the last MD5 and
     * version received.
     */
    public static final String EVDELIX_SDK_PLUGIN_UPDATE_CONFIG = "evdelix_sdk_plugin_update_config";
    /**
     * Joined with the app cache directory and UPDATE_PLUGIN_NAME, this gives the one path that
     * checkPlugin and downloadNewPlugin both build, so the two builders must stay identical.
     */
    private static final String UPDATE_PLUGIN_END_DIR_PATH = "evdelix";
    private static final String UPDATE_PLUGIN_NAME = "evdelix_update_plugin.apk";

    /**
     * Sent as sdk_type by checkUpdate; YSDK_TYPE holds the other accepted value.
     */
    private static final int SDK_TYPE = 1;
    private static final int YSDK_TYPE = 2;



    private static PluginUpdateManager mInstance = null;

    private PluginUpdateManager() {
    }

    /**
     * Creates the instance lazily under the class lock; the update methods are static and do not
     * use it.
     */
    public static synchronized PluginUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new PluginUpdateManager();
        }
        return mInstance;
    }

    /**
     * callBack must be non-null, because the request handling below calls it on success and on
     * every failure it handles.
     */
    public static void checkUpdate(final Context context,
                                   final UnionCallBack callBack){

        Map<String, Object> params = new HashMap<>();
        params.put("sdk_type", SDK_TYPE);//1sdk换插件，2ysdk换插件
        BHttpUtil.getInstance(context).post("https://sdk-host.example/v1/game/sdkReplacePlan",params, true, false, true,
                false, new UnionCallBack() {

                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t.toString());
                            // A missing ret reads as -1, so only an explicit 1 continues to the
                            // plan.
                            int ret = jsonObject.optInt("ret", -1);
                            if(ret == 1){
                                // getJSONObject throws if content is missing, which ends in the
                                // catch below and reports failure; the optString fields fall back
                                // to empty strings.
                                JSONObject contentObj = jsonObject.getJSONObject("content");
                                String fileMd5 = contentObj.optString("file_md5");
                                String sdkVersion = contentObj.optString("sdk_version");
                                String url = contentObj.optString("url");

                                if(checkPlugin(context, url, fileMd5, sdkVersion)){//检查是否需要下载插件
                                    downloadNewPlugin(context, url, sdkVersion, fileMd5, callBack);
                                }else{
                                    // Also reached when the cached file already matches the server
                                    // MD5, so "nothing new to download" is reported as a failure.
                                    callBack.onFailure("");
                                }
                            }else{
                                callBack.onFailure("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        callBack.onFailure("");
                    }
                });
    }
    /**
     * Returns false only when the file exists and its MD5 equals a non-empty fileMd5. A mismatch
     * deletes the file and returns true. An empty fileMd5, a missing file or an exception while
     * hashing also return true.
     */
    private static boolean checkPlugin(Context context,
                                String url,
                                 String fileMd5,
                                 String sdkVersion){
        // 缓存配置
        saveCachePluginFile(context, fileMd5, sdkVersion);

        LogUtil.d("requestPluginUpdate has new plugin:" + url);
        final String updatePluginPath = context.getCacheDir().getAbsolutePath() + File.separator
                + UPDATE_PLUGIN_END_DIR_PATH + File.separator + UPDATE_PLUGIN_NAME;
        File updatePlugin = new File(updatePluginPath);
        if (updatePlugin.exists()) {
            LogUtil.d("插件已经存在");
            try {
                //校验一下md5
                final String md5 = FileUtils.getMd5ByFile(updatePlugin);
                // With an empty server MD5 nothing is compared or deleted, and the existing file
                // is left for the download to write over.
                if(!TextUtils.isEmpty(fileMd5)){
                    if(fileMd5.equals(md5)){
                        LogUtil.d("插件已经存在 并且md5 一模一样");
                        //md5一模一样 不需要重新下载
                        return false;
                    }else{
                        LogUtil.d("插件已经存在 但是md5 不一样");
                        // Removes the stale APK so the coming download starts from an empty path.
                        FileUtils.deleteFile(updatePlugin.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void init() {


    }
    /**
     * Writes {"fileMd5": ..., "sdk_version": ...} as one string under
     * EVDELIX_SDK_PLUGIN_UPDATE_CONFIG; any failure is only printed.
     */
    private static void saveCachePluginFile(Context context,String fileMd5,String sdkVersion){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileMd5", fileMd5);
            jsonObject.put("sdk_version", sdkVersion);
            PreferenceUtil.putString(context,
                    EVDELIX_SDK_PLUGIN_UPDATE_CONFIG,
                    jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void downloadNewPlugin(final Context context,
                                          final String url,
                                          final String sdkVersion,
                                          final String fileMd5,
                                          final UnionCallBack callBack){
        LogUtil.d("start downloadNewPlugin");

        // The scheme check runs only for a non-empty url; for example, one starting with ftp ends
        // here with a message, while one starting with https goes on to the download.
        if(!TextUtils.isEmpty(url)){
            //checkout URL format
            if (!url.startsWith("http")) {
                LogUtil.d("url不合法");
                callBack.onFailure("url不合法");
                return;
            }
        }
        final String updatePluginPath = context.getCacheDir().getAbsolutePath() + File.separator
                + UPDATE_PLUGIN_END_DIR_PATH + File.separator + UPDATE_PLUGIN_NAME;
        BHttpUtil.getInstance(context).download(url, updatePluginPath, new UnionCallBack() {
            @Override
            public void onSuccess(Object t) {
                final File updatePlugin = new File(updatePluginPath);
                if (updatePlugin.exists()) {
                    final String md5 = FileUtils.getMd5ByFile(updatePlugin);
                    // The hash of the downloaded file must equal the value from the plan;
                    // otherwise the caller gets onFailure and the file stays on disk.
                    if (md5.equals(fileMd5)) {
                        //记录版本变化情况
                        PreferenceUtil.putString(context,
                                PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW,
                                DeviceInfo.getInstance().getSdkVer() + "&" + sdkVersion);
                        LogUtil.d("downloadNewPlugin onSuccess");

                        callBack.onSuccess("");
                    } else {
                        callBack.onFailure("");
                    }
                }else{
                    LogUtil.d("downloadNewPlugin no exists");
                    callBack.onFailure("");
                }
            }

            @Override
            public void onFailure(String s) {
                LogUtil.d("downloadNewPlugin onFail");
                callBack.onFailure("");
            }
        });
    }
}
