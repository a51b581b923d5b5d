/*
 * Picks the IHostSdkSwitch implementation from the config on the first request and keeps it. Every
 * later call returns that cached object, whatever context it is given.
 */
package com.evdelix.plugin_core.configs;

import android.content.Context;

import com.evdelix.plugin_core.utils.ConfigUtils;

/**
 * 根据sdk类型，分别生成不同的switch管理类
 */
public class HostSdkSwitchManager {
    private static IHostSdkSwitch sdkSwitch = null;

    /**
     * 获取每个sdk对应的开关类实例
     */
    public static IHostSdkSwitch getSdkSwitchInstance(Context context) {
        // The choice is made only once, so a config change after the first call has no effect.
        if (sdkSwitch == null) {
            if (ConfigUtils.isSdkSwitchXiyou(context)) {
                sdkSwitch = new SwitchXiyou();
            } else {
                sdkSwitch = new SwitchEvdelix();
            }
        }
        return sdkSwitch;
    }

}
