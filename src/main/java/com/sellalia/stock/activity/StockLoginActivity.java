package com.sellalia.stock.activity;

import com.sellalia.login.TradeLoginActivity;
import com.sellalia.stock.fragment.QLLoginGpFragment;

/** The stock login screen as an activity; each broker's (…LoginForGPActivity) is this one. */
public abstract class StockLoginActivity extends TradeLoginActivity {

    protected StockLoginActivity() {
        super(QLLoginGpFragment::new);
    }
}
