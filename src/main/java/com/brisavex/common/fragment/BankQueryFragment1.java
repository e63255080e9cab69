/*
 * Shows transfer records in a table with a fixed bank column and four columns that scroll
 * horizontally together. initViews fills the header and registers its scroll view. setQueryInfos
 * copies each record's values into FiledList under keys 0 to 4, the same keys the adapter is given
 * as its columns. onScrollChanged keeps every registered scroll view at the offset of the one that
 * moved.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.adapter.BankQueryAdapter1;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transfer records (操作记录): bank, then business type, amount, status and time, the row's cells
 * scrolled together with the header.
 */
public class BankQueryFragment1 extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private static final String[] TITLES = {"银行", "业务类型", "转账金额", "状态", "时间"};
    /**
     * Keys into each record's FiledList, in the same order as TITLES and as the values
     * setQueryInfos writes.
     */
    private final List<Integer> columns = Arrays.asList(0, 1, 2, 3, 4);
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private BankQueryAdapter1 adapter;

    public static BankQueryFragment1 newInstance(Bundle args) {
        BankQueryFragment1 fragment = new BankQueryFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bank_query;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(TITLES[0]);
        LinearLayout header = rootView.findViewById(R.id.ll_group);
        for (int i = 1; i < TITLES.length; i++) {
            TextView title = new TextView(context);
            // Each header cell is a fifth of the screen wide.
            title.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            title.setGravity(Gravity.CENTER);
            title.setText(TITLES[i]);
            title.setTextColor(getResources().getColor(R.color.ql_text_gray));
            header.addView(title);
        }
        // The header's scroll view joins the linked set, so scrolling it moves the other views and
        // the other way round.
        addScrollView(rootView.findViewById(R.id.lhsv));
    }

    @Override
    public void initAdapter() {
        adapter = new BankQueryAdapter1(context, screenWidth, columns, this);
        ((ListView) rootView.findViewById(R.id.lv_query)).setAdapter(adapter);
    }

    /** Shows the records. */
    public void setQueryInfos(List<BeakQueryInfo> infos) {
        for (BeakQueryInfo info : infos) {
            String[] values = {info.yhName, info.yhlb, info.yhje, info.start, info.yhtime};
            for (int i = 0; i < values.length; i++) {
                // Key i gets values[i]. For example, key 2 holds yhje under 转账金额, and key 4 holds
                // yhtime under 时间.
                info.FiledList.put(i, values[i]);
            }
        }
        // The rl_buffer view is visible only when there are no records.
        rootView.findViewById(R.id.rl_buffer).setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter gets its own copy of the list.
        adapter.setItems(new ArrayList<>(infos));
    }

    public void addScrollView(LinkageHScrollView view) {
        view.setOnScrollViewListener(this);
        scrollViews.add(view);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldX, int oldY) {
        for (LinkageHScrollView other : scrollViews) {
            // The view that moved is skipped, and every other registered view is scrolled to its x
            // and y.
            if (other != view) {
                other.scrollTo(x, y);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
    }
}
