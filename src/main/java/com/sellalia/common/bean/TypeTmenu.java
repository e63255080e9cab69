package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An option underlying of the T-menu with its expiry dates (yyyyMMdd); as a T-quote request it
 * also names one expiry (date) and the rows wanted. Underlying classes (zqlb): 5 fund, else stock.
 */
public class TypeTmenu implements Comparable<TypeTmenu>, Serializable {
    public String name;
    public String code;
    public byte market;
    public byte zqlb;
    public double yesterday;
    /** Days to the nearest expiry. */
    public int noterday;
    public List<Integer> dateList = new ArrayList<>();
    public int date;
    public int startPos;
    public int num;

    /** By code. */
    @Override
    public int compareTo(TypeTmenu other) {
        return code.compareTo(other.code);
    }
}
