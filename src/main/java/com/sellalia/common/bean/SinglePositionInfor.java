package com.sellalia.common.bean;

/**
 * The leg of a combination chosen to close by itself (单腿平仓), with its combination; handed to
 * the single-leg order screen as JSON (pref singlepositioninfor).
 */
public class SinglePositionInfor {
    public ZxStockInfo stock;
    public GroupPositionInfo group;

    public SinglePositionInfor(ZxStockInfo stock, GroupPositionInfo group) {
        this.stock = stock;
        this.group = group;
    }
}
