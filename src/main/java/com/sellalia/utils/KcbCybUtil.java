package com.sellalia.utils;

/**
 * 科创板 (Shanghai) and 创业板 (Shenzhen): class 1 of the two stock markets.
 */
public class KcbCybUtil {
    public static final int ZQLB_KCB_CYB = 1;

    public static boolean isKCB(int market, int zqlb) {
        return market == 1 && zqlb == ZQLB_KCB_CYB;
    }

    public static boolean isCYB(int market, int zqlb) {
        return market == 2 && zqlb == ZQLB_KCB_CYB;
    }

    public static boolean isKCB_CYB(int market, int zqlb) {
        return isKCB(market, zqlb) || isCYB(market, zqlb);
    }
}
