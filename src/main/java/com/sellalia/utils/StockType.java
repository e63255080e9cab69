/*
 * Maps a market and a security class to a screen type. Quote entries and watch-list entries share
 * the same rule.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;

/**
 * The screen type of a code: 4 stock, 10 option, 14 option index, 0 other (indexes).
 */
public class StockType {
    public static int getStockTypeByStock(StockInfo info) {
        return getStockType(info.market, info.zqlb);
    }

    public static int getStockTypeByStock(ZxStockInfo info) {
        return getStockType(info.market, info.zqlb);
    }

    /**
     * Option markets are checked first: an option-index class gives 14 and any other option gives
     * 10. A stock market gives 4 unless the class is an index, and everything else gives 0.
     */
    private static int getStockType(int market, int zqlb) {
        if (HqUtil.isQq(market)) {
            return HqUtil.isQqZsType(zqlb) ? 14 : 10;
        }
        return HqUtil.isgp(market) && zqlb != HqUtil.ZQLB_INDEX ? 4 : 0;
    }
}
