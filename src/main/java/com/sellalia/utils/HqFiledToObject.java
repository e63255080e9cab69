package com.sellalia.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.net.HqFields;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The quote columns (HqFields.STOCK ids) of a quote as shown: prices to priceTimes decimals,
 * red above the previous settlement (or close), green below.
 */
public class HqFiledToObject {
    private static final List<Integer> PRICES = Arrays.asList(3, 4, 5, 9, 19, 30, 32, 72, 73, 163);

    public static Map<Integer, StockItemData> byKeyGetValue(Context context, StockInfo info, List<Integer> fieldIds) {
        Map<Integer, StockItemData> values = new HashMap<>();
        int reference = info.ZRJSJ > 0 ? info.ZRJSJ : info.yesterday;
        for (int id : fieldIds) {
            Object value = HqFields.STOCK.get(info, id);
            if (value == null) {
                continue;
            }
            StockItemData item = new StockItemData();
            int sign = 0;
            if (id == 6 || id == 17) {
                sign = Integer.signum((Integer) value);
                item.stockItem = id == 6 ? price((Integer) value, info) : String.format(Locale.US, "%.2f%%", (Integer) value / 100.0);
            } else if (PRICES.contains(id)) {
                int price = (Integer) value;
                sign = price == 0 ? 0 : Integer.signum(price - reference);
                item.stockItem = price == 0 ? "--" : price(price, info);
            } else if (ToolUtil.isXiNaZiMuKey(id)) {
                item.stockItem = ToolUtil.formatXiNaZiMuValue((Double) value);
            } else {
                item.stockItem = String.valueOf(value);
            }
            item.colorId = ContextCompat.getColor(context, sign > 0 ? R.color.ql_price_up : sign < 0 ? R.color.ql_price_down : R.color.ql_text_main);
            values.put(id, item);
        }
        return values;
    }

    private static String price(int price, StockInfo info) {
        return NumConverter.Int2Decimal((float) price, info.priceTimes, info.priceTimes);
    }
}
