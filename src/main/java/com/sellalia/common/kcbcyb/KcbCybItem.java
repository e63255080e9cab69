/*
 * One stock record of replies 39 and 80, filled by HqFields.KCB_CYB_ITEM from record field ids 1
 * to 26 in field order.
 */
package com.sellalia.common.kcbcyb;

/**
 * One 科创板/创业板 stock of replies 39 and 80: names, votes, profit and marker texts, prices.
 */
public class KcbCybItem {
    public String stockCode;
    public String stockName;
    public String cybStockName;
    public String market;
    public String zqlb;
    public int marketType;
    public String dispVote;
    public String disVote;
    public String cdrProfit;
    public String cdrText;
    public String checkCode;
    public String remark;
    public String uwText;
    public String uwv;
    public String uwProfit;
    public String profitText;
    /**
     * Numbers arrive as decimal text; empty text reads as 0, and a field the record lacks keeps
     * its value.
     */
    public long openPrice;
    public long closePrice;
    public long cybOpenPrice;
    public long cybClosePrice;
    public long highPrice;
    public long lowPrice;
    public long prevClose;
    public long upperLimit;
    public long volume;
    public long amount;
}
