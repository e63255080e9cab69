/*
 * Shows the option positions of the logged-in trading account as a sortable, horizontally
 * scrollable table, and closes or reverses the selected position. queryPositions asks the trade
 * connection for positions, and the reply reaches onMessage, which hands it to renderPositions.
 * renderPositions rebuilds the rows, restores the saved selection and requests quotes for every
 * row. Quote events in onEvent go through updateQuotes, which fills in prices, profit and greeks,
 * and then the summary is recomputed, the rows are sorted and the adapter is redrawn. The close
 * and reverse buttons lead to a confirm dialog, which submits one order, an order pair, or timed
 * batches through MyHandler; pendingOrders counts the submit replies down in onMessage.
 * setOrderParams must have supplied price and type before either dialog opens.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.views.EntrustPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;
import com.sellalia.utils.rxjava.RxJavaUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.utils.rxjava.RxViewUtil;

import io.reactivex.Flowable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：持仓列表
 */
public class PositionsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PositionsFragment.class.getSimpleName();

    private ListView listView;                         // 持仓表
    protected RelativeLayout bufferLayout;
    protected ProgressBar loadingBar;

    /** ******************表头字段********************** */
    protected RelativeLayout title1Layout, title2Layout, title3Layout, title4Layout,
            title5Layout, title6Layout, title7Layout, title8Layout, title9Layout;
    /**
     * titleScroll is the header scroller and hzContentScroll the summary-row scroller; both join
     * scrollViews through bindScrollView so they scroll together with every row.
     */
    private HScrollViewZx titleScroll, hzContentScroll;
    /**
     * Built in initViews with a width of one fifth of the screen; every column cell except the
     * first uses it, which keeps headers, rows and summary cells aligned.
     */
    private LinearLayout.LayoutParams itemParams;
    /**
     * Filled by initViews in column order: 4 headers, or 9 when greeks are shown; initColumns
     * assigns header labels to it by index.
     */
    private LinkedList<TextView> headerTexts = new LinkedList<>();
    /**
     * Each icon starts with tag -1; the list index equals the column index that onClick passes to
     * sortByColumn.
     */
    private LinkedList<ImageView> sortIcons = new LinkedList<>();
    /** ********************持仓表********************** */
    /** 当前被选中的持仓数据 */
    private ZxStockInfo selectedStock;
    /** 选中项,默认为-1 */
    public int selectedIndex = -1;
    /**
     * May be null; every call site checks before calling it.
     */
    private OnOptionsInfoListener optionsListener = null;
    /** 持仓汇总panel */
    protected RelativeLayout summaryLayout;
    /** 当前下单持仓字段ID */
    protected List<Integer> filedKeys = new ArrayList<>();
    /** 持仓列表适配器 */
    private QuickAdapter<PositionInfo> adapter = null;
    /** 持仓数据 */
    private List<PositionInfo> positions = new ArrayList<>();
    /** 当前选中的持仓 */
    private PositionInfo selectedPosition = null;

    /**
     * onMessage reads this to tell close replies (0) from reverse replies (1); -1 means no order
     * is waiting.
     */
    private int pendingAction = -1; // 0 平仓 1反手
    /**
     * Collects result texts during a reverse; onOrderFinished toasts only the first entry and then
     * clears the list.
     */
    private List<String> messages = new ArrayList<>();
    /**
     * Number of submit replies still expected; each success or failure reply for 213 decrements
     * it, and the reply that brings it to 0 finishes the order.
     */
    private int pendingOrders = 1;
    /**
     * Only the priceKey entry is used: the dialogs store entrustPrice in it and the submit methods
     * read it back as the order price.
     */
    private Map<String, String> orderFields = new HashMap<>();
    private String priceKey = "wtPrice";
    /**
     * Set in onEntrust from orderType and passed to updateDivideConfig to choose between the two
     * divide settings.
     */
    private boolean showGreeks = false;
    /**
     * Column keys found by label text in initColumns; a key stays 0 when no configured label
     * contains its text.
     */
    private int contractNameKey, directionKey, avgPriceKey, nowPriceKey, profitKey;
    /** 排序集合 */
    private LinkedHashMap<Integer, Integer> sortFields = new LinkedHashMap<>();
    /**
     * Lets notifyPositionChanged reach the listener while the fragment is not visible;
     * resetSelection clears it.
     */
    private boolean keepVisible = false;
    /**
     * Whole-contract quantity parsed from the selected position's kysl; the dialogs, the submit
     * methods and MyHandler all read this one field.
     */
    private int orderCount;

    /**
     * Holds at most one contract's margin, because setMarginValue clears the map before each put.
     */
    private Map<String, String> marginMap = new HashMap<>();
    /**
     * Shared list given to every HScrollViewZx through setViews; the first entry is the title
     * scroller.
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    private List<TextView> summaryTexts = new ArrayList<>();
    /**
     * Maps "hydm&type&bdFlag" to whether that row's action menu is shown; renderPositions seeds
     * new keys with true, and a second click on the selected row toggles the value.
     */
    private final ConcurrentHashMap<String, Boolean> selectedKeys = new ConcurrentHashMap<>();
    private String entrustPrice;
    private int orderType;
    private String guaranteeAmount;
    private String holdCount;
    /**
     * divideEnabled and divideNumber are refreshed by updateDivideConfig before each dialog and
     * decide whether orders are split into batches.
     */
    private boolean divideEnabled;
    private int divideNumber;

    /**
     * Sets up the greeks summary row: it is hidden until data arrives, its scroller copies the
     * title scroller's layout, its cells copy the header widths, and its value TextViews are
     * collected for refreshSummary.
     */
    @SuppressLint("CheckResult")
    private void initSummaryViews() {
        summaryLayout.setVisibility(View.GONE);
        hzContentScroll.setLayoutParams(titleScroll.getLayoutParams());
        // The head cell takes title1Layout's params, so initViews must already have assigned
        // title1Layout; the other cells take the fifth-width itemParams.
        Flowable.just(R.id.ll_hz_head, R.id.ll_hz_content1, R.id.ll_hz_content2, R.id.ll_hz_content3,
                R.id.ll_hz_content4_delta, R.id.ll_hz_content5_gamma, R.id.ll_hz_content6_vega, R.id.ll_hz_content7_theta, R.id.ll_hz_content8_rho)
                .<View>map(rootView::findViewById)
                .subscribe(view -> {//需要调整cell的布局参数对齐title
                    if (view.getId() == R.id.ll_hz_head) {
                        view.setLayoutParams(title1Layout.getLayoutParams());
                    } else {
                        view.setLayoutParams(itemParams);
                    }
                });
        // The order of summaryTexts does not matter because refreshSummary picks the value for
        // each view by its id.
        Flowable.just(R.id.tv_hz_filed2, R.id.tv_hz_filed3, R.id.tv_hz_filed4, R.id.tv_hz_filed6,
                R.id.tv_hz_filed7_delta, R.id.tv_hz_filed8_gamma, R.id.tv_hz_filed9_vega,
                R.id.tv_hz_filed10_theta, R.id.tv_hz_filed11_rho)
                .map(id -> (TextView) rootView.findViewById(id))
                .subscribe(this.summaryTexts::add);
        // The watermark is added only when the config flag is on and environmentName equals 1.
        if (app.mConfigInfo.isShowWaterMark() && app.environmentName == 1) {//显示水印
            FrameLayout flMain = rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, flMain);
        }
    }


    /**
     * Reads the column layout from the trade config: the column count, the direction key and, for
     * each column, a label, a field key and a visibility flag taken from a comma-separated entry,
     * with the key being the first ':'-separated piece of the third part.
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();

        // A count of 0 leaves filedKeys empty, and no header text is set.
        int count = iniFile.ReadInt("opt_期权下单持仓列表", "cn", 0);
        directionKey = iniFile.ReadInt("opt_期权下单持仓列表", "ccfx", 0);
        List<String> headers = new ArrayList<>();
        StringBuilder headerBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String value = iniFile.ReadString("opt_期权下单持仓列表", key, "");
            String label = STD.getValue(value, 1, ',');
            int visible = STD.getValueInt(value, 4, ',');
            String filedKeyStr = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
            if (visible == 1) {//解析配置文件默认列排序规则
                sortFields.put(filedKey, -1);
            }
            L.i(TAG, "filedKey:" + filedKey + " label:" + label);
            // Matching uses substrings of the label, so when several labels contain the same text,
            // the last column wins.
            if (label.contains("合约名称")) {
                contractNameKey = filedKey;
            }
            if (label.contains("均价")) {
                avgPriceKey = filedKey;
            }
            if (label.contains("现价")) {
                nowPriceKey = filedKey;
            }
            if (label.contains("盈亏")) {
                profitKey = filedKey;
            }
            headerBuilder.append(label);
            // Example with six columns A to F: headers becomes [A, B/C, D/E, F], four texts for
            // four header views, while filedKeys keeps all six keys, so row cell k still shows
            // column k.
            if (i == 1 || i == 3) {//第二列和第四列与后一列拼接显示
                headerBuilder.append("/");
            } else {
                headers.add(headerBuilder.toString());
                headerBuilder.delete(0, headerBuilder.length());
            }
            filedKeys.add(filedKey);
        }

        // Headers are assigned by position, so headers must have at least as many entries as
        // headerTexts; with greeks shown that means 11 configured columns for 9 headers.
        int index = 0;
        for (TextView header : headerTexts) {
            header.setText(headers.get(index));
            index++;
        }

        // The adapter is built only after filedKeys is filled, because convert indexes filedKeys
        // by cell position.
        setupListAdapter();
    }



    /**
     * Sends one order that closes the whole available quantity of selectedPosition, or hands the
     * order to MyHandler when splitting applies.
     */
    private void submitOrder() {
        // Without a trade connection it returns before showing progress, so nothing is left
        // spinning.
        if (app == null || app.mTradeqqNet == null)
            return;
        showProgress("委托中，请稍后...");
        // Routes the submit replies to this fragment's handler, where onMessage counts them.
        app.mTradeqqNet.setHandler(mainHandler);

        OrderBean mOrderBean = new OrderBean();
        mOrderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean.gdzh = selectedPosition.gdzh;
        mOrderBean.hydm = selectedPosition.hydm;
        mOrderBean.market = selectedPosition.tradeMarket;
        // kpcFlag 2 is the flag used for the closing leg here and in submitPairOrder, where the
        // opening leg uses 1.
        mOrderBean.kpcFlag = 2;
        mOrderBean.bdFlag = selectedPosition.bdFlag;
        // The trade side is the opposite of the holding: a type 0 position gets mmlb 2, and any
        // other type gets 1.
        mOrderBean.mmlb = selectedPosition.type != 0 ? 1 : 2;
        mOrderBean.wtPrice = orderFields.get(priceKey);
        mOrderBean.jglb = orderType;

        // kysl can arrive with decimals; "5.00" becomes 5 through float truncation, and "5" is
        // parsed as an int.
        orderCount = 0;
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl);
        }
        // In the batch path MyHandler sets pendingOrders and wtNum itself, so this method returns
        // before setting them.
        if (divideEnabled && orderCount > divideNumber) {//启用分单并且委托数量大于分单数量
          new MyHandler(mOrderBean, divideNumber, null).startBatches();
          return;
        }
        mOrderBean.wtNum = orderCount;
        // A single order means a single expected reply.
        pendingOrders = 1;
        app.mTradeqqNet.submitOrder213(mOrderBean);
    }

    /**
     * Fills the summary row from TradeUtil.positionHuiZongCalculate: results 0 and 1 are whole
     * numbers, result 2 has three decimals and is coloured by sign, and results 3 to 7 go to the
     * five greek cells. If the result is null or empty, the previous totals stay on screen.
     */
    @SuppressLint("CheckResult")
    private void refreshSummary() {
        List<Double> results = TradeUtil.positionHuiZongCalculate(positions);
        if (results == null || results.isEmpty()) {
            return;
        }
        Flowable.fromIterable(summaryTexts)
                .subscribe(view -> {
                    if (view.getId() == R.id.tv_hz_filed2) {
                        view.setText(DecimalFormatUtil.format0(results.get(0)));
                    } else if (view.getId() == R.id.tv_hz_filed3) {
                        view.setText(DecimalFormatUtil.format0(results.get(1)));
                    } else if (view.getId() == R.id.tv_hz_filed4) {
                        view.setText("- - - -");
                    } else if (view.getId() == R.id.tv_hz_filed6) {
                        double value = results.get(2);
                        view.setText(DecimalFormatUtil.format3(value));
                        int color = SkinManager.getInstance().getColor(R.color.text_red);
                        // Negative profit uses the blue colour and zero or positive uses red; for
                        // example -12.5 is shown in blue.
                        if (value < 0) {
                            color = SkinManager.getInstance().getColor(R.color.text_blue);
                        }
                        view.setTextColor(color);
                    } else if (view.getId() == R.id.tv_hz_filed7_delta) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(results.get(3)));
                    } else if (view.getId() == R.id.tv_hz_filed8_gamma) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(results.get(4)));
                    } else if (view.getId() == R.id.tv_hz_filed9_vega) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(results.get(5)));
                    } else if (view.getId() == R.id.tv_hz_filed10_theta) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(results.get(6)));
                    } else if (view.getId() == R.id.tv_hz_filed11_rho) {
                        view.setText(ToolUtil.formatXiNaZiMuValue(results.get(7)));
                    }
                });
    }


    private void startAutoRefresh() {
        // Queries immediately and then every 15000 ms; stopAutoRefresh cancels it through
        // RxTimer's shared interval timer.
        RxTimer.interval(0, 15000, this::queryPositions);
    }

    private void stopAutoRefresh() {
        RxTimer.cancelIntervalTimer();
    }


    /**
     * Each header maps to a column index from 0 to 8, which indexes both sortIcons and the sort
     * state.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_title1) {
            sortByColumn(0);
        } else if (v.getId() == R.id.rl_title2) {
            sortByColumn(1);
        } else if (v.getId() == R.id.rl_title3) {
            sortByColumn(2);
        } else if (v.getId() == R.id.rl_title4) {
            sortByColumn(3);
        } else if (v.getId() == R.id.rl_title5_delta) {
            sortByColumn(4);
        } else if (v.getId() == R.id.rl_title6_gamma) {
            sortByColumn(5);
        } else if (v.getId() == R.id.rl_title7_vega) {
            sortByColumn(6);
        } else if (v.getId() == R.id.rl_title8_theta) {
            sortByColumn(7);
        } else if (v.getId() == R.id.rl_title9_rho) {
            sortByColumn(8);
        }
    }


    @Override
    public void onEvent(MultiEvent busEvent) {
        super.onEvent(busEvent);
        // A type 3 event carrying "DisconnectQQSucceed" always triggers a query; the login and
        // visibility check only decides whether the log line is written.
        if (busEvent.getType() == 3 && busEvent.getData() instanceof String) {
            String mes = (String) busEvent.getData();
            if (TextUtils.equals("DisconnectQQSucceed", mes)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    L.e(TAG, "--->持仓");
                }
                queryPositions();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stopping first means that showing the fragment again never starts a second timer on top
        // of a running one.
        stopAutoRefresh();
        if (app.isTradeLogin && !hidden) {
            // When the fragment becomes visible, the saved selection is reloaded and positions are
            // queried before the timer restarts.
            resetSelection();
            startAutoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved selection is reloaded on every resume, so renderPositions can highlight the
        // contract chosen elsewhere.
        selectedStock = initBase();
        L.d(TAG, "是否隐藏:" + isHidden());
        // Polling starts only when the fragment sits in SubMainActivity on tab index 4, or in
        // OrderActivity, and only when logged in and not hidden.
        if (requireActivity() instanceof SubMainActivity
                && ((SubMainActivity) requireActivity()).currentTabIndex == 4 && app.isTradeLogin && !isHidden())  {
            startAutoRefresh();
        }

        if (requireActivity() instanceof OrderActivity && app.isTradeLogin && !isHidden()) {
            startAutoRefresh();
        }
    }

    /**
     * Sends a reverse as two orders on the same contract, price and quantity: a closing leg with
     * kpcFlag 2 and an opening leg with kpcFlag 1. openConfirmListener has already shown the
     * progress dialog.
     */
    private void submitPairOrder() {
        if (app == null || app.mTradeqqNet == null)
            return;

        app.mTradeqqNet.setHandler(mainHandler);

        OrderBean mOrderBean = new OrderBean();
        mOrderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean.gdzh = selectedPosition.gdzh;
        mOrderBean.hydm = selectedPosition.hydm;
        mOrderBean.market = selectedPosition.tradeMarket;
        mOrderBean.kpcFlag = 2;
        int bdFlag = selectedPosition.bdFlag;
        mOrderBean.bdFlag = selectedPosition.bdFlag;
        // For a non-covered position both legs take the opposite side (type 0 gives mmlb 2,
        // otherwise 1); for a covered one both legs use mmlb 1, and only the closing leg keeps the
        // covered flag.
        if (mOrderBean.bdFlag == 0) {
            mOrderBean.mmlb =
                    selectedPosition.type == 0 ? 2 :
                            1;
        } else {
            mOrderBean.mmlb = 1;
            mOrderBean.bdFlag = bdFlag;
        }
        mOrderBean.wtPrice = orderFields.get(priceKey);
        mOrderBean.jglb = orderType;

        OrderBean mOrderBean2 = new OrderBean();
        mOrderBean2.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mOrderBean2.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mOrderBean2.gdzh = selectedPosition.gdzh;
        mOrderBean2.hydm = selectedPosition.hydm;
        mOrderBean2.market = selectedPosition.tradeMarket;
        mOrderBean2.kpcFlag = 1;
        mOrderBean2.bdFlag = selectedPosition.bdFlag;
        if (mOrderBean2.bdFlag == 0) {
            mOrderBean2.mmlb =
                    selectedPosition.type == 0 ? 2 :
                            1;
        } else {
            mOrderBean2.mmlb = 1;
            // The opening leg of a covered position is sent with bdFlag 0.
            mOrderBean2.bdFlag = 0;
        }
        mOrderBean2.wtPrice = orderFields.get(priceKey);
        mOrderBean2.jglb = orderType;

        orderCount = 0;
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl);
        }
        if (divideEnabled && orderCount > divideNumber) {//启用分单并且委托数量大于分单数量
          new MyHandler(mOrderBean, divideNumber, mOrderBean2).startBatches();
          return;
        }

        // Both legs share the quantity, and pendingOrders 2 makes onMessage wait for both replies
        // before finishing.
        mOrderBean2.wtNum = mOrderBean.wtNum = orderCount;
        pendingOrders = 2;
        app.mTradeqqNet.submitOrder213(mOrderBean);
        app.mTradeqqNet.submitOrder213(mOrderBean2);

    }


    /**
     * Runs once every reply of a reverse (or a failed close) is in. Failures add their text as
     * they arrive, while success adds one only on the last reply, so if any leg failed, the toast
     * shows the failure text. The method then clears the order state and queries the positions
     * again.
     */
    private void onOrderFinished() {
        try {
            if (messages.size() > 0 && !TextUtils.isEmpty(messages.get(0)) ) {
                showToast(messages.get(0));
            }
            messages.clear();
            pendingAction = -1;
            queryPositions();
        } catch (Exception e) {
            messages.clear();
            L.e(TAG, e.toString());
        }
    }


    /**
     * Creates the row adapter; convert rebinds a row every time the list draws or recycles it.
     */
    private void setupListAdapter() {
        adapter = new QuickAdapter<PositionInfo>(context,
                R.layout.ql_item_listview_orderopen) {

            @SuppressLint({"SetTextI18n", "CheckResult"})
            @Override
            protected void convert(BaseAdapterHelper helper, final PositionInfo item) {
                // The three layout columns, plus five greek columns when greeks are shown, are
                // made visible and given the fifth-width params so they line up with the headers.
                Flowable<Integer> layoutIds = Flowable.just(R.id.ll_filed, R.id.ll_filed1, R.id.ll_filed2);
                (app.mConfigInfo.isShowGreeks()
                        ? Flowable.merge(layoutIds,
                        Flowable.just(R.id.ll_filed3_delta, R.id.ll_filed4_gamma, R.id.ll_filed5_vega, R.id.ll_filed6_theta, R.id.ll_filed7_rho))
                        : layoutIds)
                        .<View>map(helper::getView)
                        .subscribe(view1 -> {
                            view1.setVisibility(View.VISIBLE);
                            view1.setLayoutParams(itemParams);
                        });

                // Recycled rows pass the same scroller again; bindScrollView adds each scroller
                // only once.
                bindScrollView((HScrollViewZx) helper.getView(R.id.hsvc_item));

                TextView bdTv = (TextView) helper.getView(R.id.tv_ccfx);
                bdTv.setVisibility(View.VISIBLE);
                // Covered positions (bdFlag 1) are labelled in yellow whatever their type;
                // otherwise type 0 gets the up colour and any other type the down colour.
                bdTv.setText(item.bdFlag == 1 ? "备兑" : item.type == 0 ? "权利" : "义务");
                bdTv.setTextColor(getResources().getColor(item.bdFlag == 1 ? R.color.ql_yellow : item.type == 0 ? R.color.ql_price_up : R.color.ql_price_down));
                bdTv.setBackgroundResource(item.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : item.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);

                // Holds 6 or 11 cells, and cell k shows filedKeys[k], so filedKeys must be at
                // least that long.
                List<TextView> textViews = new ArrayList<>();
                Flowable<Integer> textIds = Flowable.just(R.id.tv_filed1, R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4, R.id.tv_filed5, R.id.tv_filed6);
                (app.mConfigInfo.isShowGreeks()
                        ? Flowable.merge(textIds,
                        Flowable.just(R.id.tv_filed7_delta, R.id.tv_filed8_gamma, R.id.tv_filed9_vega, R.id.tv_filed10_theta, R.id.tv_filed11_rho))
                        : textIds)
                        .map(id -> (TextView) helper.getView(id))
                        .subscribe(textViews::add);
                int k = 0;
                for (TextView textView : textViews) {
                    int key = filedKeys.get(k);
                    String value = item.reponseValues.get(key);
                    // Certain keys get extra handling: market keys draw a market icon, and holding
                    // and available count keys go through NumConverter.removeDecimalPoint.
                    if (key == 22 || key == 737) {//显示市场标识
                        HqUtil.showBDMarketDrawableLeft(context, textView, item.tradeMarket);
                    } else if (key == 34 || key == 287) {//实际持仓
                        value = NumConverter.removeDecimalPoint(value);
                    } else if (key == 31 || key == 212) {//可用张数
                        value = NumConverter.removeDecimalPoint(value);
                    }
                    //希娜字母区域
                    if (ToolUtil.isXiNaZiMuKey(key)) {
                        // Greek columns ignore the packet value and use the value ToolUtil builds
                        // from the item's greek fields, which updateQuotes fills in.
                        value = ToolUtil.getXiNaZiMuValue(key, item);
                    }
                    textView.setText(TextUtils.isEmpty(value) ? "" : value);
                    //浮动盈亏
                    if (k == 5 && !TextUtils.isEmpty(value)) {
                        // The sixth cell is coloured by sign: text containing "-" such as "-12.3"
                        // gets the down colour, and any other non-empty text gets the up colour.
                        int id = value.contains("-") ? R.color.ql_price_down : R.color.ql_price_up;
                        int color = SkinManager.getInstance().getColor(id);
                        textView.setTextColor(color);
                    } else {
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    }
                    k++;
                }

                // Binding a selected row also records it as selectedPosition, so a selection
                // restored by renderPositions becomes the target of the close and reverse buttons
                // once it is drawn.
                if (item.isSelected)
                    selectedPosition = item;
                // 选中项变色
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ?
                        SkinManager.getInstance().getColor(R.color.ql_item_click) : Color.WHITE);

                // The menu shows only on the selected row, and only while its key maps to true in
                // selectedKeys.
                String selectedKey = item.hydm + "&" + item.type + "&" + item.bdFlag;
                boolean showMenu = item.isSelected && Boolean.TRUE.equals(
                        selectedKeys.get(selectedKey));
                helper.getView(R.id.ll_menu).setVisibility(showMenu ? View.VISIBLE : View.GONE);
                // Taps on the row's title or content are limited to one per 1000 ms and passed to
                // itemClickListener with the row position; the parent view passed on is null.
                RxViewUtil.clicks(1000L, v ->
                        itemClickListener.onItemClick(null, v, helper.getPosition(), helper.getPosition()),
                        helper.getView(R.id.ll_item_title), helper.getView(R.id.ll_item_content));
                // The close (0) and reverse (1) buttons both go through entrustListener, which
                // sets pendingAction before opening a dialog.
                RxViewUtil.clicks(helper.getView(R.id.tv_pc), 1000L, () ->
                        entrustListener.onEntrust(0));
                RxViewUtil.clicks(helper.getView(R.id.tv_fs), 1000L, () ->
                        entrustListener.onEntrust(1));
            }
        };
        listView.setAdapter(adapter);
    }


    /**
     * 行情数据更新
     *
     * @param stockInfos 行情数据
     */
    private void updateQuotes(List<StockInfo> stockInfos) {

        // Merges the quote list into the position rows by matching contract code with quote code,
        // comparing every position with every quote. Prices are integers scaled by priceTimes
        // decimals. Display values such as now price and average price are filled in only when
        // empty or not positive, while profit is recomputed when the config asks for it.
        for (PositionInfo item : positions) {
            for (StockInfo stockInfo : stockInfos) {
                // Null entries, or entries with an empty code on either side, are skipped.
                if (stockInfo == null || item == null || StringUtils.isEmpty(item.hydm) || StringUtils.isEmpty(stockInfo.zqdm)) {
                    continue;
                }
                if (!TextUtils.equals(item.hydm, stockInfo.zqdm)) {
                    continue;
                }
                item.bdZqlb = stockInfo.zqlb;
                item.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes,
                        stockInfo.priceTimes);
                item.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes,
                        stockInfo.priceTimes);
                item.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes,
                        stockInfo.priceTimes);
                item.dqDate = String.valueOf(stockInfo.dqDate);
                // The remaining days are counted from the expiry date to today's date.
                item.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
                item.zxj = stockInfo.zxj;
                item.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes,
                        stockInfo.priceTimes);
                // When the stored price is missing or not positive, the settlement price jrjsj is
                // used if positive, otherwise the latest price now.
                if (StringUtils.isEmpty(item.nowPrice)
                        || Double.parseDouble(item.nowPrice) <= 0) {
                    if (stockInfo.jrjsj > 0) {
                        item.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj,
                                stockInfo.priceTimes, stockInfo.priceTimes);
                    } else {
                        item.nowPrice = NumConverter.Int2Decimal(stockInfo.now,
                                stockInfo.priceTimes, stockInfo.priceTimes);
                    }
                }
                String nowPrice = item.reponseValues.get(nowPriceKey);
                if (TextUtils.isEmpty(nowPrice)
                        || Double.parseDouble(nowPrice) <= 0) {
                    item.reponseValues.put(nowPriceKey, item.nowPrice);
                }

                // Average price = buyCb / (num × VOLUNIT), rounded half-up to priceTimes decimals.
                // Example: buyCb 1500, num 2, VOLUNIT 10000 and priceTimes 4 give "0.0750". A num
                // of 0 divides to infinity, BigDecimal rejects it, and "0.00" is stored instead.
                if (TextUtils.isEmpty(item.reponseValues.get(avgPriceKey))) {
                    try {
                        String avgPrice = BigDecimal.valueOf(Float.parseFloat(item.buyCb)
                                /(Float.parseFloat(item.num)
                                        * stockInfo.VOLUNIT)).setScale((int)stockInfo.priceTimes, RoundingMode.HALF_UP)
                                .toString();
                        item.reponseValues.put(avgPriceKey, avgPrice);//均价
                    } catch (Exception e) {
                        item.reponseValues.put(avgPriceKey, "0.00");
                    }
                }

                if (app.mConfigInfo.isCalcFdyk()) {
                    try {
                        double fdyk;
                        // Type 0: (now − CBJ) × num × unit; any other type: (|CBJ| − now) × num ×
                        // unit. Example: now 0.12, CBJ 0.10, num 3, unit 10000 give about
                        // 599.99999, which is rounded to 600.0, or -600.0 for the other type.
                        if (item.type == 0) {
                            fdyk = ((Double.parseDouble(item.nowPrice) - Double.parseDouble(item.CBJ))
                                    * Integer.parseInt(item.num))
                                    * stockInfo.VOLUNIT;
                        } else {
                            fdyk = ((Math.abs(Double.parseDouble(item.CBJ)) - Double.parseDouble(item.nowPrice))
                                    * Integer.parseInt(item.num))
                                    * stockInfo.VOLUNIT;
                        }
                        fdyk = BigDecimal.valueOf(fdyk).setScale(2, RoundingMode.HALF_UP).doubleValue();
                        item.fdyk = String.valueOf(fdyk);
                        item.reponseValues.put(profitKey, "" + fdyk);//浮动盈亏
                    } catch (Exception e) {
                        // num is read with Integer.parseInt, so a value such as "3.00" fails here
                        // and the earlier profit stays.
                        L.e(e.getMessage());
                    }
                }
                // Greeks and the contract unit are copied on every match, whether or not profit is
                // recomputed.
                item.delta = String.valueOf(stockInfo.Delta);
                item.gamma = String.valueOf(stockInfo.Gamma);
                item.vega = String.valueOf(stockInfo.Vega);
                item.theta = String.valueOf(stockInfo.Theta);
                item.rho = String.valueOf(stockInfo.Rho);
                item.unit = stockInfo.VOLUNIT;
            }
            L.i(TAG, "showHq36Data>>>代码:" + item.hydm + ",名称:" + item.hyName
                    + ",现价:" + item.nowPrice + ",浮动盈亏:" + item.fdyk);
        }
    }

    /**
     * Builds the reverse confirmation: a closing block and an opening block with the same price
     * and quantity, each with its own estimate and split note; confirming it goes to
     * openConfirmListener.
     */
    private void showReverseDialog() {
        // handleErrors is set even when the method returns early below.
        handleErrors = true;
        if (selectedPosition == null)
            return;

        orderCount = 0;
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl);
        }
        // A zero available quantity shows a message instead of a confirm dialog.
        if (orderCount == 0) {
            showMessageDialog("您要快捷反手的合约可用数量为0，请选择有效合约进行快捷反手");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> orderContent = new ArrayList<>();
        bundle.putStringArrayList("order_content", orderContent);
        orderContent.add("合约名称:" + selectedPosition.hyName);
        orderContent.add("合约代码:" + selectedPosition.hydm);
        orderContent.add("委托价格:" + entrustPrice);
        orderFields.put(priceKey, entrustPrice);
        orderContent.add("委托数量:" + orderCount);
        orderContent.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        // For a non-covered obligation position, the released margin is estimated as
        // guaranteeAmount / holdCount × orderCount, for example 3000 / 10 × 4 = 1200.0. Unparsable
        // inputs throw, the exception is caught, and the line is left out.
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            try {
                float release = Float.parseFloat(guaranteeAmount)
                        / Float.parseFloat(holdCount) * orderCount;
                if (!StringUtils.isNumeric(String.valueOf(release))) {
                    release = 0;
                }
                L.i(TAG, "占用保证金:" + guaranteeAmount + " 实际持仓张数:" + holdCount + "委托张数:" + orderCount);
                orderContent.add("释放保证金:" + release + " (预估值,仅供参考)");
            } catch (Exception e) {
                // 数据无效时不显示释放保证金
            }
        }
        if (divideEnabled && orderCount > divideNumber) {//启用分单并且委托数量大于分单数量
          // The number of batches is rounded up: 7 contracts with 3 per batch give 3 batches, of
          // which the last holds 1.
          int count = orderCount / divideNumber;
          if (orderCount % divideNumber > 0) {//如果不能除尽,份数加1,例如5/3
            count = (orderCount / divideNumber) + 1;
          }
          int last = orderCount % divideNumber;
          if (last == 0) {
            orderContent.add("将分成" + count + "笔委托,每笔" + divideNumber + "张");
          } else {
            // count-- prints the full count and then decrements, so (count) is one less; for 7/3
            // the text reads 3 orders, the first 2 with 3 contracts each and the last with 1.
            orderContent.add("将分成" + count-- + "笔委托,前" + (count) + "笔每笔" + divideNumber
                + "张，最后1笔" + last + "张");
          }
        }


        //开仓
        orderContent.add(" ");
        orderContent.add("合约名称:" + selectedPosition.hyName);
        orderContent.add("合约代码:" + selectedPosition.hydm);
        orderContent.add("委托价格:" + entrustPrice);
        orderFields.put(priceKey, entrustPrice);
        orderContent.add("委托数量:" + orderCount);
        orderContent.add("交易类型:" + (selectedPosition.type == 0 ? "卖出开仓" : "买入开仓"));
        // The opening margin estimate applies only to non-covered type 0 positions; it uses
        // marginMap's value for this contract, or "0" when that value is missing or not numeric,
        // and multiplies it by orderCount with two decimals.
        if (selectedPosition.type == 0 && selectedPosition.bdFlag == 0) {
            String bzj = marginMap.get(selectedPosition.hydm);
            if (TextUtils.isEmpty(bzj) || !StringUtils.isNumeric(bzj))
                bzj = "0";
            L.i(TAG, "bzj==" + bzj + ";wtNum===" + orderCount);
            orderContent.add("保证金：" + NumConverter.multiply(bzj, orderCount + "", 2)
                    + " (预估值,仅供参考)");
        }
        if (divideEnabled && orderCount > divideNumber) {//启用分单并且委托数量大于分单数量
          int count = orderCount / divideNumber;
          if (orderCount % divideNumber > 0) {//如果不能除尽,份数加1,例如5/3
            count = (orderCount / divideNumber) + 1;
          }
          int last = orderCount % divideNumber;
          if (last == 0) {
            orderContent.add("将分成" + count + "笔委托,每笔" + divideNumber + "张");
          } else {
            orderContent.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + divideNumber
                + "张，最后1笔" + last + "张");
          }
        }

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(openConfirmListener);
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Builds the close confirmation for the whole available quantity; confirming it goes to
     * closeConfirmListener and then to submitOrder.
     */
    private void showCloseDialog() {
        if (selectedPosition == null)
            return;

        orderCount = 0;
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl);
        }
        if (orderCount == 0) {
            showMessageDialog("您要平仓的合约可用数量为0，请选择有效合约进行平仓");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> orderContent = new ArrayList<>();
        bundle.putStringArrayList("order_content", orderContent);
        orderContent.add("合约名称:" + selectedPosition.hyName);
        orderContent.add("合约代码:" + selectedPosition.hydm);
        orderContent.add("委托价格:" + entrustPrice);
        orderFields.put(priceKey, entrustPrice);
        orderContent.add("委托数量:" + orderCount);
        orderContent.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        // The released-margin line appears only for non-covered obligation positions; example
        // inputs 3000 margin, 10 held and 4 ordered give 1200.0.
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            try {
                float release = Float.parseFloat(guaranteeAmount)
                        / Float.parseFloat(holdCount) * orderCount;
                if (!StringUtils.isNumeric(String.valueOf(release))) {
                    release = 0;
                }
                L.i(TAG, "占用保证金:" + guaranteeAmount + " 实际持仓张数:" + holdCount + "委托张数:" + orderCount);
                orderContent.add("释放保证金:" + release + " (预估值,仅供参考)");
            } catch (Exception e) {
                // 数据无效时不显示释放保证金
            }
        }
        // Example: 6 contracts with 3 per batch have no remainder, so the text reads 2 orders of 3
        // contracts each.
        if (divideEnabled && orderCount > divideNumber) {//启用分单并且委托数量大于分单数量
          int count = orderCount / divideNumber;
          if (orderCount % divideNumber > 0) {//如果不能除尽,份数加1,例如5/3
             count = (orderCount / divideNumber) + 1;
          }
          int last = orderCount % divideNumber;
          if (last == 0) {
            orderContent.add("将分成" + count + "笔委托,每笔" + divideNumber + "张");
          } else {
            orderContent.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + divideNumber
                + "张，最后1笔" + last + "张");
          }
        }

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(closeConfirmListener);
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Shows the list at once and sends a position query for the current account; the reply reaches
     * onMessage only if the handler was set while logged in.
     */
    public void queryPositions() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.isTradeLogin) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
            }
        }
        // The request goes through RxJavaUtils.throttleFirst with a 1000 ms window and is sent
        // only if a trade connection exists at that moment.
        RxJavaUtils.throttleFirst("", 1000, () -> {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.queryPosition218(position);
            }
        });
    }

    /**
     * Forwards the current selection only while the fragment is visible or keepVisible is set.
     */
    private void notifyPositionChanged(PositionInfo positionInfo) {

        if (isVisible() || keepVisible) {
            if (optionsListener != null) {
                optionsListener.onPositionChanged(positionInfo);
            }
        }
    }

    /**
     * Handles quote responses on the main thread: new quote data is merged into the rows before
     * redrawing, while the other listed codes with subtype 36 only redraw the existing rows.
     */
    @SuppressLint("CheckResult")
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int what = event.getWhat();
        int arg1 = event.getSubType();
        Object obj = event.getData();
        switch (what) {
            case 100:
                if (event.getMainType() == 145 && arg1 == 36) {
                    //行情更新
                    if (positions == null || positions.size() == 0) {
                        return;
                    }
                    updateQuotes((List<StockInfo>) obj);
                    //先更新汇总数据
                    refreshSummary();
                    TradeUtil.sortPositionData(positions, sortFields);
                    adapter.replaceAll(positions);
                }
                break;
            case 102:
            case 106:
            case -100:
                if (arg1 == 36) {
                    //先更新汇总数据
                    refreshSummary();
                    TradeUtil.sortPositionData(positions, sortFields);
                    adapter.replaceAll(positions);
                }
                break;
        }
    }

    /**
     * Dispatches trade replies: position packets are rendered, packets with arg1 217 go to the
     * listener, and order replies with arg1 213 count pendingOrders down. The last success reply
     * ends a close directly, while a reverse ends in onOrderFinished.
     */
    @Override
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102:
                // An order failure during a close or reverse still counts as a reply; when it is
                // the last one, progress is dismissed and onOrderFinished reports it.
                if (msg.arg1 == 213 && (pendingAction == 1 || pendingAction == 0)) {
                    pendingOrders--;
                    messages.add("委托失败");
                    if (pendingOrders == 0) {
                        dismissProgress();
                        onOrderFinished();
                    }
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                // Any other failure clears the listener's selection by sending an empty
                // PositionInfo.
                if (optionsListener != null) {
                    optionsListener.onPositionChanged(new PositionInfo());
                }
                break;
            case 100:
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF packet = (MDBF) msg.obj;
                        renderPositions(packet);
                    }
                } else if (msg.arg1 == 217) {
                    if (msg.obj instanceof MDBF) {
                        MDBF packet = (MDBF) msg.obj;

                        if (optionsListener != null) {
                            optionsListener.onDataLoaded(packet);
                        }
                        // Returning here skips the order-reply check below.
                        return;
                    }
                }
              if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        String message = (String) msg.obj;
                        // Only the order number of the last reply is shown; the positions are
                        // queried again 500 ms later.
                        if (pendingAction == 0) {
                            pendingOrders--;
                            if (pendingOrders == 0) {
                                dismissProgress();
                                showToast("委托成功,委托编号:" + message);
                                pendingAction = -1;
                                RxTimer.timer(500, this::queryPositions);
                            }
                        } else if (pendingAction == 1) {
                            pendingOrders--;
                            if (pendingOrders == 0) {
                                dismissProgress();
                                // For a reverse the success text is queued after any failure
                                // texts, so onOrderFinished shows a failure if one happened.
                                messages.add("委托成功,委托编号:" + message);
                                RxTimer.timer(500, () -> onOrderFinished());
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 渲染持仓
     *
     * @param packet 持仓数据
     */
    @SuppressLint("CheckResult")
    private void renderPositions(MDBF packet) {
        // Rebuilds the positions from the packet: it copies every configured column and the fixed
        // fields, keeps every record or only those with a positive actual holding depending on the
        // saved setting, marks at most one row as selected, subscribes quotes for the kept rows
        // and notifies the listener.
        L.d(TAG, "开始加载持仓列表");
        if (getActivity() == null) {
            L.e(TAG, "getActivity() == null");
            return;
        }
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // With no saved selection an empty ZxStockInfo is used, so the selection checks below
        // still run.
        if (selectedStock == null) {
            selectedStock = new ZxStockInfo();
        }
        L.d(TAG, "选中的market:" + selectedStock.market + "hydm:" + selectedStock.zqdm);
        positions.clear();
        selectedIndex = -1;// 默认无选中
        List<StockInfo> stockInfos = new ArrayList<>();
        int recNum = packet.getRecordCount();
        L.i(TAG, "recNum:" + recNum);
        // summaryLayout exists only when greeks are shown, hence the null check.
        if (summaryLayout != null) {
            if (recNum == 0) {
                summaryLayout.setVisibility(View.GONE);
            } else {
                summaryLayout.setVisibility(View.VISIBLE);
            }
        }
        int index = 0;
        for (int i = 0; i < recNum; i++) {
            packet.moveToRecord(i);
            PositionInfo info = new PositionInfo();
            info.reponseValues.clear();
            for (int key : filedKeys) {
                info.reponseValues.put(key, packet.getString(key).trim());
            }
            info.hyName = packet.getString(contractNameKey).trim();
            info.type = packet.getInt(directionKey);//持仓方向 0=权利 1=义务
            info.tradeMarket = packet.getInt(7);
            info.gdzh = packet.getString(5);
            info.kysl = packet.getString(31);
            info.hydm = packet.getString(20);//合约代码
            info.typeName = packet.getString(27);//持仓方向
            info.fdyk = packet.getString(32);
            info.isHasPosition = true;
            info.num = packet.getString(34);
            info.hyType = packet.getString(23);//合约类别
            info.bdFlag = packet.getInt(28);//备兑标志
            info.bdName = packet.getString(29);//备兑标注
            info.bdNum = packet.getString(54);//备兑张数
            info.CBJ = packet.getString(40);//成本价
            info.buyCb = packet.getString(36);
            info.bzj = packet.getString(33);//保证金
            info.sjcc = packet.getString(34);//实际持仓
            info.xj = packet.getString(41);
            info.nowPrice = packet.getString(41);
            info.ccjj = packet.getString(48);
            // With the show-closed setting on, every record is kept; otherwise only records whose
            // actual holding is numeric and greater than 0 are kept. The two branches are
            // otherwise the same.
            if (SPUtils.getInstance(context).isShowPingCangData()) {
                positions.add(info);
                // Only the first match is selected. The match needs the same code and a market
                // where quote market 18 maps to 1 and any other to 2. If the saved bdFlag and
                // openType are both -1, the code and market are enough; if both are set, they must
                // also match. Example: for a saved X on market 18 with both -1, the first X row on
                // market 1 wins.
                if (TextUtils.equals(selectedStock.zqdm, info.hydm)
                        && (selectedStock.market == 18 ? 1 : 2) == info.tradeMarket
                        && selectedIndex == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                    info.isSelected = true;
                    selectedIndex = index;
                } else if (TextUtils.equals(selectedStock.zqdm, info.hydm)
                        && (selectedStock.market == 18 ? 1 : 2) == info.tradeMarket
                        && selectedIndex == -1
                        && selectedStock.bdFlag != -1 && selectedStock.openType != -1
                        && info.bdFlag == selectedStock.bdFlag && info.type == selectedStock.openType) {
                    info.isSelected = true;
                    selectedIndex = index;
                }

                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = info.hydm;
                // tradeMarket 1 or 18 maps back to quote market 18 and anything else to 19, the inverse
                // of the comparison above.
                stockInfo.market = (byte) (info.tradeMarket == 1 || info.tradeMarket == 18 ? 18 : 19);
                stockInfos.add(stockInfo);
                index++;
            } else if (!StringUtils.isEmpty(info.sjcc) && StringUtils.isNumeric(info.sjcc)
                    && Double.parseDouble(info.sjcc) > 0) {
                positions.add(info);
                if (TextUtils.equals(selectedStock.zqdm, info.hydm)
                        && (selectedStock.market == 18 ? 1 : 2) == info.tradeMarket
                        && selectedIndex == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                    info.isSelected = true;
                    selectedIndex = index;
                } else if (TextUtils.equals(selectedStock.zqdm, info.hydm)
                        && (selectedStock.market == 18 ? 1 : 2) == info.tradeMarket
                        && selectedIndex == -1
                        && selectedStock.bdFlag != -1 && selectedStock.openType != -1
                        && info.bdFlag == selectedStock.bdFlag && info.type == selectedStock.openType) {
                    info.isSelected = true;
                    selectedIndex = index;
                }

                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = info.hydm;
                stockInfo.market = (byte) (info.tradeMarket == 1 || info.tradeMarket == 18 ? 18 : 19);
                stockInfos.add(stockInfo);
                index++;
            }
            // Menu keys are seeded for every record, including skipped ones, and existing keys
            // keep their value, so a toggled menu survives a refresh.
            String key = info.hydm + "&" + info.type + "&" + info.bdFlag;
            if (selectedKeys.get(key) == null) {
                selectedKeys.put(key, true);
            }
        }
        //请求行情
        ArrayList<Integer> keys = new ArrayList<>();
        // ToolUtil fills the list of quote fields to request, and the quote request goes out only
        // when a quote connection exists.
        ToolUtil.setRequest36FiledList(keys);
        if (app != null) {
            IOptHqNetty optHqNet = app.mHqNet;
            if (optHqNet != null) {
                //持仓表增加行情订阅
                HqNetProcess.requestQuotes(optHqNet, stockInfos, keys);
            }
        }

        //通知持仓列表更新
        if (optionsListener != null) {
            // The listener receives the live list, which later renders clear and refill.
            optionsListener.onPositionsUpdated(positions);
        }

        // When no row matched, an empty PositionInfo tells the listener there is no selection.
        if (selectedIndex != -1) {
            notifyPositionChanged(positions.get(selectedIndex));
        } else {
            notifyPositionChanged(new PositionInfo());
        }
    }

    public void setKeepVisible(boolean keepVisible) {
        // resetSelection clears keepVisible, so the new value has to be assigned after it for the
        // value to stay in place.
        resetSelection();
        this.keepVisible = keepVisible;
    }

    private void sortByColumn(int filedKey) {
        // The tag of the clicked icon is read after TradeUtil.showSortIcon has run for that index,
        // and that tag becomes the column's sort state before the rows are re-sorted.
        TradeUtil.showSortIcon(filedKey, sortIcons);
        ImageView sortIcon = sortIcons.get(filedKey);
        TradeUtil.setSortMapValue(sortFields, filedKey, (Integer) sortIcon.getTag());
        TradeUtil.sortPositionData(positions, sortFields);
        adapter.replaceAll(positions);
    }

    /**
     * Joins a scroller to the shared sync list. The first one registered becomes the reference;
     * later ones are added only if not already present, and are moved to the title's last offset
     * once laid out so that new rows match the current scroll.
     */
    @SuppressLint("CheckResult")
    private void bindScrollView(HScrollViewZx hScrollViewZx) {
        AtomicBoolean isExist = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            //第一次需要赋值title,其他向这个title滚动
            scrollViews.add(hScrollViewZx);
            hScrollViewZx.setViews(scrollViews);
        } else {
            // Flowable.fromIterable over a list is synchronous, so isExist is final by the time
            // the completion callback runs.
            Flowable.fromIterable(scrollViews)
                    .map(hScrollViewZx::equals)
                    .subscribe(value -> {
                        if (value) {
                            isExist.set(true);
                        }
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        if (!isExist.get()) {
                            // Scrolling is posted so that it runs after the view has been laid
                            // out.
                            hScrollViewZx.post(() -> hScrollViewZx.scrollTo(titleScroll.lastScrollX,
                                    titleScroll.lastScrollY));
                            scrollViews.add(hScrollViewZx);
                            hScrollViewZx.setViews(scrollViews);
                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void initAdapter() {
        initColumns();
    }

    /**
     * Finds the header, title and sort views, gives the header columns the fifth-width params,
     * adds the five greek columns and the summary row when greeks are shown, sets click listeners
     * on the headers and registers the title scroller first so the other scrollers follow it.
     */
    @SuppressLint("CheckResult")
    @Override
    public void initViews() {
        itemParams = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
        Flowable.just(R.id.tv_filed1, R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4)
                .map(id -> (TextView) rootView.findViewById(id))
                .subscribe(headerTexts::add);
        listView = rootView.findViewById(R.id.listview);

        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        loadingBar = rootView.findViewById(R.id.pb);
        TextView mSearchText = rootView.findViewById(R.id.tv_result);


        /** **** 汇总 ******** */
        hzContentScroll = rootView.findViewById(R.id.hsvc_hz_content);
        titleScroll = rootView.findViewById(R.id.hsvc_title);

        Flowable.just(R.id.rl_title1, R.id.rl_title2, R.id.rl_title3, R.id.rl_title4)
                .<View>map(rootView::findViewById)
                .subscribe(v -> {
                    int id = v.getId();
                    if (id == R.id.rl_title1) {
                        title1Layout = (RelativeLayout) v;
                    } else {
                        v.setLayoutParams(itemParams);
                        if (id == R.id.rl_title2) {
                            title2Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title3) {
                            title3Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title4) {
                            title4Layout = (RelativeLayout) v;
                        }
                    }
                });
        Flowable<Integer> flowable = Flowable.just(R.id.iv_sort_1, R.id.iv_sort_2, R.id.iv_sort_3, R.id.iv_sort_4);
        // Flowable.just captures the title fields now, so this line must come after the subscribe
        // above has assigned them.
        Flowable<View> flowableView = Flowable.just(title1Layout, title2Layout, title3Layout, title4Layout);
        if (app.mConfigInfo.isShowGreeks()) {
            summaryLayout = rootView.findViewById(R.id.rl_huizong);
            Flowable.just(R.id.tv_filed5_delta, R.id.tv_filed6_gamma, R.id.tv_filed7_vega, R.id.tv_filed8_theta, R.id.tv_filed9_rho)
                    .map(id -> (TextView) rootView.findViewById(id))
                    .subscribe(headerTexts::add);
            Flowable.just(R.id.rl_title5_delta, R.id.rl_title6_gamma, R.id.rl_title7_vega, R.id.rl_title8_theta, R.id.rl_title9_rho)
                    .map(id -> {
                        View view = rootView.findViewById(id);
                        view.setLayoutParams(itemParams);
                        view.setVisibility(View.VISIBLE);
                        return view;
                    })
                    .subscribe(v -> {
                        int id = v.getId();
                        if (id == R.id.rl_title5_delta) {
                            title5Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title6_gamma) {
                            title6Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title7_vega) {
                            title7Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title8_theta) {
                            title8Layout = (RelativeLayout) v;
                        } else if (id == R.id.rl_title9_rho) {
                            title9Layout = (RelativeLayout) v;
                        }
                    });
            Flowable<Integer> flowable1 = Flowable
                    .just(R.id.iv_sort_5_delta, R.id.iv_sort_6_gamma, R.id.iv_sort_7_vega, R.id.iv_sort_8_theta, R.id.iv_sort_9_rho);
            Flowable<View> flowableView1 = Flowable.just(title5Layout, title6Layout, title7Layout, title8Layout, title9Layout);
            // Both sources are synchronous, so merge keeps the ids in the listed order and
            // sortIcons index 0 to 8 lines up with the indexes onClick uses.
            flowable = Flowable.merge(flowable, flowable1);
            flowableView = Flowable.merge(flowableView, flowableView1);
        }
        flowable.map(id -> {
                    ImageView imageView = rootView.findViewById(id);
                    // Tag -1 is the starting sort state that sortByColumn later reads.
                    imageView.setTag(-1);
                    return imageView;
                })
                .subscribe(sortIcons::add);
        flowableView.subscribe(v -> v.setOnClickListener(this));
        // titleScroll has to be registered first so it becomes the reference for every row
        // scroller.
        bindScrollView(titleScroll);
        if (app.mConfigInfo.isShowGreeks()) {
            initSummaryViews();
            bindScrollView(hzContentScroll);
        }
    }


    /**
     * Returns the selection saved as JSON under "hyinfo", or null when nothing has been saved.
     */
    public ZxStockInfo initBase() {
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, ZxStockInfo.class);
    }


    /**
     * Reloads the saved selection and queries again, so renderPositions reapplies the highlight
     * from the stored contract.
     */
    public void resetSelection() {
        keepVisible = false;
        selectedStock = initBase();
        queryPositions();
    }

    public void refresh() {
        queryPositions();
    }


    /**
     * A click on a different row selects it, stores it as the saved selection, updates the
     * watchlist state in the right menu, moves the highlight and notifies the listener. A click on
     * the row that is already selected toggles its menu instead.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PositionInfo item = positions.get(position);
            // The current selection is recomputed from the rows' isSelected flags instead of
            // trusting selectedIndex.
            selectedIndex = TradeUtil.getSelectedPosition(positions);
            if (selectedIndex != position) {

                selectedPosition = item;

                ZxStockInfo zxStockInfo = new ZxStockInfo();
                zxStockInfo.name = item.hyName;
                // Trade markets 1 and 18 are stored as quote market 18, and any other market as
                // 19.
                zxStockInfo.market = (byte) (item.tradeMarket == 1 || item.tradeMarket == 18 ? 18 : 19);
                zxStockInfo.zqdm = item.hydm;
                zxStockInfo.hytype = item.hyType;
                zxStockInfo.bdFlag = item.bdFlag;
                zxStockInfo.openType = item.type;
                selectedStock = zxStockInfo;

                SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
                // 保存上一次选中的结构

                boolean state = false; //遍历自选列表比较hydm
                // state is true when the contract code appears in the watchlist; the right menu
                // uses it for its watchlist toggle.
                for (ZxStockInfo zxStockInfo1 : app.mZxStockInfos) {
                    if (TextUtils.equals(zxStockInfo1.zqdm, item.hydm)) {
                        state = true;
                        break;
                    }
                }
                if (getActivity() instanceof SubMainActivity) {
                    SubMainActivity subMainActivity = (SubMainActivity) getActivity();
                    if (subMainActivity != null) {
                        MenuRightFragment menuRightFragment = subMainActivity.menuRightFragment;
                        if (menuRightFragment != null)
                            menuRightFragment.setZixuanState(state);
                    }
                }

                item.isSelected = true;
                // Example: with row 0 selected, clicking row 2 sets row 2 true and row 0 false, so
                // only one row stays highlighted.
                if (selectedIndex != -1) {
                    positions.get(selectedIndex).isSelected = false;
                }
                selectedIndex = position;
                if (optionsListener != null) {
                    optionsListener.onPositionSelected(item);
                }
                adapter.replaceAll(positions);
            } else {
                // 再次点击选中项,切换菜单显示
                if (optionsListener != null) {
                    optionsListener.onPositionSelected(positions.get(position));
                }
                String selectedKey = item.hydm + "&" + item.type + "&" + item.bdFlag;
                // A missing or false entry becomes true, and true becomes false, so each repeated
                // click shows or hides the menu.
                if (Boolean.TRUE.equals(selectedKeys.get(selectedKey))) {
                    selectedKeys.put(selectedKey, false);
                } else {
                    selectedKeys.put(selectedKey, true);
                }
                adapter.notifyDataSetChanged();

            }
        }
    };

    private EntrustPoupWindow.OnEntrustListener entrustListener = new EntrustPoupWindow.OnEntrustListener() {

        // Chooses the divide setting from orderType (the listed types use the market setting),
        // records the action in pendingAction and opens the close (0) or reverse (1) dialog.
        @Override
        public void onEntrust(int type) {
            // 这些价格类别使用市价分单配置
            switch (orderType) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    showGreeks = true;
                    break;
                default:
                    showGreeks = false;
                    break;
            }
            // Runs before the dialogs, because they read divideEnabled and divideNumber to
            // describe the split.
            updateDivideConfig(showGreeks);
            pendingAction = type;
            if (type == 0) {
                showCloseDialog();
            } else if (type == 1) {
                showReverseDialog();
            }
        }
    };

    private OrderConfirmDialog.OrderConfirmListerner closeConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        // submitOrder shows its own progress dialog.
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    private OrderConfirmDialog.OrderConfirmListerner openConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Progress is shown here because submitPairOrder does not show it.
            showProgress("委托中，请稍后...");
            submitPairOrder();
        }
    };


    /**
     * Option持仓位置监听者
     */
    public interface OnOptionsInfoListener {
        /**
         * Called on every row click, with the newly selected row or the row clicked again.
         */
        void onPositionSelected(PositionInfo positionInfo);

        /**
         * Receives packets from replies with arg1 217 unchanged.
         */
        void onDataLoaded(MDBF packet);

        /**
         * Receives the selected row after each render, or an empty PositionInfo when nothing is
         * selected or a request fails.
         */
        void onPositionChanged(PositionInfo positionInfo);

        /**
         * Receives the live list after each render.
         */
        void onPositionsUpdated(List<PositionInfo> positions);
    }


    public void setOptionsListener(OnOptionsInfoListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    /**
     * Must be called before a close or reverse dialog opens, since the dialogs and orders read
     * these four values at that point.
     */
    public void setOrderParams(String entrustPrice, int orderType, String guaranteeAmount, String holdCount) {
        this.entrustPrice = entrustPrice;
        this.orderType = orderType;
        this.guaranteeAmount = guaranteeAmount;
        this.holdCount = holdCount;
    }

    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        super.onMultiEvent(multiEvent);
        // Types 4 and 8 reload the saved selection and query again.
        if (multiEvent.getType() == 4 || multiEvent.getType() == 8) {
            resetSelection();
        }
    }

    /**
     * isSj picks TradeUtilQQ.isSjDivide over isXjDivide; the batch size comes from the selected
     * position's market and keeps its old value when nothing is selected.
     */
    private void updateDivideConfig(boolean isSj) {
        if (!isSj) {
            divideEnabled = TradeUtilQQ.isXjDivide();
        } else {
            divideEnabled = TradeUtilQQ.isSjDivide();
        }
        if (selectedPosition != null) {
            divideNumber = TradeUtilQQ.getDivideNumber(selectedPosition.tradeMarket);
        }
    }

    /**
     * Keeps only the latest contract's margin, so the reverse estimate shows 0 for any other
     * contract.
     */
    public void setMarginValue(String hydm, String marginValue) {
        marginMap.clear();
        marginMap.put(hydm, marginValue);
    }

    /**
     * Sends a split order as timed batches on the thread that created it: the message what value
     * counts the batches remaining and each handled message sends one batch and schedules the next
     * after delayMs. pendingOrders is set once for all orders that will be sent.
     */
    private class MyHandler extends Handler {
      private OrderBean orderBean;
      private OrderBean bean2;
      private final int batchSize;
      private OrderBean firstBean;
      private int batchCount;
      private int delayMs;

      public MyHandler(OrderBean orderBean, int batchSize, OrderBean bean2) {
        this.orderBean = orderBean;
        this.bean2 = bean2;
        this.batchSize = batchSize;
        this.firstBean = orderBean;
        // batchCount is the ceiling of orderCount / batchSize. Example: 7 / 3 gives 3 batches and
        // 6 / 3 gives 2. pendingOrders is set to the number of orders sent (two a batch with a
        // second leg) so that onMessage can count submit replies down to zero.
        batchCount = orderCount;
        // Example: 7 contracts with 3 per batch give 3 batches, and 6 with 3 give 2.
        if (orderCount % batchSize > 0) {//如果不能除尽,份数加1,例如5/3
          batchCount = (orderCount / batchSize) + 1;
        } else {
          batchCount = (orderCount / batchSize);
        }
        pendingOrders = bean2 == null ? batchCount : batchCount * 2;
        // The delay between batches comes from TradeUtilQQ.getDpTime.
        delayMs = TradeUtilQQ.getDpTime();
      }

      public void startBatches() {
        // The first message carries the full batch count and is sent without delay.
        sendEmptyMessageDelayed(batchCount, 0);
      }

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 0:
            // A what value of 0 means every batch has been sent, so the chain stops here.
            removeMessages(msg.what);
            break;
          default:
            // If pendingAction is neither 0 nor 1, nothing is sent and no next message is
            // scheduled.
            if (pendingAction == 0) {
              // With a remainder, every batch but the last gets (orderCount − remainder) /
              // (batchCount − 1), which equals batchSize. For 7 with 3: the batches at what 3 and
              // 2 send 3 each, and the batch at what 1 sends 1, for a total of 7.
              if (orderCount % batchSize > 0) {
                if (msg.what == 1) {//最后一笔
                  firstBean.wtNum = orderCount % batchSize;//最后的变成余数
                } else {
                  firstBean.wtNum = (orderCount
                                  - (orderCount % batchSize))
                                  / (batchCount - 1);
                }
              } else {
                // Without a remainder every batch is equal: 6 / 2 batches gives 3 each.
                firstBean.wtNum = orderCount / batchCount;
              }
              if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.submitOrder213(firstBean);
              }
              L.i("batchlog", firstBean.wtNum + "");
              L.i("batchlog", "num=" + msg.what);
              L.i("batchlog",  "mOrderBean=" + firstBean.wtNum);

              // The same OrderBean object is sent again with a new wtNum for each batch.
              sendEmptyMessageDelayed(msg.what - 1, delayMs);
            } else if (pendingAction == 1) {
              if (orderCount % batchSize > 0) {
                if (msg.what == 1) {//最后一笔
                  orderBean.wtNum = orderCount % batchSize;//最后的变成余数
                } else {
                  orderBean.wtNum = (orderCount
                          - (orderCount % batchSize))
                          / (batchCount - 1);
                }
              } else {
                orderBean.wtNum = orderCount / batchCount;
              }
              // In a reverse both legs of a batch carry the same quantity and are sent together,
              // two orders for each step of the countdown.
              bean2.wtNum = orderBean.wtNum;
              if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.submitOrder213(orderBean);
              }
              L.i("batchlog", orderBean.wtNum + "");
              L.i("batchlog", "num=" + msg.what);
              L.i("batchlog",  "mOrderBean=" + orderBean.wtNum);

              bean2.wtNum = orderBean.wtNum;
              if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.submitOrder213(bean2);
              }
              L.i("batchlog", bean2.wtNum + "");
              L.i("batchlog", "num=" + msg.what);
              L.i("batchlog",  "mOrderBean=" + bean2.wtNum);

              sendEmptyMessageDelayed(msg.what - 1, delayMs);
            }
            break;
        }
      }
    }
}
