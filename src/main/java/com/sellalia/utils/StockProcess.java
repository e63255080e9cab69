package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.net.HqFields;

/**
 * Shows one quote field (its id in HqFields.STOCK, e.g. 5 最新价) in a text view: prices scaled by
 * priceTimes and coloured against the close before (the settlement before for options).
 */
public class StockProcess {

    public static void processHqByKey(TextView view, StockInfo info, int key, Context context) {
        Object value = HqFields.STOCK.get(info, key);
        if (value instanceof Integer) {
            StockItemData item = STD.getStockItemByPrice(context, (Integer) value, HqUtil.getReferencePrice(info), info.priceTimes, info.priceTimes);
            view.setText(item.stockItem);
            view.setTextColor(item.colorId);
        } else {
            view.setText(value == null ? "--" : String.valueOf(value));
        }
    }
}
