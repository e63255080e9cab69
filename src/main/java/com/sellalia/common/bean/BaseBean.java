package com.sellalia.common.bean;

/**
 * What a trade request carries: account and password, and for requests configured in the trade
 * config the (main, sub) pair it goes out as.
 */
public class BaseBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public int mianType;
    public int childType;
}
