package com.sellalia.common.bean;

/**
 * A tick details request for the last requestLen ticks.
 */
public class QQDetailBean {
    public String code;
    public int market;
    public int requestLen;
}
