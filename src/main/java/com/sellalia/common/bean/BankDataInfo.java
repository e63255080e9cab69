package com.sellalia.common.bean;

import com.sellalia.common.net.MDBF;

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

    /** The bank of the current record of a [146,40] reply (20 code, 21 name, 23 and 24 the passwords asked). */
    public static BankDataInfo fromBank40(MDBF packet) {
        BankDataInfo bank = new BankDataInfo();
        bank.yhdm = packet.getString(20);
        bank.yhname = packet.getString(21);
        bank.yzqyhbz = packet.getInt(23) == 1 ? 2 : 0;
        bank.yzqzjbz = packet.getInt(24) == 1 ? 1 : 0;
        return bank;
    }

    /** This bank for a page that asks for the given passwords only. */
    public BankDataInfo withPasswords(int bankPassword, int fundPassword) {
        BankDataInfo copy = new BankDataInfo();
        copy.yhdm = yhdm;
        copy.yhname = yhname;
        copy.yzqyhbz = bankPassword;
        copy.yzqzjbz = fundPassword;
        return copy;
    }
}
