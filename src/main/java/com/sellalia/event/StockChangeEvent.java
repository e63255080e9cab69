package com.sellalia.event;

/**
 * The contract shown was switched (sticky).
 */
public class StockChangeEvent {
    public final String code;
    public final byte market;
    public final String name;

    public StockChangeEvent(String code, byte market, String name) {
        this.code = code;
        this.market = market;
        this.name = name;
    }
}
