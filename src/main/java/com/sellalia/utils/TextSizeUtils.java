package com.sellalia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;

/**
 * 字体大小: text sizes scaled by the size chosen in SetFontSizeActivity (setting font_size: 0 小,
 * 1 标准, 2 大, 3 特大; 标准 while none is chosen).
 */
public class TextSizeUtils {
    private static final String KEY = "font_size";
    private static final float[] SCALES = {0.85f, 1f, 1.15f, 1.3f};

    public static void setTextSize(TextView textView, Context context, int dimenRes) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenRes) * SCALES[getSizeChoice()]);
    }

    public static int getSizeChoice() {
        return QlMobileApp.getInstance().spUtils.getInt(KEY, 1);
    }

    public static void setSizeChoice(int choice) {
        QlMobileApp.getInstance().spUtils.putInt(KEY, choice);
    }
}
