package com.sellalia.common.bean;

/**
 * A minute trend request; startTime 0 asks for the whole day.
 */
public class TrendBean {
    public String code;
    public int market;
    public int startTime;
}
