package com.sellalia.common.bean;

/**
 * An order, or the order to cancel (wtbh, wtrq).
 */
public class OrderBean extends QuMaxAmount {
    public int wtNum;
    public String wtbh;// 委托编号
    public String wtrq;// 委托日期
}
