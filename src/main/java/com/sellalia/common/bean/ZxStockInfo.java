package com.sellalia.common.bean;

/**
 * A watch-list entry, and the current contract the screens share (pref hyinfo).
 */
public class ZxStockInfo {
    public String zqdm;
    public String name;
    public String zqmc_qq;
    public byte market;
    public byte zqlb;
    /** Options: "C" call, "P" put. */
    public String hytype;
    public byte priceTimes;
    public double titleNow;
    public int bdFlag;
    public int openType;
    public String kysl;
    public int kyslShowStyle;

    public ZxStockInfo() {
    }

    /** No stock yet, of a market: the order screens start from it with an empty code and name. */
    public ZxStockInfo(int market) {
        this.market = (byte) market;
        this.zqdm = "";
        this.name = "";
    }
}
