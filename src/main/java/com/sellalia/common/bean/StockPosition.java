package com.sellalia.common.bean;

/**
 * A stock position query (the stock screens set Pwd, the option screens tradePwd) and a stock
 * position or fund row as the screens show it.
 */
public class StockPosition extends TradeBaseBean {
    public String Pwd;
    public String Account;
    public String Name;
    public String Zqdm;
    public int Scdm;
    public int HaveNum;
    public int Kyye;
    public String Zxj;
    public String Cbj;
    public String Ccjj;
    public String cjsz;
    public String totalloss;
    public String totallbl;
    public String zzc;
    public String zsz;
    public String zyk;
    public String fdyk;
    public String kqzj;
    public String kyzj;
}
