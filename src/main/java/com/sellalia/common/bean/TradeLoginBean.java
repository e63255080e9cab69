package com.sellalia.common.bean;

/**
 * 交易登录: what a trade login sends. Saved (without the password) as qqlogin_info / gplogin_info.
 */
public class TradeLoginBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String ip;// 本机地址
}
