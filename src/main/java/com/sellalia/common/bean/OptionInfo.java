package com.sellalia.common.bean;

/**
 * An option contract of the account; dqDate is its expiry (yyyyMMdd), type its kind.
 */
public class OptionInfo {
    public String hydm;
    /** The underlying's code and name, the strike and the market. */
    public String zqdm, zqmc;
    public double xqj;
    public int market;
    public String dqDate;
    public int type;
}
