package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A position of the options account ([146,218]), with what its quote adds, or of the stock
 * account as the stock screens show it.
 */
public class PositionInfo implements Serializable {
    public String hydm;
    public String hyName;
    /** C call, P put. */
    public String hyType;
    public int tradeMarket;
    /** 1 covered (备兑). */
    public int bdFlag;
    /** 持仓类别: 0 long (权利仓), 1 short (义务仓). */
    public int type;
    /** 持仓类别 as text. */
    public String typeName;
    public String gdzh;
    /** Quantity, real quantity, available quantity. */
    public String num, sjcc, kysl;
    /** Covered name and quantity. */
    public String bdName, bdNum;
    /** Cost price, buy cost, average price, price, market value (the stock screens put the stock name here). */
    public String CBJ, buyCb, ccjj, xj, cjsz;
    /** Floating P/L, margin, exercise P/L, total loss (a stock's floating P/L), today's and accumulated closing P/L. */
    public String fdyk, bzj, xqyk, totalloss, drpcyk, ljpcyk;
    /** A stock position's 盈亏比例, quantity (持仓数量) and the available part (可用余额). */
    public String totallbl;
    public int HaveNum;
    public int Balance;
    /** The reply's value of each field id the screens show. */
    public Map<Integer, String> reponseValues = new HashMap<>();
    public boolean isHasPosition;
    /** Selected row (order screen), checked row (batch close). */
    public boolean isSelected, isChecked;
    /** No quote of the contract came (expired). */
    public boolean isOutData;
    /** From the quote: current, bid, ask and previous settlement price, strike, expiry and days left. */
    public String nowPrice, buyPrice, sellPrice, zrjsjPrice, xqj, dqDate;
    public int zxj, dqDays;
    public byte bdZqlb;
    /** Contract unit. */
    public int unit;
    /** The contract's greeks. */
    public String delta, gamma, vega, theta, rho;
}
