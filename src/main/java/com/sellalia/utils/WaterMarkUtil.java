package com.sellalia.utils;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 水印: lays an image over a screen's content (tiled when it is a bitmap); it takes no touches.
 */
public class WaterMarkUtil {
    public static void setWaterMarkView(Activity activity, int resId, ViewGroup parent) {
        Drawable mark = activity.getResources().getDrawable(resId);
        if (mark instanceof BitmapDrawable) {
            ((BitmapDrawable) mark).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        View view = new View(activity);
        view.setBackground(mark);
        view.setClickable(false);
        view.setFocusable(false);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
