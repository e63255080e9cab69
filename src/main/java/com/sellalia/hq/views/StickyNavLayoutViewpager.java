/*
 * Makes header, strip and pager scroll as one block: onMeasure gives the pager the full height
 * minus the strip, so once scrolled by the header's height the strip sits at the top and the pager
 * fills the rest. onInterceptTouchEvent decides whether a vertical drag belongs to this layout,
 * onTouchEvent then scrolls by the finger's movement, and every scroll passes through scrollTo,
 * which clamps to 0..topHeight and reports to the listener. topHeight is only read after
 * refreshHeader's post runs, and pageAtTop relies on the host keeping setTabCount and setTabState
 * current. QlMobileApp.isMove is true while this layout drags and false on other actions.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * The quote page: the header with the charts (child 0), the tab strip (child 1) and the pager of
 * the tabs (child 2). Dragging up scrolls the header away until the strip sticks at the top, and
 * the pager fills the rest; dragging down brings the header back once the current page (its inner
 * scroll view, id_stickynavlayout_innerscrollview, when it has one) is at its top.
 */
public class StickyNavLayoutViewpager extends LinearLayout {
    private View top;
    private View indicator;
    private ViewPager viewPager;
    /**
     * 0 until refreshHeader's posted task runs; while it is 0, scrollTo clamps every value to 0,
     * so nothing scrolls.
     */
    private int topHeight;
    /**
     * tabCount and tabIndex only bound the index check in pageAtTop.
     */
    private int tabCount;
    private int tabIndex;
    private boolean tabScrollsInside;
    /**
     * The last stick state reported, so onStickChanged fires only when it flips.
     */
    private boolean sticked;
    /**
     * y of the last handled move; downX and downY hold where the gesture started, for the slop and
     * direction test.
     */
    private float lastY;
    private float downX;
    private float downY;
    private final int touchSlop;
    private onStickStateChangeListener listener;

    public interface onStickStateChangeListener {
        void onScrollYChanged(int scrollY);

        void onScrollRatio(float ratio);

        void onStickChanged(boolean isStick);
    }

    public StickyNavLayoutViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by position, so the layout expects the header first and the strip
        // second; the pager is found by id.
        top = getChildAt(0);
        indicator = getChildAt(1);
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewPager == null) {
            return;
        }
        // A missing or GONE strip counts as 0, so the pager gets the whole height.
        int indicatorHeight = indicator == null || indicator.getVisibility() == GONE ? 0 : indicator.getMeasuredHeight();
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        int height = getMeasuredHeight() - indicatorHeight;
        // Example: 1920 tall with a 120 strip gives the pager 1800; the second measure pass runs
        // only when that height changed.
        if (params.height != height) {
            params.height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshHeader();
    }

    /** The header changed its content: its height is measured again. */
    public void refreshHeader() {
        if (top == null) {
            return;
        }
        // Posted so the header has been measured; scrollTo with the current y re-clamps against
        // the new height and reports it again.
        top.post(() -> {
            topHeight = top.getMeasuredHeight();
            scrollTo(0, getScrollY());
        });
    }

    public void setTabCount(int count) {
        this.tabCount = count;
    }

    /** The page now shown, and whether it scrolls by itself (StockSubIndicator.getTabState). */
    public void setTabState(boolean scrollsInside, int index) {
        this.tabScrollsInside = scrollsInside;
        this.tabIndex = index;
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.listener = listener;
    }

    /** The current page's own scrolling view is at its top (or it has none). */
    private boolean pageAtTop() {
        // No inner scrolling, no pager or an index out of range all count as at the top, so the
        // header may come back.
        if (!tabScrollsInside || viewPager == null || tabIndex < 0 || tabIndex >= tabCount) {
            return true;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // The current page is the child whose left..right span holds the pager's scroll plus
            // its left padding: scrolled 1080 with padding 0, the page laid out at 1080..2160
            // matches.
            int x = viewPager.getScrollX() + viewPager.getPaddingLeft();
            if (page.getLeft() > x || page.getRight() <= x) {
                continue;
            }
            View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            if (inner != null && inner.isShown()) {
                // canScrollVertically(-1) is false only when the inner view cannot scroll further
                // up, that is, it is at its top.
                return !inner.canScrollVertically(-1);
            }
        }
        // No matching page, or a current page without a shown inner view, also counts as at the
        // top.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only drags past the slop and more vertical than horizontal are considered;
                // sideways drags are left to the pager.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    boolean up = dy < 0;
                    // Up is taken while the header is not fully hidden; down only when it is and
                    // the page is at its top. With topHeight 600 and scrollY 600, an upward drag
                    // is not taken and reaches the page.
                    if (up && getScrollY() < topHeight || !up && getScrollY() > 0 && pageAtTop()) {
                        QlMobileApp.isMove = true;
                        // lastY restarts here, so the first move in onTouchEvent does not jump by
                        // the slop already travelled.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                // Covers up, cancel and every other action: the drag flag is cleared.
                QlMobileApp.isMove = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Returning true on down keeps the rest of the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                QlMobileApp.isMove = true;
                // A finger moving down (dy > 0) scrolls by a negative amount and brings the header
                // back; scrollBy ends in scrollTo, which clamps.
                scrollBy(0, (int) -dy);
                return true;
            default:
                QlMobileApp.isMove = false;
                return true;
        }
    }

    /** Scrolls only over the header: 0 (all shown) to its height (the strip at the top). */
    @Override
    public void scrollTo(int x, int y) {
        // Clamped to 0..topHeight, so the layout never scrolls past the header.
        y = Math.max(0, Math.min(y, topHeight));
        // The scroll moves only on a change, but the listener below is told on every call.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        if (listener != null) {
            listener.onScrollYChanged(y);
            // Ratio from 0 to 1: 300 of a 600 header gives 0.5; a header height of 0 gives 0.
            listener.onScrollRatio(topHeight == 0 ? 0 : (float) y / topHeight);
        }
        // Stuck only when fully scrolled over a header that has height.
        boolean isStick = topHeight > 0 && y == topHeight;
        if (isStick != sticked) {
            sticked = isStick;
            if (listener != null) {
                listener.onStickChanged(isStick);
            }
        }
    }
}
