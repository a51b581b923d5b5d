/*
 * Installs a process-wide uncaught-exception handler that logs the crash, closes every activity
 * through UnionApplication, then passes the exception to the handler that was the default before
 * init.
 */
package com.evdelix.plugin_core;

import com.evdelix.plugin_core.utils.LogUtil;

public class SdkCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    public static SdkCrashHandler getInstance() {
        return SdkCrashHandlerHolder.mInstance;
    }

    private static class SdkCrashHandlerHolder {
        static final SdkCrashHandler mInstance = new SdkCrashHandler();
    }

    /**
     * Meant to run once; a second call would capture this instance as the previous handler.
     */
    public void init() {
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.e("sdk uncaughtException:" + e.getMessage());
        UnionApplication.finishAllActivity();
        mDefaultCrashHandler.uncaughtException(t, e);
    }
}
