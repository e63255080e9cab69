/*
 * Attaches one shared listener to all the given views. A click on any of them starts the drop
 * window for every one of them.
 */
package com.sellalia.utils.rxjava;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that take the first click of each window and drop the repeats within it.
 */
public class RxViewUtil {

    public static void clicks(long windowMs, TimerSchedulerNew scheduler, View... views) {
        // Starting at minus the window lets the first click pass. elapsedRealtime is at least 0,
        // so now minus last is at least windowMs.
        long[] last = {-windowMs};
        View.OnClickListener listener = v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - last[0] >= windowMs) {
                last[0] = now;
                scheduler.onSchedule(v);
            }
        };
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public static void clicks(long windowMs, TimerScheduler scheduler, View... views) {
        // Adapts a callback that ignores the view to the overload that takes the view.
        clicks(windowMs, v -> scheduler.onSchedule(), views);
    }

    public static void clicks(View view, long windowMs, TimerScheduler scheduler) {
        clicks(windowMs, scheduler, view);
    }
}
