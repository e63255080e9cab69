package com.sellalia.common.bean;

/**
 * An order to cancel.
 */
public class DisEntrustBean extends BaseBean {
    public int tradeMarket;
    public String gdzh;
    public String wtbh;// 委托编号
    public String wtDate;
    public String xwh;// 席位号
    public String OrderXwh;
}
