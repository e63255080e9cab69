package com.sellalia.common.bean;

/**
 * A stock account query (funds).
 */
public class StockBaseBean extends BaseBean {
    public String Pwd;
}
