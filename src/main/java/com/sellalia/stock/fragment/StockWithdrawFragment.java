/*
 * Lists a stock account's cancelable orders and submits cancel requests. initViews creates the
 * adapter around columnIndexes, and initAdapter then fills that same list and the header row from
 * the trade config. queryWithdrawOrders sends request 7 through mTradegpNet. The reply reaches
 * onMessage either via mainHandler or via onEvent, and parseOrderList turns each MDBF record into
 * an OrderQueryInfo for the adapter. Choosing a row leads to showCancelDialog, then
 * showConfirmDialog, then cancelOrder, which sends request 28. Its reply closes the dialog and
 * re-queries after a one-second delay. Horizontal scroll views registered here are kept at the
 * same offset.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stock.adapter.StockWithdrawAdapter;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票撤单
 */
public class StockWithdrawFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private static final String logTag = StockWithdrawFragment.class.getSimpleName();

    /**
     * Read from the skin in initViews and applied to header cells in initAdapter, so initViews has
     * to run before initAdapter.
     */
    private int titleColor;
    private int dividerColor;

    private LinearLayout headerGroup;
    private LinkageHScrollView headerScrollView;
    private ListView listView;

    /**
     * Passed by reference to the adapter, so entries added later in initAdapter are visible to it.
     * parseOrderList reads positions 0 to 10, which needs at least eleven configured columns after
     * c1.
     */
    private List<Integer> columnIndexes = new ArrayList();
    /**
     * Holds the header scroll view plus any other view passed to registerScrollView;
     * onScrollChanged keeps all of them in step.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList();
    StockWithdrawAdapter adapter;
    private List<OrderQueryInfo> orderList = new ArrayList();

    public static StockWithdrawFragment newInstance(Bundle args) {
        StockWithdrawFragment fragment = new StockWithdrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void initAdapter() {
        MIniFile MIniFile = app.getTradeCfg();
        int i = 0;
        int titleNum = MIniFile.ReadInt("tra_股票撤单信息", "cn", 0);
        String value;
        String colKey;
        int fieldKey;
        TextView title;
        LinearLayout.LayoutParams params;
        // The loop starts at i = 1, so entry c1 is skipped. For example, cn = 12 adds c2 through
        // c12, giving eleven columns.
        for (i = 1; i < titleNum; i++) {
            colKey = "c" + (i + 1);
            value = MIniFile.ReadString("tra_股票撤单信息", colKey, "");
            String fieldName = STD.getValue(value, 1, ',');
            fieldKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            columnIndexes.add(fieldKey);
            title = new TextView(context);
            // Each header cell is a fifth of the screen wide, e.g. 216 px on a 1080 px screen, so
            // five columns fit before scrolling.
            params = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            title.setLayoutParams(params);
            title.setGravity(Gravity.CENTER);
            title.setText(fieldName);
            title.setTextColor(titleColor);
            title.setPadding(0, 15, 0, 15);
            title.setBackgroundColor(dividerColor);
            headerGroup.addView(title);
        }
    }

    @Override public void initViews() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        titleColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        rootView.findViewById(R.id.tv_name).setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        registerScrollView(headerScrollView);
        headerGroup = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
        adapter = new StockWithdrawAdapter(getActivity(),screenWidth, columnIndexes, this);
        listView.setAdapter(adapter);
    }

    private void queryWithdrawOrders() {
        StockPosition account = new StockPosition();
        // Sub type 7 is the request whose reply onEvent forwards and onMessage parses into the
        // order list. Setting mainHandler routes the reply to this fragment.
        account.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        account.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPositionQuery(account, 7);
        }
    }

    /**
     * Builds the detail lines shown in the confirmation dialog. Confirming passes the same
     * orderInfo to cancelOrder.
     */
    public void showCancelDialog(OrderQueryInfo orderInfo) {
        ArrayList<String> infos = new ArrayList<>();
        infos.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        infos.add("股东账号：" + orderInfo.gdzh);
        infos.add("委托编号：" + orderInfo.wtbh);
        infos.add("委托状态：" + orderInfo.wtztname);
        infos.add("证券代码：" + orderInfo.zqdm);
        infos.add("证券名称：" + orderInfo.zqlbName);
        infos.add("委托类别：" + orderInfo.mmmc);
        infos.add("委托价格：" + orderInfo.wtPrice);
        infos.add("委托数量：" + orderInfo.wtNum);
        showConfirmDialog("委托撤单", "您确定要撤单吗？", infos, orderInfo);
    }



    public void parseOrderList(MDBF dataBuff) {
        // The list is cleared and refilled on each reply, so it always reflects only the latest
        // query. The indices below are fixed record fields.
        this.orderList.clear();
        int count = dataBuff.getRecordCount();
        for (int i = 0; i < count; i++) {
            OrderQueryInfo order;
            dataBuff.moveToRecord(i);
            order = new OrderQueryInfo();
            order.hyName = dataBuff.getString(26);
            order.kp=dataBuff.getString(33);
            order.ycd=dataBuff.getString(46);
            order.ycj=dataBuff.getString(43);
            order.status=dataBuff.getString(42);
            order.cjDate=dataBuff.getString(69);
            order.cjTime=dataBuff.getString(25);
            order.cjPrice=dataBuff.getString(23);
            order.cjje=dataBuff.getString(24);

           order.wtrq= dataBuff.getString(35);
            order.market = (dataBuff.getInt(7));//委托市场
            order.zqlbName = dataBuff.getString(9);
            order.zqdm = dataBuff.getString(8);

            // Positions 0 to 10 of columnIndexes map in order to these fields, so reordering the
            // config entries changes which record field each one reads.
            order.mmmc = dataBuff.getString(columnIndexes.get(0));
            order.wtPrice = dataBuff.getString(columnIndexes.get(1));
            order.wtNum = dataBuff.getString(columnIndexes.get(2));
            order.cjNum = dataBuff.getString(columnIndexes.get(3));
            order.cdsl = dataBuff.getInt(columnIndexes.get(4));
            order.wtztname = dataBuff.getString(columnIndexes.get(5));
            order.wtDate = dataBuff.getString(columnIndexes.get(6));
            order.wtTime = dataBuff.getString(columnIndexes.get(7));
            order.wtbh = dataBuff.getString(columnIndexes.get(8)); // 委托编号
            order.gdzh = dataBuff.getString(columnIndexes.get(9));
            order.scmc = dataBuff.getString(columnIndexes.get(10));
            orderList.add(order);
        }
        adapter.setData(orderList);
    }


    @Override
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent(ResponseEvent self) {

        // Repacks the event into a Message with what = code, arg1 = sub type, arg2 = main type,
        // and obj = payload, matching what onMessage switches on.
        int status = self.getType();
        int code = self.getWhat();
        int job = self.getSubType();
        Object data = self.getData();
        Message msg = new Message();
        msg.arg1=job;
        msg.arg2=self.getMainType();
        msg.obj=data;
        msg.what=code;
        L.i(logTag,"onEvent--->type:" + status + "--->[" + code + "," + job + "]" );
        // Only type 1, main type 146, sub type 7 events are forwarded; a cancel reply (sub type
        // 28) arriving as an event is dropped here.
        if (status == 1 && self.getMainType() == 146 && self.getSubType() == 7) {
            onMessage(msg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setSubMainTitle();
            queryWithdrawOrders();
        } else {
            // The hide-time reset is skipped when initViews has not yet run, since
            // headerScrollView is still null.
            if (headerScrollView != null) {
                // After clearing, only the header is registered again, so views registered earlier
                // no longer follow its scrolling.
                scrollViews.clear();
                registerScrollView(headerScrollView);
                // Posted so the scroll reset runs after any pending layout pass.
                headerScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        headerScrollView.scrollTo(0, 0);
                    }
                });
                orderList.clear();
                if (adapter != null) {
                    adapter.setData(orderList);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setSubMainTitle();
        // 每次Fragment界面的出现都重新进行查询
        queryWithdrawOrders();
    }

    public void setSubMainTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setPageTitle("股票撤单", true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_withdraw;
    }

    @Override public void onMessage(Message msg) {
        L.e(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // A what of 100 with main type 146 is routed by sub type (7 is the order list, 28 is the
        // cancel reply). Both 102 and -100 show the payload text, but -100 casts it without a type
        // check.
        switch (msg.what) {
            case 100:
                switch (msg.arg2) {
                    case 146:
                        switch (msg.arg1) {
                            case 7:
                                if (msg.obj instanceof MDBF) {
                                    parseOrderList((MDBF) msg.obj);
                                }
                                break;
                            case 28:
                                if (msg.obj instanceof MDBF) {
                                   MDBF dataBuff= (MDBF) msg.obj;
                                }
                                // Closes the confirmation dialog opened by showConfirmDialog,
                                // which stays open after OK until this reply arrives.
                                dialogUtils.cancel();
                                Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
                                // The one-second pause runs on a pool thread so the UI thread is
                                // not blocked before the list is queried again.
                                ThreadPoolManager.getInstance().execute(() -> {
                                    SystemClock.sleep(1000);
                                    queryWithdrawOrders();
                                });
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showMessageDialog((String) msg.obj);
                }
                break;
            case -100:
                String msgInfo = (String) msg.obj;
                showMessageDialog(msgInfo);
                break;
        }
    }

    public void registerScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        this.scrollViews.add(scrollView);
    }

    /**
     * Copies the new offset to every other registered view. The view that scrolled is skipped so
     * it is not moved again.
     */
    @Override public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        Iterator<LinkageHScrollView> iterator = scrollViews.iterator();
        while (iterator.hasNext()) {
            LinkageHScrollView otherScrollView = iterator.next();
            if (scrollView != otherScrollView) {
                otherScrollView.smoothScrollTo(x, y);
            }
        }
    }

    public void cancelOrder(OrderQueryInfo order) {
        OrderBean orderInfo = new OrderBean();
        orderInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderInfo.gdzh = order.gdzh;
        orderInfo.market = order.market;
        orderInfo.wtbh = order.wtbh;
        orderInfo.wtrq = order.wtrq;
        // The request is only sent when the app and its trade connection exist; otherwise nothing
        // happens.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendOrder28(orderInfo);
        }
    }

    public void showConfirmDialog(String title, String message, ArrayList<String> contents, final OrderQueryInfo orderInfo) {
        // A dialog that is still showing is closed and replaced, so at most one confirmation is
        // visible at a time.
        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.cancel();
            dialogUtils.dismiss();
            dialogUtils = null;
        }
        dialogUtils = new DialogUtils(this.context, title, message, contents, false);
        dialogUtils.show();
        dialogUtils.setonClick(new IClickCallBack() {
            // Cancel only dismisses the dialog; it leaves dialogUtils set.
            @Override public void onClickCancel() {
                dialogUtils.dismiss();
            }

            @Override public void onClickOk() {
                cancelOrder(orderInfo);
            }
        });
    }
}
