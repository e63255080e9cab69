package com.sellalia.common.bean;

/**
 * One minute of a trend; hqTimeInt is the minute's end in minutes since midnight.
 */
public class TrendInfo {
    public int now;
    public int average;
    public long volume;
    public long amount;
    public long totalVolume;
    public long totalAmount;
    public int lb;
    public long ccl;
    public int hqTimeInt;
    public String hqTime;
    /** Minutes from the previous point. */
    public int sjc;
}
