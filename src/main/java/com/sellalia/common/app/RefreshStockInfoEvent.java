package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

/**
 * A quote the quote screen got, for the pages under it; isHq for a quote reply or push.
 */
public class RefreshStockInfoEvent {
    public final StockInfo stockInfo;
    public final boolean isHq;

    public RefreshStockInfoEvent(StockInfo stockInfo, boolean isHq) {
        this.stockInfo = stockInfo;
        this.isHq = isHq;
    }
}
