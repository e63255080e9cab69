/*
 * Identifies one option contract by holder account, code, name, market and contract ID.
 */
package com.sellalia.common.bean;

/**
 * A contract query.
 */
public class QuerQqinforBean extends BaseBean {
    public String gdzh;
    public String hydm;
    public String hymc;
    public int market;
    public String contractID;
}
