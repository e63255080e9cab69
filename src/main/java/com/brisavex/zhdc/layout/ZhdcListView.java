package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside the hedge screens' ScrollView: it is as tall as all its rows and does not scroll
 * by itself.
 */
public class ZhdcListView extends ListView {
    public ZhdcListView(Context context) {
        super(context);
    }

    public ZhdcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhdcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
