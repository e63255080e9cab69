/*
 * Holds the minute points of one code and market, tagged with a pageId.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;

public class TrendData {
    public int pageId;
    public String zqdm;
    public int market;
    public ArrayList<TrendInfo> mTrendInfos = new ArrayList<>();
}
