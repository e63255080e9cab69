/*
 * rebuild recreates the row views from the adapter around currentItem; setCurrentItem clamps the
 * index, notifies listeners on a real change and rebuilds; the touch handlers turn vertical drag
 * distance into whole rows.
 */
package com.sellalia.common.view.wheel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: it shows the visible items around the current one, the current one in the
 * middle; dragging up or down by a row's height, or tapping a row, makes it current and tells the
 * changing listeners.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float downY;
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // With 12 items, 15 becomes 11 and -3 becomes 0. Listeners hear only real changes, but the
        // rows are rebuilt every time.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        int old = currentItem;
        currentItem = index;
        if (old != index) {
            for (OnWheelChangedListener listener : listeners) {
                listener.onChanged(this, old, index);
            }
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Takes visibleItems / 2 rows on each side: 5 gives currentItem-2 to +2, and 4 gives the
        // same five rows. Indices outside the adapter are skipped, so near either end fewer rows
        // appear and the current row is off-centre.
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                View row = adapter.getItemView(i, null, this);
                int index = i;
                row.setOnClickListener(v -> setCurrentItem(index));
                addView(row);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        // A move of more than half a row takes the gesture from the rows, so short touches still
        // reach their click listeners.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > rowHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && rowHeight() > 0) {
            // A finger moving up gives a positive count and later items; e.g. row height 40, downY
            // 300, y 215 gives 85/40 = 2 rows. downY is then reset, so the leftover 5 is dropped.
            int rows = (int) ((downY - event.getY()) / rowHeight());
            if (rows != 0) {
                downY = event.getY();
                setCurrentItem(currentItem + rows);
            }
        }
        return true;
    }

    private int rowHeight() {
        // The height of the first row; it is 0 before layout or with no rows, which keeps
        // onTouchEvent from dividing by it.
        return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
    }
}
