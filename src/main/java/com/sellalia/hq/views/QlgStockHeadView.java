/*
 * Stacks three text lines (name and code, a price line, a figures line) and fills them all from
 * one StockInfo in setStockInfo. The last price is coloured by STD against the reference price,
 * the change by its sign, and the figures line switches between option and stock fields by market.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

/**
 * The quote header: name and code, the last price with its change and percent (coloured against
 * the close before, the settlement before for options), and a line of figures: volume, amount and
 * limits of a stock; open interest, strike, expiry and underlying price of an option.
 */
public class QlgStockHeadView extends LinearLayout {
    private final TextView nameView;
    private final TextView nowView;
    private final TextView changeView;
    private final TextView figuresView;

    public QlgStockHeadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 12, 24, 12);
        // Sizes are in sp: 14 for the name, 24 for the last price, 14 for the change, 12 for the
        // figures.
        nameView = text(14);
        nowView = text(24);
        changeView = text(14);
        figuresView = text(12);
        LinearLayout priceLine = new LinearLayout(context);
        priceLine.addView(nowView);
        priceLine.addView(changeView);
        changeView.setPadding(24, 0, 0, 0);
        addView(nameView);
        addView(priceLine);
        addView(figuresView);
    }

    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(getResources().getColor(R.color.ql_text_main));
        return view;
    }

    public void setStockInfo(StockInfo info) {
        boolean option = HqUtil.isQq(info.market);
        // An option shows zqmc_qq when it has one, and falls back to zqmc otherwise.
        nameView.setText((option && info.zqmc_qq != null ? info.zqmc_qq : info.zqmc) + "  " + info.zqdm);
        int reference = HqUtil.getReferencePrice(info);
        int times = info.priceTimes;
        StockItemData now = STD.getStockItemByPrice(getContext(), info.now, reference, times, times);
        nowView.setText(now.stockItem);
        nowView.setTextColor(now.colorId);
        // A last price of 0 counts as no trade and shows a change of 0 instead of minus the
        // reference.
        int change = info.now == 0 ? 0 : info.now - reference;
        StockItemData zd = STD.getStockItemByPrice_QQ(change, times, times, true);
        // Percent is change * 100 / reference: reference 1000 and change 25 give 2.5; a reference
        // of 0 gives 0 instead of dividing by zero.
        changeView.setText(zd.stockItem + "  " + NumConverter.Int2Decimal2(reference == 0 ? 0 : change * 100f / reference, 2, 2) + "%");
        changeView.setTextColor(zd.colorId);
        if (option) {
            // The strike is formatted with 3 decimals, unlike the other prices, which use times.
            figuresView.setText("持仓 " + info.cc + "  行权价 " + NumConverter.Int2Decimal((float) info.zxj, times, 3)
                    + "  到期日 " + info.dqDate + "  标的 " + info.titleNow);
        } else {
            // The limit prices are appended only when upprice is non-zero.
            figuresView.setText("量 " + CommonUtils.limitStringWidth(info.volume, 1) + "  额 " + CommonUtils.limitStringWidth(info.amount, 1)
                    + (info.upprice == 0 ? "" : "  涨停 " + NumConverter.Int2Decimal((float) info.upprice, times, times)
                    + "  跌停 " + NumConverter.Int2Decimal((float) info.downprice, times, times)));
        }
    }
}
