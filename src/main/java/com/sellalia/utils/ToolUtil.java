package com.sellalia.utils;

import com.sellalia.common.bean.PositionInfo;

import java.util.List;
import java.util.Locale;

/**
 * 希腊字母 (Greeks: fields 172 delta, 173 gamma, 174 vega, 175 theta, 176 rho)
 */
public class ToolUtil {

    public static boolean isXiNaZiMuKey(int key) {
        return key >= 172 && key <= 176;
    }

    public static String formatXiNaZiMuValue(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    /** A position's greek of key, as the position lists show it (TradeUtil.getXiNaZiMuValueDouble). */
    public static String getXiNaZiMuValue(int key, PositionInfo position) {
        return formatXiNaZiMuValue(TradeUtil.getXiNaZiMuValueDouble(position, key));
    }

    /**
     * The quote fields the position lists read ([145,36]): code, price, bid and ask, previous and
     * today's settlement, strike, expiry, unit and the greeks.
     */
    public static void setRequest36FiledList(List<Integer> fieldIds) {
        for (int id : new int[]{188, 5, 72, 73, 32, 163, 19, 189, 10, 172, 173, 174, 175, 176}) {
            fieldIds.add(id);
        }
    }
}
