package com.sellalia.common.bean;

/**
 * A bank of the account and a transfer or balance request for it. yzqyhbz: the transfer asks for
 * no bank password (0), the bank query password (1) or the bank fund password (2); yzqzjbz: for no
 * password (0), the fund password (1) or the trade password (2).
 */
public class BankDataInfo {
    public String zjzh;
    public String Pwd;
    public String yhdm;// 银行代码
    public String yhname;
    public int yzqyhbz;
    public int yzqzjbz;
    public String zzje;// 转账金额
    public String yhmm;// 银行密码
    public String zjmm;// 资金密码
}
