package com.sellalia.common.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list reply: code table, watch list, T-quote and contract lists.
 */
public class StockListData {
    public List<StockInfo> mStockInfos = new CopyOnWriteArrayList<>();
}
