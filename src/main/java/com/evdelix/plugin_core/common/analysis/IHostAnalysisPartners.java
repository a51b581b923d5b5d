/*
 * Contract for one analytics backend. HostAnalysisProxyImpl creates implementations by reflection
 * through a public no-argument constructor. It forwards lifecycle, registration, payment,
 * role-creation, level, exit and permission events only to the implementation selected by
 * configuration.
 */
package com.evdelix.plugin_core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

public interface IHostAnalysisPartners {

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 激活
     */
    void active(Context context,boolean... isSdkInit);

    /**
     * 注册上报
     */
    void register(String... uid);

    /**
     * 登录上报
     */
    void login(String... uid);

    /**
     * 统计页面的暂停，恢复
     */
    void onPause(Activity activity);
    /**
     * Of these two, HostAnalysisProxyImpl forwards onPause only to the GDT partner. It forwards
     * onResume to the GDT and Baidu partners.
     */
    void onResume(Activity activity);

    /**
     * 充值上报
     */
    void payComplete(PayInfo payInfo, UnionUserInfo unionUserInfo);

    /**
     * 创角上报
     */
    void createRole();

    /**
     * 升级
     */
    void upgrade(int level);

    /**
     * 退出
     */
    void onExit();

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

}
