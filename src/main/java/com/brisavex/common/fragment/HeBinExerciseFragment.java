/*
 * Lists the account's exercisable option positions from a [16,15] query, lets the user tap one
 * call leg and one put leg, and sends them as one combined exercise [16,19] after a confirm
 * dialog. query() points the trade connection at mainHandler, so both replies reach onMessage; it
 * runs on first setup and each time the fragment is shown again. onMessage rebuilds rows from the
 * reply and re-matches the chosen legs by contract code, so a selection survives a refresh. The
 * call and put fields are shared by selection, display, validation and submit, and submit relies
 * on confirm having passed check. A successful exercise clears the quantity and queries again.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并行权: the long positions ([16,15], columns of opt_行权持仓); a tapped call becomes the first
 * leg and a tapped put the second. With both legs chosen and the quantity within both legs'
 * exercisable quantity, the combined exercise goes out, confirmed, as [16,19]; the server refuses
 * legs that do not pair.
 */
public class HeBinExerciseFragment extends BaseQueryFragment1 {
    private TextView callText;
    private TextView putText;
    private EditText numEdit;
    /**
     * Replaced as a whole on each [16,15] reply; the selection flags and the adapter's contents
     * are both taken from it.
     */
    private List<OrderQueryInfo> rows = new ArrayList<>();
    /**
     * The chosen legs stay null until tapped; after each reply they are swapped for the new row
     * with the same hydm, or null when that position is gone.
     */
    private OrderQueryInfo call;
    private OrderQueryInfo put;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_hebin_exercise;
    }

    @Override
    public void initViews() {
        super.initViews();
        callText = rootView.findViewById(R.id.tv_leg1);
        putText = rootView.findViewById(R.id.tv_leg2);
        numEdit = rootView.findViewById(R.id.et_num);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(v -> confirm());
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        readColumns("opt_行权持仓");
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
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // Without a connection or handler nothing is sent and nothing is shown; setting the
        // handler first is what routes the reply to onMessage.
        if (app.mTradeqqNet != null && mainHandler != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryTrade15(bean);
        }
    }

    @Override
    protected void onItemSelected(int position) {
        OrderQueryInfo row = rows.get(position);
        // Any hyType other than "C" becomes the put leg, and tapping another row of the same kind
        // replaces the earlier one.
        if ("C".equals(row.hyType)) {
            call = row;
        } else {
            put = row;
        }
        showLegs();
    }

    private void showLegs() {
        for (OrderQueryInfo row : rows) {
            // Identity comparison works only because find swaps the legs for the new row objects
            // after each query.
            row.isSelected = row == call || row == put;
        }
        callText.setText(call == null ? "" : call.hyName + " " + call.wtPrice);
        putText.setText(put == null ? "" : put.hyName + " " + put.wtPrice);
        // The hint is the smaller of the two quantities cut to an int: a call of 5 and a put of 3
        // give "可合并行权3张".
        numEdit.setHint(call == null || put == null ? "" : "可合并行权" + Math.min((int) call.hynum, (int) put.hynum) + "张");
        adapter.replaceAll(rows);
    }

    /** Why the two legs and quantity cannot be exercised together, or null when they can. */
    private static String check(OrderQueryInfo call, OrderQueryInfo put, String num) {
        if (call == null || put == null) {
            return "请选择认购和认沽合约";
        }
        int qty;
        try {
            qty = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return "请输入正确的行权数量";
        }
        // With a call of 5 and a put of 3, "0" and "4" are refused and "1" to "3" pass; an empty
        // or non-digit entry already failed at parseInt.
        if (qty <= 0 || qty > Math.min(call.hynum, put.hynum)) {
            return "行权数量须在1到" + (int) Math.min(call.hynum, put.hynum) + "之间";
        }
        return null;
    }

    private void confirm() {
        String num = numEdit.getText().toString().trim();
        String error = check(call, put, num);
        if (error != null) {
            showToast(error);
            return;
        }
        ArrayList<String> content = new ArrayList<>();
        content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // The stockholder account, like the market sent in submit, comes from the call leg only.
        content.add("股东账号：" + call.gdzh);
        content.add("认购合约：" + call.hydm + "(" + call.hyName + ")");
        content.add("认沽合约：" + put.hydm + "(" + put.hyName + ")");
        content.add("行权数量：" + num);
        Bundle args = new Bundle();
        args.putString("order_name", "合并行权");
        args.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
        // The dialog's callback parses the num that check already accepted, so it cannot throw
        // here.
        dialog.setOrderConfirmListener(() -> submit(Integer.parseInt(num)));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private void submit(int num) {
        ZuheXingQuanBean bean = new ZuheXingQuanBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = call.gdzh;
        bean.market = call.market;
        bean.legCode1 = call.hydm;
        bean.legCode2 = put.hydm;
        bean.wtNum = num;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendComboQuan(16, 19, bean);
    }

    @Override
    public void onMessage(Message msg) {
        // Only a what of 100 for function group 16 carrying an MDBFNew is handled; arg1 then tells
        // a position list (15) from an exercise result (19).
        if (msg.what != 100 || msg.arg2 != 16 || !(msg.obj instanceof MDBFNew)) {
            return;
        }
        MDBFNew packet = (MDBFNew) msg.obj;
        if (msg.arg1 == 15) {
            rows = parseRows(packet);
            for (int i = 0; i < rows.size(); i++) {
                // Rows from parseRows line up with the packet's records by index, so each record
                // must be made current before its fields are read.
                packet.moveToRecord(i);
                OrderQueryInfo row = rows.get(i);
                row.market = packet.getInt(22);
                row.gdzh = packet.getString(190);
                row.zqdm = packet.getString(183);
                row.hydm = packet.getString(736);
                row.hyType = packet.getString(1704);
                row.xqdate = packet.getString(1712);
                row.wtPrice = packet.getString(1801);
                row.xqPrice = Float.parseFloat(row.wtPrice);
                row.hynum = packet.getInt(212);
            }
            // Legs are re-matched after the list is rebuilt, so showLegs marks and labels the new
            // rows.
            call = find(call);
            put = find(put);
            showLegs();
        } else if (msg.arg1 == 19) {
            showToast("委托成功！委托编号：" + packet.getString(193));
            numEdit.setText("");
            query();
        }
    }

    /** The row of the newly listed positions with the leg's contract, or null. */
    private OrderQueryInfo find(OrderQueryInfo leg) {
        for (OrderQueryInfo row : rows) {
            // A null leg matches no row, so find returns null for it.
            if (leg != null && row.hydm.equals(leg.hydm)) {
                return row;
            }
        }
        return null;
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
    }
}
