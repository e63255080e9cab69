package com.sellalia.common.bean;

/**
 * One bar; time is yyyyMMdd for day and longer periods, a QL time for minute periods.
 */
public class KLineInfo {
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public long volume;
    public long volume_s;
    public long amount;
    public long ccl;
    public int jsj;
    public int yesterday;
    public boolean isFirstKLine;
}
