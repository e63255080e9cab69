package com.sellalia.hq.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sellalia.common.adapter.MainFragmentPagerAdapter;

import java.util.List;

/**
 * The pages under the quote chart, one fragment each.
 */
public class TabFragmentAdapter extends MainFragmentPagerAdapter {

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
