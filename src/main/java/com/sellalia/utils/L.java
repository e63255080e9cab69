package com.sellalia.utils;

import android.util.Log;

/**
 * 日志工具: writes to the Android log only while printing is switched on (QlMobileApp.IsPrintLog).
 */
public class L {
    private static final String TAG = "QL";
    public static boolean isPrint = true;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isPrint) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isPrint) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isPrint) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Errors that are always written, whether printing is on or not. */
    public static void e1(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
