/*
 * Starts an optional analytics SDK and reports page starts to it purely through reflection,
 * looking the library up by class name at runtime so nothing here links to it at compile time.
 * Both public entry points return early unless getQSIDFromMIniFile() is 31 and the app is not
 * running as an SDK. Reflection failures are caught and logged rather than thrown.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TCAgentUtil {

    private static final String CLASS_NAME = "com.pingan.pad.skyeye.data.TCAgent";

    /**
     * SDK初始化
     *
     * @param context
     */
    public static void init(Context context) {
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 31
                || QlMobileApp.getInstance().isSdk) {
            return;
        }
        String appkey;
        String channel;
        // Any environment other than 0 uses the test app key and channel from the config.
        if (QlMobileApp.getInstance().environmentName != 0) {
            appkey = QlMobileApp.getInstance().mConfigInfo.getTcAgentTestAppKey();// 测试环境appkey
            channel = QlMobileApp.getInstance().mConfigInfo.getTcAgentTestChannel();// 测试环境channel
        } else {
            appkey = QlMobileApp.getInstance().mConfigInfo.getTcAgentAppKey();// 生产环境appkey
            channel = QlMobileApp.getInstance().mConfigInfo.getTcAgentChannel();// 生产环境channel
        }
        initClass(context, appkey, channel);
    }

    @SuppressWarnings("unchecked")
    private static void initClass(Context context, String appkey, String channel) {
        // A missing context or an empty key or channel skips setup entirely.
        if (context == null || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(channel)) {
            return;
        }
        try {
            // A missing class or member throws here and is only logged, so the app keeps running
            // without the SDK.
            Class<?> c = Class.forName(CLASS_NAME);
            // 关闭SDK的日志输出
            Field field = c.getDeclaredField("LOG_ON");
            // LOG_ON is switched off before init, so the SDK starts with its logging disabled.
            field.setBoolean(false, false);

            Method method = c.getDeclaredMethod("init", Context.class, String.class, String.class);
            // init is looked up and called as a static method, so the receiver passed to invoke is
            // not used as an instance.
            method.invoke(c, context, appkey, channel);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 页面Visible
     *
     * @param activity
     */
    @SuppressWarnings("unchecked")
    public static void onPageStart(Activity activity) {
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 31
                || QlMobileApp.getInstance().isSdk) {
            return;
        }
        // The activity's simple class name becomes the page name the SDK records.
        onPageStartClass(activity, activity.getClass().getSimpleName());
    }

    private static void onPageStartClass(Context context, String pageName) {
        if (context == null || TextUtils.isEmpty(pageName)) {
            return;
        }
        try {
            Class<?> c = Class.forName(CLASS_NAME);
            Method method = c.getDeclaredMethod("onPageStart", Context.class, String.class);
            method.invoke(c, context, pageName);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
