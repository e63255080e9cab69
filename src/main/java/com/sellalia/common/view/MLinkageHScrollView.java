package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 联动横向滚动: moves its linked view to its own horizontal position on every scroll, so a
 * table's header and its rows scroll together (link each to the other).
 */
public class MLinkageHScrollView extends HorizontalScrollView {
    private HorizontalScrollView linkageScrollView;

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkageScrollView(HorizontalScrollView view) {
        linkageScrollView = view;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (linkageScrollView != null && linkageScrollView.getScrollX() != x) {
            linkageScrollView.scrollTo(x, linkageScrollView.getScrollY());
        }
    }
}
