/*
 * Lists the contracts of the 50ETF menu entry for a chosen month and places one buy and one sell
 * order on the selected row. Each order is sized from the market value in the ZhdcBean intent
 * extra and a position-weighted beta. Quote, list, beta and order replies all arrive through
 * onMessage, which feeds updatePriceViews, refreshStockList and updateBeta; the last two call
 * refreshVolumes, so the suggested volumes follow both the latest prices and betaSum. Placing goes
 * showOrderConfirm, then submitOrders, which sends each side either whole or through a MyHandler
 * that spaces out fixed-size pieces; onMessage counts replies down from buyOrderCount plus
 * sellOrderCount and reports once all are in. Subclasses supply loadData, refreshListView and
 * click, and set the buy and sell views and selectedIndex, which this class only reads or resets
 * to -1.
 */
package com.brisavex.zhdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.views.PricePoupWindow;
import com.brisavex.zhdc.adapter.ZhdcAdapter;
import com.brisavex.zhdc.layout.ZhdcListView;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseZhdcActivity extends BaseActivity {
    public static final String TAG = BaseZhdcActivity.class.getSimpleName();

    public          TextView                                               titleView;
    public          TextView                                               monthView;

    public          TextView                                               nameView;
    public          TextView                                               nowPriceView;
    public          TextView                                               fdView;
    public          TextView                                               changeView;

    public          View                                                   spaceView;  // 底下的placeView
    public          PopupWindow                                            monthPopup;   // 选择月的Popup
    public          ScrollView                                             scrollView;
    public          ProgressBar                                            progressBar;

    public          TextView                                               buyPriceView;
    public          TextView                                               sellPriceView;
    public          TextView                                               buyVolumeView;
    public          TextView                                               sellVolumeView;
    public          TextView                                               buyLabelView;
    public          TextView                                               sellLabelView;
    public          LinearLayout                                           buyContainer;
    public          LinearLayout                                           sellContainer;

    /**
     * Supplies shiZhi, shiZhiCode, the positions and the beta settings used for sizing, and is
     * passed whole to the combo quote request.
     */
    private         ZhdcBean zhdcBean;
    private         TextView                                               betaValueView;
    /**
     * Expiry month of the shown list, taken from currentMenu.dateList; requestTrend gets it on
     * every resume and month change.
     */
    private         int                                                    selectedDate;
    /**
     * Label of the chosen price type; the matching code is "0" for a limit price typed or derived
     * from a quote, and "2" to "9" for the market types set in onPriceTypeClick.
     */
    public          String                                                 buyPriceType;
    public          String                                                 buyPriceCode;
    public          String                                                 sellPriceType;
    public          String                                                 sellPriceCode;
    public          List<Integer>                                          txbjFieldList;
    public          TypeTmenu                                              currentMenu;
    /**
     * Number of order replies expected for the buy side: 1 for a whole order, or the piece count
     * set by MyHandler.
     */
    public          int                                                    buyOrderCount;
    public          int                                                    sellOrderCount;
    /**
     * Largest volume per piece for market-type orders, reloaded by loadDivideSettings before each
     * use.
     */
    public          int                                                    marketSplitNum;
    public          ZhdcAdapter                                            buyAdapter;
    public          ZhdcAdapter                                            sellAdapter;
    public          ZhdcAdapter                                            thirdAdapter;
    /**
     * Row chosen in the list; -1 means none, which makes refreshVolumes and showOrderConfirm do
     * nothing. The same index is used in both buyStockList and sellStockList.
     */
    public          int                                                    selectedIndex  = -1;
    /**
     * One-shot flag for scrollToLightItem, set again when the month changes.
     */
    public          boolean                                                needAutoScroll = true;
    /**
     * -1 while no order batch is being counted; otherwise the number of order replies still
     * awaited.
     */
    public          int                                                    pendingCount   = -1;
    /**
     * Filled by STD.resetListTxData in refreshStockList, together with sparseDataList and
     * stockItemList.
     */
    public          CopyOnWriteArrayList<SparseArray<StockItemData>>       stockDataList         = new CopyOnWriteArrayList<SparseArray<StockItemData>>();
    /**
     * Rows whose stockType is not 1, kept in reply order; buyStockList holds those whose stockType
     * is 1.
     */
    public          List<StockInfo>                                        sellStockList         = new ArrayList<StockInfo>();
    public          CopyOnWriteArrayList<SparseArray<StockItemData>>       sparseDataList        = new CopyOnWriteArrayList<SparseArray<StockItemData>>();
    public          List<StockInfo>                                        buyStockList          = new ArrayList<StockInfo>();
    public          CopyOnWriteArrayList<StockItemData>                    stockItemList         = new CopyOnWriteArrayList<StockItemData>();
    /**
     * Latest underlying quote, kept so the fs click can open its detail page; null until the first
     * quote arrives.
     */
    private         StockInfo                                              currentStock;
    /**
     * Largest volume per piece for limit orders; markets other than 1, 2, 18 and 19 keep the
     * previous value.
     */
    private         int                                                    limitSplitNum;
    /**
     * Value-weighted beta of the positions, rebuilt by updateBeta and used as a factor in
     * refreshVolumes.
     */
    double          betaSum        = 0D;
    /**
     * Gates incremental list updates in onMessage until the full list for the current month has
     * arrived.
     */
    private         boolean                                                isListLoaded   = false;

    @Override
    protected void initData() {
        // Requires initViews to have bound titleView and monthView. Both sides start with the
        // price type from the dp_name preference, or the 对手价 label when that is missing or blank,
        // always with code "0", so orders start as limit orders. The menu entry named 50ETF, case
        // ignored, fixes the underlying and the month list; its first month is selected and the
        // popup is built before loadData runs.
        try {
            // A failed read or cast is only logged and leaves zhdcBean null.
            zhdcBean = (ZhdcBean) getIntent().getSerializableExtra("1");
        }catch (Exception e){
            L.e(e.getMessage());
        }

        String name = qlMobileApp.spUtils.getString("dp_name");
        boolean isEmpty = StringUtils.isEmpty(name) || StringUtils.isEmpty(name.trim());
        if (isEmpty) {
            name = "对手价";
        }

        buyPriceType = name;
        buyPriceCode = "0";
        sellPriceType = name;
        sellPriceCode = "0";

        // The loop does not break, so if several entries match, the last one wins.
        for (TypeTmenu menu : qlMobileApp.mTMenu.menuList) {
            if ("50ETF".equalsIgnoreCase(menu.name)) {
                currentMenu = menu;
            }
        }
        selectedDate = currentMenu.dateList.get(0);
        titleView.setText(currentMenu.name);
        monthView.setText(DateUtils.convertMonth(selectedDate));
        // Building the popup here means the month click in clickListener always has one to show.
        showMonthPopup();

        loadData();
    }

    public abstract void loadData();

    @Override
    protected void initViews() {
        spaceView = findViewById(R.id.space);
        titleView = (TextView)  findViewById(R.id.tv_title);
        monthView = (TextView)  findViewById(R.id.tv_month);
        nameView =     (TextView) findViewById(R.id.tv_name);
        nowPriceView = (TextView) findViewById(R.id.tv_now_price);
        fdView =       (TextView) findViewById(R.id.tv_fd);
        changeView =   (TextView) findViewById(R.id.tv_zd);
        scrollView =   (ScrollView) findViewById(R.id.scrollView);
        betaValueView = (TextView) findViewById(R.id.tv_beta_value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txbjFieldList = qlMobileApp.spUtils.loadTxbjFiledArray();
        buyAdapter = new ZhdcAdapter(this, 0,txbjFieldList,clickListener);
        sellAdapter = new ZhdcAdapter(this, 1,txbjFieldList,clickListener);
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void onResume() {
        // Re-requests on every resume: the combo quote, the underlying quote and the contract list
        // for the current month. Each request points mHqNet at this activity's handler first.
        super.onResume();
        requestQuote();
        requestMenuQuote();
        requestTrend(true, selectedDate);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        monthView.setOnClickListener(clickListener);
        findViewById(R.id.llyt_click_fs).setOnClickListener(clickListener);
    }

    public abstract void refreshListView();

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the ids shared by all subclasses and passes every other view to click.
            int id = v.getId();
            if (id == R.id.tv_back) {
                finish();
            } else if (id == R.id.tv_month) {
                // Dims the window to 70% while the month popup is up; the popup's dismiss listener
                // restores alpha 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                monthPopup.showAtLocation(spaceView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            } else if (id == R.id.llyt_click_fs) {
                if (currentStock != null) {
                    openStockPage(2, currentStock);
                }
            } else if (id == R.id.llyt_add_view) {
                // Rows tagged with their StockInfo open that contract's detail page with sub index
                // 2.
                StockInfo stockInfo = (StockInfo) v.getTag();
                openStockPage(2, stockInfo);
            } else {
                click(v);
            }
        }
    };

    public abstract void click(View v);

    /**
     * 刷新购买数量
     */
    public void refreshVolumes() {
        // Suggested volume per side = shiZhi / (latest price × VOLUNIT) × betaSum × market value
        // ratio, truncated toward zero. Example: shiZhi 1000000, price 0.5 and unit 10000 give
        // 200; with betaSum 0.9 and ratio 0.75 the view shows 135. A zero price or unit gives 0
        // instead of dividing by zero.
        double shiZhi = Double.parseDouble(zhdcBean.shiZhi);
        if (sellVolumeView != null && selectedIndex != -1) {
            // selectedIndex must be in range for both lists; refreshStockList rebuilds them before
            // it calls here.
            StockInfo stockInfo = sellStockList.get(selectedIndex);
            double d = Double.parseDouble(NumConverter.Int2Decimal(stockInfo.zxj ,stockInfo.priceTimes, stockInfo.xsws));
            double d1 = (double) stockInfo.VOLUNIT.shortValue();
            double v = d * d1 == 0 ? 0 : shiZhi / (d * d1) * betaSum * getShiZhiRatio();
            sellVolumeView.setText(String.valueOf((int) v));
        }
        if (buyVolumeView != null && selectedIndex != -1) {
            StockInfo stockInfo = buyStockList.get(selectedIndex);
            double d = Double.parseDouble(NumConverter.Int2Decimal(stockInfo.zxj ,stockInfo.priceTimes, stockInfo.xsws));
            double d1 = (double) stockInfo.VOLUNIT.shortValue();
            double v = d * d1 == 0 ? 0 : shiZhi / (d *  d1) * betaSum * getShiZhiRatio();
            buyVolumeView.setText(String.valueOf((int) v));
        }
    }

    /**
     * 获取市值比例
     */
    private double getShiZhiRatio() {
        // Codes 0 to 3 select 100%, 75%, 50% and 25% of the market value. Any other code, numeric
        // or not, gives 0, and so zero volumes.
        if (StringUtils.isNumeric(zhdcBean.shiZhiCode)) {
            if ("0".equals(zhdcBean.shiZhiCode)) {
                return 1;
            } else if ("1".equals(zhdcBean.shiZhiCode)) {
                return 0.75;
            } else if ("2".equals(zhdcBean.shiZhiCode)) {
                return 0.5;
            } else if ("3".equals(zhdcBean.shiZhiCode)) {
                return 0.25;
            }
        }
        return 0;
    }

    /**
     * 请求行情
     */
    public void requestQuote() {
        if (qlMobileApp != null && qlMobileApp.mHqNet != null) {
            // The reply is delivered to this activity's handler and handled in onMessage.
            qlMobileApp.mHqNet.setHandler(mHandler);
            HqNetProcess.requestZhdcQuote(qlMobileApp.mHqNet, zhdcBean);
        }
    }

    /**
     * 请求标的行情
     */
    public void requestMenuQuote() {
        // Reads currentMenu before the null checks, so it needs initData to have found the menu.
        byte market = currentMenu.market;
        String code = currentMenu.code;
        if (qlMobileApp != null && qlMobileApp.mHqNet != null) {
            qlMobileApp.mHqNet.setHandler(mHandler);
            HqNetProcess.requestStockInfo(qlMobileApp.mHqNet, market, code);
        }
    }

    public void showOrderConfirm() {
        // No order before a row is chosen.
        if (selectedIndex == -1) {
            return;
        }
        // Buy lines come before sell lines in one list; the dialog's confirm callback runs
        // submitOrders.
        ArrayList<String> contents = new ArrayList<String>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "提示");
        addBuyConfirmLines(contents);
        addSellConfirmLines(contents);
        bundle.putStringArrayList("order_content", contents);

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(orderConfirmListener);
        dialog.show(getSupportFragmentManager(), BaseZhdcActivity.class.getSimpleName());
    }

    /**
     * 确认后提交委托
     */
    private final OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            submitOrders();
        }
    };

    /**
     * 提交订单
     */
    private void submitOrders() {
        // The progress stays up until onMessage has counted every reply from both sides. Buy is
        // placed before sell.
        showProgress("委托中，请稍后...");
        // Points the trade connection at this activity's handler so that order replies reach
        // onMessage.
        qlMobileApp.mTradeqqNet.setHandler(mHandler);
        // 买
        placeBuyOrder();
        // 卖
        placeSellOrder();
    }

    /**
     * 委托买入
     */
    private void placeBuyOrder() {
        // Does nothing when the subclass has no buy volume view.
        if (buyVolumeView != null) {
            com.sellalia.common.bean.OrderBean orderBean = new com.sellalia.common.bean.OrderBean();
            StockInfo stockInfo = buyStockList.get(selectedIndex);
            AccountInfo.BasicInfo accountInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            orderBean.zjzh = accountInfo.ZJZH; // 资金帐号
            orderBean.tradePwd = accountInfo.PassWord; // 委托密码
            // Market byte 18 maps to exchange "1" and any other market to "19"; the same value
            // selects the shareholder account.
            String market = stockInfo.market == Byte.parseByte("18") ? "1" : "19";
            orderBean.gdzh = qlMobileApp.qqAccountInfo.getAccount(Integer.parseInt(market)); // 股东帐户
            orderBean.hydm = stockInfo.zqdm; // 合约代码
            orderBean.market = Integer.parseInt(market); // 交易所
            orderBean.kpcFlag = 1; // 开仓标志
            orderBean.mmlb = 1; // 买卖类别
            orderBean.zqType = 0; // 证券类别
            // A market price type leaves its label in the view, which is not numeric, so "0" is
            // sent as the price.
            String wtPrice = StringUtils.isNumeric(buyPriceView.getText().toString()) ? buyPriceView.getText().toString() : "0";
            orderBean.wtPrice = wtPrice; // 委托价格
            orderBean.jglb = Integer.parseInt(buyPriceCode); // 价格类别
            int wtNum = Integer.parseInt(StringUtils.isNumeric(buyVolumeView.getText().toString()) ? buyVolumeView.getText().toString() : "0");
            // Code "0" is a limit price; every other code is a market type and uses the market
            // split size.
            boolean isShiJia = !"0".equals(buyPriceCode);
            loadDivideSettings(stockInfo);
            // Splits only when the matching preference is on and the volume exceeds one piece.
            // MyHandler then does all the sending and sets buyOrderCount itself.
            if (!isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_xj_divide", false) && wtNum > limitSplitNum) {
                new MyHandler(orderBean, limitSplitNum, wtNum, buyVolumeView).startSplit();
                return;
            }
            if (isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_sj_divide", false) && wtNum > marketSplitNum) {
                new MyHandler(orderBean, marketSplitNum, wtNum, buyVolumeView).startSplit();
                return;
            }
            // One whole order means one reply to wait for.
            buyOrderCount = 1;
            orderBean.wtNum = wtNum;
            TradeNetProcess.sendOrderRequest3(qlMobileApp.mTradeqqNet, orderBean);
        }
    }

    /**
     * 委托卖出
     */
    private void placeSellOrder() {
        // Mirrors placeBuyOrder with direction 2; here the reply count is set after the order is
        // sent.
        if (sellVolumeView != null) {
            OrderBean orderBean = new OrderBean();
            StockInfo stockInfo = sellStockList.get(selectedIndex);
            AccountInfo.BasicInfo accountInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            orderBean.zjzh = accountInfo.ZJZH; // 资金帐号
            orderBean.tradePwd = accountInfo.PassWord; // 委托密码
            String market = stockInfo.market == Byte.parseByte("18") ? "1" : "19";
            orderBean.gdzh = qlMobileApp.qqAccountInfo.getAccount(Integer.parseInt(market)); // 股东帐户
            orderBean.hydm = stockInfo.zqdm; // 合约代码
            orderBean.market = Integer.parseInt(market); // 交易所
            orderBean.kpcFlag = 1; // 开仓标志
            orderBean.mmlb = 2; // 买卖类别
            orderBean.zqType = 0; // 证券类别
            String wtPrice = StringUtils.isNumeric(sellPriceView.getText().toString()) ? sellPriceView.getText().toString() : "0";
            orderBean.wtPrice = wtPrice; // 委托价格
            orderBean.jglb = Integer.parseInt(sellPriceCode); // 价格类别
            String wtNumText = StringUtils.isNumeric(sellVolumeView.getText().toString()) ? sellVolumeView.getText().toString() : "0";
            int wtNum = Integer.parseInt(wtNumText);
            boolean isShiJia = !"0".equals(sellPriceCode);
            loadDivideSettings(stockInfo);
            if (!isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_xj_divide", false) && wtNum > limitSplitNum) {
                new MyHandler(orderBean, limitSplitNum, wtNum, sellVolumeView).startSplit();
                return;
            }
            if (isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_sj_divide", false) && wtNum > marketSplitNum) {
                new MyHandler(orderBean, marketSplitNum, wtNum, sellVolumeView).startSplit();
                return;
            }
            orderBean.wtNum = Integer.parseInt(wtNumText);
            TradeNetProcess.sendOrderRequest3(qlMobileApp.mTradeqqNet, orderBean);
            sellOrderCount = 1;
        }
    }

    /**
     * Sends one order as several pieces, using message.what as the number of pieces still to send.
     * What 1 is the last piece and what 0 ends the chain. Every piece is sent from
     * handleMessage when its message is handled, one interval after the previous piece.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Piece count, ceil(totalNum / splitSize), fixed after the constructor; message.what
         * counts down from it.
         */
        private       int          remainingCount;
        private       int          totalNum;
        private final int          splitSize; // 每笔下单数量的大小
        /**
         * Read from the dp_time preference, with 200 ms when unset.
         */
        private       int          intervalMs;        // 每笔下单的时间间隔
        private       OrderBean splitOrderBean;

        public MyHandler(OrderBean splitOrderBean, int size, int num, View view) {
            // Example: num 25 with size 10 gives 3 pieces, and num 30 also gives 3. The piece
            // count replaces buyOrderCount or sellOrderCount, chosen by which volume view was
            // passed, so onMessage waits for one reply per piece.
            splitSize = size;
            this.splitOrderBean = splitOrderBean;
            remainingCount = num;
            totalNum = remainingCount;
            if (remainingCount % size > 0) {
                remainingCount = remainingCount / size + 1;
            } else {
                remainingCount = remainingCount / size;
            }
            if (view != null && view == buyVolumeView) {
                buyOrderCount = remainingCount;
            }
            if (view != null && view == sellVolumeView) {
                sellOrderCount = remainingCount;
            }
            intervalMs = qlMobileApp.spUtils.getInt("dp_time", 200);
        }

        public void startSplit() {
            // Even the first piece waits one interval.
            sendEmptyMessageDelayed(remainingCount, intervalMs);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached after the last piece has gone; no piece is sent.
                case 0:
                    removeMessages(msg.what);
                    break;
                default:
                    // With a remainder, the last piece carries it and the others get (totalNum −
                    // remainder) / (pieces − 1), which equals splitSize: 25 with size 10 sends 10,
                    // 10, then 5. Without a remainder each piece is totalNum / pieces, so 30 sends
                    // 10, 10, 10.
                    if (totalNum % splitSize > 0) {
                        if (msg.what == 1) {
                            splitOrderBean.wtNum = totalNum % splitSize;
                        } else {
                            splitOrderBean.wtNum = (totalNum - totalNum % splitSize) / (remainingCount - 1);
                        }
                    } else {
                        splitOrderBean.wtNum = totalNum / remainingCount;
                    }
                    // Re-points the trade connection before every piece, so each piece's reply
                    // reaches onMessage even if the handler was changed during the interval.
                    qlMobileApp.mTradeqqNet.setHandler(mHandler);
                    // The same splitOrderBean is reused for every piece, with only wtNum changing
                    // between them.
                    TradeNetProcess.sendOrderRequest3(qlMobileApp.mTradeqqNet, splitOrderBean);
                    L.i("orderSplit", splitOrderBean.wtNum + "");
                    L.i("orderSplit", "num=" + msg.what);
                    L.i("orderSplit", "mOrderBean=" + splitOrderBean.wtNum);
                    // Queues the next lower count; handling it after the interval sends the next
                    // piece.
                    sendEmptyMessageDelayed(msg.what - 1, intervalMs);
                    break;
            }
        }
    }

    /**
     * 显示下单的确认界面时，初始化买方信息
     */
    private void addBuyConfirmLines(ArrayList<String> contents) {
        // Lines follow what placeBuyOrder would send: account, shareholder account, contract code
        // and name, direction, open flag, price type, price and volume, then a split hint when the
        // matching split preference is on.
        if (buyPriceView != null) {
            boolean isShiJia = !"0".equals(buyPriceCode);
            int wtNum = Integer.parseInt(StringUtils.isNumeric(buyVolumeView.getText().toString()) ? buyVolumeView.getText().toString() : "0");
            // An empty buy list adds no buy lines, so the dialog may show only sell lines.
            if (buyStockList.isEmpty()) {
                return;
            }
            StockInfo stockInfo = buyStockList.get(selectedIndex);
            contents.add("资金账号: " + qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH);
            String market = stockInfo.market == Byte.parseByte("18") ? "1" : "19";
            contents.add(String.format("股东账号: %s", qlMobileApp.qqAccountInfo.getAccount(Byte.parseByte(market))));
            contents.add(String.format("合约代码: %s(%s)", stockInfo.zqdm, stockInfo.zqmc_qq));
            contents.add("买卖类型：买入");
            contents.add("开平类型：开仓");
            contents.add(String.format("价格类型: %s", isShiJia ? "市价" : "限价"));
            contents.add("委托价格: " + buyPriceView.getText().toString());
            contents.add("委托数量: " + wtNum);
            // Loads the split sizes the same way placeBuyOrder will, so the hint matches the
            // pieces actually sent.
            loadDivideSettings(stockInfo);
            if (!isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitHint(contents, wtNum, limitSplitNum);
            } else if (isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitHint(contents, wtNum, marketSplitNum);
            }
        }
    }

    /**
     * 显示下单的确认界面时，初始化卖方信息
     */
    private void addSellConfirmLines(ArrayList<String> contents) {
        // Same lines as the buy side, with direction sell. There is no empty-list check here, so
        // sellStockList must hold selectedIndex.
        if (sellPriceView != null) {
            boolean isShiJia = !"0".equals(sellPriceCode);
            int wtNum = Integer.parseInt(StringUtils.isNumeric(sellVolumeView.getText().toString()) ? sellVolumeView.getText().toString() : "0");
            StockInfo stockInfo = sellStockList.get(selectedIndex);
            contents.add("资金账号: " + qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH);
            String market = stockInfo.market == Byte.parseByte("18") ? "1" : "19";
            contents.add(String.format("股东账号: %s", qlMobileApp.qqAccountInfo.getAccount(Byte.parseByte(market))));
            contents.add(String.format("合约代码: %s(%s)", stockInfo.zqdm, stockInfo.zqmc_qq));
            contents.add("买卖类型: 卖出");
            contents.add("开平类型: 开仓");
            contents.add(String.format("价格类型:%s", isShiJia ? "市价" : "限价"));
            contents.add("委托价格: " + sellPriceView.getText().toString());
            contents.add("委托数量: " + wtNum);
            loadDivideSettings(stockInfo);
            if (!isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitHint(contents, wtNum, limitSplitNum);
            } else if (isShiJia && qlMobileApp.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitHint(contents, wtNum, marketSplitNum);
            }
        }
    }

    /**
     * 加载分笔委托设置
     */
    private void loadDivideSettings(StockInfo stockInfo) {
        // Market 1 or 18 uses the dp_xj_divide_number_hushi key and 2 or 19 the
        // dp_xj_divide_number_shi key. A missing or non-numeric value falls back to the string
        // resource, because Integer.parseInt throws NumberFormatException on null as well. Other
        // markets, or a null stock, keep the previous limitSplitNum. The market-type size is
        // reloaded on every call.
        if (stockInfo != null) {
            switch (stockInfo.market) {
                case 1:
                case 18:
                    String limitNum1 = qlMobileApp.spUtils.getString("dp_xj_divide_number_hushi");
                    try {
                        limitSplitNum = Integer.parseInt(limitNum1);
                    } catch (NumberFormatException e) {
                        limitSplitNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                    break;
                case 2:
                case 19:
                    String limitNum2 = qlMobileApp.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        limitSplitNum = Integer.parseInt(limitNum2);
                    } catch (NumberFormatException e) {
                        limitSplitNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                    break;
            }
        }
        String marketNum = qlMobileApp.spUtils.getString("dp_sj_divide_number");
        try {
            marketSplitNum = Integer.parseInt(marketNum);
        } catch (NumberFormatException e) {
            marketSplitNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * 添加分笔提醒
     *
     * @param contents 确认内容
     * @param totalNum 委托总数量
     * @param maxNum   每笔最大数量
     */
    private void addSplitHint(ArrayList<String> contents, int totalNum, int maxNum) {
        // Adds nothing when the volume fits in one piece. The piece count is ceil(totalNum /
        // maxNum); modPart-- prints the count and then the count minus one. So 25 with maxNum 10
        // reads as 3 pieces, the first 2 of 10 and the last of 5, while 30 reads as 3 pieces of
        // 10.
        if (totalNum > maxNum) {
            int mod = totalNum % maxNum;
            int modPart = totalNum / maxNum;
            if (mod > 0) {
                modPart += 1;
            }
            if (mod == 0) {
                contents.add("将分成" + modPart + "笔委托,每笔" + maxNum + "张");
            } else {
                contents.add("将分成" + modPart-- + "笔委托,前" + modPart + "笔"
                        + "每笔" + maxNum + "张" + ",最后1笔" + mod + "张");
            }
        }
    }

    /**
     * 更新Beta数据
     *
     * @param betaData Beta数据
     */
    @SuppressLint("DefaultLocale")
    public void updateBeta(List<ZhdcBataBean> betaData) {
        // Rebuilds betaSum as a weighted sum over the positions, each weight being the position's
        // cjsz over shiZhi.
        betaSum = 0;
        ArrayList<PositionInfo> positions = zhdcBean.mListPositionInfo;
        double shiZhi = Double.parseDouble(zhdcBean.shiZhi);
        for (PositionInfo position : positions) {
            double beta = 0;
            for (ZhdcBataBean betaBean : betaData) {
                if (position.hydm.equals(betaBean.code)) {
                    // Inverts the 0.33 + 0.67·x mapping, which is applied to the sum below when
                    // bataType is 1. A position with no matching beta keeps 0, and if several
                    // entries match, the last one wins.
                    beta = (betaBean.betaValues.get(zhdcBean.shyTpe).value - 0.33D) / 0.67D;
                }
            }
            // Example: positions of 600000 and 400000 with shiZhi 1000000 and stored betas 1.0 and
            // 0.67 give 1.0 and 0.50746, so betaSum is 0.80299, and 0.86800 with bataType 1.
            double cjsz = 0;
            if (StringUtils.isNumeric(position.cjsz)) {
                cjsz = Double.parseDouble(position.cjsz);
            }
            // A zero shiZhi leaves betaSum at 0, which makes the suggested volumes 0.
            if (shiZhi != 0) {
                betaSum += beta * (cjsz / shiZhi);
            }
        }
        if (zhdcBean.bataType == 1) {
            betaSum = 0.33D + betaSum * 0.67D;
        }
        try {
            String valueStr = String.format("%.5f", betaSum);
            betaValueView.setText(valueStr);
        } catch (Exception ex) {
            betaValueView.setText("0.00000");
        }
        // The volumes depend on betaSum, so they are recomputed here.
        refreshVolumes();
    }

    @Override
    public void onMessage(Message message) {
        // Dispatch is by what, then by arg1 and arg2: 0x0a with 0x91 is the underlying quote, 27
        // with 0x91 the contract list, 71 with 0x91 the beta list, and 3 with 0x10 an order reply.
        switch (message.what) {
            case 100:
                if (message.arg1 == 0x0a && message.arg2 == 0x91) {
                    if (message.obj instanceof StockInfo) {
                        updatePriceViews((StockInfo) message.obj);
                    }
                } else if (message.arg2 == 0x91 && message.arg1 == 27) {
                    if (message.obj instanceof StockListData) {
                        // Marks the list as loaded, so list updates under what 101 are applied
                        // from now on.
                        isListLoaded = true;
                        StockListData stockListData = (StockListData) message.obj;
                        L.e(TAG,"------------>数据加载更新----->" + stockListData.mStockInfos.size());
                        refreshStockList(stockListData.mStockInfos, false);
                        progressBar.setVisibility(View.GONE);
                    }
                } else if(message.arg1 == 71 && message.arg2 == 0x91){
                    //获取BETA值
                    List<ZhdcBataBean> listBeta = (List<ZhdcBataBean>) message.obj;
                    updateBeta(listBeta);
                }else if (message.arg2 == 0x10 && message.arg1 == 3) {
                    // The countdown starts at the first reply, from the counts set by the place
                    // methods and MyHandler. Example: a buy split into 3 pieces and a sell sent
                    // whole expect 4 replies, and only the fourth dismisses the progress.
                    if (pendingCount == -1) {
                        pendingCount = buyOrderCount + sellOrderCount;
                    }
                    pendingCount--;
                    if (pendingCount == 0) {
                        dismissProgress();
                        pendingCount = -1;
                         String  orderNo = "";
                        if(message.obj instanceof  MDBFNew){
                            MDBFNew packet = (MDBFNew) message.obj;
                            // Field 193 of the reply packet is shown as the order number; with
                            // several pieces, only the last reply's number appears.
                            orderNo = packet.getString(193);
                        }

                        final DialogUtils dialogUtils = new DialogUtils(context,"提示",String.format("委托编号为:%s", orderNo),null,true);
                        dialogUtils.show();
                        dialogUtils.setCancelable(false);
                        dialogUtils.setCanceledOnTouchOutside(false);
                        dialogUtils.setonClick(new IClickCallBack() {
                            @Override
                            public void onClickCancel() {
                                dialogUtils.dismiss();
                            }

                            @Override
                            public void onClickOk() {
                                // OK opens OptionsOpenActivity.
                                startActivity(new Intent(context, OptionsOpenActivity.class));
                            }
                        });

                    }
                }
                break;
            case 101:
                if (message.arg1 == 0x0a && message.arg2 == 0x91) {
                    if (message.obj instanceof StockInfo) {
                        updatePriceViews((StockInfo) message.obj);
                    }
                } else if (message.arg2 == 0x91 && message.arg1 == 27) {
                    // List updates are dropped until the full list for the current month has set
                    // isListLoaded; after that they go through refreshStockList with isLoadMore
                    // true.
                    if (isListLoaded && message.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) message.obj;
                        refreshStockList(stockListData.mStockInfos, true);
                    }
                }
                break;
            case 102:
                if (message.arg2 == 0x10 && message.arg1 == 3) {
                    // Failure replies share the countdown with the successes under what 100, so
                    // the dialog comes from whichever reply arrives last, and an error is shown
                    // only if that reply carries a String.
                    if (pendingCount == -1) {
                        pendingCount = buyOrderCount + sellOrderCount;
                    }
                    pendingCount--;
                    if (pendingCount == 0) {
                        dismissProgress();
                        pendingCount = -1;
                        if (message.obj instanceof String) {
                            String errmsg = (String) message.obj;
                            showMessageDialog(errmsg);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 更新标的行情显示
     */
    @SuppressLint("SetTextI18n")
    private void updatePriceViews(StockInfo stockInfo) {
        try {
            // Stores the quote for the fs click. The price is formatted against yesterday, the
            // change with priceTimes digits, and the percent change with 2 digits.
            currentStock = stockInfo;
            StockItemData priceItem = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            nowPriceView.setText(priceItem.stockItem);
            nowPriceView.setTextColor(priceItem.colorId);
            StockItemData itemByPrice1 = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
            changeView.setText(itemByPrice1.stockItem);
            changeView.setTextColor(itemByPrice1.colorId);
            StockItemData itemByPrice2 = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
            fdView.setText(itemByPrice2.stockItem + "%");
            fdView.setTextColor(itemByPrice2.colorId);
            nameView.setText(currentMenu.name);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新列表
     */
    public void refreshStockList(List<StockInfo> mStockInfos, boolean isLoadMore) {
        try {
            // Fills the three row lists from the reply before the two contract lists are rebuilt.
            STD.resetListTxData(this, (CopyOnWriteArrayList<StockInfo>) mStockInfos, stockDataList, sparseDataList, stockItemList, txbjFieldList);
            // The rows' contracts: the calls (stockDataList's) and the puts (sparseDataList's).
            sellStockList.clear();
            // The lists are rebuilt before refreshVolumes, which indexes both with selectedIndex.
            buyStockList.clear();
            for (StockInfo info : mStockInfos) {
                (info.stockType == 1 ? buyStockList : sellStockList).add(info);
            }
            // Lets the subclass rebind its adapters to the new data.
            refreshListView();
            refreshVolumes();
        } catch (Exception e) {
        }
    }

    /**
     * 请求合约列表
     */
    public void requestTrend(boolean refresh, int date) {
        // Clearing isListLoaded makes onMessage ignore list updates under what 101 until this full
        // list arrives. It is cleared even when currentMenu is null and nothing is requested.
        isListLoaded = false;
        TypeTmenu tmenu = new TypeTmenu();
        if(currentMenu == null){
            return;
        }
        tmenu.market = currentMenu.market;
        tmenu.code = currentMenu.code;
        tmenu.date = date;
        tmenu.startPos = 0;
        tmenu.num = -1;// 最大的请求数量
        if (qlMobileApp != null && qlMobileApp.mHqNet != null) {
            qlMobileApp.mHqNet.setHandler(mHandler);
            HqNetProcess.requestTxbjList(qlMobileApp.mHqNet, tmenu, txbjFieldList, refresh);
        }
    }

    /**
     * 月份选择点击
     */
    private class TvMonthClickListener implements View.OnClickListener {

        private int monthIndex;

        public TvMonthClickListener(int position) {
            monthIndex = position;
        }

        @Override
        public void onClick(View v) {
            monthPopup.dismiss();
            monthView.setText(DateUtils.convertMonth(currentMenu.dateList.get(monthIndex)));
            selectedDate = currentMenu.dateList.get(monthIndex);
            // 重新请求数据
            requestTrend(true, selectedDate);
            // Clearing the selection stops refreshVolumes and showOrderConfirm from using a row
            // from the old month; needAutoScroll lets the next list scroll to its lit row.
            selectedIndex = -1;
            needAutoScroll = true;
        }
    }

    /**
     * 跳转到每个股票详情页面
     */
    private void openStockPage(int subIndex, StockInfo stockInfo) {
        //存下股票信息
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        // The chosen contract is stored as JSON under hyinfo instead of being passed as an intent
        // extra.
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.zqlb = stockInfo.zqlb;
        SPUtils spUtils = SPUtils.getInstance(context);
        String temp = new Gson().toJson(zxStockInfo);
        spUtils.putString("hyinfo", temp);

        // 判断跳哪个 界面
        Intent intent;
        // With router quotes on, any subIndex but 4 goes to the quote route and returns, while 4
        // opens OrderActivity; both callers here pass 2. Otherwise SubMainActivity receives the
        // index as sub_index.
        boolean group = QlMobileApp.getInstance().mConfigInfo.isUseRouterHq();
        if (group) {
            if (subIndex != 4) {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                return;
            }
            intent = new Intent(context, OrderActivity.class);
        } else {
            intent = new Intent(this, SubMainActivity.class);
            intent.putExtra("sub_index", subIndex);
        }
        startActivity(intent);
    }

    /**
     * 滚动到高亮的地方
     */
    public void scrollToLightItem(final ZhdcListView lv, final CopyOnWriteArrayList<StockItemData> stockItemList) {
        // Runs once per needAutoScroll. It scrolls to the top first, then posts so that the list's
        // children exist, and takes child i of lv to show item i. For each lit item it scrolls to
        // the item's screen y minus the ScrollView height, so y 1800 with height 1200 scrolls to
        // 600. Later lit items override earlier ones, and a result of 0 or less leaves the view at
        // the top.
        if (needAutoScroll) {
            needAutoScroll = false;
            scrollView.scrollTo(0, 0);
            lv.post(new Runnable() {
                @Override
                public void run() {
                    int windowOffsetY;
                    int index = 0;
                    for (StockItemData data : stockItemList) {
                        if (data.isLight) {
                            View view = lv.getChildAt(index);
                            if (view != null) {
                                int[] pos = new int[2];
                                view.getLocationOnScreen(pos);
                                windowOffsetY = pos[1] - scrollView.getMeasuredHeight();
                                if (windowOffsetY > 0) {
                                    scrollView.scrollTo(0, windowOffsetY);
                                }
                            }
                        }
                        index++;
                    }
                }
            });
        }
    }

    /**
     * 加载月份的
     */
    private void showMonthPopup() {
        // Rebuilds the popup from scratch each time.
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_popwindow);

        int index = 0;
        for (Integer date : currentMenu.dateList) {
                TextView tvMonth = new TextView(context);
                tvMonth.setPadding(0, 20, 0, 20);
                tvMonth.setGravity(Gravity.CENTER);
                String curDate = DateUtils.getCurDate();
                String con = DateUtils.convertYearMonth(date);
                String str = String.valueOf(date);
                // Each entry shows the year and month plus the days between that date and today,
                // as DateUtils.daysBetween returns them.
                int day = DateUtils.daysBetween(str, curDate);
                con =  con+ "(" + day + "天)";
                tvMonth.setText(con);
                TextSizeUtils.setTextSize(tvMonth, this, R.dimen.dimen_20);
                tvMonth.setTextColor(getResources().getColor(android.R.color.black));
                // The index ties the entry to currentMenu.dateList for TvMonthClickListener.
                tvMonth.setOnClickListener(new TvMonthClickListener(index));
                layout.addView(tvMonth);
                // Dividers go between entries only, with none after the last.
                if (index < currentMenu.dateList.size() - 1) {
                    LinearLayout divider = new LinearLayout(context);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                    dividerParams.setMargins(10, 0, 10, 0);
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                    layout.addView(divider);
                }

                index++;


        }

        // Width is the screen minus 40 dp; focusable and outside-touchable, so a tap outside
        // dismisses it.
        monthPopup = new PopupWindow(layout, screenWidth - (int) DensityUtils.dp2px(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        monthPopup.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        monthPopup.setBackgroundDrawable(cd);
        // Undoes the 0.7 alpha set when the month view was clicked.
        monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    public void showPricePopup(final StockInfo stockInfo, final View priceView, View showPopView, String priceText) {

        // 0x12 is 18, so a market-18 contract passes 18 and any other passes 19. The chosen text
        // goes to onPriceTypeClick, and price steps are ignored.
        final PricePoupWindow popupWindow = new PricePoupWindow(this, priceText, StringUtils.isNumeric(priceText),
                stockInfo.priceTimes, stockInfo.market == 18 ? 0x12 : 0x13, true);
        popupWindow.setPriceClickListener(new PricePoupWindow.KbPriceClickListener() {
            @Override
            public void onPriceChanged(String text) {
                onPriceTypeClick(text, stockInfo, priceView);

            }

            @Override
            public void onPriceStep(boolean isAdd) {
            }
        });
        popupWindow.toggleAboveView(showPopView);
    }

    private void onPriceTypeClick(String text, StockInfo stockInfo, View v) {
        // Market types map to codes 2 to 9 and show their label. The four quote-derived labels and
        // any numeric text use code 0, the limit path in the place methods. Text that matches none
        // of these changes nothing.
        if ("市价转限".equals(text)) {
            applyPriceTypeText(text, "2", v);
        } else if ("市价FOK".equals(text)) {
            applyPriceTypeText(text, "3", v);
        } else if ("市价IOC".equals(text)) {
            applyPriceTypeText(text, "4", v);
        } else if ("对方最优价".equals(text)) {
            applyPriceTypeText(text, "5", v);
        } else if ("本方最优价".equals(text)) {
            applyPriceTypeText(text, "6", v);
        } else if ("即时成交剩余撤销".equals(text)) {
            applyPriceTypeText(text, "7", v);
        } else if ("五档即成剩撤".equals(text)) {
            applyPriceTypeText(text, "8", v);
        } else if ("全额成交或撤销".equals(text)) {
            applyPriceTypeText(text, "9", v);
        } else if ("对手价".equals(text) || "挂单价".equals(text) || "涨停价".equals(text) || "跌停价".equals(text)) {
            applyPriceType(text, "0", stockInfo, v);
        }
        if (StringUtils.isNumeric(text)) {
            applyPriceType(text, "0", stockInfo, v);
        }
    }

    /**
     * Only the buy and sell price views are accepted. The code and label are stored before the
     * price is resolved, so they change even when no price item is found.
     */
    private void applyPriceType(String selection, String code, StockInfo stockInfo, View source) {
        TextView priceTextView = null;
        if (source.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
            buyPriceCode = code;
            buyPriceType = selection;
        } else if (source.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
            sellPriceCode = code;
            sellPriceType = selection;
        }
        if (priceTextView == null) {
            return;
        }
        if (StringUtils.isNumeric(selection)) {
            priceTextView.setText(selection);
        } else {
            StockItemData itemByPrice = null;
            // 对手价 takes the other side of the book: a buy uses the stock's sell price and a sell
            // its buy price. 挂单价 takes the same side.
            if ("对手价".equals(selection)) {
                itemByPrice = getPriceItem(stockInfo, priceTextView.getId() == R.id.tv_buy_price ? stockInfo.sell : stockInfo.buy);
            } else if ("挂单价".equals(selection)) {
                itemByPrice = getPriceItem(stockInfo, priceTextView.getId() == R.id.tv_buy_price ? stockInfo.buy : stockInfo.sell);
            } else if ("涨停价".equals(selection)) {
                itemByPrice = getPriceItem(stockInfo, stockInfo.upprice);
            } else if ("跌停价".equals(selection)) {
                itemByPrice = getPriceItem(stockInfo, stockInfo.downprice);
            }
            if (itemByPrice == null) {
                return;
            }
            String text = itemByPrice.stockItem;
            int textColor = itemByPrice.colorId;
            priceTextView.setText(text);
            priceTextView.setTextColor(textColor);
        }
    }

    private void applyPriceTypeText(String text, String code, View source) {
        TextView priceTextView = null;
        if (source.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
            buyPriceCode = code;
            buyPriceType = text;
        } else if (source.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
            sellPriceCode = code;
            sellPriceType = text;
        }
        if (priceTextView == null) {
            return;
        }

        // The label itself is displayed, so the place methods send price "0" for these types.
        priceTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
        priceTextView.setText(text);
    }

    /**
     * Resolves prices the same way as applyPriceType, but leaves the price codes untouched and
     * also sets the order window's name. A label that resolves to no price is shown as text in the
     * main colour.
     */
    public void fillPriceTexts(String labelText, StockInfo stockInfo, TextView v, TextView orderWindowNameView) {
        TextView priceTextView = null;
        TextView orderNameView = null;
        if (v.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
            orderNameView = orderWindowNameView;
        } else if (v.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
            orderNameView = orderWindowNameView;
        }
        if (priceTextView == null || orderNameView == null) {
            return;
        }
        if (StringUtils.isNumeric(labelText)) {
            priceTextView.setText(labelText);
            priceTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
            orderNameView.setText(stockInfo.zqmc_qq);
            return;
        }

        String text = labelText;
        int textColor = getResources().getColor(R.color.ql_text_main);
        StockItemData itemByPrice = null;
        if ("对手价".equals(labelText)) {
            itemByPrice = getPriceItem(stockInfo, priceTextView.getId() == R.id.tv_buy_price ? stockInfo.sell : stockInfo.buy);
        } else if ("挂单价".equals(labelText)) {
            itemByPrice = getPriceItem(stockInfo, priceTextView.getId() == R.id.tv_buy_price ? stockInfo.buy : stockInfo.sell);
        } else if ("涨停价".equals(labelText)) {
            itemByPrice = getPriceItem(stockInfo, stockInfo.upprice);
        } else if ("跌停价".equals(labelText)) {
            itemByPrice = getPriceItem(stockInfo, stockInfo.downprice);
        }
        if (itemByPrice != null) {
            text = itemByPrice.stockItem;
            textColor = itemByPrice.colorId;
        }
        orderNameView.setText(stockInfo.zqmc_qq);
        priceTextView.setText(text);
        priceTextView.setTextColor(textColor);
    }

    private StockItemData getPriceItem(StockInfo stockInfo, int price) {
        // Markets 1 and 2 use yesterday as the reference price for formatting and colour; all
        // other markets use ZRJSJ.
        int market = stockInfo.market;
        int refPrice;
        switch (market) {
            case 1:
            case 2:
                refPrice = stockInfo.yesterday;
                break;
            default:
                refPrice = stockInfo.ZRJSJ;
        }
        return STD.getStockItemByPrice(context, price, refPrice, stockInfo.priceTimes, stockInfo.priceTimes);
    }


}
