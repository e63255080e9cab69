package com.sellalia.common.bean;

/**
 * The trading status of one 创业板 stock (reply 46).
 */
public class Hq46Bean {
    public String code;
    public int market;
    public String status;
}
