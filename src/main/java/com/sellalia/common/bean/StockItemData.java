package com.sellalia.common.bean;

/**
 * One formatted value of a quote and the colour it is shown in.
 */
public class StockItemData {
    public String stockItem = "";
    public int colorId;
    /** T-quote rows: the cell's background, whether it is lit and checked at first. */
    public int bgColorId;
    public boolean isLight;
    public boolean isDefaultSelection;
}
