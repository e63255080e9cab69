/*
 * Lists the account's open option orders and lets the user cancel them one by one, by ticked
 * batch, all at once, or cancel and then place a new order. queryOrders sends a query chosen by
 * tradeType (146 or 16). Replies reach onMessage, which turns MDBF or MDBFNew records into
 * OrderQueryInfo rows. When configType is 31 and isRawMode is false, rows with the same hydm,
 * wtPrice and kp are merged into one. Every cancel goes through sendCancelRequest as request 214.
 * batchCancelling silences the reply for each order, and refreshLater queries again after 500 ms.
 * In the reorder path, isCancelling and orderQueryInfo carry the order through the 214 reply and a
 * 221 position query to onCancelSucceeded. loadColumnConfig, run from initAdapter, must come
 * before any reply is parsed, since it sets tradeType, queryFlag, nameColumn and positions.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.dialog.QlDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 期权撤单
 */
public class OrderCancelFragment extends BaseOrderQueryFragment {

    /**
     * Rows ticked in checkbox mode (checkType != -1). The list is created on first use in
     * bindItemView or ClickOrderCancel, and emptied after a batch cancel and when the fragment is
     * shown again.
     */
    private List<OrderQueryInfo> checkedOrders;
    // 点击扩展的位置
    private int expandedPosition = -1;
    /**
     * Row whose confirm dialog is open. confirmListener reads it and does nothing while it is
     * null.
     */
    private OrderQueryInfo selectedOrder;
    /**
     * Field key taken from the first configured column (c1). It fills hyName and the fixed name
     * header rather than a scrolling column.
     */
    private int nameColumn;

    /**
     * True while several cancels are in flight. Their 214 replies then neither refresh the list
     * nor show a dialog. Only refreshLater sets it back to false, after its single query.
     */
    private boolean batchCancelling = false;

    /**
     * Three-level index hydm -> wtPrice -> kp -> orders, rebuilt by filterSameHydmItems.
     * LinkedHashMap keeps first-seen order, so merged rows follow the server's order.
     * confirmListener uses it to find every order behind a merged row.
     */
    private Map<String, Map<String, Map<String, List<OrderQueryInfo>>>> groupedOrders = new LinkedHashMap<>();
    /**
     * 为 true 时不合并相同合约、价格和开平方向的委托
     */
    public boolean isRawMode = false;
    /**
     * Maps codes to names so empty contract names can be filled. Taken from app.mTMenu, or parsed
     * from the saved "txbj_menu" JSON when that menu list is empty.
     */
    private TMenu tradeMenu = null;
    /**
     * Read from func1. 146 and 16 choose the query call and the reply parser; 16 also makes the
     * merged quantity go to field 360 instead of 38.
     */
    private int tradeType = 0;
    /**
     * Second func1 entry, passed on as the query type in queryOrders.
     */
    private int queryFlag = 0;
    /**
     * When true, onCancelSucceeded starts an activity. Otherwise it posts a SWITCH_TO_ORDER
     * PositionEvent.
     */
    public boolean openOrderPage = false;

    /**
     * Sends the 221 position query used only by the reorder flow. The handler is set to
     * mainHandler first so the reply comes back to onMessage. Nothing is sent when app or
     * mTradeqqNet is null.
     */
    private void queryAccountPosition() {
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            TradePosition info = new TradePosition();
            info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            app.mTradeqqNet.sendPositionWithType(info, 221);
        }
    }

    // 按合约代码、委托价格、开平方向分组，并合并委托数量
    private void filterSameHydmItems() {
        // Any exception is logged and ends the merge at the point where it was thrown.
        try {
            // Cleared first so groups from an earlier reply never mix with this one. On an empty
            // list it returns with the index left empty.
            groupedOrders.clear();
            if (orderList.size() < 1) return;
            for (OrderQueryInfo o : orderList) {
                String hydm = o.hydm;
                // First pass: each order goes into the index, and a map or list is created for
                // each missing level (contract, then price, then direction).
                if (groupedOrders.containsKey(hydm)) {
                    Map<String, Map<String, List<OrderQueryInfo>>> priceGrouped = groupedOrders.get(hydm);
                    String wtPrice = o.wtPrice;
                    String kp = o.kp;
                    if (priceGrouped.containsKey(wtPrice)) {
                        Map<String, List<OrderQueryInfo>> kpGrouped = priceGrouped.get(wtPrice);
                        if (kpGrouped.containsKey(kp)) {
                            List<OrderQueryInfo> orderQueryInfos = kpGrouped.get(kp);
                            orderQueryInfos.add(o);
                        } else {

                            List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                            orderQueryInfos.add(o);
                            kpGrouped.put(kp, orderQueryInfos);
                        }

                    } else {
                        Map<String, List<OrderQueryInfo>> kpGrouped = new LinkedHashMap<>();
                        List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                        orderQueryInfos.add(o);
                        kpGrouped.put(kp, orderQueryInfos);
                        priceGrouped.put(wtPrice, kpGrouped);
                    }

                } else {
                    Map<String, Map<String, List<OrderQueryInfo>>> priceGrouped = new LinkedHashMap<>();
                    Map<String, List<OrderQueryInfo>> kpGrouped = new LinkedHashMap<>();
                    List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                    orderQueryInfos.add(o);
                    kpGrouped.put(o.kp, orderQueryInfos);
                    priceGrouped.put(o.wtPrice, kpGrouped);
                    groupedOrders.put(hydm, priceGrouped);
                }
            }

            // Second pass: orderList is replaced by one row per (hydm, wtPrice, kp) group, in
            // first-seen order.
            orderList.clear();
            for (Map.Entry<String, Map<String, Map<String, List<OrderQueryInfo>>>> entry : groupedOrders.entrySet()) {
                Map<String, Map<String, List<OrderQueryInfo>>> priceGrouped = entry.getValue();
                for (Map.Entry<String, Map<String, List<OrderQueryInfo>>> entry2 : priceGrouped.entrySet()) {
                    Map<String, List<OrderQueryInfo>> kpGrouped = entry2.getValue();
                    for (Map.Entry<String, List<OrderQueryInfo>> entry3 : kpGrouped.entrySet()) {
                        List<OrderQueryInfo> value = entry3.getValue();
                        int sum = 0;
                        for (OrderQueryInfo info : value) {
                            // An empty quantity counts as zero and any decimal part is dropped.
                            if (!TextUtils.isEmpty(info.wtNum) && !TextUtils.isEmpty(info.wtNum.trim())) {
                                // Example: quantities "3" and "2.0" in one group give sum 5.
                                sum += (int) Double.parseDouble(info.wtNum.trim());
                            }
                        }
                        // The group's first order stands for the row. Its quantity fields are
                        // overwritten with the total, but wtbh and the other fields stay those of
                        // that first order.
                        OrderQueryInfo item = value.get(0);

                        // The quantity key matches the field each parser reads wtNum from: 360 in
                        // the tradeType 16 reply, 38 in the other.
                        if (tradeType == 16) {
                            item.FiledList.put(360, sum + "");
                        } else {
                            item.FiledList.put(38, sum + "");
                        }

                        item.wtNum = sum + "";
                        orderList.add(item);
                    }

                }
            }

        } catch (Exception e) {
            L.d("OrderCancelFragment", "filterSameHydmItem: 过滤相同和合约和相同的价格失败" + e.getLocalizedMessage());
        }

    }

    /**
     * Reads section "opt_期权撤单信息": the column count cn, func1, and entries c1..cn. Each entry is
     * comma-separated, with its title and key read at indexes 1 and 3; the field id is the key's
     * first ':' part. c1 sets the name header and nameColumn. Each later column adds a header a
     * fifth of the screen wide and appends its id to positions. bindItemView and both parsers walk
     * positions in that order, so headers and cells line up.
     */
    private void loadColumnConfig() {
        iniFile = app.getTradeCfg();
        int fieldCount = iniFile.ReadInt("opt_期权撤单信息", "cn", 0);

        // 当前交易显示模式
        String key = iniFile.ReadString("opt_期权撤单信息", "func1", "");
        tradeType = STD.getValueInt(key, 1, ',');
        queryFlag = STD.getValueInt(key, 2, ',');

        for (int i = 0; i < fieldCount; i++) {
            String filed = "c" + (i + 1);
            String cfg = iniFile.ReadString("opt_期权撤单信息", filed, "");
            String fieldTitle = STD.getValue(cfg, 1, ',');
            String filedKey = STD.getValue(cfg, 3, ',');
            // 使用字段KEY
            int fikey = STD.getValueInt(filedKey, 1, ':');
            L.i("OrderCancelFragment", "filedKey:" + fikey);

            // Column c1 is kept out of the scrolling area and shown in the fixed name cell.
            if (i != 0) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(this.screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(fieldTitle);
                // 设置文字字号，颜色
                tv.setTextColor(hasCheckBox ? getResources().getColor(R.color.horizontal_scroll_title) : getResources().getColor(R.color.text_gray));
                tv.setTextSize(hasCheckBox ? 15 : 14);
                groupLayout.addView(tv);

                // 保存字段ID
                positions.add(fikey);
            } else {
                nameColumn = fikey;
                nameText.setText(fieldTitle);
            }
        }
    }

    /**
     * Runs when the user confirms in the OrderConfirmDialog opened by ClickOrderCancel.
     */
    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            if (selectedOrder == null) return;
            // For configType 31 in merged mode one row can stand for several orders, so every order
            // in its group is cancelled.
            if (configType == 31) {
                // In raw mode each row is a single order, so only that order is cancelled.
                if (isRawMode) {
                    cancelOrder(selectedOrder);
                } else {
                    try {
                        String hydm = selectedOrder.hydm;
                        String wtPrice = selectedOrder.wtPrice;
                        String kp = selectedOrder.kp;
                        if (TextUtils.isEmpty(hydm)) {
                            return;
                        }
                        // The group is found by the shown row's hydm, wtPrice and kp. An empty
                        // price or kp, or a key missing from the index, cancels nothing.
                        Map<String, Map<String, List<OrderQueryInfo>>> priceGroup = groupedOrders.get(hydm);

                        if (!TextUtils.isEmpty(wtPrice) && priceGroup.containsKey(wtPrice)) {
                            Map<String, List<OrderQueryInfo>> kpRoup = priceGroup.get(wtPrice);
                            if (!TextUtils.isEmpty(kp) && kpRoup.containsKey(kp)) {
                                List<OrderQueryInfo> orderInfos = kpRoup.get(kp);
                                // Set before sending so each order's 214 reply stays silent;
                                // refreshLater then runs a single query for the whole group.
                                batchCancelling = true;
                                for (OrderQueryInfo order : orderInfos) {
                                    cancelOrder(order);
                                }
                                refreshLater();
                            }

                        }
                    } catch (Exception e) {
                        L.i("OrderCancelFragment", "orderConfirm: 撤单出现空指针异常" + e.getLocalizedMessage());
                        Toast.makeText(getActivity(), "撤单出现问题", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                cancelOrder(selectedOrder);
            }
        }
    };

    /**
     * Every row may be operated on.
     */
    @Override
    protected boolean canOperate(View v, OrderQueryInfo info) {
        return true;
    }

    /**
     * Shows or hides a row's action buttons, keeping at most one row open. Example: row 2 open,
     * tap row 5, then row 5 opens, row 2 closes, and expandedPosition becomes 5. Tapping row 5
     * again closes it, and expandedPosition stays 5.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderQueryInfo info = orderList.get(position);
            if (expandedPosition == position) {
                info.isShowBtn = !info.isShowBtn;
            } else {
                info.isShowBtn = true;
                if (expandedPosition != -1) orderList.get(expandedPosition).isShowBtn = false;
            }
            expandedPosition = position;
            adapter.replaceAll(orderList);
        }
    }

    /**
     * Asks once to confirm, then cancels every row in orderList as one batch. An empty or null
     * list only shows a message.
     */
    public void cancelAll() {
        if (orderList == null || orderList.size() == 0) {
            showMessageDialog("无单可撤!");
            return;
        }

        showDialog("提示", "您确定撤销所有?", false);
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }

            @Override
            public void onClickOk() {
                // Set before the loop so no reply dialog appears for each order; refreshLater
                // clears it after the query.
                batchCancelling = true;
                for (OrderQueryInfo order : orderList) {
                    cancelOrder(order);
                }
                refreshLater();
            }
        });
    }

    /**
     * Plain cancel: clearing isCancelling makes the 214 reply show a success dialog instead of
     * starting the reorder flow.
     */
    private void cancelOrder(OrderQueryInfo orderInfo) {
        isCancelling = false;
        sendCancelRequest(orderInfo);
    }

    /**
     * Shows the loading state and hides the list until a reply arrives. Credentials come from the
     * account's basic info. When tradeType is neither 146 nor 16, or mTradeqqNet is null, no query
     * is sent.
     */
    public void queryOrders() {
        setLoadingState(true, true);
        listView.setVisibility(View.GONE);

        TradePosition info = new TradePosition();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            if (tradeType == 146) {
                app.mTradeqqNet.sendPositionWithType(info, queryFlag);
            } else if (tradeType == 16) {
                TradeNetProcess.sendPositionRequest(app.mTradeqqNet, info, tradeType, queryFlag);
            }

        }
    }

    /**
     * Packs the ResponseEvent into a Message: what, arg1 = sub type, arg2 = main type, obj = data.
     * Only type-1 events that are order-list replies (main type 146 with sub type 222, or 16 with
     * 11) are passed to onMessage.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int message = event.getWhat();
        int subMessage = event.getSubType();
        Object extObj = event.getData();
        Message msg = new Message();
        msg.arg1 = subMessage;
        msg.arg2 = event.getMainType();
        msg.obj = extObj;
        msg.what = message;
        L.i("OrderCancelFragment", "onEvent--->type:" + type + "--->[" + message + "," + subMessage + "]");
        if (type == 1 && ((msg.arg2 == 146 & subMessage == 222)
                || (msg.arg2 == 16 & subMessage == 11))) {
            onMessage(msg);
        }
    }

    /**
     * When the fragment is shown and logged in, it resets the selection, queries again and rebinds
     * the header scroll view. In checkbox mode it also clears the ticks and resets the batch
     * button label. Otherwise it clears scrollViews.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            selectedPosition = -1;
            queryOrders();
            bindScrollView(scrollView);
            if (checkType != -1) {
                if (checkedOrders != null) checkedOrders.clear();
                confirmButton.setText("批量撤单");
            }
        } else {
            scrollViews.clear();
        }
    }

    /**
     * Queries again on resume only when logged in and visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && !isHidden()) {
            queryOrders();
        }
    }

    /**
     * After the base setup it picks the name menu, then builds the column headers and positions
     * through loadColumnConfig.
     */
    @Override
    public void initAdapter() {
        super.initAdapter();
        if (app.mTMenu.menuList.size() <= 0) {
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            tradeMenu = app.mTMenu;
        }

        loadColumnConfig();
    }


    /**
     * Rows are recycled, so removeAllViews runs before one TextView is added per key in positions.
     * Without it, cells from an earlier bind would pile up.
     */
    @Override
    public void bindItemView(BaseAdapterHelper helper, final OrderQueryInfo info) {
        LinearLayout groupContent = (LinearLayout) helper.getView(R.id.ll_group);
        groupContent.removeAllViews();
        LinkageHScrollView lhsv = (LinkageHScrollView) helper.getView(R.id.lhsv);
        bindScrollView(lhsv);

        for (int key : positions) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(hasCheckBox ? SkinManager.getInstance().getColor(R.color.horizontal_scroll_content) : SkinManager.getInstance().getColor(R.color.ql_text_main));
            tv.setText(info.FiledList.get(key));
            tv.setTextSize(hasCheckBox ? 15 : 11);
            groupContent.addView(tv);
        }

        // Checkbox mode: on each bind, checkedOrders is brought in line with the recycled
        // checkbox's state, and contains() keeps it free of duplicates.
        if (checkType != -1) {
            if (checkedOrders == null) checkedOrders = new ArrayList<>();
            CheckBox cb = (CheckBox) helper.getView(R.id.checkbox);
            if (cb.isChecked()) {
                if (!checkedOrders.contains(info)) checkedOrders.add(info);
            } else {
                checkedOrders.remove(info);
            }
            helper.getView(R.id.checkbox).setOnClickListener(new ClickOrderCancel(info));
        } else {
            // Normal mode: tapping the name or the cells expands the row; the right arrow opens
            // the cancel confirmation.
            helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
            groupContent.setOnClickListener(new ItemClickListener(helper.getPosition()));

            helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(info));
        }

        // actionType 0 cancels only. The alter button passes 1, the cancel-then-reorder flow.
        helper.getView(R.id.action_revoke).setOnClickListener(v -> confirmCancel(info, 0));
        final Button btnAlter = (Button) helper.getView(R.id.action_alter);
        // The button label is chosen from the row's kp text. Any other kp gets the close-position
        // label.
        if (TextUtils.equals(info.kp, "买入开仓")) {
            btnAlter.setText("撤单后再买入");
        } else if (TextUtils.equals(info.kp, "卖出开仓") || TextUtils.equals(info.kp, "备兑开仓")) {
            btnAlter.setText("撤单后再卖出");
        } else {
            btnAlter.setText("撤单后再平仓");
        }
        // Rows whose kp contains any of these words have no reorder button.
        if (info.kp.contains("行权") || info.kp.contains("锁定") || info.kp.contains("解锁") || info.kp.contains("组合")) {
            btnAlter.setVisibility(View.GONE);
        } else {
            btnAlter.setVisibility(View.VISIBLE);
            btnAlter.setOnClickListener(v -> confirmCancel(info, 1));
        }


    }

    /**
     * When a type-3 event carries "DisconnectQQSucceed", the list is queried again, but only while
     * logged in, visible and resumed.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3) {
            Object obj = event.getData();
            if (obj instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) obj)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    queryOrders();
                }
            }
        }
    }

    /**
     * dismissProgress runs first so any reply ends the spinner from cancelOrderAndWait. what 100
     * carries replies told apart by arg2 (main type) and arg1 (sub type). what 102 carries a
     * String message. Any other what only clears the loading state.
     */
    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        dismissProgress();
        switch (msg.what) {
            case 100:
                // Main type 16: sub type 11 with an MDBFNew is the order list.
                if (msg.arg2 == 16) {
                    if (msg.arg1 == 11 && msg.obj instanceof MDBFNew) {
                        listView.setVisibility(View.VISIBLE);
                        onOrderListReceivedNew((MDBFNew) msg.obj);
                    }
                } else if (msg.arg2 == 146) {
                    if (msg.arg1 == 222 && msg.obj instanceof MDBF) {
                        listView.setVisibility(View.VISIBLE);
                        onOrderListReceived((MDBF) msg.obj);
                    } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                        if (!batchCancelling) {
                            refreshLater();
                        }
                        // isCancelling is true only in the cancel-then-reorder flow. It waits
                        // 500 ms, then queries positions with request 221 so the available
                        // quantity can be read before switching to the order screen.
                        if (isCancelling) {
                            // 延迟查询结果
                            RxTimer.timer(500L, () -> {
                                queryAccountPosition();
                            });
                        } else if (!batchCancelling) {
                            showMessageDialog("委托已发送成功");
                        }
                    } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                        showDialog("委托已发送", String.format("委托编号:%s", msg.obj), true);
                        refreshLater();
                    } else if (msg.arg1 == 221 && isCancelling) {
                        if (msg.obj instanceof MDBF) {
                            String stkbal = "";
                            MDBF tfb = (MDBF) msg.obj;
                            int num = tfb.getRecordCount();
                            if (num > 0) {
                                for (int i = 0; i < num; i++) {
                                    tfb.moveToRecord(i);
                                    String wtNo = tfb.getString(20);
                                    if (TextUtils.equals(orderQueryInfo.wtbh, wtNo)) {
                                        stkbal = tfb.getString(46);
                                        break;
                                    }
                                }
                            }

                            onCancelSucceeded(stkbal);

                        }
                    }
                }
                break;
            case 102:
                listView.setVisibility(View.VISIBLE);
                if (msg.obj instanceof String) {

                    String cancelErrorInfo = (String) msg.obj;
                    // A 214 failure outside a batch shows the message and queries again. Inside a
                    // batch the failure is not shown.
                    if (msg.arg1 == 214 && (!batchCancelling)) {
                        showMessageDialog(cancelErrorInfo);
                        refreshLater();
                        return;
                    }

                    // This text means the query found nothing, so the list is emptied and shown as
                    // empty.
                    if (cancelErrorInfo.contains("结果集没有记录")) {
                        if (adapter != null) {
                            setLoadingState(false, true);
                            orderList.clear();
                            adapter.replaceAll(orderList);
                        }
                    }
                }

                // A failed 221 query in the reorder flow still goes on, with an empty quantity.
                if (msg.arg1 == 221 && isCancelling) {
                    onCancelSucceeded("");
                }
                break;
            default:
                setLoadingState(false, orderList.isEmpty());
                break;

        }
    }

    /**
     * Copies the fields that identify the order into a DisEntrustBean and sends it as request 214.
     * Nothing is sent when mTradeqqNet is null.
     */
    private void sendCancelRequest(OrderQueryInfo orderInfo) {
        DisEntrustBean cancelInfo = new DisEntrustBean();
        cancelInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        cancelInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        cancelInfo.tradeMarket = orderInfo.market;
        cancelInfo.wtbh = orderInfo.wtbh;
        cancelInfo.wtDate = orderInfo.wtDate;
        cancelInfo.xwh = orderInfo.xwh;
        cancelInfo.OrderXwh = orderInfo.OrderXwh;
        cancelInfo.gdzh = orderInfo.gdzh;
        L.e("bean.gdzh" + cancelInfo.gdzh);
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendDisEntrust(cancelInfo, 214);
        }
    }


    /**
     * Parses the tradeType 16 order list. expandedPosition and selectedPosition are reset because
     * they point into the old list.
     */
    private void onOrderListReceivedNew(MDBFNew mdbf) {
        orderList.clear();
        expandedPosition = -1;
        selectedPosition = -1;

        int num = mdbf.getRecordCount();
        L.i("OrderCancelFragment", "期权撤单 num:" + num);
        for (int i = 0; i < num; i++) {
            mdbf.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = mdbf.getString(nameColumn);

            // An empty name is filled from tradeMenu: the entry whose code equals field 183.
            if (TextUtils.isEmpty(info.hyName) || TextUtils.isEmpty(info.hyName.trim())) {
                if (tradeMenu != null && tradeMenu.menuList.size() > 0) {
                    for (TypeTmenu tm : tradeMenu.menuList) {
                        if (mdbf.getString(183).equals(tm.code)) {
                            info.hyName = tm.name;
                            info.FiledList.put(nameColumn, tm.name);
                        }
                    }
                }
            }

            Iterator<Integer> iter = positions.iterator();
            String preValue = null;
            while (iter.hasNext()) {
                int key = iter.next();
                String value = mdbf.getString(key).trim();
                info.FiledList.put(key, value);
                // Field 220 gets a direction suffix when it holds neither 开仓 nor 平仓. Example: "买入"
                // with empty field 1998 and field 1750 = "2" becomes "买入平仓".
                if (key == 220) {
                    if (!value.contains("开仓") && !value.contains("平仓")) {
                        String action = "开仓";
                        String openFlag = mdbf.getString(1998);
                        // When StringUtils.isEmpty(openFlag) holds, field 1750 picks the action: "1"
                        // keeps 开仓, "2" gives 平仓, and "G" drops the original text and gives
                        // 合约持仓调整. Any other value uses openFlag. When it does not hold, openFlag
                        // is used.
                        if (StringUtils.isEmpty(openFlag)) {
                            switch (mdbf.getString(1750)) {
                                case "1":
                                    break;
                                case "2":
                                    action = "平仓";
                                    break;
                                case "G":
                                    value = "";
                                    action = "合约持仓调整";
                                    break;
                                default:
                                    action = openFlag;
                                    break;
                            }
                        } else {
                            action = openFlag;
                        }
                        // 设置委托列数据
                        preValue = value + action;
                        info.FiledList.put(key, value + action);
                    }
                }
            }

            // preValue stays null when field 220 is not a configured column or already holds the
            // direction text. kp is then the raw field 220.
            if (TextUtils.isEmpty(preValue)) {
                info.kp = mdbf.getString(220);
            } else {
                info.kp = preValue;
            }
            // These fields are read whatever columns are configured. Cancelling, confirming and
            // merging depend on them.
            info.wtPrice = mdbf.getString(185);
            info.wtNum = mdbf.getString(360);

            info.market = mdbf.getInt(22);
            info.wtbh = mdbf.getString(193);
            info.wtDate = mdbf.getString(237);
            info.wtTime = mdbf.getString(1336);
            info.ycd = mdbf.getString(757);
            info.xwh = mdbf.getString(296);
            info.OrderXwh = mdbf.getString(1766);
            info.gdzh = mdbf.getString(190);
            info.zqdm = mdbf.getString(183);
            info.wtztname = mdbf.getString(242);
            info.hydm = mdbf.getString(736);

            orderList.add(info);
        }


        // 如果是分组，需要过滤相同合约的
        if (configType == 31 && !isRawMode) {
            filterSameHydmItems();
        }

        // The second argument marks the list as empty when no rows remain.
        setLoadingState(false, orderList != null && orderList.size() != 0 ? false : true);
        adapter.replaceAll(orderList);
    }

    /**
     * Parses the tradeType 146 order list. Same steps as the 16 parser, but with the field keys of
     * this layout.
     */
    private void onOrderListReceived(MDBF mdbf) {
        orderList.clear();
        expandedPosition = -1;
        selectedPosition = -1;

        int num = mdbf.getRecordCount();
        L.i("OrderCancelFragment", "期权撤单 num:" + num);
        for (int i = 0; i < num; i++) {
            mdbf.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = mdbf.getString(nameColumn);
            if (TextUtils.isEmpty(info.hyName) || TextUtils.isEmpty(info.hyName.trim())) {
                if (tradeMenu != null && tradeMenu.menuList.size() > 0) {
                    for (TypeTmenu tm : tradeMenu.menuList) {
                        if (mdbf.getString(27).equals(tm.code)) {
                            info.hyName = tm.name;
                            info.FiledList.put(nameColumn, tm.name);
                        }
                    }
                }
            }

            Iterator<Integer> iter = positions.iterator();
            // 处理开平仓
            while (iter.hasNext()) {
                int key = iter.next();
                String value = mdbf.getString(key).trim();

                // Same open/close handling as the 16 list, on fields 30, 33 and 32. When 30 is not
                // a configured column, kp is the raw field.
                if (key == 30) {
                    String action = "开仓";
                    if (!value.contains("开仓") && !value.contains("平仓")) {
                        String openFlag = mdbf.getString(33);
                        if (StringUtils.isEmpty(openFlag)) {
                            String offsetFlag = mdbf.getString(32);
                            if (!"1".equals(offsetFlag)) {
                                if ("2".equals(offsetFlag)) {
                                    action = "平仓";
                                } else if ("G".equals(offsetFlag)) {
                                    action = "合约持仓调整";
                                    value = "";
                                } else {
                                    action = openFlag;
                                }
                            }
                        } else {
                            action = openFlag;
                        }
                    } else {
                        // Text that already names a direction is left as it is.
                        action = "";
                    }
                    // 设置委托列数据
                    value = value + action;
                    info.kp = value;
                }

                // An empty name column (26) is filled from tradeMenu through field 27, and hyName
                // is set with it.
                if (key == 26) {
                    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                        if (tradeMenu != null && tradeMenu.menuList.size() > 0) {
                            for (TypeTmenu tm : tradeMenu.menuList) {
                                if (tm.code.equals(mdbf.getString(27))) {
                                    value = tm.name;
                                    info.hyName = value;
                                }
                            }
                        }
                    }
                }
                info.FiledList.put(key, value);
            }
            // Fallback when column 30 is not configured.
            if (info.kp == null) {
                info.kp = mdbf.getString(30);
            }
            info.wtPrice = mdbf.getString(39);
            info.wtNum = mdbf.getString(38);

            info.market = mdbf.getInt(7);
            info.wtbh = mdbf.getString(20);
            info.wtDate = mdbf.getString(21);
            info.wtTime = mdbf.getString(23);
            info.ycd = mdbf.getString(46);
            info.bdname = mdbf.getString(35);
            info.xwh = mdbf.getString(62);
            info.OrderXwh = mdbf.getString(63);
            info.gdzh = mdbf.getString(5);
            info.zqdm = mdbf.getString(27);
            info.wtztname = mdbf.getString(42);
            info.hydm = mdbf.getString(24);
            orderList.add(info);
        }

        // 如果是分组，需要过滤
        if (configType == 31 && !isRawMode) {
            filterSameHydmItems();
        }

        setLoadingState(false, orderList == null || orderList.size() == 0);
        adapter.replaceAll(orderList);
    }

    /**
     * Reorder path: isCancelling makes the 214 reply schedule the 221 position query. The progress
     * dialog stays until onMessage dismisses it.
     */
    private void cancelOrderAndWait(OrderQueryInfo orderInfo) {
        isCancelling = true;
        showProgress("撤单中,请稍后...");
        sendCancelRequest(orderInfo);
    }

    /**
     * Builds a ZxStockInfo from orderQueryInfo, saves it as JSON under "hyinfo", then moves to the
     * order screen. Market 1 maps to 18 and any other market to 19. The quantity keeps only its
     * integer part: "12.00" becomes "12".
     */
    private void onCancelSucceeded(String kyye) {
        L.i("OrderCancelFragment", "成功撤单数量:" + kyye);
        isCancelling = false;

        ZxStockInfo info = new ZxStockInfo();
        info.name = orderQueryInfo.hyName;
        info.market = (byte) (orderQueryInfo.market == 1 ? 18 : 19);
        info.zqdm = orderQueryInfo.hydm;
        info.hytype = orderQueryInfo.hyType;
        info.kysl = kyye.contains(".") ? kyye.split("\\.")[0] : kyye;
        info.kyslShowStyle = 1;
        // Direction text is taken from field 30, or field 220 when 30 is empty. A text matching
        // neither pair leaves openType unset.
        String oType = orderQueryInfo.FiledList.get(30);
        if (TextUtils.isEmpty(oType)) {
            oType = orderQueryInfo.FiledList.get(220);
        }
        if (TextUtils.equals(oType, "买入开仓") || TextUtils.equals(oType, "卖出平仓")) {
            info.openType = 0;
        } else if (TextUtils.equals(oType, "卖出开仓") || TextUtils.equals(oType, "买入平仓")) {
            info.openType = 1;
        }
        // 备兑 sets bdFlag 1 and replaces openType with 2. bdname is set only by the 146 parser.
        if (TextUtils.equals(orderQueryInfo.bdname, "备兑")) {
            info.bdFlag = 1;
            info.openType = 2;
        } else {
            info.bdFlag = 0;
        }

        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        if (openOrderPage) {
            Intent intent = new Intent();
            // The target depends on isOrderActivityEnabled. SubMainActivity opens at sub_index 4.
            if (app.mConfigInfo.isOrderActivityEnabled()) {
                intent.setClass(requireActivity(), OrderActivity.class);
            } else {
                intent.setClass(requireActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            startActivity(intent);
        } else {
            EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SWITCH_TO_ORDER, null));
        }

    }

    /**
     * Waits 500 ms, then queries once and clears batchCancelling. The flag stays set until this
     * timer fires.
     */
    private void refreshLater() {
        RxTimer.timer(500L, () -> {
            queryOrders();
            batchCancelling = false;
        });
    }

    /**
     * The batch button switches between two labels. "批量撤单" enters selection, showing the buttons
     * and clearing the ticks. "确定撤单" returns to normal and cancels every ticked order as one
     * batch.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_all_chedan) {//全部撤单
            cancelAll();
        } else if (id == R.id.btn_confirm_chedan) {//批量撤单
            String str = confirmButton.getText().toString();
            List<OrderQueryInfo> listAdapter = adapter.getData();
            if ("批量撤单".equals(str)) {
                if (listAdapter.size() > 0) {
                    selectedPosition = -1;
                    for (OrderQueryInfo order : listAdapter) {
                        order.isShowBtn = true;
                        order.isCheckBox = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("确定撤单");
            } else if ("确定撤单".equals(str)) {
                if (listAdapter.size() > 0) {
                    selectedPosition = -1;
                    for (OrderQueryInfo order : listAdapter) {
                        order.isShowBtn = false;
                        order.isCheckBox = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("批量撤单");
                if (checkedOrders != null && checkedOrders.size() > 0) {
                    batchCancelling = true;
                    for (OrderQueryInfo order : checkedOrders) {
                        this.cancelOrder(order);
                    }
                    refreshLater();
                    checkedOrders.clear();

                }
            }
        }
    }

    /**
     * Builds the cancel dialog from the row's fields. On confirm, actionType 0 cancels and queries
     * again, and any other value stores the row in orderQueryInfo and starts cancel-then-reorder.
     */
    private void confirmCancel(OrderQueryInfo info, final int actionType) {
        QlDialog.Builder builder = new QlDialog.Builder(requireActivity(),"撤单" );
        builder.setTitleBgColor(getResources().getColor(R.color.bg_red));
        builder.addContent("资金账号："
                + app.qqAccountInfo.mBasicInfo.ZJZH);
        builder.addContent("股东账号："+ info.gdzh);
        builder.addContent("委托编号：" +info. wtbh);
        builder.addContent("委托状态：" + info.wtztname);
        builder.addContent("合约代码：" + info.hydm);
        builder.addContent("合约名称：" +info. hyName);
        builder.addContent("标的代码：" + info.zqdm );
        builder.addContent("委托价格："+ info.wtPrice);
        builder.addContent("委托数量："+ info.wtNum);

        builder.setLeftText(R.string.ql_cancel);
        builder.setLeftTextColor( getResources().getColor(R.color.alter_price_dialog_btn));

        builder.setRightText(R.string.cancel_price);
        builder.setRightTextColor(getResources().getColor(R.color.alter_price_dialog_btn));

        builder.setOnConfirmListener(() -> {
            if (actionType == 0) {
                cancelOrder(info);
                refreshLater();
            } else {
                orderQueryInfo = info;
                cancelOrderAndWait(orderQueryInfo);
            }
        });

        builder.setTip("您确认委托吗？");
        builder.show();
    }

    /**
     * In checkbox mode it keeps checkedOrders and isCheckBox in step with the tapped box.
     * Otherwise it stores the row as selectedOrder and opens OrderConfirmDialog with
     * confirmListener.
     */
    private class ClickOrderCancel implements View.OnClickListener {

        private OrderQueryInfo info;

        public ClickOrderCancel(OrderQueryInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (checkType != -1) {
                if (checkedOrders == null) checkedOrders = new ArrayList<>();
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    checkedOrders.add(info);
                } else {
                    checkedOrders.remove(info);
                }
                // isCheckBox copies the box state into the row, since the redraw that follows
                // recycles views.
                info.isCheckBox = cb.isChecked();
                adapter.notifyDataSetChanged();
            } else {
                selectedOrder = info;
                ArrayList<String> list = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("order_name", "撤单");
                list.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
                list.add("股东账号：" + info.gdzh);
                list.add("委托编号：" + info.wtbh);
                list.add("委托状态：" + info.wtztname);
                list.add("合约代码：" + info.hydm);
                list.add("合约名称：" + info.hyName);
                list.add("标的代码：" + info.zqdm);
                list.add("委托价格：" + info.wtPrice);
                list.add("委托数量：" + info.wtNum);
                bundle.putStringArrayList("order_content", list);
                OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
                orderConfirmDialog.setOrderConfirmListener(confirmListener);
                orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
            }
        }
    }

}
