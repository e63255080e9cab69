package com.sellalia.common.bean;

/**
 * 委托价格类型: a stock order's price type as the order screen offers it: its name, the price code
 * sent with the order (PriceTypeUtils reads it) and whether it is a market (市价) type.
 */
public class StockWTJGType {
    public String name;
    public String value;
    public boolean isSJ;

    public StockWTJGType(String name, String value, boolean isSJ) {
        this.name = name;
        this.value = value;
        this.isSJ = isSJ;
    }
}
