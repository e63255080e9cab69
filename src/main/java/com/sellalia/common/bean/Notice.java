/*
 * A LitePal table row for one contract reminder: its private fields are the stored columns, and
 * callers fill and read them only through the setters and getters below.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

/**
 * A stored reminder of a contract (LitePal): from the T-menu (interface 26, xq 1) or the notices
 * (interface 29, flags xg new, tp suspended, dq expiring, cq ex-rights); data is its date.
 */
public class Notice extends DataSupport {
    /**
     * The contract the reminder belongs to, by name and by code.
     */
    private String name;
    private String code;
    private int noterday;
    private double yesterday;
    private String data;
    /**
     * Kept in its own column beside data, so one row can hold both dates.
     */
    private String cqData;
    /**
     * One int column per reminder kind, each set on its own, so one row can carry several kinds at
     * once.
     */
    private int xq;
    private int xg;
    private int tp;
    private int dq;
    private int cq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNoterday(int noterday) {
        this.noterday = noterday;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCqData() {
        return cqData;
    }

    public void setCqData(String cqData) {
        this.cqData = cqData;
    }

    public void setXq(int xq) {
        this.xq = xq;
    }

    public void setXg(int xg) {
        this.xg = xg;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public void setDq(int dq) {
        this.dq = dq;
    }

    public int getCq() {
        return cq;
    }

    public void setCq(int cq) {
        this.cq = cq;
    }
}
