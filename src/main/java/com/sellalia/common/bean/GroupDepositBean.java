package com.sellalia.common.bean;

/**
 * A combination strategy (组合) declaration or split, and its legs.
 */
public class GroupDepositBean {
    public String zjzh;
    public String passWord;
    public String gdzh;
    public int market;
    public String comboCode;
    public String comboId;
    public int type;
    public String LegCode1;
    public int LegDirect1;
    public String LegCode2;
    public int LegDirect2;
    public String wtNum;
}
