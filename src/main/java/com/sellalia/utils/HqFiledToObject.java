/*
 * Turns a quote into display items keyed by column id, so a list row can fetch each cell by its
 * id. Each requested id is read from the quote through HqFields.STOCK and formatted by one of four
 * branches chosen by that id.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.net.HqFields;

import java.util.Arrays;
import java.util.List;

/**
 * The quote columns (HqFields.STOCK ids) of a quote as shown, by id: prices against the previous
 * settlement (or close), changes by their sign.
 */
public class HqFiledToObject {
    /**
     * Ids 6 and 17 are tested before this list, and neither appears in it.
     */
    private static final List<Integer> PRICES = Arrays.asList(3, 4, 5, 9, 19, 30, 32, 72, 73, 163);

    public static SparseArray<StockItemData> byKeyGetValue(Context context, StockInfo info, List<Integer> fieldIds) {
        SparseArray<StockItemData> values = new SparseArray<>();
        // The previous settlement price is used only when it is positive; otherwise the previous
        // close is used, e.g. ZRJSJ 0 and yesterday 3520 gives 3520.
        int reference = info.ZRJSJ > 0 ? info.ZRJSJ : info.yesterday;
        for (int id : fieldIds) {
            Object value = HqFields.STOCK.get(info, id);
            StockItemData item;
            if (id == 6) {
                item = STD.getStockItemByPrice_QQ(info.zd, info.priceTimes, info.priceTimes, true);
            } else if (id == 17) {
                item = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
                item.stockItem += "%";
            } else if (PRICES.contains(id)) {
                item = STD.getStockItemByPrice(context, (Integer) value, reference, info.priceTimes, info.priceTimes);
            } else {
                // All remaining columns show as text, and a null value becomes an empty string.
                String text = ToolUtil.isXiNaZiMuKey(id) ? ToolUtil.formatXiNaZiMuValue((Double) value) : value == null ? "" : String.valueOf(value);
                item = STD.getStockItem(context, text, 0);
            }
            values.put(id, item);
        }
        return values;
    }
}
