package com.sellalia.common.bean;

/**
 * The trading phase of the 创业板 market (reply 45).
 */
public class Hq45Bean {
    public String status;
}
