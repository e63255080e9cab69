/*
 * Shows one of several lists for a stock trading account inside the order screen, chosen by the
 * "sub_child_type" argument: holdings (100), orders (5), deals (3) or cancellable orders (7).
 * getLayoutId stores that type, and initViews, loadOrders and the refresh hooks branch on it.
 * Trade replies arrive as ResponseEvents; only type 1 with main type 146 are repacked into a
 * Message for onMessage, which routes by function id: 10 rebuilds the holdings, 3, 5 and 7 rebuild
 * the order list, and 28 confirms a cancel and queries again after a second. The positions and
 * orders lists back the adapters, and selectedCode lets a reload keep the highlighted stock.
 * Tapping a holding pushes its code and market to the parent OrderStockFragment.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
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
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubPositionFragmentNew extends BaseFragment {

    private static final String TAG = SubPositionFragmentNew.class.getSimpleName();
    private ListView listView;
    private LinearLayout groupLayout;
    private LinearLayout gdGroupLayout;
    private LinearLayout dlGroupLayout;
    private QuickAdapter<PositionInfo> positionAdapter;
    private QuickAdapter<OrderQueryInfo> orderAdapter;
    /**
     * Orders ticked while batch-cancel mode is on; the list is created by the first checkbox
     * click, so it stays null until then, and it is emptied after the confirm button sends the
     * cancels.
     */
    private List<OrderQueryInfo> pendingCancelOrders; // 待撤订单列表
    private Button cancelConfirmButton;
    /**
     * Backing list of positionAdapter; setPositions refills it in place rather than replacing it,
     * so the adapter built in initViews keeps seeing the same list.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Shared by every adapter that loadOrders builds; cancelAllOrders also walks it, so it holds
     * whatever the last order reply contained.
     */
    private final List<OrderQueryInfo> orders = new ArrayList<>();
    private OrderStockFragment orderStockFragment;
    /**
     * Index in positions of the highlighted row, or -1 for none; setPositions resets it on every
     * reload before reselecting by code.
     */
    private int selectedIndex = -1;
    private String selectedName;// 列表选中的名称
    /**
     * Loaded once per instance; the holdings reply reads entries 0 through 7 of it.
     */
    private int[] columnIndexes; // 列索引
    private MIniFile tradeCfg; // 交易配置文件
    /**
     * Set in getLayoutId from "sub_child_type"; 100 holdings, 3 deals, 5 orders, 7 cancellable
     * orders. A missing key leaves it 0, which matches none of the branches.
     */
    private int childType;
    /**
     * Sent as the market of the holdings query; newInstance sets it, and onResume and
     * onHiddenChanged overwrite it with 0 before querying.
     */
    public int marketType = 1;
    /**
     * Kept even when the list is empty, so a later setPositions can highlight the same stock
     * again.
     */
    private String selectedCode = "";// 选中的股票代码

    @SuppressLint("NewApi")
    @Override
    public void initAdapter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("hyname", "");
            bundle.getString("HYDM", "");
            bundle.getString("MMLB", "");
        }
    }

    /**
     * Besides picking the layout, this stores childType, which initViews reads; type 7 gets the
     * cancel layout with its two buttons, every other type gets the holdings layout.
     */
    @Override
    public int getLayoutId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            childType = bundle.getInt("sub_child_type");
        }
        if (childType == 7) {
            return R.layout.ql_fragment_sub_chedan;
        }
        return R.layout.ql_fragment_sub_position;
    }

    @Override
    public void initViews() {
        // Recreated by the system, newInstance has not run: the order screen is the parent.
        if (orderStockFragment == null) {
            orderStockFragment = (OrderStockFragment) getParentFragment();
        }
        listView = (ListView) rootView.findViewById(R.id.lv_sub_grid);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        gdGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_gd_group);
        dlGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_dl_group);


        // Exactly one header group is shown per type: the holdings header for 100, the order
        // header shared by 5 and 7, the deals header for 3.
        if (childType == 100) {
            groupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            gdGroupLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);

            // Only the cancel layout has these buttons, so they are looked up only for type 7.
            if (childType == 7) {
                Button btnAllcd = (Button) rootView.findViewById(R.id.btn_all_chedan);
                cancelConfirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
                btnAllcd.setOnClickListener(onButtonClickListener);
                cancelConfirmButton.setOnClickListener(onButtonClickListener);
            }
        } else if (childType == 3) {
            dlGroupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }
        // The null check keeps the config from being read again when the view is rebuilt.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
        positionAdapter = new QuickAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position, positions) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {
                if (helper == null || item == null) {
                    return;
                }
                int textColor;
                // The sign is taken from the text: any "-" in the profit string marks a loss and
                // picks blue, anything else the red color, e.g. "-12.50" is blue and "8.30" red. A
                // selected row uses white text on the theme color instead.
                if (item.totalloss.contains("-")) {
                    textColor = getResources().getColor(R.color.text_blue);// 浮动盈亏为负数
                } else {
                    textColor = getResources().getColor(R.color.permanent_geranium_lake);// 浮动盈亏为正数
                }
                // The name column shows cjsz, which setPositions fills from the stock name, and
                // the second line shows hyName.
                helper.setText(R.id.tv_name, item.cjsz);
                helper.setText(R.id.tv_name1, item.hyName);
                helper.setText(R.id.tv_type, item.totalloss);
                helper.setText(R.id.tv_type1, item.totallbl);
                helper.setText(R.id.tv_use, item.HaveNum + "");
                helper.setText(R.id.tv_use1, item.Balance + "");
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.xj);
                setTextColors(helper, item.isSelected ? Color.WHITE : textColor);
                helper.getView(R.id.ll_group)
                        .setBackgroundColor(item.isSelected
                                ? getResources().getColor(R.color.ql_page_theme_color)
                                : getResources().getColor(R.color.ql_page_bg));
                // A new listener is attached on every bind so it carries the row's current
                // position.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);
        // The watermark is added only when the config enables it and environmentName is 1.
        if (app.mConfigInfo.isShowWaterMark() && app.environmentName == 1) {
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, (ViewGroup) rootView.findViewById(R.id.fl_main));
        }
    }

    /**
     * The confirm button's text is its state. "批量撤单" shows a checkbox on every order row and
     * switches the text to "确定撤单"; pressing again hides the boxes, sends one cancel for each
     * ticked order and switches back. Both paths read orderAdapter, which loadOrders creates.
     */
    private final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_all_chedan) {
                cancelAllOrders();
            } else if (id == R.id.btn_confirm_chedan) {
                String btnName = cancelConfirmButton.getText().toString();
                List<OrderQueryInfo> mDatas = orderAdapter.getData();
                if ("批量撤单".equals(btnName)) {
                    if (mDatas.size() > 0) {
                        for (OrderQueryInfo data : mDatas) {
                            data.isShowBtn = true;
                            data.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    cancelConfirmButton.setText("确定撤单");
                } else if ("确定撤单".equals(btnName)) {
                    if (mDatas.size() > 0) {
                        for (OrderQueryInfo data : mDatas) {
                            data.isShowBtn = false;
                            data.isCheckBox = false; // 将所有选择框重置
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    cancelConfirmButton.setText("批量撤单");
                    if (pendingCancelOrders != null) {
                        for (OrderQueryInfo order : pendingCancelOrders) {
                            cancelOrder(order); // 调用撤单方法
                        }
                        pendingCancelOrders.clear(); // 清空待撤单列表
                    }
                }
            }
        }
    };

    /**
     * 从交易配置中读取持仓列表的列索引
     */
    private int[] loadColumnIndexes() {
        // Reads the column count from key "cn" (8 if absent) and then keys c1 to cN, e.g. with
        // cn=8 keys c1 through c8. For each it takes a comma-separated field with STD.getValue and
        // then a colon-separated integer with STD.getValueInt, giving the record field index for
        // that column.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int count = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            indexes[i] = STD.getValueInt(STD.getValue(tradeCfg.ReadString("tra_股票持仓列表", key, ""), 3,
                    ','), 1, ':');
        }
        return indexes;
    }

    /**
     * Requests the first 50 holdings, from start 0, for marketType with the account and password.
     * The handler is set first so the reply reaches mainHandler. Nothing is sent when there is no
     * trade connection, and any exception is only logged.
     */
    private void queryPositions() {
        try {
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos mBean = new StockPos();
            mBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            mBean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            mBean.start = 0;
            mBean.market = marketType;
            mBean.num = 50;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendStockPosQuery(mBean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 同步持仓列表的选中状态
     */
    public void selectPosition(String code) {
        // Every row whose code equals the given code is flagged, and all others are cleared;
        // selectedIndex ends at the last match. For example, rows A, B, C with code B give
        // selectedIndex 1 with only B flagged. An empty code or empty list skips the loop and
        // leaves the flags unchanged.
        selectedCode = code;
        if (!TextUtils.isEmpty(code) && !positions.isEmpty()) {
            int index = 0;
            for (PositionInfo info : positions) {
                if (TextUtils.equals(info.hydm, code)) {
                    selectedIndex = index;
                }
                index++;
                info.isSelected = TextUtils.equals(info.hydm, code);
            }
        }

        // An empty list clears the rows shown.
        if (positionAdapter != null) {
            positionAdapter.replaceAll(positions);
        }
    }

    /**
     * 接收交易应答事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // The event is repacked as a Message: what is the reply kind, arg1 the function id and
        // arg2 the main type, which onMessage switches on.
        if (event == null) {
            return;
        }
        int type = event.getType();
        int what = event.getWhat();
        int functionId = event.getSubType();
        Object data = event.getData();
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = functionId;
        msg.arg2 = event.getMainType();
        msg.obj = data;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + functionId + "]");
        if (type == 1 && event.getMainType() == 146) {
            onMessage(msg);
        }
    }

    /**
     * 界面显示时查询持仓
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Holdings are queried again each time the tab is shown, with the market forced to 0.
        if (!isHidden() && childType == 100) {
            marketType = 0;
            queryPositions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && childType == 100) {
            marketType = 0;
            queryPositions();
        }
    }

    /**
     * 全部撤单
     */
    public void cancelAllOrders() {
        // Asks for confirmation through the shared dialog. OK sends a separate cancel request for
        // every loaded order, and the closing message appears once they are all sent, before any
        // reply arrives.
        if (orders.size() == 0) {
            showMessageDialog("无单可撤!");
            return;
        }
        showDialog("提示", "您确定撤销所有?", false);
        BaseFragment.dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                BaseFragment.dialogUtils.dismiss();
            }

            @Override
            public void onClickOk() {
                for (OrderQueryInfo order : orders) {
                    cancelOrder(order);
                }
                showMessageDialog("全部撤单已发送!");
            }
        });
    }

    /**
     * 处理交易应答消息
     */
    @Override
    public void onMessage(Message msg) {
        // Only what 100 is handled; arg1 then selects the reply kind.
        L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        int what = msg.what;
        switch (what) {
            case 100:
                switch (msg.arg1) {
                    case 28:// 撤单操作返回
                        if (msg.obj instanceof MDBF) {
                            MDBF packet = (MDBF) msg.obj;
                        }

                        // After a cancel reply the list is refreshed from a pool thread that waits
                        // one second and then sends query type 7, so the main thread is not
                        // blocked by the wait.
                        Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(1000);
                            requestStockPosition(7);
                        });
                        break;
                    case 10:// 持仓查询返回
                        if (msg.obj instanceof MDBF) {
                            MDBF packet = (MDBF) msg.obj;
                            // A reply that arrives after the fragment left its activity is
                            // dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            List<StockPosition> list = new ArrayList<>();
                            int count = packet.getRecordCount();
                            for (int i = 0; i < count; i++) {
                                StockPosition position = new StockPosition();
                                packet.moveToRecord(i);
                                // Account, cost price, market and code come from fixed record
                                // fields 1, 23, 7 and 8; the other columns go through the
                                // configured indexes, e.g. columnIndexes[4] gives the held
                                // quantity and columnIndexes[5] the available quantity.
                                position.Account = packet.getString(1);
                                position.Name = packet.getString(columnIndexes[0]);
                                position.HaveNum = packet.getInt(columnIndexes[4]);
                                position.Zxj = packet.getString(columnIndexes[7]);
                                position.Ccjj = packet.getString(23);
                                position.Scdm = packet.getInt(7);
                                position.Zqdm = packet.getString(8);
                                position.cjsz = packet.getString(columnIndexes[1]);
                                position.totalloss = packet.getString(columnIndexes[2]);
                                position.totallbl = packet.getString(columnIndexes[3]);
                                position.Cbj = packet.getString(columnIndexes[6]);
                                position.Kyye = packet.getInt(columnIndexes[5]);
                                list.add(position);
                            }
                            // The shared list is replaced and shown even when empty, so an empty
                            // reply clears the old rows.
                            app.lstStock = list;
                            setPositions(app.lstStock);
                        }
                        break;
                    // 3, 5 and 7 are the deals, orders and cancellable-orders replies, which share
                    // one parser.
                    case 3:
                    case 5:
                    case 7:
                        if (msg.obj instanceof MDBF) {
                            MDBF packet = (MDBF) msg.obj;
                            loadOrders(packet);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 加载委托/成交列表
     */
    public void loadOrders(MDBF packet) {
        if (getActivity() == null) {
            return;
        }
        if (packet == null) {
            return;
        }
        // Cleared first so each reply replaces the previous list rather than adding to it.
        orders.clear();
        MDBF mdbf = packet;
        int count = mdbf.getRecordCount();
        for (int i = 0; i < count; ++i) {
            mdbf.moveToRecord(i);
            OrderQueryInfo bean = new OrderQueryInfo();
            bean.hyName = mdbf.getString(26);
            bean.kp = mdbf.getString(33);
            bean.wtPrice = mdbf.getString(39);
            // Dates and times are kept as text, as the packet gives them; market is the only
            // numeric field.
            bean.wtNum = mdbf.getString(38);
            bean.wtTime = mdbf.getString(36);
            bean.ycd = mdbf.getString(46);
            bean.ycj = mdbf.getString(43);
            bean.status = mdbf.getString(42);
            bean.cjDate = mdbf.getString(69);// 成交日期
            bean.cjTime = mdbf.getString(25);// 成交时间
            bean.cjPrice = mdbf.getString(23);// 成交价格
            bean.cjje = mdbf.getString(24);// 成交金额
            bean.wtrq = mdbf.getString(35);// 委托日期
            bean.wtztname = mdbf.getString(41);// 委托状态
            bean.cjNum = mdbf.getString(22);// 成交数量
            bean.mmmc = mdbf.getString(21);
            bean.gdzh = mdbf.getString(5);

            bean.market = mdbf.getInt(7);
            bean.wtbh = mdbf.getString(10);
            bean.zqdm = mdbf.getString(8);
            bean.zqlbName = mdbf.getString(9);

            bean.wtDate = mdbf.getString(35);
            orders.add(bean);
        }
        switch (childType) {
            case 3: // 成交
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        helper.setText(R.id.tv_dl_name, item.zqlbName);
                        helper.setText(R.id.tv_dl_name1, item.cjTime);
                        helper.setText(R.id.tv_dl_type, item.cjPrice);
                        // The second line of these columns is left blank in the deals layout.
                        helper.setText(R.id.tv_dl_type1, "");
                        helper.setText(R.id.tv_dl_use, item.cjNum);
                        helper.setText(R.id.tv_dl_use1, "");
                        helper.setText(R.id.tv_dl_fdyk, item.mmmc);
                        helper.setText(R.id.tv_dl_fdyk1, item.cjje);
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
            case 5:
                // Orders and cancellable orders show the same columns; only the cancel layout adds
                // the checkbox.
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);
                        helper.setText(R.id.tv_gd_type, item.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);
                        helper.setText(R.id.tv_gd_use1, item.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
            case 7:// 撤单
                orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, orders) {
                    @Override
                    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                        helper.setText(R.id.tv_gd_name, item.zqlbName);
                        helper.setText(R.id.tv_gd_name1, item.wtTime);
                        helper.setText(R.id.tv_gd_type, item.wtPrice);
                        helper.setText(R.id.tv_gd_type1, "");
                        helper.setText(R.id.tv_gd_use, item.wtNum);
                        helper.setText(R.id.tv_gd_use1, item.cjNum);
                        helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                        helper.setText(R.id.tv_gd_fdyk1, item.wtztname);

                        // 获取 CheckBox 并设置状态和点击事件
                        CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                        // State comes from the item flags on every bind, so a reused row view does
                        // not keep another order's check mark or visibility.
                        checkBox.setChecked(item.isCheckBox); // 根据 OrderQueryInfo 的状态设置 CheckBox 的选中状态
                        checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE); // 根据状态决定是否显示 CheckBox

                        checkBox.setOnClickListener(new ItemClickListener(helper.getPosition(), item)); // 设置点击监听器
                    }
                };
                listView.setAdapter(orderAdapter);
                break;
        }
    }

    /**
     * 加载持仓
     */
    public void setPositions(List<StockPosition> list) {
        // Copies each StockPosition into the row type. The name fields are crossed: the row's cjsz
        // takes the stock name and hyName takes the market value text. After the copy the
        // highlight is restored for selectedCode.
        PositionInfo bean;
        // A null list returns before clearing, so the old positions stay.
        if (list == null) {
            return;
        }

        positions.clear();
        for (StockPosition stockPosition : list) {
            bean = new PositionInfo();
            bean.cjsz = stockPosition.Name;
            bean.hyName = stockPosition.cjsz;
            bean.totalloss = stockPosition.totalloss;
            bean.totallbl = stockPosition.totallbl;
            bean.HaveNum = stockPosition.HaveNum;
            bean.Balance = stockPosition.Kyye;
            bean.xj = stockPosition.Zxj;
            bean.CBJ = stockPosition.Cbj;
            bean.hydm = stockPosition.Zqdm;
            bean.tradeMarket = stockPosition.Scdm;
            positions.add(bean);
        }
        // Reset first because row indexes change with the new list; selectPosition sets it again
        // if the code is still held.
        selectedIndex = -1;
        selectPosition(selectedCode);
    }

    /**
     * The parent reference and market live only in fields, not in the arguments, so initViews
     * falls back to the parent fragment and marketType returns to 1 after recreation.
     */
    public static SubPositionFragmentNew newInstance(OrderStockFragment orderStockFragment, Bundle bundle, int targetMarket) {
        SubPositionFragmentNew fragment = new SubPositionFragmentNew();
        fragment.setArguments(bundle);
        fragment.orderStockFragment = orderStockFragment;
        fragment.marketType = targetMarket;
        return fragment;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        if (event == null) {
            return;
        }
        if (isHidden()) {
            return;
        }
        if (event.getType() == 9) {
            onResume();
        }
    }

    /**
     * Applies one color to all eight text views of a holdings row.
     */
    private void setTextColors(BaseAdapterHelper helper, int textColor) {
        if (helper == null) {
            return;
        }
        helper.setTextColor(R.id.tv_name, textColor);
        helper.setTextColor(R.id.tv_name1, textColor);
        helper.setTextColor(R.id.tv_use, textColor);
        helper.setTextColor(R.id.tv_use1, textColor);
        helper.setTextColor(R.id.tv_fdyk, textColor);
        helper.setTextColor(R.id.tv_fdyk1, textColor);
        helper.setTextColor(R.id.tv_type, textColor);
        helper.setTextColor(R.id.tv_type1, textColor);
    }

    /**
     * Sends a position query of the given type with account and password; after a cancel it is
     * called with 7 so the cancellable list is refreshed.
     */
    private void requestStockPosition(int type) {
        StockPosition mBean = new StockPosition();
        mBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mBean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPositionQuery(mBean, type);
        }
    }

    /**
     * Builds a cancel request from the order's shareholder account, market, order number and order
     * date. Its reply comes back as function 28 in onMessage.
     */
    private void cancelOrder(OrderQueryInfo order) {
        if (order == null) {
            return;
        }
        L.i(TAG, "[146,10] 查询股票持仓");
        OrderBean mBean = new OrderBean();
        mBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mBean.gdzh = order.gdzh;// 股东账户
        mBean.market = order.market;// 交易市场
        mBean.wtbh = order.wtbh;// 委托编号
        mBean.wtrq = order.wtrq;// 委托日期
        L.i(TAG, "下单bean：" + new Gson().toJson(mBean));
        // 交易密码在打印日志之后再设置，避免写入日志
        mBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendOrder28(mBean);
            }
        }
    }

    /**
     * Handles a tap on a holdings row. Tapping the row that is already selected does nothing.
     * Otherwise the favorites flag is synced to the right menu, the parent's quote is loaded for
     * the stock's code and market and its quantity input is cleared, and then the highlight moves
     * to this row.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private final int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (selectedIndex == this.position) {
                return;
            }
            boolean isCollect = false;
            PositionInfo curStockInfo = positions.get(position);
            if (curStockInfo == null) {
                return;
            }
            // The stock counts as a favorite when any entry in the app's favorites list has the
            // same code.
            if (!app.mZxStockInfos.isEmpty()) {
                for (ZxStockInfo info : app.mZxStockInfos) {
                    if (TextUtils.equals(info.zqdm, curStockInfo.hydm)) {
                        isCollect = true;
                        break;
                    }
                }
            }
            // 同步右侧菜单的自选状态
            if (SubPositionFragmentNew.this.getActivity() instanceof SubMainActivity) {
                SubMainActivity activity = (SubMainActivity) SubPositionFragmentNew.this.getActivity();
                if (activity != null) {
                    if (activity.menuRightFragment != null) {
                        activity.menuRightFragment.setZixuanState(isCollect);
                    }
                }
            }

            L.e("curinfo:", curStockInfo.hydm + "," + curStockInfo.tradeMarket);
            // 刷新下单页的行情
            orderStockFragment.needRefresh = false;
            // Narrowed to byte because refreshQuote takes the market as a byte.
            byte tradeMarket = (byte) curStockInfo.tradeMarket;
            orderStockFragment.initBase();
            orderStockFragment.refreshQuote(curStockInfo.hydm, tradeMarket);
            orderStockFragment.clearNumInput();
            // 改变列表颜色
            curStockInfo.isSelected = true;
            selectedName = curStockInfo.hyName;
            selectedCode = curStockInfo.hydm;
            // The old row is unflagged through its index before selectedIndex is overwritten;
            // otherwise two rows would stay highlighted.
            if (selectedIndex != -1) {
                positions.get(selectedIndex).isSelected = false;
            }
            selectedIndex = this.position;
            positionAdapter.replaceAll(positions);
            orderStockFragment.autoQuote = false;
        }
    }

    /**
     * 处理 CheckBox 的点击事件
     */
    private class ItemClickListener implements View.OnClickListener {
        /**
         * Keeps pendingCancelOrders in line with the ticked boxes: a tick adds the order, an
         * untick removes it, and the flag is copied back so the next bind shows the same state.
         */
        private final OrderQueryInfo orderInfo;

        public ItemClickListener(int position, OrderQueryInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void onClick(View v) {
            // 初始化列表
            if (pendingCancelOrders == null) {
                pendingCancelOrders = new ArrayList<>();
            }
            CheckBox checkBox = (CheckBox) v; // 将 View 转换为 CheckBox

            if (checkBox.isChecked()) {
                pendingCancelOrders.add(orderInfo); // 选中时加入列表
            } else {
                pendingCancelOrders.remove(orderInfo); // 取消选中时移除
            }

            // 更新 OrderQueryInfo 的状态
            orderInfo.isCheckBox = checkBox.isChecked();
            orderAdapter.notifyDataSetChanged(); // 刷新适配器
        }
    }
}
