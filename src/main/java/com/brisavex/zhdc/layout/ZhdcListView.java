package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.sellalia.common.view.ScrollListView;

/**
 * A list inside the hedge screens' ScrollView: it is as tall as all its rows and does not scroll
 * by itself.
 */
public class ZhdcListView extends ScrollListView {
    public ZhdcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
