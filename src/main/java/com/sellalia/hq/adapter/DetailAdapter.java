/*
 * Keeps its own list of the ticks, so later changes to the caller's list leave the rows alone, and
 * builds each row in code as two equal-width text cells that are reused through convertView.
 * setData replaces both the ticks and the quote used for price format and colour, then redraws.
 */
package com.sellalia.hq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ticks (成交明细) beside the trend, oldest first: the time (HH:mm) and the price, coloured
 * against the close before (the settlement before for options).
 */
public class DetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<QQDetailResponse> details = new ArrayList<>();
    private StockInfo stockInfo;

    public DetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<QQDetailResponse> details, StockInfo stockInfo) {
        this.details.clear();
        // A null list empties the table.
        if (details != null) {
            this.details.addAll(details);
        }
        this.stockInfo = stockInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public QQDetailResponse getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever the two-cell LinearLayout built below, so the cast holds for recycled
        // views.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setPadding(8, 2, 8, 2);
            for (int i = 0; i < 2; i++) {
                TextView text = new TextView(context);
                text.setTextSize(11);
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        QQDetailResponse detail = details.get(position);
        ((TextView) row.getChildAt(0)).setText(String.format(Locale.US, "%02d:%02d", detail.timeHms / 10000, detail.timeHms / 100 % 100));
        // Without a quote, prices use 2 decimals and a reference of 0.
        int times = stockInfo == null ? 2 : stockInfo.priceTimes;
        int reference = stockInfo == null ? 0 : HqUtil.getReferencePrice(stockInfo);
        // Text and colour come from one result, so the colour follows the price against the
        // reference.
        StockItemData price = STD.getStockItemByPrice(context, detail.price, reference, times, times);
        TextView priceView = (TextView) row.getChildAt(1);
        priceView.setText(price.stockItem);
        priceView.setTextColor(price.colorId);
        return row;
    }
}
