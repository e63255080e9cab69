/*
 * Lists the automatic-exercise settings and lets the user change the setting of the tapped row.
 * initAdapter reads the column layout from the config section and queries. The list is queried
 * again whenever the page is shown again and after each successful setting. A tap fills the
 * contract name, checkbox and profit fields from the row, and submit sends their values for that
 * row.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;

import java.util.List;

/**
 * 自动行权 (协议行权): the long positions with their automatic-exercise setting ([16,21], columns of
 * trade config section opt_自动行权); a tapped row can be set to exercise automatically above a
 * least profit, or not ([146,231]).
 */
public class AutoExerciseFragment extends BaseQueryFragment1 {
    private TextView contractText;
    private CheckBox autoBox;
    private EditText profitEdit;
    private List<OrderQueryInfo> rows;
    /**
     * The row last tapped, which submit needs. A reload marks the row with the same contract code
     * as selected again.
     */
    private OrderQueryInfo selected;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise;
    }

    @Override
    public void initViews() {
        super.initViews();
        contractText = rootView.findViewById(R.id.tv_contract);
        autoBox = rootView.findViewById(R.id.cb_auto);
        profitEdit = rootView.findViewById(R.id.et_profit);
        rootView.findViewById(R.id.btn_set).setOnClickListener(v -> submit());
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        readColumns("opt_自动行权");
        query();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            query();
        }
    }

    private void query() {
        AutoRightQueryBean bean = new AutoRightQueryBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.hydm = "";
        // The query is skipped when there is no trade connection or mainHandler does not exist
        // yet.
        if (app.mTradeqqNet != null && mainHandler != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryAutoRight(bean);
        }
    }

    @Override
    protected void onItemSelected(int position) {
        // rows is the list last parsed from a [16,21] reply; only the tapped row keeps isSelected
        // set.
        selected = rows.get(position);
        for (OrderQueryInfo row : rows) {
            row.isSelected = row == selected;
        }
        contractText.setText(selected.hyName);
        // The box is checked only when the row's kp is exactly 是, and profitEdit shows the row's
        // wtPrice.
        autoBox.setChecked("是".equals(selected.kp));
        profitEdit.setText(selected.wtPrice);
        adapter.replaceAll(rows);
    }

    private void submit() {
        // Without a tapped row nothing is sent, and the user is asked to pick a contract.
        if (selected == null) {
            showToast("请选择合约");
            return;
        }
        String profit = profitEdit.getText().toString().trim();
        AutoRightBean bean = new AutoRightBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = selected.gdzh;
        bean.market = selected.market;
        bean.hydm = selected.hydm;
        bean.autoFlag = autoBox.isChecked() ? 1 : 0;
        // An empty profit is sent as "0"; autoFlag is 1 when the box is checked and 0 otherwise.
        bean.minProfit = TextUtils.isEmpty(profit) ? "0" : profit;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendAutoRight(bean);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 100) {
            return;
        }
        if (msg.arg2 == 16 && msg.arg1 == 21 && msg.obj instanceof MDBFNew) {
            MDBFNew packet = (MDBFNew) msg.obj;
            // The loop below reads record i into rows.get(i), so it relies on parseRows giving one
            // row per record, in record order.
            rows = parseRows(packet);
            for (int i = 0; i < rows.size(); i++) {
                packet.moveToRecord(i);
                OrderQueryInfo row = rows.get(i);
                row.market = packet.getInt(22);
                row.gdzh = packet.getString(190);
                row.hydm = packet.getString(736);
                row.kp = packet.getString(2195);
                row.wtPrice = packet.getString(2196);
                // The selection survives a reload by contract code, while selected still refers to
                // the row object from before the reload.
                row.isSelected = selected != null && row.hydm.equals(selected.hydm);
            }
            adapter.replaceAll(rows);
        } else if (msg.arg2 == 146 && msg.arg1 == 231 && msg.obj instanceof MDBF) {
            showToast("设置成功");
            query();
        }
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
    }
}
