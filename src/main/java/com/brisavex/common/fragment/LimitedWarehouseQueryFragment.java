package com.brisavex.common.fragment;

import android.os.Bundle;

/**
 * 客户限仓信息查询 (firm 11): the position limits of each underlying, as QueryPositionSummaryFragment
 * shows its query, starting at 50ETF (510050), the underlying the screen's picker starts at.
 */
public class LimitedWarehouseQueryFragment extends QueryPositionSummaryFragment {

    public static LimitedWarehouseQueryFragment newInstance(Bundle args) {
        LimitedWarehouseQueryFragment fragment = new LimitedWarehouseQueryFragment();
        fragment.stockCode = "510050";
        fragment.setArguments(args);
        return fragment;
    }
}
