package com.sellalia.common.bean;

/**
 * A quote snapshot of a stock, index or option contract. Prices are integers scaled by
 * 10^priceTimes; hqtime is a QL time (NumConverter.getDateFromQLTime/getTimeFromQLTime).
 */
public class StockInfo {
    public String zqdm;
    public String zqmc;
    /** The name the option screens show (the contract name for options). */
    public String zqmc_qq;
    public byte market;
    public byte zqlb;
    public byte priceTimes;
    /** Decimals shown. */
    public byte xsws;
    /** Options: 0 call, 1 put. */
    public int stockType;
    public int tradeMarket;
    public int now;
    public int yesterday;
    public int average;
    public int zd;
    /** Change in percent, times 100. */
    public int zf;
    public int buy;
    public int sell;
    public int[] buyprice = new int[5];
    public long[] buyvolume = new long[5];
    public int[] sellprice = new int[5];
    public long[] sellvolume = new long[5];
    public long volume;
    public long amount;
    /** Volume ratio times 100. */
    public int lb;
    public int upprice;
    public int downprice;
    public int hqtime;
    /** Options: open interest, strike, previous and today's settlement, expiry, unit, underlying price. */
    public long cc;
    public int zxj;
    public int ZRJSJ;
    public int jrjsj;
    public int dqDate;
    public Integer VOLUNIT = 1;
    public double titleNow;
    public double Delta;
    public double Gamma;
    public double Vega;
    public double Theta;
    public double Rho;
    public char szzqStatus = ' ';
    public char kcbStatus = ' ';
    public char cybStatus = ' ';
    /** Notice flags: new listing, suspended, near expiry, ex-rights today. */
    public byte xg;
    public byte tp;
    public byte dq;
    public byte cq;
    public int minuteCount = 241;
    public int pageId;
    public boolean isCurrentSelect;
}
