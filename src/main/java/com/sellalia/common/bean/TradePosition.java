package com.sellalia.common.bean;

/**
 * An option position query.
 */
public class TradePosition extends StockPosition {
    public String flag;
}
