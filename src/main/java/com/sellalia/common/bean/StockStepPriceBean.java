package com.sellalia.common.bean;

/**
 * The price step of an instrument whose step is not one unit of its last decimal; -1 is unset.
 */
public class StockStepPriceBean {
    public int priceStep = -1;
    public int decimalPointLen = -1;
    public int stockType;
}
