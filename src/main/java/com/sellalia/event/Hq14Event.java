package com.sellalia.event;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

/**
 * The tick details of the quote shown (sticky), null when there are none.
 */
public class Hq14Event {
    public final List<QQDetailResponse> qqDetails;
    public final StockInfo stockInfo;

    public Hq14Event(List<QQDetailResponse> qqDetails, StockInfo stockInfo) {
        this.qqDetails = qqDetails;
        this.stockInfo = stockInfo;
    }
}
