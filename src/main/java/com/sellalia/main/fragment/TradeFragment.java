package com.sellalia.main.fragment;

import android.os.Message;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.router.ARouterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易: the options trade home (selectedIndex 0) and the stock trade home (1), one shown at a time.
 * They come by route; a home this build lacks shows NotSupportFragment.
 */
public class TradeFragment extends BaseFragment {
    private static final String[] TRADE_PATHS = {"/options/fragment/TradeOptionsFragment", "/hsstock/fragment/TradeStockFragment"};

    public int selectedIndex;
    private final List<Fragment> tradeFragments = new ArrayList<>();
    private RadioGroup tradeGroup;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    public void initViews() {
        tradeGroup = rootView.findViewById(R.id.rg_trade);
        tradeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int index = group.indexOfChild(group.findViewById(checkedId));
            if (index != selectedIndex) {
                selectedIndex = index;
                showSelectedFragment();
            }
        });
    }

    @Override
    public void initAdapter() {
        if (tradeFragments.isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (String path : TRADE_PATHS) {
                Fragment fragment = ARouterUtils.getFragment(path);
                tradeFragments.add(fragment);
                transaction.add(R.id.fl_trade, fragment);
            }
            transaction.commit();
        }
        showSelectedFragment();
    }

    /**
     * Shows the home at selectedIndex and marks its button.
     */
    public void showSelectedFragment() {
        tradeGroup.check(tradeGroup.getChildAt(selectedIndex).getId());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tradeFragments.size(); i++) {
            if (i == selectedIndex) {
                transaction.show(tradeFragments.get(i));
            } else {
                transaction.hide(tradeFragments.get(i));
            }
        }
        transaction.commit();
    }

    @Override
    public void onMessage(Message msg) {
    }
}
