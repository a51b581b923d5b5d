/*
 * Declares the hooks an analytics implementation receives for app lifecycle and player progress,
 * from Context setup through account, level, role and payment events to pause, resume and exit.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.app.Activity;
import android.content.Context;

import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.core.common.bean.UnionUserInfo;

public interface IHostAnalysisProtocol {
    abstract void init(Context context);

    /**
     * Because the flag is varargs, callers may pass none, so implementations can receive an empty
     * array.
     */
    abstract void active(Context context, boolean... isRegistered);

    abstract void register(String... strings);

    abstract void login(String... strings);

    abstract void upgrade(int currentUpgradeLevel);

    abstract void createRole();

    abstract void payComplete(PayInfo payInfo, UnionUserInfo userInfo);

    abstract void onPause(Activity activity);

    abstract void onResume(Activity activity);

    public abstract void onExit();
}
