package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * A bank transfer record: bank, business type, amount, status and time; FiledList holds them by
 * the columns the record list shows.
 */
public class BeakQueryInfo {
    public SparseArray<String> FiledList = new SparseArray<>();
    public String yhName;
    public String yhlb;
    public String yhje;
    /** 状态. */
    public String start;
    public String yhtime;
}
