package com.sellalia.utils;

/**
 * The kinds of stock price code (StockWTJGType.value): "-01" 限价, "-02" 盘后定价, the others
 * ("01" 对手方最优 .. "06" 最优五档转限价) market (市价) types.
 */
public class PriceTypeUtils {
    public static final String XIAN_JIA = "-01";
    public static final String PAN_HOU_DING_JIA = "-02";

    public static boolean isXianJia(String value) {
        return XIAN_JIA.equals(value);
    }

    public static boolean isPanHouDingJia(String value) {
        return PAN_HOU_DING_JIA.equals(value);
    }

    public static boolean isShiJia(String value) {
        return value != null && !value.isEmpty() && !value.startsWith("-");
    }
}
