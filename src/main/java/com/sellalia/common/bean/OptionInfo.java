package com.sellalia.common.bean;

/**
 * An option contract of the account; dqDate is its expiry (yyyyMMdd), type its kind.
 */
public class OptionInfo {
    public String hydm;
    public String dqDate;
    public int type;
}
