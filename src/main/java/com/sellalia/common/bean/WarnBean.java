package com.sellalia.common.bean;

/**
 * A risk warning query for a stock and side.
 */
public class WarnBean {
    public String zjzh;
    public String Pwd;
    public int market;
    public String zqdm;
    public int mmlb;
}
