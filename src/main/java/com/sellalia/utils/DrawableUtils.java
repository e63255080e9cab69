package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * 图标: sets the drawables around a text by resource id; 0 leaves a side empty.
 */
public class DrawableUtils {

    public static void setAroundDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
