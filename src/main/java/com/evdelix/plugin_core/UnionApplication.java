/*
 * Tracks every activity from creation to destruction in one shared list, then starts the SDK host
 * and installs the crash handler. finishAllActivity later finishes whatever is still listed and
 * empties the list.
 */
package com.evdelix.plugin_core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: starts the SDK host and keeps the living activities so that a crash can
 * close them all.
 */
public class UnionApplication extends Application {
    private static UnionApplication sInstance;
    /**
     * Static and shared with finishAllActivity; every access holds the list's own lock.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
        // Runs after the lifecycle callbacks are registered, so any activity created from here on
        // is tracked.
        EvdelixSdkApi.onApplicationCreate(this);
        SdkCrashHandler.getInstance().init();
    }

    /**
     * The application, once it has been created; DeviceInfo reads the app through it.
     */
    public static Context getContext() {
        // Null until onCreate has run.
        return sInstance;
    }

    public static void finishAllActivity() {
        synchronized (activities) {
            // Loops over a copy, so removals made while activities finish cannot break the
            // iteration.
            for (Activity activity : new ArrayList<>(activities)) {
                // Activities that are already finishing are skipped rather than finished a second
                // time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // Their later destroy callbacks then remove nothing, which List.remove tolerates.
            activities.clear();
        }
    }
}
