package com.sellalia.main.activity;

import androidx.fragment.app.Fragment;

import com.sellalia.main.fragment.TradeFragment;

/**
 * 交易: the trade tab as a page of its own; extra trade_index picks the home shown first (0 options,
 * 1 stock).
 */
public class TradeActivity extends FragmentPageActivity {

    @Override
    protected Fragment createFragment() {
        TradeFragment tradeFragment = new TradeFragment();
        tradeFragment.selectedIndex = getIntent().getIntExtra("trade_index", 0);
        return tradeFragment;
    }
}
