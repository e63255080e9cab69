package com.sellalia.common.bean;

/**
 * A page of stock holdings of one market (0 all).
 */
public class StockPos {
    public String zjzh;
    public String Pwd;
    public int market;
    public int start;
    public int num;
}
