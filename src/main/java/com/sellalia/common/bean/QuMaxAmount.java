package com.sellalia.common.bean;

/**
 * A maximum-quantity query: the order it would be.
 */
public class QuMaxAmount extends BaseBean {
    public String gdzh;// 股东账号
    public String hydm;// 合约/证券代码
    public int market;
    public int mmlb;// 买卖类别
    public int kpcFlag;// 开平仓
    public int bdFlag;// 备兑
    public int jglb;// 价格类别
    public int fokFlag;
    public String xqType;// 行权的合约类别 (C 认购, P 认沽)
    public int zqType;
    public String wtPrice;
}
