/*
 * Classifies a market number by exact equality with HK_MARKET or US_MARKET; any other number, such
 * as 31, matches neither.
 */
package com.sellalia.manager;

/**
 * The market families of the quote menus.
 */
public class HQmenuAuthManager {
    public static final int HK_MARKET = 30;
    public static final int US_MARKET = 40;

    public static boolean isHkMarket(int market) {
        return market == HK_MARKET;
    }

    public static boolean isUsMarket(int market) {
        return market == US_MARKET;
    }
}
