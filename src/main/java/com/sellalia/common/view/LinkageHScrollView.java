/*
 * A horizontal scroller that passes every scroll change, with the old and new offsets, to one
 * optional listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 联动横向滚动: reports every scroll, so rows and their header can scroll together.
 */
public class LinkageHScrollView extends HorizontalScrollView {
    /**
     * Only one listener is kept; setting another replaces it, and null stops the reports.
     */
    private OnScrollViewListener listener;

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * super runs first, so the view's scroll state is already updated when the listener reads it.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public interface OnScrollViewListener {
        void onScrollChanged(LinkageHScrollView view, int x, int y, int oldX, int oldY);
    }
}
