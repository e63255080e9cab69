/*
 * Names a code, its market and the event type to query.
 */
package com.sellalia.common.bean;

/**
 * A rights/dividend request.
 */
public class QuanXiBean {
    public String code;
    public int market;
    public int type;
    public int isReturnLastDate;
}
