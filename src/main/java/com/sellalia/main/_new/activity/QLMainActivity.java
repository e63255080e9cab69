/*
 * Builds the main screen as a pager of four tab fragments kept in step with a radio group of tabs.
 * initData fills the pager, choosing the home fragment by config type. initListeners links the two
 * both ways: a checked button moves the pager to that button's index among the group's children,
 * and a selected page checks the child at the same position. This only works while the n-th child
 * of the group stands for the n-th fragment.
 */
package com.sellalia.main._new.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sellalia.R;
import com.sellalia.common.adapter.MainFragmentPagerAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.SyFragmentDongHai;
import com.sellalia.main.fragment.TradeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: the tabs 首页 (the 东海 one for configType 35), 交易, 更多 and 设置.
 */
public class QLMainActivity extends BaseActivity {
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_main);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.vp_main);
        tabGroup = findViewById(R.id.rg_tab);
    }

    @Override
    protected void initData() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(qlMobileApp.mConfigInfo.getConfigType() == 35 ? new SyFragmentDongHai() : new SyFragment());
        fragments.add(new TradeFragment());
        fragments.add(new MoreFragment());
        fragments.add(SettingFragment.newInstance(new Bundle()));
        // Every tab stays alive, so switching keeps their state.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // The order of the list decides the indexes that switchTab and the radio buttons use.
        viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void initListeners() {
        // The checked id is turned into the button's position among its siblings; for example,
        // checking the third button gives index 2, 更多.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> switchTab(group.indexOfChild(group.findViewById(checkedId))));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the group's listener, so switchTab is then called with
                // the page already shown.
                tabGroup.check(tabGroup.getChildAt(position).getId());
            }
        });
    }

    /**
     * Shows the tab at index: 0 首页, 1 交易, 2 更多, 3 设置.
     */
    public void switchTab(int index) {
        // false jumps to the page without the smooth scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
