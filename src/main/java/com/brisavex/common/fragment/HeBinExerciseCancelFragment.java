/*
 * Lists pending combined-exercise orders and lets the user cancel one. The "opt_组合行权委托" config
 * section supplies the columns, and its func1 entry supplies the cancel and query function ids.
 * initBase sends both ids with the account, and a reply whose arg1 matches queryFuncId refills
 * orderList. Tapping a row toggles that row's action button, and the cancel icon opens a
 * confirmation dialog whose confirm sends the cancel request. A reply carrying an order number is
 * shown to the user, and the list is queried again one second later.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;

public class HeBinExerciseCancelFragment extends BaseOrderQueryFragment {
    /**
     * Row whose action button was last toggled, or -1. parseEntrustList resets it on every reload.
     */
    private int selectedPosition2 = -1;
    /**
     * Set by ClickOrderCancel before the dialog opens; the confirm callback cancels whatever it
     * holds at that moment.
     */
    private OrderQueryInfo selectedInfo;
    /**
     * Maps each configured field id to its column name, including the c1 name column.
     */
    private SparseArray<String> fieldNames;
    private int nameKey;
    /**
     * Both ids come from func1 (parts 1 and 2) in initAdapter and stay 0 until then.
     */
    private int cancelFuncId = 0;
    private int queryFuncId = 0;

    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            if (selectedInfo == null) {
                return;
            }

            cancelOrder(selectedInfo);
        }
    };

    /**
     * Sends the base request with both function ids and the account credentials, so each call
     * reloads the order list through onMessage.
     */
    private void initBase() {
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBase(cancelFuncId, queryFuncId, baseBean);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    @Override
    public void initAdapter() {
        // Reads the config, builds headers a fifth of the screen wide in the order of positions,
        // and finishes by sending the first query.
        super.initAdapter();
        iniFile = app.getTradeCfg();
        fieldNames = new SparseArray<>();
        int num = iniFile.ReadInt("opt_组合行权委托", "cn", 0);

        String baseStr = iniFile.ReadString("opt_组合行权委托", "func1", "");
        cancelFuncId = STD.getValueInt(baseStr, 1, ',');
        queryFuncId = STD.getValueInt(baseStr, 2, ',');

        for (int i = 0; i < num; i++) {
            String v = "c" + (i + 1);
            String value = iniFile.ReadString("opt_组合行权委托", v, "");
            String name = STD.getValue(value, 1, ',');
            String key = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(key, 1, ':');

            fieldNames.put(filedKey, name);
            if (i != 0) {
                TextView textView = new TextView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(name);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_list_control_size);
                groupLayout.addView(textView);
                positions.add(filedKey);
            } else {
                nameKey = filedKey;
                nameText.setText(name);
            }
        }
        initBase();
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_group);
        // Row views can be reused, so the old cells are removed before one cell is added per entry
        // in positions, each showing that field from FiledList.
        linearLayout.removeAllViews();
        LinkageHScrollView scrollView = (LinkageHScrollView) helper.getView(R.id.lhsv);

        bindScrollView(scrollView);
        int itemCount = positions.size();
        for (int i = 0; i < itemCount; i++) {

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            int color = context.getResources().getColor(R.color.ql_text_main);
            int filedKey = positions.get(i);

            textView.setTextColor(color);
            textView.setText(item.FiledList.get(filedKey));
            linearLayout.addView(textView);
        }


        // The listeners capture the adapter position at bind time, and they index into orderList
        // when tapped.
        helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
        linearLayout.setOnClickListener(new ItemClickListener(helper.getPosition()));
        // 撤单
        helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Codes 102 and 106 end loading and show the empty state. Any code not listed falls to
            // default, which chooses the state from the list contents.
            case 102:
            case 106:
                setLoadingState(false, true);
                break;
            case 100:
                if (msg.arg1 == queryFuncId && msg.obj instanceof MDBFNew) {
                    listView.setVisibility(View.VISIBLE);
                    parseEntrustList((MDBFNew) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                    showMessageDialog("委托编号:" + ((MDBF) msg.obj).getString(20));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                } else if (msg.arg1 == 4 && msg.obj instanceof MDBFNew) {
                    showMessageDialog("委托编号:" + ((MDBFNew) msg.obj).getString(193));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                }
                break;
            default:
                setLoadingState(false, orderList.isEmpty() || orderList == null);
                break;
        }
    }

    private void parseEntrustList(MDBFNew keyValuePacket) {
        if (getActivity() == null) {
            return;
        }

        // Unlike the position screen, orderList is cleared in place rather than replaced.
        orderList.clear();
        selectedPosition2 = -1;

        int count = keyValuePacket.getRecordCount();
        for (int i = 0; i < count; i++) {
            keyValuePacket.moveToRecord(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.hyName = keyValuePacket.getString(nameKey).trim();
            orderQueryInfo.FiledList.clear();
            // Only the configured columns go into FiledList. The fixed ids below fill the
            // properties that the cancel request and the dialog use.
            for (int filed : positions) {
                orderQueryInfo.FiledList.put(filed, keyValuePacket.getString(filed).trim());
            }

            orderQueryInfo.kp = keyValuePacket.getString(219);
            orderQueryInfo.wtPrice = keyValuePacket.getString(185);
            orderQueryInfo.wtNum = keyValuePacket.getString(360);
            orderQueryInfo.market = keyValuePacket.getInt(22);
            orderQueryInfo.wtbh = keyValuePacket.getString(193);
            orderQueryInfo.wtDate = keyValuePacket.getString(237);
            orderQueryInfo.wtTime = keyValuePacket.getString(1336);
            orderQueryInfo.ycd = keyValuePacket.getString(757);
            orderQueryInfo.xwh = keyValuePacket.getString(1534);
            orderQueryInfo.OrderXwh = keyValuePacket.getString(1694);
            orderQueryInfo.gdzh = keyValuePacket.getString(190);
            orderQueryInfo.zqdm = keyValuePacket.getString(183);
            orderQueryInfo.wtztname = keyValuePacket.getString(242);
            orderQueryInfo.hydm = keyValuePacket.getString(736);
            orderQueryInfo.contractCode1 = keyValuePacket.getString(1769);

            orderQueryInfo.contractCode2 = keyValuePacket.getString(1771);
            orderQueryInfo.contractName1 = keyValuePacket.getString(1729);
            orderQueryInfo.contractName2 = keyValuePacket.getString(1734);

            orderList.add(orderQueryInfo);
        }

        if (orderList == null || orderList.size() == 0) {
            setLoadingState(false, true);
        } else {
            setLoadingState(false, false);
        }

        adapter.replaceAll(orderList);
    }

    /**
     * Copies the identifying fields of the chosen order (number, date, seat numbers, account,
     * market) into the cancel request. Nothing is sent when the trade connection is null.
     */
    private void cancelOrder(OrderQueryInfo orderQueryInfo) {
        DisEntrustBean disEntrustBean = new DisEntrustBean();
        disEntrustBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        disEntrustBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        disEntrustBean.tradeMarket = orderQueryInfo.market;
        disEntrustBean.wtbh = orderQueryInfo.wtbh;
        disEntrustBean.wtDate = orderQueryInfo.wtDate;
        disEntrustBean.xwh = orderQueryInfo.xwh;
        disEntrustBean.OrderXwh = orderQueryInfo.OrderXwh;
        disEntrustBean.gdzh = orderQueryInfo.gdzh;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendDisEntrustWithFlag(disEntrustBean, 16, 4);
        }
    }

    /*撤单*/
    private class ClickOrderCancel implements View.OnClickListener {
        private OrderQueryInfo orderInfo;

        public ClickOrderCancel(OrderQueryInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void onClick(View v) {
            // 点击撤单弹框提示
            selectedInfo = orderInfo;
            // Builds the dialog text. When configType is 11, the per-market contract account is
            // shown instead of the shareholder account, and empty leg codes or names show as
            // blank.
            ArrayList<String> stringArrayList = new ArrayList<>();
            Bundle bundle = new Bundle();
            bundle.putString("order_name", "委托撤单");

            stringArrayList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            if (configType != 11) {
                stringArrayList.add("股东账号：" + orderInfo.gdzh);
            } else {
                String hyAccount = app.qqAccountInfo.getQqHyAccount(orderInfo.market);
                stringArrayList.add("合约账户：" + hyAccount);
            }

            stringArrayList.add("委托编号：" + orderInfo.wtbh);
            stringArrayList.add("委托状态：" + orderInfo.wtztname);
            stringArrayList.add("第一腿合约编码：" + (TextUtils.isEmpty(orderInfo.contractCode1) ? "" : orderInfo.contractCode1));
            stringArrayList.add("第一腿合约名称：" + (TextUtils.isEmpty(orderInfo.contractName1) ? "" : orderInfo.contractName1));
            stringArrayList.add("第二腿合约编码：" + (TextUtils.isEmpty(orderInfo.contractCode2) ? "" : orderInfo.contractCode2));
            stringArrayList.add("第二腿合约名称：" + (TextUtils.isEmpty(orderInfo.contractName2) ? "" : orderInfo.contractName2));
            stringArrayList.add("行权价格：" + orderInfo.wtPrice);
            stringArrayList.add("行权数量：" + orderInfo.wtNum);
            stringArrayList.add("");
            stringArrayList.add("你确定撤单嘛？");
            bundle.putStringArrayList("order_content", stringArrayList);
            OrderConfirmDialog dialogFragment = OrderConfirmDialog.newInstance(bundle);
            dialogFragment.setOrderConfirmListener(confirmListener);
            dialogFragment.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**
     * Tapping the row already selected toggles its button. Tapping another row shows its button
     * and hides the previous row's. Example: with row 1 open, a tap on row 3 opens row 3, closes
     * row 1, and sets selectedPosition2 to 3.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderQueryInfo orderQueryInfo = orderList.get(position);

            if (selectedPosition2 == position) {
                orderQueryInfo.isShowBtn = !orderQueryInfo.isShowBtn;
            } else {
                orderQueryInfo.isShowBtn = true;
                if (selectedPosition2 != -1) {
                    orderList.get(selectedPosition2).isShowBtn = false;
                }
            }

            selectedPosition2 = position;
            adapter.replaceAll(orderList);
        }
    }
}
