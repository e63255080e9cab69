package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * 委托/成交记录: one row of an order or fill query.
 */
public class OrderQueryInfo {
    /** Exercise positions: C/P's name, exercise date, strike, exercise P/L, position type, cost price,
     * quantity, available quantity and float P/L; the row chosen. */
    public String hyTypeName, xqdate, xqyk, kysl, fdyk;
    public float xqPrice, cjjPrice, hynum;
    public int posType;
    public boolean isSelected;
    /** A combined exercise's two legs. */
    public String contractCode1, contractCode2, contractName1, contractName2;
    public String hydm;
    public String hyName;
    public String kp;
    public int market;
    /** Fill date, yyyyMMdd. */
    public String cjDate;
    public boolean isShowBtn;
    public boolean isCheckBox;
    /** The row's values by field code, as the query's columns show them. */
    public SparseArray<String> FiledList = new SparseArray<>();
    public String zqdm;
    public String gdzh;
    /** 委托编号, 委托日期, 委托时间, 委托价格, 委托数量, 委托状态, 已撤单数量. */
    public String wtbh;
    public String wtDate;
    public String wtTime;
    public String wtPrice;
    public String wtNum;
    public String wtztname;
    public String ycd;
    /** The order's seat numbers, which a cancel sends back. */
    public String xwh, OrderXwh;
    /** 备兑 for a covered order; the contract's C/P. */
    public String bdname, hyType;
}
