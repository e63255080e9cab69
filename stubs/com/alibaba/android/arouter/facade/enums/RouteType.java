/*
 * Stand-in for ARouter (com.alibaba:arouter-api). The served library finds its route tables only
 * through the Android Gradle plugin's transform or a scan of the APK's dex files, neither of which
 * this Maven build has, so this small router keeps the API the project calls and takes its routes
 * from route groups the project registers with ARouter.addRouteGroup.
 */
package com.alibaba.android.arouter.facade.enums;

/** What a path leads to. */
public enum RouteType {
    ACTIVITY, FRAGMENT, PROVIDER
}
