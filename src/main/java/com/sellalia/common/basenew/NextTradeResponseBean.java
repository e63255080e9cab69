package com.sellalia.common.basenew;

/**
 * The next trade date (yyyyMMdd), the earliest an advance transfer can be made for.
 */
public class NextTradeResponseBean {
    public String tradeDate;
}
