/*
 * Queries the assigned short positions once the adapter is ready, using a request type read from
 * the config, and fills the list from the matching reply.
 */
package com.brisavex.common.fragment;

import android.os.Message;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.STD;

/**
 * 被指派: the short positions assigned for exercise, in the columns of trade config section
 * opt_行权指派 (func1 the request's main,sub).
 */
public class ExerciseAssignedFragment extends BaseQueryFragment1 {
    private static final String SECTION = "opt_行权指派";
    private int mainType;
    private int subType;

    @Override
    public void initAdapter() {
        super.initAdapter();
        String func = app.getTradeCfg().ReadString(SECTION, "func1", "");
        // func1 holds the main and sub type separated by a comma; the first field is the main type
        // and the second the sub type. Replies are matched on both.
        mainType = STD.getValueInt(func, 1, ',');
        subType = STD.getValueInt(func, 2, ',');
        readColumns(SECTION);
        refreshData();
    }

    /** Queries the assignments again. */
    public void refreshData() {
        // No request goes out without a trade connection or before mainHandler exists.
        if (app.mTradeqqNet == null || mainHandler == null) {
            return;
        }
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendTradeBase(mainType, subType, bean);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 100 && msg.arg2 == mainType && msg.arg1 == subType && msg.obj instanceof MDBFNew) {
            // Each matching reply replaces the whole list.
            adapter.replaceAll(parseRows((MDBFNew) msg.obj));
        }
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
    }
}
