/*
 * The base constructor builds the ScrollView through createRefreshableView; both readiness checks
 * read its scroll position.
 */
package com.sellalia.common.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled past its top or its bottom (see PullToRefreshBase).
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    /**
     * Assigned while the base constructor runs; an initializer here would run after it and reset
     * the field.
     */
    private ScrollView scrollView;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        scrollView = new ScrollView(context);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return scrollView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View content = scrollView.getChildAt(0);
        // No child counts as at the end; e.g. scrollY 400 plus height 600 reaches a child 1000
        // high.
        return content == null || scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight();
    }
}
