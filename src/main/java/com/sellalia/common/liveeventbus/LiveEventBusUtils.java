/*
 * Sets the app-wide LiveEventBus options from the given Application.
 */
package com.sellalia.common.liveeventbus;

import android.app.Application;

import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * Configures the app-wide LiveEventBus once at start.
 */
public class LiveEventBusUtils {

    public static void init(Application application) {
        // Observers get events even while inactive, and a channel is kept after its observers
        // leave.
        LiveEventBus.config()
                .lifecycleObserverAlwaysActive(true)
                .autoClear(false)
                .setContext(application);
    }
}
