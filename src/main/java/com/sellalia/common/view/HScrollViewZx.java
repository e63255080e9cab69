package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * 联动横向滚动: the horizontal scroller of a table's header and of each of its rows. All the views
 * given to setViews share one list; when one of them scrolls, the others follow to the same
 * offset, which the view keeps as its current (and last) position for rows bound later.
 */
public class HScrollViewZx extends HorizontalScrollView {
    public int currentX, currentY;
    public int lastScrollX, lastScrollY;
    private List<HScrollViewZx> views;

    public HScrollViewZx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViews(List<HScrollViewZx> views) {
        this.views = views;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        currentX = lastScrollX = x;
        currentY = lastScrollY = y;
        if (views == null) {
            return;
        }
        for (HScrollViewZx view : views) {
            if (view != this && (view.getScrollX() != x || view.getScrollY() != y)) {
                view.scrollTo(x, y);
            }
        }
    }
}
