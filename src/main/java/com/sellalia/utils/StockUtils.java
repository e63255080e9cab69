package com.sellalia.utils;

/**
 * 北交所 stocks: quoted under their own market, traded and held under another.
 */
public class StockUtils {
    private static final int BJS_MARKET = 20;
    private static final int BJS_TRADE_MARKET = 21;

    public static boolean isbjsGp(int market) {
        return market == BJS_MARKET;
    }

    public static int getBjsTradeMarket() {
        return BJS_TRADE_MARKET;
    }
}
