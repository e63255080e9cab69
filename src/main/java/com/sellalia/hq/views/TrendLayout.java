/*
 * Draws a frame, then the price and average paths and per-minute volume bars, then the price
 * labels, from two inputs: stock, which gives the reference, the price scale and the slot count,
 * and points, the minutes so far. The vertical scale is symmetric: the reference sits in the
 * middle, and reference plus and minus getSpread sit at the top and bottom of the price area.
 * Points past the slot count are not drawn.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The minute (分时) chart of the day: the price and its average over minuteCount slots (241, or
 * 266 with the after-hours fixed-price minutes of 科创板/创业板), symmetric around the reference
 * price (the settlement before for options, else the close before), with the price and percent
 * at the top, middle and bottom, and the minute volumes below.
 */
public class TrendLayout extends View {
    private StockInfo stock;
    /**
     * Replaced as a whole by setTrendData; getPoints returns this live list, not a copy.
     */
    private final List<TrendInfo> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrendLayout(Context context) {
        super(context);
    }

    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The quote the chart's scale and width follow. */
    public void setRealStock(StockInfo stock) {
        this.stock = stock;
        invalidate();
    }

    /**
     * market is not read here.
     */
    public void setTrendData(TrendData data, byte market) {
        points.clear();
        if (data != null && data.mTrendInfos != null) {
            points.addAll(data.mTrendInfos);
        }
        invalidate();
    }

    public List<TrendInfo> getPoints() {
        return points;
    }

    /** The price the chart is centred on. */
    public int getReference() {
        if (stock == null) {
            // Without a stock, the first minute's price serves as the reference, or 0 when there
            // are no points.
            return points.isEmpty() ? 0 : points.get(0).now;
        }
        return HqUtil.getReferencePrice(stock);
    }

    /** The largest distance of a price or an average from the reference, at least 1. */
    public int getSpread() {
        int reference = getReference();
        int spread = 1;
        for (TrendInfo point : points) {
            spread = Math.max(spread, Math.abs(point.now - reference));
            // An average of 0 is ignored, as for a minute without an average.
            if (point.average > 0) {
                spread = Math.max(spread, Math.abs(point.average - reference));
            }
        }
        return spread;
    }

    private int slots() {
        // No stock, or a minuteCount of 1 or less, falls back to 241 slots.
        return stock == null || stock.minuteCount <= 1 ? 241 : stock.minuteCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // Example with a height of 1000: prices in 0..700, a 20 gap, and volumes in 720..1000, 280
        // tall.
        float priceHeight = getHeight() * 0.7f;
        float volumeTop = priceHeight + 20;
        float volumeHeight = getHeight() - volumeTop;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.ql_divider));
        canvas.drawRect(0, 0, width - 1, priceHeight, paint);
        canvas.drawLine(0, priceHeight / 2, width, priceHeight / 2, paint);
        canvas.drawRect(0, volumeTop, width - 1, getHeight() - 1, paint);
        // The frame is drawn before this check, so an empty chart still shows its grid.
        if (points.isEmpty()) {
            return;
        }
        int reference = getReference();
        int spread = getSpread();
        // slots - 1 gaps put the first minute at the left edge and the last at the right: 241
        // slots over 1080 give 4.5 per minute.
        float step = width / (slots() - 1);
        Path now = new Path();
        Path average = new Path();
        // Starts at 1, so the bar height below never divides by zero.
        long maxVolume = 1;
        for (TrendInfo point : points) {
            maxVolume = Math.max(maxVolume, point.volume);
        }
        for (int i = 0; i < points.size() && i < slots(); i++) {
            TrendInfo point = points.get(i);
            float x = i * step;
            // Example: priceHeight 700, reference 1000, spread 50 and price 1025 give 350 - 25 *
            // 350 / 50 = 175, halfway up the upper half.
            float y = priceHeight / 2 - (point.now - reference) * (priceHeight / 2) / spread;
            float ya = priceHeight / 2 - (point.average - reference) * (priceHeight / 2) / spread;
            if (i == 0) {
                now.moveTo(x, y);
            } else {
                now.lineTo(x, y);
            }
            if (point.average > 0) {
                // The average path starts at the first minute with an average above 0; later zero
                // minutes are skipped and the line joins across them.
                if (average.isEmpty()) {
                    average.moveTo(x, ya);
                } else {
                    average.lineTo(x, ya);
                }
            }
            // Each bar is coloured against the previous minute's price, the first against the
            // reference; an equal price counts as up.
            int previous = i == 0 ? reference : points.get(i - 1).now;
            paint.setColor(getResources().getColor(point.now >= previous ? R.color.ql_price_up_column : R.color.ql_price_down_column));
            // Bars grow up from the bottom, their height the share of the largest volume in the
            // volume area.
            canvas.drawLine(x, getHeight() - 1, x, getHeight() - 1 - volumeHeight * point.volume / maxVolume, paint);
        }
        // The paths are drawn after all bars, so they lie on top, 2 wide.
        paint.setStrokeWidth(2);
        paint.setColor(getResources().getColor(R.color.ql_trend_now));
        canvas.drawPath(now, paint);
        paint.setColor(getResources().getColor(R.color.ql_trend_average));
        canvas.drawPath(average, paint);
        // Without a stock, prices are formatted with 2.
        int times = stock == null ? 2 : stock.priceTimes;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimension(R.dimen.text_coordinate));
        paint.setColor(getResources().getColor(R.color.ql_price_up));
        canvas.drawText(NumConverter.Int2Decimal((float) (reference + spread), times, times), 2, paint.getTextSize(), paint);
        // Percent is spread * 100 / reference, with the reference raised to at least 1: spread 50
        // on 1000 gives 5.
        String percent = NumConverter.Int2Decimal2(spread * 100f / Math.max(1, reference), 2, 2) + "%";
        canvas.drawText(percent, width - paint.measureText(percent) - 2, paint.getTextSize(), paint);
        paint.setColor(Color.GRAY);
        canvas.drawText(NumConverter.Int2Decimal((float) reference, times, times), 2, priceHeight / 2 - 2, paint);
        paint.setColor(getResources().getColor(R.color.ql_price_down));
        canvas.drawText(NumConverter.Int2Decimal((float) (reference - spread), times, times), 2, priceHeight - 4, paint);
        // The bottom right shows the same percent with a minus sign, matching the symmetric scale.
        canvas.drawText("-" + percent, width - paint.measureText("-" + percent) - 2, priceHeight - 4, paint);
    }
}
