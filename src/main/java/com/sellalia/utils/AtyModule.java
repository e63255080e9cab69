package com.sellalia.utils;

import android.app.Activity;
import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面统计: how long a page stays in front, from onResume to onPause, logged under the app's name.
 */
public class AtyModule {
    private static final AtyModule instance = new AtyModule();
    private final Map<Activity, Long> resumedAt = new WeakHashMap<>();

    public static AtyModule getinstance() {
        return instance;
    }

    public synchronized void onResume(Activity activity, String appName) {
        resumedAt.put(activity, SystemClock.elapsedRealtime());
    }

    public synchronized void onPause(Activity activity, String appName) {
        Long from = resumedAt.remove(activity);
        if (from != null) {
            L.i(appName, activity.getClass().getSimpleName() + ": " + (SystemClock.elapsedRealtime() - from) + " ms");
        }
    }
}
