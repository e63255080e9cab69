package com.sellalia.common.bean;

/**
 * One level of an order book: its label (卖五 … 买五), its price and its volume.
 */
public class SingleBuySellInfo {
    public String key;
    public StockItemData value;
    public String value2;

    /** The last two are columns no screen shows. */
    public SingleBuySellInfo(String key, StockItemData value, String value2, Object value3, Object value4) {
        this.key = key;
        this.value = value;
        this.value2 = value2;
    }
}
