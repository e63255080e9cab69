package com.sellalia.common.service;

import android.app.Activity;
import android.content.Intent;

/**
 * 应用状态检查 of the splash.
 */
public class AppStatusService {

    /**
     * False when the launcher started the splash again while the app runs behind it: the splash
     * is then to close and leave the running app in front.
     */
    public static boolean checkStatus(Activity activity) {
        Intent intent = activity.getIntent();
        return activity.isTaskRoot() || intent == null || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                || !Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
