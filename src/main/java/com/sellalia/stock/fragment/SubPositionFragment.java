/*
 * Shows a trading account's stock holdings or its order lists, picking the screen from the
 * "sub_child_type" argument. onResume sends a query through app.mTradegpNet with mainHandler as
 * the reply handler. Replies arrive either through that handler or through onEvent on the main
 * thread, and both paths end in onMessage. onMessage turns MDBF records into beans and rebuilds
 * the list adapter. Tapping a holding highlights it and makes the shared subjectFragment load that
 * stock, while the cancel screen sends cancel requests and queries the orders again a second after
 * the reply. subjectFragment and market are static, so every instance shares them.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubPositionFragment extends BaseFragment {
    private static final String TAG = SubPositionFragment.class.getSimpleName();
    /**
     * Handles both buttons of the cancel screen, which initViews wires only when childType is 7.
     * The confirm button works as a two-state toggle keyed on its own label. The first press shows
     * a checkbox on every order and switches the label. The second press hides the checkboxes,
     * restores the label and sends a cancel for each order checked through ItemClickListener.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_all_chedan) {
                initBase();
            } else if (id == R.id.btn_confirm_chedan) {
                String txt = confirmButton.getText().toString();
                List<OrderQueryInfo> orderQueryInfos = orderAdapter.getData();
                if ("批量撤单".equals(txt)) {
                    if (orderQueryInfos.size() > 0) {
                        for (OrderQueryInfo info : orderQueryInfos) {
                            info.isShowBtn = true;
                            // Each checkbox starts unchecked when batch mode opens, yet
                            // selectedOrders is not emptied here, so picks made earlier can still
                            // be in that list.
                            info.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("确定撤单");
                } else if ("确定撤单".equals(txt)) {
                    if (orderQueryInfos.size() > 0) {
                        for (OrderQueryInfo info : orderQueryInfos) {
                            info.isShowBtn = false;
                            info.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("批量撤单");
                    //确定撤单
                    if (selectedOrders != null) {
                        for (OrderQueryInfo order : selectedOrders) {
                            cancelOrder(order);
                        }
                        // Emptying the list after sending keeps the next batch from cancelling the
                        // same orders a second time.
                        selectedOrders.clear();
                    }

                }
            }

        }
    };
    /**
     * This is static and overwritten by every newInstance call, so all instances use the fragment
     * passed most recently.
     */
    private static SubjectFragment subjectFragment;
    private final List<PositionInfo> positions = new ArrayList<>();
    private final List<OrderQueryInfo> orders = new ArrayList<>();
    /**
     * The childType value picks both the layout and the query: 7 and 5 share the gd header group,
     * 3 uses the dl group, and TRADE_POSITION (100) shows holdings.
     */
    private int childType;

    private LinearLayout groupLayout;
    private ListView listView;
    private LinearLayout gdGroup;
    private LinearLayout dlGroup;
    private QuickAdapter<PositionInfo> positionAdapter;
    private QuickAdapter<OrderQueryInfo> orderAdapter;
    /**
     * Holds the row index of the highlighted holding, or -1 when nothing is highlighted.
     * ItemPotionClickListener uses it to ignore a repeated tap on the same row.
     */
    private int selectedPosition = -1;

    /**
     * Stores the caller's fragment and market in the static fields rather than in the arguments
     * bundle. A later call therefore changes them for instances that already exist.
     */
    public static SubPositionFragment newInstance(SubjectFragment fragment, Bundle bundle, int tradeMarket) {

        SubPositionFragment fragment1 = new SubPositionFragment();
        fragment1.setArguments(bundle);
        subjectFragment = fragment;
        market = tradeMarket;
        return fragment1;
    }

    @Override
    public int getLayoutId() {
        // childType is set here and initViews reads it later. With no arguments it stays 0, which
        // falls through to the position layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            childType = arguments.getInt("sub_child_type");
        }
        if (childType == 7) {
            return R.layout.ql_fragment_sub_chedan;
        } else {

            return R.layout.ql_fragment_sub_position;
        }

    }
    private MIniFile tradeCfg;
    /**
     * Holds the record columns that onMessage reads for each holding field. Entries 0 through 7
     * are read, so the table needs at least eight entries.
     */
    private int[] columnIndexes;
    private final static int TRADE_POSITION = 100;
    /**
     * Defaults to 1, is set by newInstance, and onResume sets it to 0 before each holdings query.
     */
    private static int market = 1;

    @Override
    @SuppressLint("NewApi")
    public void initAdapter() {
        Bundle b = getArguments();
        if (b != null) {
            String name = b.getString("hyname", "");
            String hydm = b.getString("HYDM", "");
            String mmlb = b.getString("MMLB", "");
        }
    }

    @Override
    public void initViews() {
        listView = rootView.findViewById(R.id.lv_sub_grid);
        groupLayout = rootView.findViewById(R.id.ll_group);
        gdGroup = rootView.findViewById(R.id.ll_sub_gd_group);
        dlGroup = rootView.findViewById(R.id.ll_sub_dl_group);
        // Any childType other than 100, 7, 5 or 3 leaves the three header groups as the layout
        // defines them.
        if (childType == TRADE_POSITION) {
            groupLayout.setVisibility(View.VISIBLE);
            gdGroup.setVisibility(View.GONE);
            dlGroup.setVisibility(View.GONE);
        } else {
            switch (childType) {
                case 7:
                case 5:
                    gdGroup.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    dlGroup.setVisibility(View.GONE);
                    if (childType == 7) {
                        Button select_chedan = (Button) rootView.findViewById(R.id.btn_all_chedan);
                        // confirmButton is only assigned on the cancel screen, and clickListener
                        // reads it only after one of these buttons is pressed.
                        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
                        select_chedan.setOnClickListener(clickListener);
                        confirmButton.setOnClickListener(clickListener);
                    }
                    break;
                case 3:
                    dlGroup.setVisibility(View.VISIBLE);
                    gdGroup.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    break;

            }
        }
        // The table is loaded once per instance and reused on every later initViews call.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
    }

    private int[] loadColumnIndexes() {
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int result[];
        String mmcfg = "tra_股票持仓列表";
        // Reads the column count from the "cn" key of the holdings-list section, using 8 when the
        // key is missing. Each key from c1 up to cN is then read, and STD turns its string into
        // the record column index. An empty config string goes through the same STD calls.
        int count = tradeCfg.ReadInt(mmcfg, "cn", 8);
        result = new int[count];
        String sort;
        for (int i = 0; i < count; ++i) {
            sort = tradeCfg.ReadString(mmcfg, ("c" + (i + 1)), "");
            result[i] = STD.getValueInt(STD.getValue(sort, 3, ','), 1, ':');
        }
        return result;
    }

    public void initBase() {
        // Cancels the orders from the last order reply, not the checked rows. An empty list only
        // shows a message and sends nothing.
        if (orders.isEmpty()) {
            showMessageDialog("无单可撤!");
        } else {
            showDialog("提示", "您确定撤销所有?", false);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    // One cancel request is sent per order, one after another. The closing message
                    // says the requests went out, not that they succeeded, and the dialog is not
                    // dismissed on this path.
                    for (OrderQueryInfo order : orders) {
                        cancelOrder(order);
                    }
                    showMessageDialog("全部撤单已发送!");
                }
            });
        }
    }

    private void queryPositions() {
        try {
            // Asks for holdings from offset 0 with num 50. The reply comes back to mainHandler and
            // is handled in onMessage, case 100 with arg1 10.
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos req = new StockPos();
            req.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            req.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            req.start = 0;
            req.market = market;
            req.num = 50;
            // Setting the handler before each send routes the reply to this fragment, because
            // every query and cancel in this class shares app.mTradegpNet.
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendStockPosQuery(req);
            }
        } catch (Exception e) {
            // Any failure while building or sending the request is only logged, so the list keeps
            // what it showed before.
            L.e(e.getMessage());
        }
    }

    //显示股票持仓
    public void showPositions(List<StockPosition> lst) {
        // A null result returns before clearing, so the rows already shown stay on
        // screen.
        if (lst == null) return;
        // Clearing the list and resetting selectedPosition first means row indexes from the
        // previous list can never match the new rows.
        positions.clear();
        selectedPosition = -1;
        PositionInfo info;
        for (StockPosition bean : lst) {
            info = new PositionInfo();
            // The fields are moved across under different names. Name goes into cjsz and cjsz goes
            // into hyName, so the adapter below shows the stock name in tv_name.
            info.cjsz = bean.Name;//股票名称
            info.hyName = bean.cjsz;
            info.totalloss = (bean.totalloss);//浮动盈亏
            info.totallbl = (bean.totallbl);//盈亏比例
            info.HaveNum = bean.HaveNum;//持仓数量
            info.Balance = bean.Kyye;//可用余额
            info.xj = bean.Zxj;//现价
            info.CBJ = bean.Cbj;//成本价
            info.hydm = bean.Zqdm;
            info.tradeMarket = bean.Scdm;//市场代码
            positions.add(info);
        }
        // A new adapter is built on every reply instead of updating the old one, and it wraps the
        // same positions list that the click listeners index into.
        positionAdapter = new QuickAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position, positions) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {
                helper.setText(R.id.tv_name, item.cjsz);//股票名称
                helper.setText(R.id.tv_name1, item.hyName);
                helper.setText(R.id.tv_type, item.totalloss);//浮动盈亏
                helper.setText(R.id.tv_type1, item.totallbl);//盈亏比例
                helper.setText(R.id.tv_use, "" + item.HaveNum);//持仓数量
                helper.setText(R.id.tv_use1, "" + item.Balance);//可用余额
                helper.setText(R.id.tv_fdyk, item.CBJ);//成本价
                helper.setText(R.id.tv_fdyk1, item.xj);//现价
                View group = helper.getView(R.id.ll_group);
                //设置条目背景色
                group.setBackgroundColor(item.isSelected ?
                        getResources().getColor(R.color.ql_positions_item_selected_color)
                        : getResources().getColor(R.color.ql_page_bg)
                );
                //为条目注册点击监听器, 传入条目在列表中的位置
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);
        // Reapplies the last selected stock code so the highlight survives a refresh. A code that
        // is no longer held leaves no row highlighted.
        selectByCode(selectedCode);
    }

    public void selectByCode(String code) {
        selectedCode = code;
        // With an empty code, the flags are left as they are. For freshly built rows that means no
        // row is highlighted.
        if (!TextUtils.isEmpty(code) && !positions.isEmpty()) {
            for (PositionInfo position : positions) {
                position.isSelected = TextUtils.equals(position.hydm, code);
            }
        }
        if (!positions.isEmpty()) {
            // positionAdapter is only touched when positions is non-empty, since it is first
            // created in showPositions after at least one reply.
            positionAdapter.replaceAll(positions);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event == null) return;
        int type = event.getType();//获取消息类型
        int rMsgId = event.getWhat();//获取消息标识
        int requestType = event.getSubType();//请求码号
        Object obj = event.getData();
        // Copies the event into a Message laid out the way mainHandler replies are, so onMessage
        // can handle both sources alike. what holds the tag, arg1 the request code, arg2 the main
        // type and obj the payload.
        Message msg = new Message();
        msg.arg1 = requestType;//请求号码
        msg.arg2 = event.getMainType();//功能编号
        msg.obj = obj;
        msg.what = rMsgId;//标识号码
        L.i(TAG, "onEvent--->type:" + type + "--->[" + rMsgId + "," + requestType + "]");
        // A type 0 event goes on only with main type 145, and a type 1 event only with 146. Every
        // other event is dropped.
        switch (type) {
            case 0:
                if (event.getMainType() == 145) {
                    onMessage(msg);
                }
                break;
            case 1:
                if (event.getMainType() == 146) {
                    onMessage(msg);
                }
                break;
        }
    }

    //查询
    private void queryOrders(int type) {
        // The same sendPositionQuery call serves screens 7, 5 and 3, with the childType passed as
        // the query type. The reply returns in onMessage under that arg1.
        StockPosition bean = new StockPosition();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPositionQuery(bean, type);
        }
    }

    //显示订单
    public void showOrders(MDBF data) {
        // The old orders are cleared before the null checks, so a missing payload or a detached
        // fragment leaves the list empty and no new adapter is built.
        orders.clear();
        if (getActivity() == null || data == null) {
            return;
        }
        int rowCount = data.getRecordCount();
        // Each record is read by fixed column numbers, unlike holdings, which use the configured
        // table. Column 35 fills both wtrq and wtDate.
        for (int i = 0; i < rowCount; i++) {
            data.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = data.getString(26);
            info.kp = data.getString(33);//开平
            info.wtPrice = data.getString(39);//委托价格
            info.wtNum = data.getString(38);//委托数量
            info.wtTime = data.getString(36);//委托时间
            info.ycd = data.getString(46);
            info.ycj = data.getString(43);
            info.status = data.getString(42);//委托状态
            info.cjDate = data.getString(69);//成交日期
            info.cjTime = data.getString(25);//成交时间
            info.cjPrice = data.getString(23);//成交价格
            info.cjje = data.getString(24);//成交金额
            info.wtrq = data.getString(35);
            info.wtztname = data.getString(41);//委托状态
            info.cjNum = data.getString(22);//成交数量
            info.mmmc = data.getString(21);//买卖名称
            info.gdzh = data.getString(5);//股东帐号
            info.market = data.getInt(7);//市场代码
            info.wtbh = data.getString(10);//委托编号
            info.zqdm = data.getString(8);//证券代码
            info.zqlbName = data.getString(9);
            info.wtDate = data.getString(35);//委托日期
            orders.add(info);
        }
        // Each screen gets its own row layout. Only screen 7 binds a checkbox, and a childType
        // outside 7, 5 and 3 builds no adapter.
        switch (childType) {
            case 7:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, final OrderQueryInfo item) {

                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);//委托时间
                        helper.setText(R.id.tv_gd_type, item.wtPrice);//委托价格
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);//委托数量
                        helper.setText(R.id.tv_gd_use1, item.cjNum);//成交数量
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);//买卖
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);//委托状态

                        CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                        // The check state and visibility come from the bean, not the recycled
                        // view, so a reused row cannot show a stale checkbox.
                        checkBox.setChecked(item.isCheckBox);
                        checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                        // A new listener is attached on every bind, so a reused row's checkbox
                        // always acts on the order it currently shows.
                        checkBox.setOnClickListener(new ItemClickListener(helper.getPosition(), item));
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
            case 5:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, final OrderQueryInfo item) {

                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);//委托时间
                        helper.setText(R.id.tv_gd_type, item.wtPrice);//委托价格
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);//委托数量
                        helper.setText(R.id.tv_gd_use1, item.cjNum);//成交数量
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);//买卖
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);//委托状态
                    }
                };
                // Case 5 shows the same order fields as case 7 but without a checkbox, so
                // clickListener never touches this adapter.
                listView.setAdapter(orderAdapter);
                break;
            case 3:
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, final OrderQueryInfo item) {

                        helper.setText(R.id.tv_dl_name, item.zqlbName);
                        // The trade screen fills its rows from the fill fields, time, price,
                        // quantity and amount, instead of the order fields.
                        helper.setText(R.id.tv_dl_name1, item.cjTime);//成交时间
                        helper.setText(R.id.tv_dl_type, item.cjPrice);//成交价格
                        helper.setText(R.id.tv_dl_type1, "");
                        helper.setText(R.id.tv_dl_use, item.cjNum);//成交数量
                        helper.setText(R.id.tv_dl_use1, "");
                        helper.setText(R.id.tv_dl_fdyk, item.mmmc);//买卖
                        helper.setText(R.id.tv_dl_fdyk1, item.cjje);//成交金额
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment sends no query, so only the visible screen refreshes when resumed.
        if (isHidden()) return;
        if (childType == TRADE_POSITION) {
            // For the holdings screen, market is set to 0 here, which replaces the value given to
            // newInstance before queryPositions reads it.
            market = 0;
            queryPositions();
        } else {
            queryOrders(childType);
        }

    }

    //处理异步返回的消息
    @Override
    public void onMessage(Message msg) {
        L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only tag 100 is handled. Within it, arg1 carries the request code that was sent: 10 for
        // holdings, 7, 5 or 3 for order lists, and 28 for a cancel.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof MDBF) {
                            MDBF data = (MDBF) msg.obj;
                            // A reply that arrives after the fragment has left its activity is
                            // dropped before any record is read.
                            if (getActivity() == null) return;
                            int rowCount = data.getRecordCount();
                            List<StockPosition> stockPositions = new ArrayList<>();
                            for (int index = 0; index < rowCount; index++) {
                                StockPosition bean = new StockPosition();
                                data.moveToRecord(index);
                                bean.Account = data.getString(1);//账号
                                // The configured table maps each holding field to its column. For
                                // example, if c1 resolves to 12, then Name is read from column 12.
                                // Account, Ccjj, market and code use fixed columns.
                                bean.Name = data.getString(columnIndexes[0]);//名称
                                bean.HaveNum = data.getInt(columnIndexes[4]);//持仓
                                bean.Zxj = data.getString(columnIndexes[7]);//最新
                                bean.Ccjj = data.getString(23);
                                bean.Scdm = data.getInt(7);//市场代码
                                bean.Zqdm = data.getString(8);//证券代码
                                bean.cjsz = data.getString(columnIndexes[1]);
                                bean.totalloss = data.getString(columnIndexes[2]);//浮动盈亏
                                bean.totallbl = data.getString(columnIndexes[3]);//盈亏比例
                                bean.Cbj = data.getString(columnIndexes[6]);//成本价
                                // Kyye is read with getInt, so the available balance shown by the
                                // adapter is a whole number.
                                bean.Kyye = data.getInt(columnIndexes[5]);//可用余额
                                stockPositions.add(bean);
                            }
                            // app.lstStock is replaced on every reply, and the list on screen is
                            // redrawn from it, even when it is empty.
                            app.lstStock = stockPositions;
                            showPositions(app.lstStock);
                        }
                        break;
                    case 7:
                    case 5:
                    case 3:
                        // Order lists are only shown when the main type is 146. Position replies
                        // in case 10 are accepted under either main type.
                        if (msg.arg2 == 146) {
                            if (msg.obj instanceof MDBF) {
                                MDBF data = (MDBF) msg.obj;
                                showOrders(data);
                            }
                        }
                        break;
                    case 28:
                        if (msg.arg1 == 28 && msg.arg2 == 146) {
                            if (msg.obj instanceof MDBF) {
                                MDBF data = (MDBF) msg.obj;
                            }
                            // A single cancel reply triggers a toast and a re-query. A batch of N
                            // cancels therefore gives N toasts and N refreshes.
                            Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
                            // The one-second wait runs on a pool thread so the main thread is not
                            // blocked. The re-query asks for list 7 whichever screen sent the
                            // cancel.
                            ThreadPoolManager.getInstance().execute(() -> {
                                SystemClock.sleep(1000);
                                queryOrders(7);
                            });
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
    }

    //撤单
    private Button confirmButton;


    /**
     * Builds a cancel request from the order's holder account, market, order number and order
     * date, together with the account credentials, and sends it with sendOrder28. The reply
     * arrives as arg1 28.
     */
    private void cancelOrder(OrderQueryInfo selectedOrder) {
        if (selectedOrder == null) return;
        L.i(TAG, "[146,10] 查询股票持仓");
        OrderBean bean = new OrderBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = selectedOrder.gdzh;
        bean.market = selectedOrder.market;
        bean.wtbh = selectedOrder.wtbh;//委托编号
        bean.wtrq = selectedOrder.wtrq;
        // 日志中不输出交易密码
        String tradePwd = bean.tradePwd;
        // Gson leaves out null fields by default, so the logged JSON has no password key at all.
        bean.tradePwd = null;
        L.i(TAG, "下单bean：" + new Gson().toJson(bean));
        // The password must be put back before sending, or the request would go out with a null
        // password.
        bean.tradePwd = tradePwd;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendOrder28(bean);
        }
    }


    private String selectedHyName;
    /**
     * Starts empty, so no row is highlighted until selectByCode is given a code.
     */
    private String selectedCode = "";
    /**
     * Created on the first checkbox click, which is why the confirm path in clickListener checks
     * it for null.
     */
    private List<OrderQueryInfo> selectedOrders;

    /**
     * Handles a tap on a holding row. It updates the watchlist state in the right-hand menu, makes
     * subjectFragment load that stock and moves the highlight.
     */
    private class ItemPotionClickListener implements View.OnClickListener {

        private final int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (selectedPosition == position) return;
            PositionInfo curInfo = positions.get(position);
            if (curInfo == null) return;
            // When app.mZxStockInfos is missing, the tap is ignored entirely: no highlight and no
            // refresh of subjectFragment.
            if (app.mZxStockInfos == null) return;
            boolean isZx = false;
            // The row counts as a watchlist stock when its code matches the zqdm of any entry in
            // app.mZxStockInfos.
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, curInfo.hydm)) {
                    isZx = true;
                    break;
                }
            }
            // The menu is only updated when the host is a SubMainActivity whose menuRightFragment
            // exists. The stock load below happens either way.
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mActivity = (SubMainActivity) getActivity();
                if (mActivity != null) {
                    MenuRightFragment mRightFragment = mActivity.menuRightFragment;
                    if (mRightFragment != null) {
                        mRightFragment.setZixuanState(isZx);
                    }
                }
            }
            L.e("curinfo:", curInfo.hydm + "," + curInfo.tradeMarket);
            // needRefresh is cleared before the stock load, and forceRefresh only after the list
            // has been redrawn.
            subjectFragment.needRefresh = (false);
            // The cast keeps only the low byte, so a market code above 127 wraps around. For
            // example, 200 becomes -56.
            byte marketByte = (byte) curInfo.tradeMarket;
            subjectFragment.refreshStock(curInfo.hydm, marketByte);
            subjectFragment.clearOrderNum();
            curInfo.isSelected = true;
            selectedHyName = curInfo.hyName;
            // Every other row is cleared after the new one is flagged, so tapping
            // a different row moves the highlight.
            for (PositionInfo p : positions) {
                if (p != curInfo) p.isSelected = false;
            }
            // Recording the position means a second tap on this row returns at once without
            // reloading the stock.
            selectedPosition = position;
            positionAdapter.replaceAll(positions);
            subjectFragment.forceRefresh = (false);

        }
    }

    /**
     * Keeps selectedOrders in step with the checkboxes on the cancel screen. The position argument
     * is not stored.
     */
    private class ItemClickListener implements View.OnClickListener {


        private final OrderQueryInfo order;

        public ItemClickListener(int position, OrderQueryInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            if (selectedOrders == null) selectedOrders = new ArrayList<>();
            CheckBox box = (CheckBox) v;
            // isChecked already holds the new state when onClick runs, so a check adds the order
            // and an uncheck removes it.
            if (box.isChecked()) {
                selectedOrders.add(order);
            } else {
                // remove drops only the first matching entry, and since each click toggles, an
                // order is added at most once per check.
                selectedOrders.remove(order);
            }
            order.isCheckBox = box.isChecked();
            // The flag is written back to the bean before the redraw, so the rebind in convert
            // keeps the box in the state just chosen.
            orderAdapter.notifyDataSetChanged();
        }
    }
}
