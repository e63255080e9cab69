package com.sellalia.event;

/**
 * The contract shown was switched (sticky).
 */
public class StockChangeEvent {
    public final String code;
    public final byte market;
    public final String name;
    /** The contract's category (zqlb), 0 where the poster does not give it. */
    public int type;

    public StockChangeEvent(String code, byte market, String name) {
        this.code = code;
        this.market = market;
        this.name = name;
    }
}
