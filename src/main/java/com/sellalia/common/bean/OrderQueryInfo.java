package com.sellalia.common.bean;

/**
 * 委托/成交记录: one row of an order or fill query.
 */
public class OrderQueryInfo {
    public String hydm;
    public String hyName;
    public String kp;
    public int market;
    /** Fill date, yyyyMMdd. */
    public String cjDate;
    public boolean isShowBtn;
    public boolean isCheckBox;
}
