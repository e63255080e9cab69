/*
 * Lists today's exercise orders and cancels the one chosen. initAdapter reads the request type and
 * the column layout from the config and queries. The reply rebuilds orderList with the cells to
 * show and the fields a cancel needs. Tapping a row's cells toggles its cancel button, the button
 * opens a confirmation dialog, and confirming sends the cancel. The cancel reply shows the order
 * number, and the list is queried again a second later; it is also queried whenever the page is
 * shown again.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.STD;

import java.util.ArrayList;

/**
 * 行权撤单: today's exercise orders in the columns of trade config section opt_行权委托 (func1 the
 * query's main,sub); a tapped row shows its cancel, which after confirmation goes out as [16,4].
 */
public class ExerciseCancelFragment extends BaseOrderQueryFragment {
    private static final String SECTION = "opt_行权委托";
    private int mainType;
    private int subType;
    /**
     * The packet field that gives each row's name, taken from the first column entry, c1.
     */
    private int nameKey;

    @Override
    public void initAdapter() {
        super.initAdapter();
        iniFile = app.getTradeCfg();
        String func = iniFile.ReadString(SECTION, "func1", "");
        mainType = STD.getValueInt(func, 1, ',');
        subType = STD.getValueInt(func, 2, ',');
        // cn gives the number of entries, c1 to cn. In each entry the first comma field is the
        // header text, and the part of the third field before ':' is the packet field key.
        int num = iniFile.ReadInt(SECTION, "cn", 0);
        for (int i = 0; i < num; i++) {
            String value = iniFile.ReadString(SECTION, "c" + (i + 1), "");
            String name = STD.getValue(value, 1, ',');
            int key = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            // The first entry fills the fixed name column. The others become scrolling header
            // cells, and their keys, in order, are the cells each row shows.
            if (i == 0) {
                nameKey = key;
                nameText.setText(name);
            } else {
                groupLayout.addView(cell(name, R.color.text_gray));
                positions.add(key);
            }
        }
        query();
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(getResources().getColor(color));
        return view;
    }

    private void query() {
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The handler is set and the query sent only when a connection exists; otherwise nothing
        // goes out.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBase(mainType, subType, bean);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            query();
        }
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout cells = (LinearLayout) helper.getView(R.id.ll_group);
        // Old cells are removed first, so a rebound row shows only this item's values.
        cells.removeAllViews();
        bindScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
        for (int key : positions) {
            cells.addView(cell(item.FiledList.get(key), R.color.ql_text_main));
        }
        // A tap flips this row's button and hides every other row's, so at most one row shows a
        // cancel. Tapping A shows A, tapping B then hides A and shows B, and tapping B again hides
        // all.
        View.OnClickListener toggle = v -> {
            for (OrderQueryInfo info : orderList) {
                info.isShowBtn = info == item && !info.isShowBtn;
            }
            adapter.replaceAll(orderList);
        };
        helper.getView(R.id.tv_name).setOnClickListener(toggle);
        cells.setOnClickListener(toggle);
        // The button opens the confirmation for this row, and the dialog lists that row's values.
        helper.getView(R.id.iv_right).setOnClickListener(v -> confirmCancel(item));
    }

    private void confirmCancel(OrderQueryInfo info) {
        ArrayList<String> content = new ArrayList<>();
        content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        content.add("股东账号：" + info.gdzh);
        content.add("委托编号：" + info.wtbh);
        content.add("合约：" + info.hydm + "(" + info.hyName + ")");
        content.add("行权数量：" + info.wtNum);
        content.add("");
        content.add("你确定撤单嘛？");
        Bundle args = new Bundle();
        args.putString("order_name", "行权撤单");
        args.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        // The cancel is sent only when the dialog is confirmed.
        dialog.setOrderConfirmListener(() -> cancel(info));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private void cancel(OrderQueryInfo info) {
        DisEntrustBean bean = new DisEntrustBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.tradeMarket = info.market;
        bean.wtbh = info.wtbh;
        bean.wtDate = info.wtDate;
        bean.xwh = info.xwh;
        bean.OrderXwh = info.OrderXwh;
        bean.gdzh = info.gdzh;
        app.mTradeqqNet.setHandler(mainHandler);
        // The row's market, order number, order date, shareholder account and both xwh fields go
        // out as [16,4].
        app.mTradeqqNet.sendDisEntrustWithFlag(bean, 16, 4);
    }

    @Override
    public void onMessage(Message msg) {
        // The base class sees every message first; only [16,*] MDBFNew replies are handled here.
        super.onMessage(msg);
        if (msg.what != 100 || msg.arg2 != 16 || !(msg.obj instanceof MDBFNew)) {
            return;
        }
        MDBFNew packet = (MDBFNew) msg.obj;
        // The list reply rebuilds orderList from all records. Each row keeps its shown cells in
        // FiledList by key, plus the fields the dialog and the cancel need.
        if (msg.arg1 == subType) {
            orderList.clear();
            for (int i = 0; i < packet.getRecordCount(); i++) {
                packet.moveToRecord(i);
                OrderQueryInfo info = new OrderQueryInfo();
                info.hyName = packet.getString(nameKey);
                for (int key : positions) {
                    info.FiledList.put(key, packet.getString(key));
                }
                info.market = packet.getInt(22);
                info.gdzh = packet.getString(190);
                info.wtbh = packet.getString(193);
                info.wtDate = packet.getString(237);
                info.hydm = packet.getString(736);
                info.wtNum = packet.getString(360);
                info.xwh = packet.getString(1534);
                info.OrderXwh = packet.getString(1694);
                orderList.add(info);
            }
            // setLoadingState is told whether the list came back empty.
            setLoadingState(false, orderList.isEmpty());
            adapter.replaceAll(orderList);
        } else if (msg.arg1 == 4) {
            showMessageDialog("委托编号:" + packet.getString(193));
            // The list is queried again 1000 ms after the cancel reply, on mainHandler.
            mainHandler.postDelayed(this::query, 1000);
        }
    }
}
