package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

/**
 * Optional SDKs reached by reflection; an SDK absent from the build is logged and skipped.
 */
public class ClassUtil {
    private static final String TAG = "ClassUtil";

    private static Class<?> find(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            L.i(TAG, className + " not in this build");
            return null;
        }
    }

    /**
     * The emulator-check service of the privacy module; this build has none.
     */
    public static Class<?> getEmulatorCheckServiceClass() {
        L.i(TAG, "no emulator-check service in this build");
        return null;
    }

    /**
     * The answer of the bound emulator-check service; none here, as no such service exists.
     */
    public static Object emulatorCheck(IBinder binder) {
        return null;
    }

    /**
     * Starts the Bonree APM agent (withAppID(appKey).start(activity)).
     */
    public static void getBonreeClassMethod(String className, String appKey, String secretKey, Activity activity) {
        Class<?> c = find(className);
        if (c == null) {
            return;
        }
        try {
            Object agent = c.getMethod("withAppID", String.class).invoke(null, appKey);
            agent.getClass().getMethod("start", Context.class).invoke(agent, activity);
        } catch (Exception e) {
            L.e(TAG, "Bonree: " + e);
        }
    }

    /**
     * CrashReport.initCrashReport(context, appId, debug) of the crash-report SDK.
     */
    public static void initCrashReport(String className, Context context, String appId, boolean debug) {
        Class<?> c = find(className);
        if (c == null) {
            return;
        }
        try {
            c.getMethod("initCrashReport", Context.class, String.class, boolean.class).invoke(null, context, appId, debug);
        } catch (Exception e) {
            L.e(TAG, "initCrashReport: " + e);
        }
    }
}
