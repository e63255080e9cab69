/*
 * setViewPager builds one equal-width tab per adapter page, routes tab clicks to the pager's
 * setCurrentItem, and registers a page listener that feeds select, which recolours every tab by
 * its index. Only one pager is listened to at a time.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellalia.options.R;

/**
 * The tab row above a ViewPager: one tab per page, titled by the pager adapter's page titles. A
 * tab click shows its page, and the tab of the page shown is coloured as checked.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Clears the tabs of an earlier pager, so calling this again rebuilds the row instead of
        // appending to it.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (viewPager != null) {
            // Detaching from the previous pager stops its page changes from recolouring these
            // tabs.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Colours the tabs for the page already shown, since onPageSelected only fires on later
        // changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.ql_tab_checked : R.color.ql_text_main));
        }
    }
}
