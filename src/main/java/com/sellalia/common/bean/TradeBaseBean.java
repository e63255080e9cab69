package com.sellalia.common.bean;

/**
 * A trade query: paged (start, requesNum) and for history a date range (yyyyMMdd).
 */
public class TradeBaseBean extends BaseBean {
    public String type;
    public int start;
    public int requesNum;
    public String dataStart;
    public String dataStop;
    public String bz;// 币种
}
