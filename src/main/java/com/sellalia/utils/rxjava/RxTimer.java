/*
 * Schedules one-shot and repeating callbacks on the main thread with RxJava. The repeating timer
 * is held in one shared field, so starting another one or cancelling stops the previous timer.
 */
package com.sellalia.utils.rxjava;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Timers whose callbacks run on the main thread. One periodic timer runs at a time.
 */
public class RxTimer {
    private static Disposable interval;

    /**
     * One-shot timers keep no handle, so they cannot be cancelled through this class.
     */
    public static void timer(long milliseconds, TimerScheduler scheduler) {
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> scheduler.onSchedule());
    }

    public static void interval(long initialDelay, long period, TimerScheduler scheduler) {
        // Disposes any running periodic timer first, so only the newest one keeps ticking.
        cancelIntervalTimer();
        interval = Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> scheduler.onSchedule());
    }

    public static void cancelIntervalTimer() {
        if (interval != null) {
            interval.dispose();
            interval = null;
        }
    }
}
