package com.sellalia.common.bean;

/**
 * One formatted value of a quote and the colour it is shown in.
 */
public class StockItemData {
    public String stockItem = "";
    public int colorId;
}
