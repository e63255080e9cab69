package com.sellalia.common.bean;

/**
 * A K-line request: num bars of period up to lastdate (yyyyMMdd, 0 for today). Periods: 1 day,
 * 2 week, 3 month, 12 year, 4 5 min, 6 15 min, 7 30 min, 5 60 min.
 */
public class KLineBean {
    public String code;
    public int market;
    public int zqlb;
    public byte period;
    public short num;
    public int lastdate;
}
