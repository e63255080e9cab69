/*
 * Builds a two-column grid of label and value cells from one StockInfo in the constructor; the
 * popup is not refreshed afterwards, and a null info leaves the grid empty. show displays it under
 * an anchor only while the fragment is added.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.NumConverter;

/**
 * 盘口: the figures of a stock's quote under the header, two to a row; shown while the quote
 * screen is attached.
 */
public class StockDishPoupWindow extends PopupWindow {
    private final QLTrendKLineFragment fragment;

    public StockDishPoupWindow(Context context, StockInfo info, QLTrendKLineFragment fragment) {
        super(context);
        this.fragment = fragment;
        GridLayout grid = new GridLayout(context);
        // Cells fill row by row, so each pair written on one line of cells below shares a row.
        grid.setColumnCount(2);
        grid.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        if (info != null) {
            int t = info.priceTimes;
            // Only index 0 of the buy and sell price arrays is shown, as 买一 and 卖一.
            String[][] cells = {
                    {"最新", price(info.now, t)}, {"均价", price(info.average, t)},
                    {"昨收", price(info.yesterday, t)}, {"量比", NumConverter.Int2Decimal((float) info.lb, 2, 2)},
                    {"涨停", price(info.upprice, t)}, {"跌停", price(info.downprice, t)},
                    {"成交量", CommonUtils.limitStringWidth(info.volume, 1)}, {"成交额", CommonUtils.limitStringWidth(info.amount, 1)},
                    {"买一", price(info.buyprice[0], t)}, {"卖一", price(info.sellprice[0], t)}};
            for (String[] cell : cells) {
                TextView view = new TextView(context);
                view.setText(cell[0] + "  " + cell[1]);
                view.setPadding(24, 12, 24, 12);
                view.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                grid.addView(view);
            }
        }
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a transparent background, focusable and outside touchable, a tap outside the popup
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private static String price(int value, int times) {
        // A zero price is shown as "--" instead of a formatted zero.
        return value == 0 ? "--" : NumConverter.Int2Decimal((float) value, times, times);
    }

    public void show(View anchor) {
        // Nothing is shown once the fragment is not added.
        if (fragment.isAdded()) {
            showAsDropDown(anchor);
        }
    }
}
