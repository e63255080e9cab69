package com.sellalia.common.bean;

import java.io.Serializable;

/**
 * A position of the options account.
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
}
