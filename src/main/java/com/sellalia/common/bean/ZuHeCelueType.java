package com.sellalia.common.bean;

/**
 * A combination strategy (组合策略) the exchange allows, and what its legs must be: legDirect "0"
 * long or "1" short, legType "C" or "P", legRightNo 1 the higher and 2 the lower strike (equal
 * numbers: equal strikes), and "S" where both legs must share underlying, expiry or unit.
 */
public class ZuHeCelueType {
    public String comboCode;
    public String comboName;
    public int legCount;
    /** The market it is declared on (1/18 Shanghai, 2/19 Shenzhen). */
    public int exchangeNum;
    public String legDirect1;
    public String legDirect2;
    public String legType1;
    public String legType2;
    public int legRightNo1;
    public int legRightNo2;
    public String sameObjectType;
    public String sameEndDateType;
    public String sameUnitType;
}
