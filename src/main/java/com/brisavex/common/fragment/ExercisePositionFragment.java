/*
 * Shows the options exercise-position list and forwards the chosen position to a parent exercise
 * screen. The column names and field ids come from the "opt_行权持仓" section of the trade config, and
 * a trade query is sent when the fragment is resumed or shown. Each reply record becomes an
 * OrderQueryInfo. Rows whose exercise profit the server left empty are subscribed for quotes, and
 * the quote handler later fills that column, computing the value locally where needed.
 * selectedIndex and selectedInfo keep the chosen row across reloads, and only an ExerciseFragment
 * parent receives it.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ExercisePositionFragment extends BaseQueryFragment1 {
    private final static String logTag = ExercisePositionFragment.class.getSimpleName();
    /**
     * The parent given to newInstance, for this instance alone. Forwarding of selections and
     * re-queries only happen when it is an ExerciseFragment.
     */
    private BaseFragment sourceFragment;

    /**
     * Replaced by a new list on each query reply in parseOrderList, so code holding the old list
     * does not see later rows. The quote handler and the selection code both read it.
     */
    public List<OrderQueryInfo> orderList;
    /**
     * Position in orderList of the chosen row, or -1 for none. parseOrderList resets it and sets
     * it again only when a record matches selectedInfo.
     */
    private int selectedIndex = -1;
    /**
     * Seeded from the activity intent's "select_item" extra. Later parses match it to a record by
     * hydm and market, so the choice survives a reload even though the row objects are new.
     */
    private OrderQueryInfo selectedInfo = null;

    @SuppressLint("HandlerLeak")
    private MainHandler hqHandler = new MainHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what == 100) {
                if (msg.arg1 == 36) {
                    try {
                        List<StockInfo> list = (List<StockInfo>) msg.obj;
                        // Every position is compared with every quote by code (zqdm against hydm),
                        // so n positions and m quotes cost n*m comparisons. A position with no
                        // matching quote keeps its current profit text.
                        for (OrderQueryInfo info : orderList) {
                            for (StockInfo stockInfo : list) {
                                if (TextUtils.equals(stockInfo.zqdm, info.hydm)) {
                                    String yk;
                                    float xqPrice = info.xqPrice;
                                    // When no exercise price was parsed from the record, the
                                    // quote's latest price is used instead, converted through
                                    // NumConverter with the quote's priceTimes. If that text fails
                                    // to parse, xqPrice stays 0 and is passed on as it is.
                                    if (xqPrice == 0) {
                                        String zxj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                        try {
                                            xqPrice = Float.parseFloat(zxj);
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }

                                    // 如果服务器没有给行权盈亏，自己计算
                                    if (TextUtils.isEmpty(info.xqyk)) {
                                        // Only rows without a server value reach the local
                                        // calculation. The latest price and the volume unit
                                        // (narrowed to short) are passed along with the exercise
                                        // price.
                                        yk = calcExerciseProfit(info, xqPrice, (float) stockInfo.titleNow, stockInfo.VOLUNIT.shortValue());
                                    } else {
                                        yk = info.xqyk;
                                    }

                                    // 放入到行权盈亏中显示
                                    info.FiledList.put(exerciseProfitKey, yk);
                                }
                            }
                        }
                        // The whole loop sits in one try, so a bad cast or a null field stops the
                        // update for the remaining rows. The error is logged, and the adapter is
                        // not notified in that case.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
            }
        }
    };

    // 订阅行情
    private void subscribeQuotes(List<StockInfo> infoList) {
        // These field ids are sent with the request; the handler reads zxj, priceTimes, titleNow
        // and VOLUNIT from the StockInfo objects it gets back.
        List<Integer> fieldIds = new ArrayList<>();
        fieldIds.add(9);
        fieldIds.add(10);
        fieldIds.add(19);
        fieldIds.add(170);
        fieldIds.add(188);

        if (app != null) {
            if (app.mHqNet != null) {
                // The handler is set before the request so the reply reaches hqHandler; it
                // replaces whatever handler the shared quote connection had before.
                app.mHqNet.setHandler(hqHandler);
                HqNetProcess.requestQuotes(app.mHqNet, infoList, fieldIds);
            }
        }
    }

    /**
     * The config entries run from c1 to cN, with N read from "cn" (0 if absent). Each entry gives
     * a display name (part 1 of its comma-separated value) and a field id (part 1 of part 3, split
     * on ':').
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        int num = iniFile.ReadInt("opt_行权持仓", "cn", 0);
        for (int i = 0; i < num; i++) {
            String v = "c" + (i + 1);
            String value = iniFile.ReadString("opt_行权持仓", v, "");
            String name = STD.getValue(value, 1, ',');
            String key = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(key, 1, ':');

            L.i(logTag, "filedKey:" + filedKey);
            // Entry c1 is the fixed name column. Every other entry adds a header a quarter of the
            // screen wide and appends its id to columnKeys, so columnKeys follows header order.
            if (i != 0) {
                TextView textView = new TextView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(name);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_list_control_size);
                groupLayout.addView(textView);
                // A name containing "可用" sets availableKey, while the profit keys need an exact
                // name match. A name matching nothing keeps the inherited key value.
                if (name.contains("可用")) {
                    availableKey = filedKey;
                }
                if (TextUtils.equals(name, "浮动盈亏")) {
                    floatProfitKey = filedKey;
                }
                if (TextUtils.equals(name, "行权盈亏")) {
                    exerciseProfitKey = filedKey;
                }
                columnKeys.add(filedKey);
            } else {
                nameKey = filedKey;
                nameText.setText(name);
            }
        }
    }


    /**
     * Sends the chosen row to the parent. When selectedInfo is set but no record matched it
     * (selectedIndex -1), the old object is forwarded as it is. With no earlier choice, row 0 is
     * chosen and flagged. An empty list forwards nothing but still clears the adapter.
     */
    private void refreshList() {
        if (getActivity() == null) {
            return;
        }

        if (orderList.size() > 0) {
            if (sourceFragment instanceof ExerciseFragment) {
                if (selectedInfo != null) {
                    if (selectedIndex != -1) {
                        selectedInfo = orderList.get(selectedIndex);
                    }
                    ((ExerciseFragment) sourceFragment).setOrderInfo(selectedInfo);
                } else {
                    ((ExerciseFragment) sourceFragment).setOrderInfo(orderList.get(0));
                    orderList.get(0).isSelected = true;
                    selectedIndex = 0;
                }
            }
        }

        adapter.replaceAll(orderList);
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // On a type-3 "DisconnectQQSucceed" event, the position query is sent again, but only when
        // trading is logged in, the parent is an ExerciseFragment, and this fragment is visible
        // and resumed.
        if (event.getType() == 3) {
            Object msg = event.getData();
            if (msg instanceof String) {
                if (TextUtils.equals("DisconnectQQSucceed", (String) msg)) {
                    if (app.isTradeLogin && sourceFragment instanceof ExerciseFragment) {
                        if (!isHidden() && resumed) {
                            loginTrade();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(logTag, "hidden:" + hidden);
        // Unlike onResume, this path does not check app.isTradeLogin before sending the query.
        if (!hidden) {
            if (sourceFragment instanceof ExerciseFragment) {
                loginTrade();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && sourceFragment instanceof ExerciseFragment) {
            loginTrade();
        }
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        initColumns();

        // A "select_item" extra preselects the matching position on the first parse.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            selectedInfo = (OrderQueryInfo) intent.getSerializableExtra("select_item");
        }
    }

    /**
     * Sends trade query 15 with the account and password. onMessage handles a what-100 reply
     * carrying arg1 15 and arg2 16.
     */
    public void loginTrade() {
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryTrade15(baseBean);
        }
    }

    @Override
    public void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item) {
    }

    @Override
    protected void onItemSelected(int position) {
        // Tapping the row that is already chosen does nothing. Otherwise the new row is flagged,
        // the old flag is cleared, and the parent is told. Example: with selectedIndex 2, a tap on
        // row 5 flags row 5, clears row 2, and sets selectedIndex to 5.
        super.onItemSelected(position);

        // 重复点击不处理
        if (selectedIndex == position) {
            return;
        }

        OrderQueryInfo orderQueryInfo = orderList.get(position);
        selectedInfo = orderQueryInfo;
        if (sourceFragment instanceof ExerciseFragment) {
            ((ExerciseFragment) sourceFragment).setOrderInfo(orderQueryInfo);
        }
        orderQueryInfo.isSelected = true;
        if (selectedIndex != -1) {
            orderList.get(selectedIndex).isSelected = false;
        }
        adapter.replaceAll(orderList);
        // This is updated only after the old index has been used to clear the previous row's flag.
        selectedIndex = position;
    }

    /**
     * The parent is stored in the fragment built for it.
     */
    public static ExercisePositionFragment newInstance(BaseFragment fragment) {
        ExercisePositionFragment positionFragment = new ExercisePositionFragment();
        positionFragment.sourceFragment = fragment;
        return positionFragment;
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only this reply shape is parsed; other messages are left to the base class.
        if (msg.what == 100) {
            if (msg.arg1 == 15 && msg.arg2 == 16) {
                if (msg.obj instanceof MDBFNew) {
                    parseOrderList((MDBFNew) msg.obj);
                }
            }
        }
    }

    /**
     * Rebuilds orderList from the reply packet. The configured columns go into FiledList, and
     * fixed field ids fill the named properties. The selection is matched again, and rows lacking
     * a server exercise profit are gathered for a quote subscription.
     */
    private void parseOrderList(MDBFNew keyValuePacket) {
        if (getActivity() == null) {
            return;
        }

        selectedIndex = -1;
        orderList = new ArrayList<>();

        List<StockInfo> stockInfos = new ArrayList<>();

        int count = keyValuePacket.getRecordCount();
        for (int i = 0; i < count; i++) {
            keyValuePacket.moveToRecord(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.FiledList.clear();
            for (int filed : columnKeys) {
                orderQueryInfo.FiledList.put(filed, keyValuePacket.getString(filed).trim());
            }

            orderQueryInfo.kysl = keyValuePacket.getString(212);
            orderQueryInfo.fdyk = keyValuePacket.getString(198);
            orderQueryInfo.hyName = keyValuePacket.getString(nameKey).trim();
            orderQueryInfo.xqyk = keyValuePacket.getString(exerciseProfitKey);
            orderQueryInfo.hydm = keyValuePacket.getString(736);
            orderQueryInfo.hyType = keyValuePacket.getString(1704);
            orderQueryInfo.hyTypeName = keyValuePacket.getString(1705);
            orderQueryInfo.posType = keyValuePacket.getInt(1032);
            orderQueryInfo.gdzh = keyValuePacket.getString(190);
            orderQueryInfo.market = keyValuePacket.getInt(22);
            orderQueryInfo.xqdate = keyValuePacket.getString(1712);
            orderQueryInfo.wtPrice = keyValuePacket.getString(1801);
            // If the price text does not parse, xqPrice is left unchanged; the quote handler falls
            // back to the latest price only when it is 0.
            try {
                orderQueryInfo.xqPrice = Float.parseFloat(orderQueryInfo.wtPrice);
            } catch (Exception e) {
            }
            // Field 263 is used first, and field 285 only when 263 is empty. A failed parse leaves
            // cjjPrice unchanged.
            String cjjStr = keyValuePacket.getString(263);
            try {
                if (TextUtils.isEmpty(cjjStr)) {
                    cjjStr = keyValuePacket.getString(285);
                }
                orderQueryInfo.cjjPrice = Float.parseFloat(cjjStr);
            } catch (Exception e) {
            }
            // The integer read comes first. If getInt throws, the text is parsed as a float, so
            // "10.0" gives 10.0, and text that cannot be parsed gives 0.
            try {
                orderQueryInfo.hynum = keyValuePacket.getInt(287);
            } catch (Exception e) {
                String hynumString = keyValuePacket.getString(287);
                try {
                    orderQueryInfo.hynum = Float.parseFloat(hynumString);
                } catch (Exception e1) {
                    orderQueryInfo.hynum = 0;
                }
            }
            if (selectedInfo != null) {
                // Every matching record is flagged, but selectedIndex ends on the last match.
                if (TextUtils.equals(selectedInfo.hydm, orderQueryInfo.hydm) && selectedInfo.market == orderQueryInfo.market) {
                    orderQueryInfo.isSelected = true;
                    selectedIndex = i;
                }
            }

            orderList.add(orderQueryInfo);
            if (TextUtils.isEmpty(orderQueryInfo.xqyk)) {
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = orderQueryInfo.hydm;
                // 转换市场代码
                stockInfo.market = (byte) (orderQueryInfo.market == 1 ? 18 : 19);
                stockInfos.add(stockInfo);
            }
        }

        // The list is shown before quotes are requested, so the profit column fills in later when
        // hqHandler receives the quotes.
        refreshList();
        if (stockInfos.size() > 0) {
            subscribeQuotes(stockInfos);
        }
    }
}
