/*
 * Throttles actions by key. Each call compares the monotonic clock with that key's last run, and
 * calls the scheduler only when the window has passed.
 */
package com.sellalia.utils.rxjava;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action at most once per window for each key.
 */
public class RxJavaUtils {
    private static final Map<String, Long> lastRuns = new HashMap<>();

    public static synchronized void throttleFirst(String key, long windowMs, TimerScheduler scheduler) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastRuns.get(key);
        // The first call for a key always runs. Later calls within windowMs are dropped, not
        // deferred, and they do not restart the window.
        if (last == null || now - last >= windowMs) {
            lastRuns.put(key, now);
            scheduler.onSchedule();
        }
    }
}
