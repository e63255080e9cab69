package com.sellalia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler of a screen: it runs on the main thread whichever thread builds it.
 */
public class MainHandler extends Handler {

    public MainHandler(Activity activity) {
        super(Looper.getMainLooper());
    }
}
