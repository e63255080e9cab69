package com.sellalia.stockmarket;

/**
 * Stock market constants: the kinds of code a code-table search returns, and bond repos.
 */
public class SM_Define {
    /** All codes. */
    public static final int STOCK_SEARCH_TYPE = 0;
    /** Stocks and funds of the stock markets. */
    public static final int CODE_TYPE_STOCK = 1;
    /** The class (zqlb) of bond repos (国债逆回购) on the stock markets. */
    public static final int ZQLB_NHG = 6;

    /**
     * A bond repo of the Shanghai or Shenzhen market: lending money is sold as 逆回购, so its
     * buy and sell sides are reversed against a stock's.
     */
    public static boolean isReversed(int market, int zqlb) {
        return zqlb == ZQLB_NHG && (market == 1 || market == 2 || market == 43 || market == 45);
    }

    /** A Shenzhen market: trade market 2 or quote market 19 (options), 2 (stocks). */
    public static boolean isSzMarket(int market) {
        return market == 2 || market == 19;
    }
}
