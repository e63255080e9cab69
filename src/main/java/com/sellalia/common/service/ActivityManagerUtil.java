package com.sellalia.common.service;

import android.app.Activity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

/**
 * The app's screens: the one in front.
 */
public class ActivityManagerUtil {
    private static final ActivityManagerUtil instance = new ActivityManagerUtil();

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    /** The screen resumed last, null when none is in the foreground. */
    public Activity currentActivity() {
        Activity current = null;
        for (Activity activity : SkinBaseFragmentActivity.resumedActivities) {
            current = activity;
        }
        return current;
    }
}
