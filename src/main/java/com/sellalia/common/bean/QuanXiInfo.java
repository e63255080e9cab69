package com.sellalia.common.bean;

/**
 * One rights/dividend event on date data (yyyyMMdd): shares given, converted and offered per 10
 * shares (times 10000), the offer price and the cash bonus (times 10000), the split ratio.
 */
public class QuanXiInfo {
    public String zqdm;
    public String zqmc;
    public int data;
    public int sgNume;
    public int zzNume;
    public int pgNume;
    public int pgPrice;
    public int bonus;
    public int SplitConsolidation;
    public long capitalStock;
}
