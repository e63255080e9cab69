package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * C-style string helpers for wire data and config values, and quote text.
 */
public class STD {
    /** The text in buf[off..off+len) up to the first zero byte (UTF-8). */
    public static String strcpy(byte[] buf, int off, int len) {
        int end = off;
        while (end < off + len && end < buf.length && buf[end] != 0) {
            end++;
        }
        return new String(buf, off, end - off, StandardCharsets.UTF_8);
    }

    /** The index-th (from 1) item of a text joined by sep, "" when there is none. */
    public static String getValue(String text, int index, char sep) {
        if (text == null || index < 1) {
            return "";
        }
        String[] items = text.split(Pattern.quote(String.valueOf(sep)), -1);
        return index <= items.length ? items[index - 1] : "";
    }

    /** getValue as a number, 0 when it is none. */
    public static int getValueInt(String text, int index, char sep) {
        try {
            return Integer.parseInt(getValue(text, index, sep).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A price against a reference (0: none): red above, green below; "--" for no price. */
    public static StockItemData getStockItemByPrice(Context context, int price, int reference, int priceTimes, int scale) {
        return getStockItem(context, price == 0 ? "--" : NumConverter.Int2Decimal((float) price, priceTimes, scale),
                price == 0 || reference == 0 ? 0 : price - reference);
    }

    /** A price against the previous settlement. */
    public static StockItemData getStockItemByZRJSJPrice(Context context, int price, int settlement, int priceTimes, int scale) {
        return getStockItemByPrice(context, price, settlement, priceTimes, scale);
    }

    /** A change (10^-priceTimes units) coloured by its sign, with "+" when signed and above 0. */
    public static StockItemData getStockItemByPrice_QQ(int change, int priceTimes, int scale, boolean signed) {
        String text = NumConverter.Int2Decimal((float) change, priceTimes, scale);
        return getStockItem(QlMobileApp.getInstance().getContext(), signed && change > 0 ? "+" + text : text, change);
    }

    /** A text red for a sign above 0, green below, else in the text colour. */
    public static StockItemData getStockItem(Context context, String text, int sign) {
        StockItemData item = new StockItemData();
        item.stockItem = text;
        item.colorId = ContextCompat.getColor(context, sign > 0 ? R.color.ql_price_up : sign < 0 ? R.color.ql_price_down : R.color.ql_text_main);
        return item;
    }

    /** A time in minutes since midnight as "HH:mm". */
    public static String getTimeSringhhmm(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Splits a T-quote list (an expiry's calls and puts as the quote server sends them) into its
     * rows: the calls' cells of the columns fieldIds into callCells, the puts' into putCells, and
     * each call's strike into strikes, the strike nearest the underlying's price lit. The lists
     * are rebuilt.
     */
    public static void resetListTxData(Context context, CopyOnWriteArrayList<StockInfo> stocks,
                                       CopyOnWriteArrayList<SparseArray<StockItemData>> callCells,
                                       CopyOnWriteArrayList<SparseArray<StockItemData>> putCells,
                                       CopyOnWriteArrayList<StockItemData> strikes, List<Integer> fieldIds) {
        callCells.clear();
        putCells.clear();
        strikes.clear();
        StockItemData nearest = null;
        double distance = Double.MAX_VALUE;
        for (StockInfo info : stocks) {
            SparseArray<StockItemData> cells = HqFiledToObject.byKeyGetValue(context, info, fieldIds);
            if (info.stockType == 1) {
                putCells.add(cells);
                continue;
            }
            callCells.add(cells);
            StockItemData strike = getStockItem(context, NumConverter.Int2Decimal((float) info.zxj, info.priceTimes, info.priceTimes), 0);
            strike.bgColorId = ContextCompat.getColor(context, R.color.ql_white);
            double away = Math.abs(info.zxj / Math.pow(10, info.priceTimes) - info.titleNow);
            if (away < distance) {
                distance = away;
                nearest = strike;
            }
            strikes.add(strike);
        }
        if (nearest != null) {
            nearest.isLight = true;
            nearest.bgColorId = ContextCompat.getColor(context, R.color.ql_positions_item_selected_color);
        }
    }

    /** The sub trading phase (深圳债券) of a code's dictionary entry, "" when it has none. */
    public static String getSubTradingPhaseCodeStatus(List<StockDictInfo.SZBSubPhaseBase> list) {
        return list == null || list.isEmpty() ? "" : list.get(0).subTradingPhaseCode;
    }
}
