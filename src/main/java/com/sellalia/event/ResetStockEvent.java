package com.sellalia.event;

import com.sellalia.common.bean.StockInfo;

/**
 * The quote screen is to show another code (sticky): hyinfo already holds it.
 */
public class ResetStockEvent {
    public final StockInfo stockInfo;

    public ResetStockEvent(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }
}
