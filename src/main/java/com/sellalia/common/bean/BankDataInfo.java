package com.sellalia.common.bean;

/**
 * A bank of the account (yzqyhbz / yzqzjbz: the transfer needs the bank / fund password) and a
 * transfer or balance request for it.
 */
public class BankDataInfo {
    public String zjzh;
    public String Pwd;
    public String yhdm;// 银行代码
    public String yhname;
    public String yzqyhbz;
    public String yzqzjbz;
    public String zzje;// 转账金额
    public String yhmm;// 银行密码
    public String zjmm;// 资金密码
}
