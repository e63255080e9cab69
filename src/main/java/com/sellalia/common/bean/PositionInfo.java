package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * A position of the options account, or of the stock account as the stock screens show it.
 */
public class PositionInfo implements Serializable {
    public String hydm;
    public String hyName;
    /** C call, P put. */
    public String hyType;
    public int tradeMarket;
    /** 1 covered (备兑). */
    public int bdFlag;
    /** 持仓类别. */
    public int type;
    /** 成交市值 (the stock screens put the stock name here), 成本价, 现价. */
    public String cjsz;
    public String CBJ;
    public String xj;
    /** 浮动盈亏 and 盈亏比例. */
    public String totalloss;
    public String totallbl;
    /** A stock position's quantity (持仓数量) and the available part (可用余额). */
    public int HaveNum;
    public int Balance;
    /** The row chosen on a list. */
    public boolean isSelected;
}
