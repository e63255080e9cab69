/*
 * Converts dp to pixels and reads the navigation bar height, both from the context's resources.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px换算
 */
public class DensityUtils {

    public static float dp2px(Context context, float dp) {
        // Multiplies by the display's density factor, e.g. 10 dp at density 2.75 gives 27.5 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 虚拟导航栏高度, 0 when the system defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
