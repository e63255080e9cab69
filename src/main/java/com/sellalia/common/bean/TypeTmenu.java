package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An option underlying of the T-menu with its expiry dates (yyyyMMdd); as a T-quote request it
 * also names one expiry (date) and the rows wanted.
 */
public class TypeTmenu {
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
}
