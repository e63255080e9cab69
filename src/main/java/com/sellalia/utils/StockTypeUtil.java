package com.sellalia.utils;

import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.stockmarket.SM_Define;

/**
 * The security type a stock order carries, and price steps that are not one unit of a price's
 * last decimal; both differ from a stock's for bond repos (SM_Define.isReversed).
 */
public class StockTypeUtil {
    /** A repo's orders carry its own class; any other instrument keeps zqType. */
    public static int getStockTypeNHG(int market, int zqlb, int zqType) {
        return SM_Define.isReversed(market, zqlb) ? zqlb : zqType;
    }

    /** Shanghai repos are priced in steps of 0.005; null for an instrument of ordinary steps. */
    public static StockStepPriceBean getStockStepPriceBean(int market, int zqlb) {
        if (!SM_Define.isReversed(market, zqlb) || (market != 1 && market != 43)) {
            return null;
        }
        StockStepPriceBean bean = new StockStepPriceBean();
        bean.priceStep = 5;
        bean.decimalPointLen = 3;
        bean.stockType = zqlb;
        return bean;
    }
}
