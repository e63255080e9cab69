package com.sellalia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字体大小
 */
public class TextSizeUtils {

    public static void setTextSize(TextView textView, Context context, int dimenRes) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenRes));
    }
}
