/*
 * Lets the user pick a contract from three swipeable tabs: all contracts, the user's own list
 * (自选), and a search page fetched through the router. The fragments and titles lists are parallel,
 * so a page position indexes both; they are filled in initData and read by the pager adapter and
 * the page listener. The back view finishes with result code 988.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brisavex.common.fragment.ChooseAllContractFragment;
import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.PagerSlidingTabStrip;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseContractActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // A qsdm value of 61 from the app config selects an alternate layout; both layouts must
        // contain pager, tabs and tv_back views.
        if (qlMobileApp.mConfigInfo.getQsdm() == 61) {
            setContentView(R.layout.ql_activity_choose_contract1);
        } else {
            setContentView(R.layout.ql_activity_choose_contract);
        }
    }

    @Override
    protected void initData() {
        fragments.add(ChooseAllContractFragment.newInstance());
        fragments.add(ChooseMineContractFragment.newInstance());
        // The search tab is resolved by route path, and its title is blank spaces.
        fragments.add(ARouterUtils.getFragment("/hq/fragment/SearchFragment"));
        titles.add("全部");
        titles.add("自选");
        titles.add("  ");
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Bound after the adapter is set so the strip can read page count and titles from it.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(988);
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A FragmentPagerAdapter keeps neighbouring fragments resumed, so returning to the
                // 自选 page does not trigger onResume on its own; calling it here re-runs that
                // fragment's onResume logic each time its page is selected.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof ChooseMineContractFragment) {
                    fragment.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    public void onMessage(Message message) {

    }

}
