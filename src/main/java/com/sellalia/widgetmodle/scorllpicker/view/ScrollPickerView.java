/*
 * Shows a ScrollPickerAdapter's rows as a wheel whose middle row is the selection. Setting the
 * adapter fixes the padding, the divider colour and the first scroll, and measuring fixes the
 * height to the visible rows. Each time scrolling goes idle, settle snaps to the nearest row and
 * reports it through the adapter's select. A scroll offset maps to a row as offset divided by row
 * height, because the top padding puts row 0 in the middle at offset 0. With any other adapter the
 * view acts as a plain RecyclerView.
 */
package com.sellalia.widgetmodle.scorllpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.widgetmodle.scorllpicker.adapter.ScrollPickerAdapter;

/**
 * A wheel picker: a vertical list that shows its adapter's visible item count of rows, stops with
 * one row in the middle (the selected one, between two divider lines) and tells the adapter
 * which row that is whenever scrolling ends.
 */
public class ScrollPickerView extends RecyclerView {
    private final Paint dividerPaint = new Paint();

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No overscroll glow, and rows are drawn into the padding, so the items above and below
        // the middle stay visible.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Fires after drags, flings and smoothScrollBy alike; the snap that settle
                    // starts ends idle too, so settle runs once more and finds the offset already
                    // on a row.
                    settle();
                }
            }
        });
    }

    private ScrollPickerAdapter<?> picker() {
        // Null when there is no adapter or it is of another kind; every caller checks for that.
        return getAdapter() instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) getAdapter() : null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        ScrollPickerAdapter<?> picker = picker();
        if (picker != null) {
            int item = picker.getItemHeight(getContext());
            // Half the visible rows, rounded down, in pixels: 3 rows of 88 px give 88 px on each
            // side and 5 give 176, so row 0 sits in the middle band at offset 0 and the last row
            // can reach it.
            int half = picker.getVisibleItemCount() / 2 * item;
            setPadding(0, half, 0, half);
            dividerPaint.setColor(picker.getDividerColor());
            dividerPaint.setStrokeWidth(2);
            // Posted rather than run now, so the first scroll comes on a later pass of the main
            // thread than the adapter change; it also reports the starting row to the adapter's
            // listener.
            post(() -> scrollToRow(picker.getSelectedIndex()));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ScrollPickerAdapter<?> picker = picker();
        if (picker != null) {
            // Rows times row height, for example 3 × 88 = 264 px, whatever the layout asked for;
            // with an odd count this equals both paddings plus one row.
            heightSpec = MeasureSpec.makeMeasureSpec(picker.getItemHeight(getContext()) * picker.getVisibleItemCount(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Puts row position in the middle and selects it. */
    public void scrollToRow(int position) {
        ScrollPickerAdapter<?> picker = picker();
        if (picker == null || picker.getItemCount() == 0) {
            return;
        }
        int item = picker.getItemHeight(getContext());
        // scrollBy takes a distance, so the current offset is subtracted: at offset 100 with 88 px
        // rows, row 2 needs 176 − 100 = 76.
        scrollBy(0, position * item - computeVerticalScrollOffset());
        // Selects at once, without waiting for scrolling to go idle.
        picker.select(this, position);
    }

    /** Moves the row nearest the middle into it and selects it. */
    private void settle() {
        ScrollPickerAdapter<?> picker = picker();
        if (picker == null || picker.getItemCount() == 0) {
            return;
        }
        int item = picker.getItemHeight(getContext());
        int offset = computeVerticalScrollOffset();
        // The nearest row, clamped to the list: offset 130 with 88 px rows rounds 1.48 to row 1,
        // and the snap is then 88 − 130 = −42.
        int position = Math.min(Math.max(0, Math.round(offset / (float) item)), picker.getItemCount() - 1);
        // Scrolls only when off a row, so the settle that follows the snap's own idle state starts
        // no further scroll.
        if (offset != position * item) {
            smoothScrollBy(0, position * item - offset);
        }
        // Selects the target row before the snap has finished.
        picker.select(this, position);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScrollPickerAdapter<?> picker = picker();
        if (picker != null) {
            // The middle band starts just below the top padding, which is count/2 rows high.
            int top = getPaddingTop();
            int bottom = top + picker.getItemHeight(getContext());
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
        }
    }
}
