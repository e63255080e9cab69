package com.sellalia.common.bean;

/**
 * One cached holding row as HoldingStockCacheManager hands it out.
 */
public class HoldingStockResp {
    public int hsTradeType;
    public String hsCjDate;
    public String hsCjTime;
    public String hsCbj;
    public long hsCjl;
}
