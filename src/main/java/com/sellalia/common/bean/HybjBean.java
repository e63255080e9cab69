package com.sellalia.common.bean;

/**
 * A contract list request: contracts of one underlying (code "" for all), expiry index date
 * (-1 all, 0 this month, 1 next month, 2 next quarter, 3 the quarter after), direction (0 calls,
 * 1 puts), sorted by sortType, rows startPos on (num -1 for all).
 */
public class HybjBean {
    public int market;
    public String code;
    public byte date;
    public byte direction;
    public byte sortType;
    public byte flag;
    public int startPos;
    public int num;
    public int hyd;
    public int xsd;

    @Override
    public String toString() {
        return "HybjBean{market=" + market + ", code=" + code + ", date=" + date + ", direction=" + direction
                + ", sortType=" + sortType + ", startPos=" + startPos + ", num=" + num + "}";
    }
}
