/*
 * Builds a vertical column with the K-line chart on top and a bar of four indicator tabs plus a
 * settings button under it, then lays a hidden text box over the whole frame. The chart's move
 * callback feeds showBar, which fills and places the box for the bar under the crosshair, or hides
 * it. A tab tap goes through setTargetId, which writes the chart's targetType, recolours the tabs
 * and asks the chart to update, and then tells the listener. priceTimes is shared by setStockInfo
 * and the box's price formatting, so the box formats with 2 until setStockInfo is called.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.NumConverter;

/**
 * The K-line chart (KLineView) with the bar under it that picks the sub-chart indicator (VOL, MACD,
 * KDJ, RSI) and opens the K-line settings, and the box that shows the bar under the crosshair.
 */
public class KLineFrameLayout extends FrameLayout {
    /**
     * The index of each name is the target id passed to setTargetId and onTargetChanged; the first
     * four children of targetBar are these tabs in this order, which setTargetId relies on when it
     * casts them.
     */
    public static final String[] TARGETS = {"VOL", "MACD", "KDJ", "RSI"};
    private final KLineView kLineView;
    private final LinearLayout targetBar;
    private final TextView settingView;
    private final TextView floatView;
    /**
     * Scale of the integer prices shown in the box; it stays 2 until setStockInfo replaces it.
     */
    private int priceTimes = 2;
    /**
     * May be null; every call on it is guarded.
     */
    private PeriodClickListener periodClickListener;

    public interface PeriodClickListener {
        void onTargetChanged(int targetId);

        void onPeriodChanged(int period);
    }

    public KLineFrameLayout(Context context) {
        this(context, null);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        kLineView = new KLineView(context);
        // The chart is put in landscape mode only when the hosting context is a LandscapeActivity.
        kLineView.setLand(context instanceof LandscapeActivity);
        // Height 0 with weight 1 gives the chart all the height the target bar leaves.
        column.addView(kLineView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        targetBar = new LinearLayout(context);
        for (int i = 0; i < TARGETS.length; i++) {
            TextView target = new TextView(context);
            target.setText(TARGETS[i]);
            target.setGravity(Gravity.CENTER);
            target.setPadding(0, 12, 0, 12);
            // A final copy of i, so each tab's lambda keeps its own id.
            final int id = i;
            // The chart is switched before the listener hears of it, with the same id.
            target.setOnClickListener(v -> {
                setTargetId(id);
                if (periodClickListener != null) {
                    periodClickListener.onTargetChanged(id);
                }
            });
            // Width 0 with weight 1 for the four tabs and the settings button, so each takes a
            // fifth of the bar.
            targetBar.addView(target, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        settingView = new TextView(context);
        settingView.setText(R.string.ql_kline_setting);
        settingView.setGravity(Gravity.CENTER);
        settingView.setOnClickListener(v -> {
            Intent intent = new Intent(context, KlingSetingActivity.class);
            intent.putExtra("isFromTren", false);
            intent.putExtra("supportQfq", true);
            context.startActivity(intent);
        });
        targetBar.addView(settingView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        column.addView(targetBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the column, so the FrameLayout draws the box over the chart; it starts GONE
        // until showBar.
        floatView = new TextView(context);
        floatView.setBackgroundColor(0xEEFFFFFF);
        floatView.setTextColor(Color.DKGRAY);
        floatView.setTextSize(10);
        floatView.setPadding(8, 4, 8, 4);
        floatView.setVisibility(GONE);
        addView(floatView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        kLineView.setOnMoveListener(this::showBar);
        // Selects VOL so tab colours and the chart's target agree from the start; it must run
        // after targetBar is filled, because setTargetId reads its children.
        setTargetId(0);
    }

    /** The crosshair's bar: its date and prices in the box, on the side away from the finger. */
    private void showBar(boolean showCross, KLineInfo info, float x, float top, float bottom) {
        // A released crosshair or a missing bar hides the box.
        if (!showCross || info == null) {
            floatView.setVisibility(GONE);
            return;
        }
        // Six lines: the date, then open, high, low and close formatted by price, then the volume
        // string as it comes.
        floatView.setText(DateUtils.convert2KLineTime1(info.time) + "\n开 " + price(info.open) + "\n高 " + price(info.high)
                + "\n低 " + price(info.low) + "\n收 " + price(info.close) + "\n量 " + info.volume_s);
        LayoutParams params = (LayoutParams) floatView.getLayoutParams();
        // Example: with a width of 1080, a finger at x = 800 is past 540, so the box goes to START
        // (left); at x = 200 it goes to END.
        params.gravity = x > getWidth() / 2f ? Gravity.START : Gravity.END;
        // Only top is used to place the box; bottom is not read here.
        params.topMargin = (int) top;
        floatView.setLayoutParams(params);
        floatView.setVisibility(VISIBLE);
    }

    private String price(int value) {
        // The same priceTimes is passed as both formatting arguments.
        return NumConverter.Int2Decimal((float) value, priceTimes, priceTimes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called, so the chart recomputes its shown range after the current
        // layout pass has sized it.
        post(kLineView::recomputeShowRange);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public int getShowKlineNum() {
        return kLineView.getShowKlineNum();
    }

    /** Bars (KLineData JSON) and the rights events they are adjusted by. */
    public void setKLineData(String json, QuanXiList quanXiList) {
        kLineView.setData(json, quanXiList);
    }

    /** The stock's price scale, and its market as the rights rule of the adjustment. */
    public void setStockInfo(StockInfo stockInfo) {
        // The box keeps its own copy of the scale; the chart gets the same scale with the market.
        priceTimes = stockInfo.priceTimes;
        kLineView.setPriceTimes(stockInfo.priceTimes, stockInfo.market);
    }

    /** The period position (K-line settings) now shown. */
    public void setPeriodId(int periodId) {
        // Only forwards the period to the listener; nothing in this view changes, and without a
        // listener nothing happens.
        if (periodClickListener != null) {
            periodClickListener.onPeriodChanged(periodId);
        }
    }

    /** The sub-chart indicator: 0 VOL, 1 MACD, 2 KDJ, 3 RSI. */
    public void setTargetId(int targetId) {
        // A targetId outside 0..3 still reaches the chart but leaves every tab in the main text
        // colour.
        kLineView.targetType = targetId;
        for (int i = 0; i < TARGETS.length; i++) {
            ((TextView) targetBar.getChildAt(i)).setTextColor(getResources().getColor(i == targetId ? R.color.ql_page_theme_color : R.color.ql_text_main));
        }
        // Runs after targetType is written, so the chart's update sees the new target.
        kLineView.updateSelection();
    }

    /** The host has its own settings entry. */
    public void setSettingInvisible() {
        // INVISIBLE, not GONE, keeps the button's fifth of the bar, so the four tabs do not widen.
        settingView.setVisibility(View.INVISIBLE);
    }

    public void setOnPeriodClickListener(PeriodClickListener listener) {
        // Replaces any earlier listener; null stops all notifications.
        this.periodClickListener = listener;
    }
}
