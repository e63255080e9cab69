package com.sellalia.stock.fragment;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.login.TradeLoginFragment;
import com.sellalia.router.ARouterUtils;

/**
 * 股票交易登录: the stock login screen, on the stock trade connection (TradeGpNet); each broker's
 * screen (…QLLoginGpFragment) is this one.
 */
public abstract class StockLoginFragment extends TradeLoginFragment {

    protected StockLoginFragment() {
        super(5);
    }

    /**
     * The pages the callers open once logged in (SyFragment): 14 stock trade; 20 hedge, which
     * needs the options login too. 2 (the K-line page), 18 (strategies) and none go back to the
     * caller.
     */
    @Override
    protected void goOn(int page, Bundle extras) {
        if (page == 14) {
            openTrade(1);
        } else if (page == 20 && app.isTradeLogin) {
            ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity");
        } else if (page == 20) {
            ARouter.getInstance().build("/options/activity/LoginForQQActivity").withInt("from_which_page", 20).navigation();
        }
    }
}
