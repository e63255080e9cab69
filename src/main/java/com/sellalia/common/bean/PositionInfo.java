package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A position of the options account, or of the stock account as the stock screens show it.
 */
public class PositionInfo implements Serializable {
    /** Combinations: the underlying's code and name, the contract's exchange code (合约编码), the
     * margin per contract, the quantity in combinations and one unit's float P/L. */
    public String zqdm, zqmc, contractID, dwbzj, comboAmount, oneItemFdyk;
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
    /** The holder's shareholder and fund account. */
    public String gdzh, zjzh;
    /** Quantity, real quantity, available quantity. */
    public String num, sjcc, kysl;
    /** Covered name and quantity. */
    public String bdName, bdNum;
    /** Cost price, buy cost, average price, price, market value. */
    public String CBJ, buyCb, ccjj, xj, cjsz;
    /** Floating P/L, margin, exercise P/L, total loss, today's and accumulated closing P/L. */
    public String fdyk, bzj, xqyk, totalloss, drpcyk, ljpcyk;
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
    /** 盈亏比例. */
    public String totallbl;
    public int HaveNum;
    public int Balance;
}
