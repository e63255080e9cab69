package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;

/**
 * The tab strip over the pages under the chart: one title each, the selected one coloured and
 * underlined; the underline follows the pager as it is dragged.
 */
public class StockSubIndicator extends LinearLayout {
    private String[] titles = new String[0];
    private int selected;
    private float offset;
    private final Paint linePaint = new Paint();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public StockSubIndicator(Context context) {
        this(context, null);
    }

    public StockSubIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.ql_page_theme_color));
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelected(Math.min(selected, Math.max(0, titles.length - 1)));
    }

    public void setSelected(int position) {
        selected = position;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.ql_page_theme_color : R.color.ql_text_main));
        }
        invalidate();
    }

    /** The pager is between position and the next page, offset (0..1) of the way. */
    public void moveIndicator(int position, float offset) {
        this.selected = position;
        this.offset = offset;
        invalidate();
    }

    /**
     * Whether the page at position scrolls by itself (a web page: its view is the sticky layout's
     * inner scroll view); the 期权 T-quote is a plain list. The tabs of every market follow that rule.
     */
    public boolean getTabState(int position, byte market) {
        return position >= 0 && position < titles.length && !"期权".equals(titles[position]);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float width = (float) getWidth() / titles.length;
        float left = (selected + offset) * width;
        canvas.drawRect(left + width / 4, getHeight() - 4, left + width * 3 / 4, getHeight(), linePaint);
    }
}
