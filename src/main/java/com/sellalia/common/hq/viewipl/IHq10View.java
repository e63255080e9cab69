package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

/**
 * Gets quote snapshots (reply 10); isSEQ marks a push of a quote that moved.
 */
public interface IHq10View {
    void showHq10Info(StockInfo stockInfo, int pagerId, boolean isSEQ);
}
