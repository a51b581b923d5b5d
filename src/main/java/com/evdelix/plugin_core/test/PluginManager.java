/*
 * Manages the plugin APK that the host loads at runtime. It keeps the APK in a cache folder,
 * replaces it with a verified update or the copy bundled in assets, and hands its class loader to
 * the SDK. loadPluginApk must run first because it sets the static paths every other method reads.
 * It then clears the cache after an app or plugin version change and asks the recall service,
 * whose callbacks lead to syncPluginApk on every path. syncPluginApk chooses which file to use,
 * and initPlugin loads it, retrying once from assets and throwing if that also fails.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.dynamicload.internal.DLPluginManager;
import com.evdelix.dynamicload.internal.DLPluginPackage;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.user_center.UserCenterCallback;
import com.evdelix.plugin_core.utils.ApkUtils;
import com.evdelix.plugin_core.utils.ConfigUtils;
import com.evdelix.plugin_core.utils.FileUtils;
import com.evdelix.plugin_core.utils.LogUtil;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {

    private static final String updatePluginName    = "evdelix_update_plugin.apk";
    private static String SDK_PLUGIN_IN_ASSETS      = "evdelix_sdk.apk";
    private static String sPluginApkDir             = "";
    private static String sCacheApkName             = "evdelix_app_plugin.apk";
    /**
     * Set by loadPluginApk and empty until then, so the file methods must not run before it.
     */
    private static String sPluginApk                = "";
    private static String sUpdatePluginApk          = "";
    private static final String EVDELIX_APP_CACHE_VERSION_CODE = "evdelix_app_cache_version_code";//插件缓存的游戏app版本号
    private static final String EVDELIX_SDK_CACHE_VERSION_CODE = "evdelix_sdk_cache_version_code";//插件缓存的sdk版本号
    public static final String EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW = "evdelix_sdk_plugin_version_old_and_new";//插件新旧版本号


    public static boolean loadPluginApk(Context context) {
        LogUtil.d("start load plugin==>>"+System.currentTimeMillis());
        // 获取插件缓存主目录，默认缓存根目录，取得其他目录需使用ContextWrapper
        sPluginApkDir = context.getCacheDir().getAbsolutePath() + File.separator + "evdelix";
        sPluginApk = sPluginApkDir + File.separator + sCacheApkName;
        sUpdatePluginApk = sPluginApkDir + File.separator + updatePluginName;

        // Once the folder exists, a reinstall or a bundled-version change discards the cached and
        // update plugins before the recall request runs.
        File fileDir = new File(sPluginApkDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        //更新版本
        if (checkOverrideUpdatePlugin(context)) {
            LogUtil.d("覆盖安装...版本更新, 用包里的插件");
            clearCachePlugin(context);
        }
        //请求是否需要撤回接口
        requestRecall(context);
        // Always returns true; the plugin itself is loaded when the recall and update callbacks
        // reach syncPluginApk.
        return true;
    }

    public static boolean syncPluginApk(final Context context) {
        return syncPluginApk(context, false);
    }

    /**
     * Returns false only when a file read or copy throws IOException. Otherwise it returns
     * initPlugin's result, which is true unless it throws.
     */
    public static boolean syncPluginApk(final Context context, boolean throwException) {
        try {
            File pluginApkFile = new File(sPluginApk);
            File pluginUpdateFile = new File(sUpdatePluginApk);
            LogUtil.d("宿主.......插件已存在");
            // The stored value is a JSON config whose fileMd5 is the checksum the server gave for
            // the downloaded update. A missing or unparsable config leaves serverPluginMd5 empty.
            String uploadPluginFileMd5Right = PreferenceUtil.getString(context, PluginUpdateManager.EVDELIX_SDK_PLUGIN_UPDATE_CONFIG);//上传更新文件的平台MD5
            String serverPluginMd5 = "";
            //如果存在平台的md5值,就和现在更新文件的md5进行比较
            try {
                if (!TextUtils.isEmpty(uploadPluginFileMd5Right)) {
                    serverPluginMd5 = new JSONObject(uploadPluginFileMd5Right).optString("fileMd5");
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            if (pluginUpdateFile.exists()) {
                LogUtil.d("宿主.......更新插件也存在");
                String localPluginMd5 = FileUtils.getMd5ByFile(pluginUpdateFile);
                LogUtil.d("更新 md5 匹配：localPluginMd5="+localPluginMd5+",serverPluginMd5="+serverPluginMd5);
                //校验插件是否合法
                if (serverPluginMd5.equals(localPluginMd5)) {
                    // Copying is skipped when both files already share the same MD5, so a repeat
                    // sync does no extra work.
                    LogUtil.d("本地md5 与服务器md5 匹配，插件合法");
                    //当前插件与更新插件的md5不同就覆盖
                    if (!FileUtils.compareMd5(pluginApkFile, pluginUpdateFile)) {
                        LogUtil.d("宿主.......开始同步更新插件");
                        FileUtils.copyFile(pluginUpdateFile, pluginApkFile);//覆盖最新的插件
                    } else {
                        LogUtil.d("宿主.......更新插件已经同步过了");
                    }
                } else {
                    // Only the update file is removed; the current plugin file, if any, is still
                    // loaded below.
                    pluginUpdateFile.delete();
                    LogUtil.d("插件不合法，本地插件与服务器的md5不匹配");
                }
            } else {
                // With no update and no current plugin, the bundled APK from assets becomes the
                // plugin. An existing current plugin is kept as is.
                if (!pluginApkFile.exists()) {
                    //从assets复制内置插件
                    InputStream inputStream = context.getAssets().open(SDK_PLUGIN_IN_ASSETS);
                    FileUtils.copyFile(inputStream, sPluginApk);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return initPlugin(context, throwException);
    }

    /**
     * This is the second and last attempt: passing true makes initPlugin throw instead of retrying
     * again. Since the failed files were just cleared, this attempt copies the plugin from assets.
     */
    private static void retryAsynPlugin(final Context context) {
        syncPluginApk(context, true);
    }

    /**
     * 覆盖安装 需要更新插件
     */
    private static Boolean checkOverrideUpdatePlugin(Context context) {
        // For example, a stored game version 5 and a current version 6 returns true even when the
        // plugin versions match.
        int currentGameVersion = ApkUtils.getVersionCode(context);
        int oldGameVersion = PreferenceUtil.getInt(context, EVDELIX_APP_CACHE_VERSION_CODE);//上次的游戏内部的version_code

        String oldPluginSdkVersion = PreferenceUtil.getString(context, EVDELIX_SDK_CACHE_VERSION_CODE); //上次的插件版本
        String currentPluginSdkVersion = getPluginVersion(context);//当前插件的版本

        LogUtil.d("checkOverrideUpdatePlugin currentGameVersion:" + currentGameVersion + ",oldGameVersion:" + oldGameVersion +
                ",oldPluginSdkVersion:" + oldPluginSdkVersion + ",currentPluginSdkVersion:" + currentPluginSdkVersion);
        //如果游戏版本升高，或者插件版本需要更新 使用最新插件版本
        if (currentGameVersion > oldGameVersion || isUseNewPlugin(currentPluginSdkVersion, oldPluginSdkVersion)) {
            // Saving both current versions makes the next launch compare against them, so the
            // cache is cleared once per change.
            PreferenceUtil.putInt(context, EVDELIX_APP_CACHE_VERSION_CODE, currentGameVersion);
            PreferenceUtil.putString(context, EVDELIX_SDK_CACHE_VERSION_CODE, currentPluginSdkVersion);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使用新的插件
     *
     * @param nowSdkversion   新的 "1.xx.xx"
     * @param cacheSdkversion 老的
     */
    private static boolean isUseNewPlugin(String nowSdkversion, String cacheSdkversion) {
        // Compares only the first two dot-separated numbers. 2.3.1 against a cached 2.2.9 is true
        // because 3 > 2. 3.0 against 2.9 is true because any change of the first number counts,
        // even downward. 2.2 against 2.3 is false. An empty, null or malformed version throws and
        // counts as true.
        boolean useNew = false;
        try {
            String[] nowSdkversionSplit = nowSdkversion.split("\\.");
            String[] cacheSdkversionSplit = cacheSdkversion.split("\\.");

            int hotVersion = Integer.parseInt(nowSdkversionSplit[0]);
            int pluginVersion = Integer.parseInt(nowSdkversionSplit[1]);

            int cacheHotVersion = Integer.parseInt(cacheSdkversionSplit[0]);
            int cachePluginVersion = Integer.parseInt(cacheSdkversionSplit[1]);

            LogUtil.d("插件判断 pluginVersion =" + pluginVersion + " cachePluginVersion = " + cachePluginVersion);
            if (hotVersion != cacheHotVersion || (hotVersion == cacheHotVersion && pluginVersion > cachePluginVersion)) {
                LogUtil.d("使用新插件 nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
                useNew = true;
            }

        } catch (Exception e) {
            LogUtil.d("版本号错误使用新插件 nowSdkversion =" + nowSdkversion + " cacheSdkversion = " + cacheSdkversion);
            useNew = true;
        }
        return useNew;

    }

    /**
     * 请求撤回接口,如果撤回,就删除更新文件,恢复原始插件
     */
    private static void requestRecall(final Context context) {
        // If the update is recalled, the cached and update plugins and their stored config are
        // cleared, and sync falls back to the assets copy. Otherwise the update check runs, and
        // sync follows whether or not it succeeds.
        LogUtil.d("plugin==>>请求撤回接口");
        PluginRecallManager.requestRecall(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d("plugin==>>撤回插件");
                //如果成功,就删除更新文件
                clearCachePlugin(context);
                syncPluginApk(context);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("plugin==>>检查更新");
                //检查插件更新
                PluginUpdateManager.checkUpdate(context, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        LogUtil.d("plugin==>>下载更新文件完成");
                        syncPluginApk(context);
                    }

                    @Override
                    public void onFailure(String msg) {
                        syncPluginApk(context);
                    }
                });
            }
        });

    }

    /**
     * Loads the APK at sPluginApk. On success it gives the APK's class loader to EvdelixSdkApi and
     * UserCenterCallback, takes the package name from the packageInfo read from the same file, and
     * reports init success.
     */
    private static boolean initPlugin(Context context, boolean throwException) {
        File plugin = new File(sPluginApk);
        PluginItem item = new PluginItem();
        item.pluginPath = plugin.getAbsolutePath();
        item.packageInfo = DLUtils.getPackageInfo(context, item.pluginPath);
        DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);
        DLPluginPackage pluginPackage = dlPluginManager.loadApk(item.pluginPath);
        // A null package means the file could not be loaded, so the cache is cleared and the retry
        // starts from the bundled copy.
        if (pluginPackage == null) {
            LogUtil.d("加载的插件不合法, 清除插件");
            clearCachePlugin(context);
            if (throwException) {
                throw new RuntimeException("sdk plugin not legal");
            } else {
                retryAsynPlugin(context);
            }
        } else {
            EvdelixSdkApi.setDexClassLoader(pluginPackage.classLoader);
            EvdelixSdkApi.setPackageName(item.packageInfo.packageName);
            UserCenterCallback.setDexClassLoader(pluginPackage.classLoader);
            //插件进入init成功
            EvdelixSdkApi.pluginInitCallback.onSuccess(null);//初始化成功回调
            LogUtil.d("plugin init end time:"+System.currentTimeMillis());
        }
        LogUtil.d("end load plugin==>>"+System.currentTimeMillis());
        return true;
    }


    /**
     * Clearing the version pair also makes the next recall request answer at once, since
     * PluginRecallManager treats an empty pair as no recall.
     */
    private static void clearCachePlugin(Context context) {
        LogUtil.d("clearCachePlugin");
        FileUtils.deleteFile(sPluginApk);
        FileUtils.deleteFile(sUpdatePluginApk);
        //清除文件的时候, 同时清除sharePrefer
        PreferenceUtil.putString(context, PluginUpdateManager.EVDELIX_SDK_PLUGIN_UPDATE_CONFIG, "");//存储相关的md5
        PreferenceUtil.putString(context, EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW, "");//插件新旧版本号
    }

    /**
     * Unlike clearCachePlugin, this keeps the stored MD5 config and version pair.
     */
    public static void deletePlugin() {
        FileUtils.deleteFile(sUpdatePluginApk);
        FileUtils.deleteFile(sPluginApk);
    }

    /**
     * Reads SDK_VERSION from the config JSON, or returns an empty string when the config is null
     * or the key is absent.
     */
    private static String getPluginVersion(Context context) {

        String sdkVersion = "";
        //获取当前版本的sdk版本 然后进行匹配
        JSONObject jsonObject = ConfigUtils.getConfigJson(context);
        if (jsonObject != null) {
            sdkVersion = jsonObject.optString("SDK_VERSION");
        }
        return sdkVersion;
    }


    /**
     * Holds a plugin's path and package info; only pluginPath and packageInfo are filled here.
     */
    public static class PluginItem {
        public String          pluginPath;
        public String          launcherActivityName;
        public String          launcherServiceName;
        public PackageInfo packageInfo;
    }
}
