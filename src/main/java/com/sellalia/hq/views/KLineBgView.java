package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.R;

/**
 * The grid under the K-line chart: the price area (four rows) at the top, a band for the dates and
 * the indicator legend, and the indicator area (two rows) below. Sizes follow the view's size; the
 * band heights are static because the chart and its frame read them without an instance.
 */
public class KLineBgView extends View {
    public static float mainHeight;
    public static float subTop;
    public static float subBottom;
    public static float subHeight;
    public static float dateTop;
    public static float floatBottom;
    public static PathEffect dashPathEffect = new DashPathEffect(new float[]{6f, 6f}, 0f);

    public Rect mainRect = new Rect();
    public float mainTop;
    public float gridLeft;
    public float gridWidth;
    public float rowHeight;
    public float floatTop;
    public float textSize;
    public float viewWidth;
    public float rightPadding;
    public float legendOffset;
    public float dateBandHeight;

    public KLineBgView(Context context) {
        this(context, null);
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = getResources().getDimension(R.dimen.text_coordinate);
        gridLeft = getResources().getDimension(R.dimen.SPACE_1);
        rightPadding = gridLeft;
    }

    /**
     * The legend rows above the grid take two text lines; of the rest, the price area gets 4 parts,
     * the band 1 and the indicator area 2.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float line = getFontHeight(paint);
        viewWidth = w;
        gridWidth = w - gridLeft - rightPadding;
        mainTop = 2 * line + 4;
        float rest = h - mainTop - 2;
        rowHeight = rest / 7;
        mainHeight = rowHeight * 4;
        dateTop = mainTop + mainHeight;
        dateBandHeight = rowHeight;
        subTop = dateTop + dateBandHeight;
        subHeight = rowHeight * 2;
        subBottom = subTop + subHeight;
        floatTop = mainTop;
        floatBottom = subBottom;
        mainRect.set((int) gridLeft, (int) mainTop, (int) (gridLeft + gridWidth), (int) dateTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridWidth <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.ql_divider));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        float right = gridLeft + gridWidth;
        canvas.drawRect(gridLeft, mainTop, right, dateTop, paint);
        canvas.drawRect(gridLeft, subTop, right, subBottom, paint);
        paint.setPathEffect(dashPathEffect);
        for (int i = 1; i < 4; i++) {
            Path path = new Path();
            path.moveTo(gridLeft, mainTop + rowHeight * i);
            path.lineTo(right, mainTop + rowHeight * i);
            canvas.drawPath(path, paint);
        }
        Path middle = new Path();
        middle.moveTo(gridLeft, subTop + rowHeight);
        middle.lineTo(right, subTop + rowHeight);
        canvas.drawPath(middle, paint);
    }

    /** The height of one line of text in paint. */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
