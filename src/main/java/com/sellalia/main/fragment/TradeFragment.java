package com.sellalia.main.fragment;

import android.os.Message;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.router.ARouterUtils;

/**
 * 交易: the options trade home (selectedIndex 0) and the stock trade home (1), one shown at a time.
 * They come by route; a home this build lacks shows NotSupportFragment. A home is there only while
 * its account is logged in: before that (and after 退出登录) the tab, when it comes into view, and
 * its 期权/股票 buttons send nothing and open that account's login, as the home grid does.
 */
public class TradeFragment extends BaseFragment {
    private static final String[] TRADE_PATHS = {"/options/fragment/TradeOptionsFragment", "/hsstock/fragment/TradeStockFragment"};
    private static final String[] LOGIN_PATHS = {"/options/activity/LoginForQQActivity", "/hsstock/activity/LoginForGPActivity"};
    /** The from_which_page of the home grid's 期权交易 and 股票交易. */
    private static final int[] LOGIN_PAGES = {13, 14};

    public int selectedIndex;
    private final Fragment[] tradeFragments = new Fragment[TRADE_PATHS.length];
    private RadioGroup tradeGroup;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    public void initViews() {
        tradeGroup = rootView.findViewById(R.id.rg_trade);
        for (int i = 0; i < tradeGroup.getChildCount(); i++) {
            int index = i;
            tradeGroup.getChildAt(i).setOnClickListener(v -> {
                selectedIndex = index;
                showSelectedFragment();
                openLoginIfOut();
            });
        }
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a login or a trade page: the homes follow the logins.
        if (getUserVisibleHint()) {
            showSelectedFragment();
        }
    }

    /**
     * The main screen's pager tells the tab when it comes into view (and leaves it, as after a
     * home's 退出登录).
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (tradeGroup != null) {
            showSelectedFragment();
            if (isVisibleToUser) {
                openLoginIfOut();
            }
        }
    }

    private boolean isLoggedIn(int index) {
        return index == 0 ? app.isTradeLogin : app.isGpLogin;
    }

    /** The login of the account at selectedIndex, when it is not logged in. */
    private void openLoginIfOut() {
        if (!isLoggedIn(selectedIndex)) {
            ARouter.getInstance().build(LOGIN_PATHS[selectedIndex]).withInt("from_which_page", LOGIN_PAGES[selectedIndex]).navigation();
        }
    }

    /**
     * Shows the home at selectedIndex, if its account is logged in, and marks its button; a home
     * whose account is logged out goes.
     */
    public void showSelectedFragment() {
        tradeGroup.check(tradeGroup.getChildAt(selectedIndex).getId());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tradeFragments.length; i++) {
            if (!isLoggedIn(i)) {
                if (tradeFragments[i] != null) {
                    transaction.remove(tradeFragments[i]);
                    tradeFragments[i] = null;
                }
            } else if (i == selectedIndex) {
                if (tradeFragments[i] == null) {
                    tradeFragments[i] = ARouterUtils.getFragment(TRADE_PATHS[i]);
                    transaction.add(R.id.fl_trade, tradeFragments[i]);
                }
                transaction.show(tradeFragments[i]);
            } else if (tradeFragments[i] != null) {
                transaction.hide(tradeFragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onMessage(Message msg) {
    }
}
