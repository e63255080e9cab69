package com.sellalia.zhdc.ui.bean;

import android.util.SparseArray;
import android.view.View;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.util.List;

/**
 * One content row to bind (ZhdcMLinkageHScrollView): its place, the row count and the rows already
 * cached, the columns, the quotes and the row's cells, its view and click listener, and the list
 * the bound row joins.
 */
public class ViewBean {
    public int position;
    public int dataSize;
    public int cachedViewCount;
    public List<Integer> fieldIds;
    public List<StockInfo> stockInfos;
    public View view;
    public View.OnClickListener clickListener;
    public SparseArray<StockItemData> cells;
    public List<View> rowViews;
}
