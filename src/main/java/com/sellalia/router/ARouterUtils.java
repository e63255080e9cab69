/*
 * Wraps ARouter lookups so callers can get pages, routed navigation and service implementations by
 * path or by interface, and can compare pages by class name. Fragment lookups fall back to a
 * placeholder fragment when a route does not resolve. Intent-based navigation copies the intent's
 * extras onto the Postcard through PostcardExtrasConsumer before it launches. It launches for a
 * result only when both an activity and a request code are given.
 */
package com.sellalia.router;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.utils.MyOptional;

public class ARouterUtils {

    /**
     * 获取Fragment，路由不到时返回 NotSupportFragment
     */
    public static Fragment getFragment(String path) {
        // navigation() yields null when the route cannot be resolved. That null is replaced with a
        // NotSupportFragment, so this method does not return null.
        Fragment fragment = (Fragment) ARouter.getInstance().build(path).navigation();
        if (fragment == null) {
            fragment = new NotSupportFragment();
        }
        return fragment;
    }

    /**
     * 按路由跳转
     */
    public static void navigate(String path) {
        ARouter.getInstance().build(path).navigation();
    }

    /**
     * 获取Jpush Service
     */
    public static IJpushService getJpushService() {
        // Unlike getFragment, no fallback is applied here or in the other service getters: the
        // caller gets whatever ARouter resolves for the interface.
        return ARouter.getInstance().navigation(IJpushService.class);
    }

    /**
     * 获取OptionsTrade 服务
     */
    public static OptionsTradeService getOptionsTradeService() {
        return ARouter.getInstance().navigation(OptionsTradeService.class);
    }

    /**
     * 获取QqZhht 服务
     */
    public static QqZhhtService getQqZhhtService() {
        return ARouter.getInstance().navigation(QqZhhtService.class);
    }

    /**
     * 获取HQ 服务
     */
    public static HqService getHqService() {
        return ARouter.getInstance().navigation(HqService.class);
    }


    public static void navigate(String path, Intent mIntent) {
        // Passing null for both the activity and the request code makes the overload below take
        // the plain navigation() branch, so no result is requested.
        navigate(path, mIntent, null, null);
    }

    /**
     * @param path
     * @param mIntent      其 extras 会带到目标页面
     * @param activity     发起跳转的页面，与 mRequestCode 都不为空时按 requestCode 跳转
     * @param mRequestCode
     */
    public static void navigate(String path, Intent mIntent, Activity activity, Integer mRequestCode) {
        Postcard postcard = ARouter.getInstance().build(path);
        // Extras are copied only when an intent is supplied. A null intent leaves the postcard
        // without extras.
        MyOptional.ofNullable(mIntent).ifPresent(new PostcardExtrasConsumer(postcard));
        // Both values are required for a result launch. For example, an activity with a null
        // request code still falls back to plain navigation().
        if (activity != null && mRequestCode != null) {
            postcard.navigation(activity, mRequestCode);
        } else {
            postcard.navigation();
        }
    }

    /**
     * 获取HSstockTrade 服务
     */
    public static HSstockTradeService getHSstockTradeService() {
        return ARouter.getInstance().navigation(HSstockTradeService.class);
    }

    /**
     * 是否同一页面
     *
     * @param sourceObj,targetObj 支持 activity 、fragment
     */
    public static boolean isSameComponentClass(Object sourceObj, Object targetObj) {
        if (null == sourceObj || null == targetObj) {
            return false;
        }
        // An empty name marks an object that is neither a Fragment nor an Activity. Such an object
        // never matches, even when it is compared with itself.
        String sourceObjClassName = "";
        String targetObjClassName = "";
        if (sourceObj instanceof Fragment || sourceObj instanceof Activity) {
            sourceObjClassName = sourceObj.getClass().getName();
        }
        if (targetObj instanceof Fragment || targetObj instanceof Activity) {
            targetObjClassName = targetObj.getClass().getName();
        }

        if (!TextUtils.isEmpty(sourceObjClassName) && !TextUtils.isEmpty(targetObjClassName)) {
            // Fully qualified class names are compared, so two instances of the same page class
            // match, while a subclass and its parent do not.
            return TextUtils.equals(sourceObjClassName, targetObjClassName);
        }
        return false;
    }
}
