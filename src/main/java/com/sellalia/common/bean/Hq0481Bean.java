package com.sellalia.common.bean;

/**
 * One row of the 创业板 pre status table (reply 81).
 */
public class Hq0481Bean {
    public int checkKey;
    public String tradeStatus;
    public String financStatus;
    public String stockStatus;
    public String fundStatus;
}
