/*
 * Shows an options account's positions screen: a fund summary strip at the top, a horizontally
 * scrollable position list, optional greek totals, and a batch-close mode. Config sections read in
 * initData decide which reply fields fill the summary labels, the list columns and the detail
 * page. A 15-second timer, pull-to-refresh and reconnect events send fund and position queries
 * through the trade connection. Each position reply rebuilds positions and sends a quote request;
 * the quote reply fills prices, greeks and average price, and can also compute profit and loss,
 * before the list is sorted and redrawn. Batch close turns the checked positions into orders,
 * sends them one at a time at a fixed interval, and counts the replies until every order is
 * answered.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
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
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.utils.rxjava.RxViewUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class OptionsOpenActivity extends BaseActivity {
    private static final String TAG = OptionsOpenActivity.class.getSimpleName();
    private LinearLayout titleGroup;
    private RelativeLayout titleNameLayout;
    private RelativeLayout summaryLayout;
    private HScrollViewZx titleScrollView;
    private ListView listView;
    private QuickAdapter<PositionInfo> adapter;

    /**
     * Its text doubles as the mode flag: switchBatchMode reads 批量平仓 as normal mode and 确认平仓 as
     * checkboxes shown, so the button text and isMultiSelect must change together.
     */
    private TextView batchCloseButton;//批量平仓
    /**
     * Assigned only in switchBatchMode, from the first header view, so it is null until batch mode
     * has been switched at least once.
     */
    private CheckBox selectAllBox;//全选
    //持仓列表Key
    private int openTypeKey;
    /**
     * avgPriceKey, nowPriceKey and profitLossKey are the keys of the list columns whose config
     * label contains 均价, 现价 or 盈亏; each stays 0 when no label matches.
     */
    private int avgPriceKey;
    private int nowPriceKey;
    private int profitLossKey;
    /**
     * Inflated only when qsdm is 31 in initViews; for other qsdm values it stays null and initData
     * skips adding it.
     */
    private View footerView;
    private PullToRefreshScrollView pullRefreshView;//下拉刷新控件
    /**
     * One key per configured list column, in config order; convert reads entry i for text cell i,
     * so the list config needs at least six columns, or eleven when greeks are shown.
     */
    protected List<Integer> columnKeys = new ArrayList<>();
    /**
     * Reply keys for the detail page, kept parallel to detailLabels and reread on each onResume.
     */
    protected ArrayList<Integer> detailKeys = new ArrayList<>();
    /**
     * 点击显示详情标识 默认值为-1
     */
    private int clickedPosition = -1;
    protected ArrayList<String> detailLabels = new ArrayList<>();
    /**
     * Rebuilt on each detail click in the same order as detailKeys, so detail labels and values
     * line up by index.
     */
    protected ArrayList<String> detailValues = new ArrayList<>();
    private List<TextView> labelViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    //列表汇总
    private List<TextView> summaryViews = new ArrayList<>();
    /**
     * Created once in loadPositionConfig and shared by the header, every row and the totals row,
     * so all cells in a column share one width.
     */
    private LinearLayout.LayoutParams headLayoutParams, contentLayoutParams;
    /**
     * filedKeys, filedLabels and filedValues are parallel: keys and labels come from opt_期权持仓资金,
     * and values are refilled in the same order on each fund reply; summary cell i shows index i.
     */
    private List<Integer> filedKeys = new ArrayList<>();
    private List<String> filedLabels = new ArrayList<>();
    private List<String> filedValues = new ArrayList<>();
    /**
     * Rebuilt from scratch on each position reply; lastPositions keeps the order left by the last
     * sort so the expanded row can be tracked across a re-sort.
     */
    private List<PositionInfo> positions = new ArrayList<>();
    private List<PositionInfo> lastPositions = new ArrayList<>();
    //选中的持仓列表集合
    private List<PositionInfo> checkedPositions = new ArrayList<>();
    /**
     * When this is 16 and tradeSubCode is 7, every fund refresh goes through queryCapitalInfo
     * instead of queryAccountBalance.
     */
    private int tradeTypeCode = 0;//func1配置的第一项
    private int tradeSubCode = 0;//func1配置的第二项
    //需要排序的字段key与对应的排序状态
    private LinkedHashMap<Integer, Integer> sortMap = new LinkedHashMap<>();
    /**
     * One inflated header per displayed title; there are fewer headers than columns because
     * columns 1 and 3 are merged into the next header. sortIcons is parallel to this list.
     */
    private LinkedList<View> sortViews = new LinkedList<>();
    private LinkedList<ImageView> sortIcons = new LinkedList<>();
    /**
     * 滚动scrollView的List集合
     */
    protected List<HScrollViewZx> scrollViews = new ArrayList<>();
    /**
     * Zero means not yet computed; loadPositionConfig sets each width once from screenWidth.
     */
    private int headWidth = 0, contentWidth = 0;
    /**
     * A value of 20 makes the first non-empty position reply enter batch mode, after which it is
     * cleared.
     */
    private int fromPage = 0;//从哪跳转的标志
    //批量平仓的多选状态
    private boolean isMultiSelect;

    /**
     * Record count of the last position reply, including rows filtered out of positions; zero
     * makes switchBatchMode do nothing.
     */
    private int resultCount = 0;//持仓请求的行数
    /**
     * The batch is finished when successCount plus errorCount equals totalOrders; all three are
     * reset at the start of each batch.
     */
    private int totalOrders = 0;//需要发送的平仓委托总数
    private int successCount = 0;// 委托成功 的总单数
    private int errorCount = 0; // 委托失败 的总单数
    //报单编号(成功)
    private final StringBuilder successMessages = new StringBuilder();
    //报单编号(失败)
    private final StringBuilder errorMessages = new StringBuilder();
    /**
     * Holds the running batch chain, first the order-building pass and then the timed send;
     * disposeSubscription cancels whichever is current.
     */
    private Disposable subscription;

    /**
     * 行情回调
     */
    @SuppressLint({"HandlerLeak", "CheckResult"})
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the quote reply requested in handlePositionData; msg.what and arg1 choose
            // the action and obj carries the StockInfo list.
            super.handleMessage(msg);
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    // Only replies tagged 36 are handled; each position is matched to quotes by
                    // comparing hydm with zqdm in nested loops, so the work grows with positions
                    // times quotes.
                    if (msg.arg1 == 36) {
                        List<StockInfo> tempList = (List<StockInfo>) msg.obj;
                        for (PositionInfo info : positions) {
                            for (StockInfo datum : tempList) {
                                if (datum == null || info == null || StringUtils.isEmpty(info.hydm) ||
                                        StringUtils.isEmpty(datum.zqdm)) {
                                    continue;
                                }
                                if (TextUtils.equals(info.hydm, datum.zqdm)) {
                                    // A match marks the position as having a live quote; rows
                                    // never matched keep the isOutData true set in
                                    // handlePositionData, which makes the quote button show the
                                    // expired dialog.
                                    info.isOutData = false;
                                    info.bdZqlb = datum.zqlb;
                                    info.buyPrice = NumConverter.Int2Decimal(datum.buy, datum.priceTimes, datum.priceTimes);
                                    info.sellPrice = NumConverter.Int2Decimal(datum.sell, datum.priceTimes, datum.priceTimes);
                                    info.zrjsjPrice = NumConverter.Int2Decimal(datum.ZRJSJ, datum.priceTimes, datum.priceTimes);
                                    info.dqDate = String.valueOf(datum.dqDate);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
                                    info.dqDays = DateUtils.daysBetween(String.valueOf(datum.dqDate), DateUtils.getCurDate());
                                    info.zxj = datum.zxj;
                                    info.xqj = NumConverter.Int2Decimal(datum.zxj, datum.priceTimes, datum.priceTimes);
                                    info.delta = String.valueOf(datum.Delta);
                                    info.gamma = String.valueOf(datum.Gamma);
                                    info.vega = String.valueOf(datum.Vega);
                                    info.theta = String.valueOf(datum.Theta);
                                    info.rho = String.valueOf(datum.Rho);
                                    String nowPrice = null;
                                    // A nowPrice from the position reply is kept when it parses
                                    // above zero; otherwise jrjsj is used if positive, else now,
                                    // both scaled by priceTimes.
                                    if (StringUtils.isEmpty(info.nowPrice) || Double.parseDouble(info.nowPrice) <= 0.0) {
                                        if (datum.jrjsj > 0) {
                                            nowPrice = NumConverter.Int2Decimal(datum.jrjsj, datum.priceTimes, datum.priceTimes);
                                        } else {
                                            nowPrice = NumConverter.Int2Decimal(datum.now, datum.priceTimes, datum.priceTimes);
                                        }
                                        info.nowPrice = nowPrice;
                                    }
                                    // The now-price column cell is filled only when it is empty or
                                    // not positive, so a value sent by the server is kept.
                                    String resultValue = info.reponseValues.get(nowPriceKey);
                                    if (TextUtils.isEmpty(resultValue) || Double.parseDouble(resultValue) <= 0.0){
                                        info.reponseValues.put(nowPriceKey,info.nowPrice);
                                    }
                                    try {
                                        String avgPrice;
                                        if (TextUtils.isEmpty(info.reponseValues.get(avgPriceKey))) {
                                            // Average price is derived only when the reply left
                                            // that column empty: buyCb divided by num times
                                            // VOLUNIT, rounded half up to priceTimes places.
                                            // Example: buyCb 1500, num 3, VOLUNIT 10000 and
                                            // priceTimes 4 give 1500 / 30000 = 0.0500.
                                            avgPrice = BigDecimal.valueOf(Float.parseFloat(info.buyCb) /
                                                    (Float.parseFloat(info.num) * datum.VOLUNIT))
                                                    .setScale(datum.priceTimes, RoundingMode.HALF_UP).toString();
                                            info.reponseValues.put(avgPriceKey, avgPrice);
                                        }
                                    } catch (Exception e) {
                                        // A zero num makes the float division infinite and
                                        // BigDecimal.valueOf then throws, as does an unparsable
                                        // buyCb or num; in each case the cell gets 0.00.
                                        info.reponseValues.put(avgPriceKey, "0.00");
                                    }
                                    info.delta = String.valueOf(datum.Delta);
                                    info.gamma = String.valueOf(datum.Gamma);
                                    info.vega = String.valueOf(datum.Vega);
                                    info.theta = String.valueOf(datum.Theta);
                                    info.rho = String.valueOf(datum.Rho);
                                    info.unit = datum.VOLUNIT;
                                }
                            }
                        }
                        //是否算浮动盈亏
                        if (qlMobileApp.mConfigInfo.isCalcFdyk() || qlMobileApp.mConfigInfo.isCalcTotalFdyk()) {
                            // Runs only after every matched position has its prices, because the
                            // profit formula reads the nowPrice set above.
                            applyQuoteData(tempList);
                        }
                        // Totals are recomputed first, then positions are sorted and handed to the
                        // adapter; after a quote reply, this is where the rebuilt positions reach
                        // the screen.
                        updateSummary();
                        sortPositions();
                        adapter.replaceAll(positions);
                    }
                    break;
                // These codes with arg1 36 apply no quote data; positions are only sorted and
                // redrawn, so rows rebuilt by the last position reply still get displayed.
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        sortPositions();
                        adapter.replaceAll(positions);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_open);
    }

    @Override
    protected void initIntentData() {
        // Defaults to 0; only the value 20 is acted on, in handlePositionData.
        fromPage = getIntent().getIntExtra("from_which_page", 0);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(mView -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.chi_cang));
        // valueViews and labelViews are filled in matching order, so index i of each forms one
        // summary cell; Flowable.just delivers synchronously, so both lists are complete before
        // the next statement runs.
        Flowable.just(R.id.tv_zzc, R.id.tv_fdyk, R.id.tv_zsz, R.id.tv_yzybzj, R.id.tv_kyzj, R.id.tv_fxd)
                .map(this::findViewById).subscribe(mView -> {
            valueViews.add((TextView) mView);
        });
        Flowable<Integer> moneyLabelFlowable = Flowable.just(R.id.tv_money_label1, R.id.tv_money_label2,
                R.id.tv_money_label3, R.id.tv_money_label4, R.id.tv_money_label5, R.id.tv_money_label6);
        // For this qsdm, a seventh label and its value (当日平仓盈亏) follow the six standard ones.
        if (qsdm == 31) {
            findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
            moneyLabelFlowable = Flowable.merge(moneyLabelFlowable,
                    Flowable.just(R.id.tv_money_label7));
            valueViews.add(findViewById(R.id.tv_drpcyk));
        }
        // The merged Flowable emits the six standard labels first and then the seventh, which
        // keeps labelViews aligned with valueViews.
        moneyLabelFlowable.map(this::findViewById).subscribe(mView -> {
            labelViews.add((TextView) mView);
        });
        titleGroup = findViewById(R.id.ll_title_group);
        LinearLayout llFdyk = findViewById(R.id.ll_fdyk);
        titleNameLayout = findViewById(R.id.rl_title_name);
        summaryLayout = findViewById(R.id.rl_huizong);
        titleScrollView = findViewById(R.id.hsvc_title);
        listView = findViewById(R.id.listview);
        if (qsdm == 31) {
            // Only created here; initData attaches it when the list starts out empty.
            footerView = getLayoutInflater().inflate(R.layout.ql_fragment_entry_zdb, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(OptionsOpenActivity.this, RiseFallActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            });
        }

        // switchBatchMode sets this text and reads it back to tell the two batch states apart.
        batchCloseButton = findViewById(R.id.tv_pc);
        batchCloseButton.setVisibility(View.VISIBLE);
        pullRefreshView = findViewById(R.id.contentScrollView);
        pullRefreshView.setOnRefreshListener(refreshListener);
        // The header scroller is registered first, and bindScrollView later scrolls each row
        // scroller to its offset.
        bindScrollView(titleScrollView);
        //批量平仓按钮点击监听事件
        RxViewUtil.clicks(batchCloseButton, 1000, () -> switchBatchMode(0));
        // The watermark needs both the config flag and environmentName 1.
        if (qlMobileApp.mConfigInfo.isShowWaterMark() && qlMobileApp.environmentName == 1) {
            //水印
            FrameLayout mLayout = findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView(this, R.mipmap.bg_water_mark, mLayout);
        }
    }

    @Override
    protected void initData() {
        // These loaders add header views into titleGroup and titleNameLayout and write into
        // labelViews, so the views must already exist; loadPositionConfig also creates the width
        // params that convert and initSummaryViews apply.
        loadFundConfig();//初始化持仓顶部汇总数据
        loadPositionConfig();//加载列表条目
        loadDetailConfig();//加载持仓详情配置
        // Reads 0 when the login section lacks qsdm; branches here and in the fund handlers key on
        // the values 31, 63 and 208.
        qsdm = qlMobileApp.getMIniFile().ReadInt("login", "qsdm", 0);
        adapter = new QuickAdapter<PositionInfo>(this, R.layout.ql_item_listview_optionsopen) {
            @Override
            @SuppressLint("CheckResult")
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                // Each bound row gets the shared width params, so its cells line up with the
                // headers built in loadPositionConfig.
                Flowable.just(R.id.ll_content0, R.id.ll_content1, R.id.ll_content2, R.id.ll_content3)
                        .<View>map(helper::getView).subscribe(mView -> {
                    if (mView.getId() == R.id.ll_content0) {
                        mView.setLayoutParams(headLayoutParams);
                    } else {
                        mView.setLayoutParams(contentLayoutParams);
                    }
                });
                if (qlMobileApp.mConfigInfo.isShowGreeks()) {
                    Flowable.just(R.id.ll_content4_delta, R.id.ll_content5_gamma,
                            R.id.ll_content6_vega, R.id.ll_content7_theta, R.id.ll_content8_rho)
                            .<View>map(helper::getView).subscribe(mView -> {
                        mView.setVisibility(View.VISIBLE);
                        mView.setLayoutParams(contentLayoutParams);
                    });
                }
                // Each row scroller joins the shared list only once; bindScrollView skips views
                // already present, so recycled rows are not added again.
                HScrollViewZx mHScrollViewZx = (HScrollViewZx) helper.getView(R.id.hsvc_content);
                //绑定两个滚动View同步滚动
                bindScrollView(mHScrollViewZx);
                TextView tvType = (TextView) helper.getView(R.id.tv_ccfx);
                ImageView ivBd = (ImageView) helper.getView(R.id.iv_bd);
                tvType.setVisibility(View.VISIBLE);
                // The badge shows 备 in yellow when bdFlag is 1, whatever the type; otherwise type
                // 0 shows 权 in red and any other type shows 义 in green.
                tvType.setText(item.bdFlag == 1 ? "备" : (item.type == 0 ? "权" : "义"));
                tvType.setTextColor(getResources().getColor(item.bdFlag == 1 ? R.color.ql_yellow :
                        (item.type == 0 ? R.color.ql_price_up : R.color.ql_price_down)));
                tvType.setBackgroundResource(item.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : (item.type == 0 ?
                        R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green));
                // Collects six text cells, or eleven with greeks; cell i shows the value of
                // columnKeys.get(i), so a shorter column config makes that get throw.
                List<TextView> tvList = new ArrayList<>();
                Flowable<Integer> mFlowable = Flowable.just(R.id.tv_filed1, R.id.tv_filed2,
                        R.id.tv_filed3, R.id.tv_filed4, R.id.tv_filed5, R.id.tv_filed6);
                if (qlMobileApp.mConfigInfo.isShowGreeks()) {
                    Flowable<Integer> xnzmFlowable = Flowable.just(R.id.tv_filed7_delta,
                            R.id.tv_filed8_gamma, R.id.tv_filed9_vega, R.id.tv_filed10_theta, R.id.tv_filed11_rho);
                    mFlowable = Flowable.merge(mFlowable, xnzmFlowable);
                }
                mFlowable.map(helper::getView).subscribe(mTv -> {
                    tvList.add((TextView) mTv);
                });
                int filedKey;
                String result;
                for (int i = 0, m = tvList.size(); i < m; i++) {
                    TextView mTv = tvList.get(i);
                    filedKey = columnKeys.get(i);
                    result = item.reponseValues.get(filedKey);
                    // Keys 22 and 737 also set the market icon from tradeMarket; keys 34, 287, 31
                    // and 212 go through removeDecimalPoint before display.
                    switch (filedKey) {
                        case 22:
                        case 737:
                            //显示交易所标识
                            HqUtil.showBDMarketDrawableLeft(OptionsOpenActivity.this.context, ivBd, item.tradeMarket);
                            break;
                        case 34:
                        case 287:
                        case 31:
                        case 212:
                            //格式化
                            result = NumConverter.removeDecimalPoint(result);
                            break;
                    }
                    // Greek columns are not taken from the reply map; ToolUtil builds their text
                    // from the position fields filled by the quote handler.
                    if (ToolUtil.isXiNaZiMuKey(filedKey)) {
                        result = ToolUtil.getXiNaZiMuValue(filedKey, item);
                    }
                    mTv.setText(!TextUtils.isEmpty(result) ? result : "");
                    // The sixth cell is coloured by sign: a value containing a minus sign shows
                    // blue, anything else shows red. Example: -12.50 is blue and 12.50 is red.
                    if (i == 5 && !TextUtils.isEmpty(result)) {
                        mTv.setTextColor(getResources().getColor(result.contains("-") ?
                                R.color.text_blue_1 : R.color.ql_price_up));
                    }
                }
                // The expiry date and remaining days come from the quote handler, so dqDate shows
                // blank until a quote has matched this row.
                helper.setText(R.id.tv_dqDate, (!TextUtils.isEmpty(item.dqDate)) ? item.dqDate : "");
                helper.setText(R.id.tv_dqDays, "剩余" + item.dqDays + "天");
                //设置item的点击事件
                RxViewUtil.clicks(1000, view -> new ClickListener(helper.getPosition()).onClick(view),
                        helper.getView(R.id.tv_order), helper.getView(R.id.tv_hq), helper.getView(R.id.tv_detail),
                        helper.getView(R.id.tv_qp));
                //条目选择checkBox
                CheckBox ckName = (CheckBox) helper.getView(R.id.ck_name);
                // Checkboxes show only in multi-select mode; the checked state is stored on the
                // PositionInfo, so it survives view recycling.
                ckName.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
                //进行checkbox选中数据的逻辑处理
                ckName.setChecked(item.isChecked);
                //checkbox选中状态点击事件监听
                RxViewUtil.clicks(ckName, 1000, () -> {
                    // A checkbox click copies the box state onto the item, updates
                    // checkedPositions and the select-all box, then redraws every row.
                    item.isChecked = ckName.isChecked();
                    //进行数组移除添加数据操作
                    TradeUtil.setPositionInfoChecked(checkedPositions, item, 1);
                    //全选checkbox状态设置
                    TradeUtil.setPositionInfoCheckAllState(checkedPositions, selectAllBox);
                    adapter.notifyDataSetChanged();
                });
                // Outside multi-select, only the row at clickedPosition is highlighted and shows
                // its action bar; row clicks go to itemClickListener, which toggles that index.
                if (!isMultiSelect) {
                    //选中条目高亮
                    helper.getView(R.id.ll_group).setBackgroundColor(clickedPosition == helper.getPosition()
                            ? SkinManager.getInstance().getColor(R.color.ql_item_click) : Color.TRANSPARENT);
                    //点击按钮出现
                    helper.getView(R.id.ll_show).setVisibility(clickedPosition == helper.getPosition()
                            ? View.VISIBLE : View.GONE);
                    RxViewUtil.clicks(1000, view -> itemClickListener.onItemClick(null, view, helper.getPosition(),
                            helper.getPosition()), helper.getView(R.id.ll_group), helper.getView(R.id.ll_content_group));
                } else {
                    // In multi-select any expanded row is collapsed by clearing clickedPosition,
                    // and a row click flips its checkbox instead of opening the action bar.
                    clickedPosition = -1;
                    helper.getView(R.id.ll_show).setVisibility(View.GONE);
                    helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                    RxViewUtil.clicks(1000, v -> {
                        //当前选中条目的checkBox设置反选
                        ckName.setChecked(!ckName.isChecked());
                        item.isChecked = ckName.isChecked();
                        TradeUtil.setPositionInfoChecked(checkedPositions, item, 1);
                        TradeUtil.setPositionInfoCheckAllState(checkedPositions, selectAllBox);
                        adapter.notifyDataSetChanged();
                    }, helper.getView(R.id.ll_group), helper.getView(R.id.ll_content_group));
                }
            }
        };
        listView.setAdapter(adapter);
        // The footer is attached only when the adapter is still empty here, qsdm is 31 and no
        // footer exists yet.
        if (adapter.getCount() <= 0 && qsdm == 31 && listView.getFooterViewsCount() == 0) {
            if (footerView != null) {
                listView.addFooterView(footerView);
            }
        }
        initPullRefresh();
        // Summary cells and their scroller are set up only when greeks are shown; otherwise
        // summaryViews stays empty and updateSummary has nothing to write.
        if (qlMobileApp.mConfigInfo.isShowGreeks()) {
            //初始化持仓汇总信息
            initSummaryViews();
            //绑定两个滚动View同步滚动
            bindScrollView((HScrollViewZx) findViewById(R.id.hsvc_hz_content));
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Saves a ZxStockInfo for the position as JSON under hyinfo, then opens the target page. With
     * router quotes on, index 4 opens OrderActivity and any other index navigates to the trend
     * route and returns without using intent; with router quotes off, SubMainActivity opens with
     * sub_index set to index. Callers pass 4 for order and close, and 2 for quotes.
     */
    private void openDetailPage(Intent intent, PositionInfo item, int index) {
        ZxStockInfo info = new ZxStockInfo();
        info.name = item.hyName;
        // tradeMarket 1 or 18 becomes market byte 18 and any other value becomes 19. handlePositionData
        // uses the same mapping for its quote requests.
        info.market = (byte) (item.tradeMarket == 1 || item.tradeMarket == 18 ? 18 : 19);
        info.zqdm = item.hydm;
        info.hytype = item.hyType;
        info.openType = item.type;
        info.bdFlag = item.bdFlag;
        info.kysl = item.kysl;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        if (QlMobileApp.getInstance().mConfigInfo.isUseRouterHq()) {
            if (index == 4) {
                intent.setClass(this, OrderActivity.class);
            } else {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                return;
            }
        } else {
            intent.setClass(this, SubMainActivity.class);
            intent.putExtra("sub_index", index);
        }
        startActivity(intent);
    }

    /**
     * A type 3 event carrying DisconnectQQSucceed refreshes the fund strip, but only while
     * isTradeLogin is set and this screen is in the foreground; the 16/7 code pair picks which
     * fund query is sent.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                && qlMobileApp.isTradeLogin && isForeground) {
            if ((tradeSubCode == 7) && (tradeTypeCode == 16)) {
                queryCapitalInfo();
            } else {
                queryAccountBalance();
            }
        }
    }

    /**
     * Only subtypes 218 and 36 are forwarded; the event's what, subtype, main type and data become
     * what, arg1, arg2 and obj, so onMessage reads them like any other message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent msg) {
        int what = msg.getWhat();
        int msgId = msg.getSubType();
        int mBranchNo = msg.getMainType();
        switch (msgId) {
            case 218:
            case 36:
                Message message = new Message();
                message.arg1 = msgId;
                message.arg2 = mBranchNo;
                message.obj = msg.getData();
                message.what = what;
                onMessage(message);
                break;
        }
    }

    /**
     * arg1 names the request: 218 is the position reply, 217 or 7 with arg2 16 a fund reply, and
     * 213 an order reply; for 213, what 100 counts as a success and 102 as a failure.
     */
    @Override
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    //个股持仓
                    pullRefreshView.onRefreshComplete();
                    handlePositionData((MDBF) msg.obj);
                } else if (msg.arg1 == 217 && msg.obj instanceof MDBF) {
                    // With the 16/7 code pair, a 217 reply is not displayed; queryCapitalInfo is
                    // sent instead, and its reply is shown by updateValueViews.
                    if ((tradeSubCode == 7) && (tradeTypeCode == 16)) {
                        queryCapitalInfo();
                        return;
                    }
                    updateValueViewsLegacy((MDBF) msg.obj);
                } else if (msg.arg1 == 7 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                    updateValueViews((MDBFNew) msg.obj);
                } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                    // Each order reply counts once toward totalOrders, and whichever reply brings
                    // success plus failure up to it re-queries positions and shows the combined
                    // result. Example: with 3 orders, 2 successes and 1 failure, the third reply
                    // triggers both.
                    successCount += 1;//委托成功数量+1
                    String responseWtbh = (String) msg.obj;
                    //委托编号
                    successMessages.append("委托编号:").append(responseWtbh).append("\n");
                    if ((successCount + errorCount) == totalOrders) {
                        //全部批量数据的委托回调完成
                        queryPositionDetail();//刷新持仓
                        //弹出结果
                        showBatchCloseResult();
                    }
                }
                break;
            case 102:
                if (msg.arg1 == 213 && (msg.obj instanceof String)) {
                    errorCount += 1;//委托失败数量+1
                    String msgStr = (String) msg.obj;
                    //失败信息
                    errorMessages.append(msgStr).append("\n");
                    // Same completion check as the success branch, so the last reply triggers the
                    // refresh whether it succeeded or failed.
                    if ((successCount + errorCount) == totalOrders) {
                        //全部委托回调完成(批量平仓完毕)
                        queryPositionDetail();//刷新持仓
                        //弹出结果
                        showBatchCloseResult();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        // Type 8 reruns onResume, which rereads the detail config and restarts the refresh timer.
        if (event.getType() == 8) {
            onResume();
        }
    }

    /**
     * 按公式计算风险率组装返回值
     *
     * @param packet
     */
    private void fillValues(List<String> result, List<Integer> filedKeys, MDBFNew packet) {
        // Builds values in filedKeys order: key 1747 becomes field 1781 as a percentage of field
        // 210, rounded to one decimal, and other keys copy the field text. Example: 30 and 120
        // give 25.0%. When the divisor is 0, or both fields are equal, the rate stays 0 and shows
        // 0.0%; empty fields count as 0.0.
        String strValue = packet.getString(1781);
        String strValue1 = packet.getString(210);

        if (TextUtils.isEmpty(strValue)) {
            strValue = "0.0";
        }
        if (TextUtils.isEmpty(strValue1)) {
            strValue1 = "0.0";
        }

        for (int key : filedKeys) {
            if (key == 1747) {
                //计算风险率
                double riskRate = 0;
                if (Double.parseDouble(strValue1) != 0 && Double.parseDouble(strValue) != Double.parseDouble(strValue1)) {
                    riskRate = BigDecimal.valueOf(Double.parseDouble(strValue) / Double.parseDouble(strValue1) * 100)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                result.add(riskRate + "%");
            } else {
                result.add(packet.getString(key));
            }
        }
    }

    /**
     * 按公式计算风险率组装返回值
     *
     * @param packet
     */
    private void fillValues(List<String> result, List<Integer> filedKeys, MDBF packet) {
        // Same calculation for the older packet type, with key 53 computed from field 46 over
        // field 23.
        String strValue = packet.getString(46);
        String strValue1 = packet.getString(23);

        if (TextUtils.isEmpty(strValue)) {
            strValue = "0.0";
        }
        if (TextUtils.isEmpty(strValue1)) {
            strValue1 = "0.0";
        }
        for (int key : filedKeys) {
            if (key == 53) {
                //计算风险率
                double riskRate = 0;
                if (Double.parseDouble(strValue1) != 0 && Double.parseDouble(strValue) != Double.parseDouble(strValue1)) {
                    riskRate = BigDecimal.valueOf(Double.parseDouble(strValue) / Double.parseDouble(strValue1) * 100)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                result.add(riskRate + "%");
            } else {
                result.add(packet.getString(key));
            }
        }
    }

    /**
     * 计算金额
     *
     * @param packet
     */
    private void updateValueViews(MDBFNew packet) {
        //保持的值先清空
        filedValues.clear();
        // Field 198 chooses the path: when it parses to 0 and qsdm is 208, fillValues builds the
        // list and the views are left untouched; otherwise each key is read and the labels are
        // redrawn.
        String strValue = packet.getString(198);
        double value = Double.parseDouble(TextUtils.isEmpty(strValue) ? "0.0" : strValue);
        if (value == 0 && qsdm == 208) {
            fillValues(filedValues, filedKeys, packet);
        } else {
            int i = 0, j = 0, m = 0;
            String value1;
            for (int key : filedKeys) {
                value1 = packet.getString(key);
                L.i(TAG, "key:" + key + "  " + value1);
                // For qsdm 63 the value for key 1748 comes from TradeUtil.getBzj instead of the
                // plain field.
                if (key == 1748 && qsdm == 63) {
                    value1 = TradeUtil.getBzj(packet);
                }
                // filedLabels has one entry per filedKey because both come from the same config
                // loop; the loop records the index of the last 实时风险度 label and of the last other
                // 风险度 label for the overflow slot below.
                String filedLabel = filedLabels.get(i);
                if (filedLabel.contains("风险度")) {
                    if (filedLabel.contains("实时风险度")) {
                        j = i;
                    } else {
                        m = i;
                    }
                }
                //处理风险度字段
                if (filedLabel.contains("风险度") && !value1.contains("%")) {
                    // Risk values without % get it appended after a float parse, so 12.5 becomes
                    // 12.5% and 12 becomes 12.0%; unparsable text is logged and kept as it is.
                    try {
                        //风险度字段数值返回时对数值+%
                        value1 = (Float.parseFloat(value1) + "%");
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                    }
                }
                //对特殊值进行处理
                value1 = TextUtils.isEmpty(value1) ? "0.0" : value1;
                // Empty values become 0.0, so every key keeps its slot and the indices stay
                // aligned with filedLabels.
                filedValues.add(value1);
                i++;
            }

            i = 0;
            // Fills summary cell i from index i; a 浮动盈亏 value is red unless it contains a minus
            // sign, in which case it is blue.
            for (TextView label : labelViews) {
                if (TextUtils.equals("浮动盈亏", filedLabels.get(i))) {
                    int color = !TextUtils.isEmpty(filedValues.get(i)) && !filedValues.get(i).contains("-") ?
                            getResources().getColor(R.color.text_red) :
                            getResources().getColor(R.color.text_blue);
                    valueViews.get(i).setTextColor(color);
                }
                // When the config lists more fund fields than there are cells, the last cell shows
                // whichever risk value is larger, and a tie shows the real-time one. Example:
                // 35.0% real-time against 20.0% other shows the real-time label and value. Both
                // are parsed by cutting at %.
                if (filedValues.size() > labelViews.size()) {
                    if (i >= labelViews.size() - 1) {
                        float tempPercent1 = Float.parseFloat(filedValues.get(j).split("%")[0]);
                        float tempPercent2 = Float.parseFloat(filedValues.get(m).split("%")[0]);
                        if (tempPercent2 <= tempPercent1) {
                            labelViews.get(i).setText(filedLabels.get(j));  //实时风险度
                            valueViews.get(i).setText(filedValues.get(j));
                        } else {
                            labelViews.get(i).setText(filedLabels.get(m));  //其它风险度
                            valueViews.get(i).setText(filedValues.get(m));
                        }
                    } else {
                        labelViews.get(i).setText(filedLabels.get(i));
                        valueViews.get(i).setText(filedValues.get(i));
                    }
                } else {
                    labelViews.get(i).setText(filedLabels.get(i));
                    // With total profit calculation on, the 浮动盈亏 value is left for applyQuoteData,
                    // which writes the sum of the position profits there.
                    if (!qlMobileApp.mConfigInfo.isCalcTotalFdyk() || !filedLabels.get(i).contains("浮动盈亏")) {
                        valueViews.get(i).setText(filedValues.get(i));
                    }
                }
                i++;
            }
        }
    }

    private void updateValueViewsLegacy(MDBF packet) {
        //保持的值先清空
        filedValues.clear();
        // Same flow as updateValueViews for the older reply type: field 21 is the zero test, there
        // is no 1748 case, and negative profit uses text_blue_1.
        String strValue = packet.getString(21);
        double value = Double.parseDouble(TextUtils.isEmpty(strValue) ? "0.0" : strValue);
        if (value == 0 && qsdm == 208) {
            fillValues(filedValues, filedKeys, packet);
        } else {
            int i = 0, j = 0, m = 0;
            String value1;
            for (int key : filedKeys) {
                value1 = packet.getString(key);
                L.i(TAG, "key:" + key + "  " + value1);
                String filedLabel = filedLabels.get(i);
                if (filedLabel.contains("风险度")) {
                    if (filedLabel.contains("实时风险度")) {
                        j = i;
                    } else {
                        m = i;
                    }
                }
                //处理风险度字段
                if (filedLabel.contains("风险度") && !value1.contains("%")) {
                    try {
                        //风险度字段数值返回时对数值+%
                        value1 = (Float.parseFloat(value1) + "%");
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                    }
                }
                //对特殊值进行处理
                value1 = TextUtils.isEmpty(value1) ? "0.0" : value1;
                filedValues.add(value1);
                i++;
            }

            i = 0;
            for (TextView label : labelViews) {
                if (TextUtils.equals("浮动盈亏", filedLabels.get(i))) {
                    int color = !TextUtils.isEmpty(filedValues.get(i)) && !filedValues.get(i).contains("-") ?
                            getResources().getColor(R.color.text_red) :
                            getResources().getColor(R.color.text_blue_1);
                    valueViews.get(i).setTextColor(color);
                }
                if (filedValues.size() > labelViews.size()) {
                    if (i >= labelViews.size() - 1) {
                        float tempPercent1 = Float.parseFloat(filedValues.get(j).split("%")[0]);
                        float tempPercent2 = Float.parseFloat(filedValues.get(m).split("%")[0]);
                        if (tempPercent2 <= tempPercent1) {
                            labelViews.get(i).setText(filedLabels.get(j));  //实时风险度
                            valueViews.get(i).setText(filedValues.get(j));
                        } else {
                            labelViews.get(i).setText(filedLabels.get(m));  //其它风险度
                            valueViews.get(i).setText(filedValues.get(m));
                        }
                    } else {
                        labelViews.get(i).setText(filedLabels.get(i));
                        valueViews.get(i).setText(filedValues.get(i));
                    }
                } else {
                    labelViews.get(i).setText(filedLabels.get(i));
                    if (!qlMobileApp.mConfigInfo.isCalcTotalFdyk() || !filedLabels.get(i).contains("浮动盈亏")) {
                        valueViews.get(i).setText(filedValues.get(i));
                    }
                }
                i++;
            }
        }
    }

    /**
     * 初始化持仓汇总的View
     */
    @SuppressLint("CheckResult")
    private void initSummaryViews() {
        // The totals row starts hidden and becomes visible only once a position reply has records;
        // its head and cells reuse the list width params so each total sits under its column.
        summaryLayout.setVisibility(View.GONE);
        Flowable.just(R.id.ll_hz_head, R.id.ll_hz_content1, R.id.ll_hz_content2, R.id.ll_hz_content3,
                R.id.ll_hz_content4_delta, R.id.ll_hz_content5_gamma, R.id.ll_hz_content6_vega,
                R.id.ll_hz_content7_theta,R.id.ll_hz_content8_rho).<View>map(this::findViewById).subscribe(mView -> {
            if (mView.getId() == R.id.ll_hz_head) {
                mView.setLayoutParams(headLayoutParams);
            } else {
                mView.setLayoutParams(contentLayoutParams);
            }
        });

        // Only these nine cells receive values, and updateSummary matches them by view id, so
        // their order here does not matter.
        Flowable.just(R.id.tv_hz_filed2, R.id.tv_hz_filed3, R.id.tv_hz_filed4, R.id.tv_hz_filed6,
                R.id.tv_hz_filed7_delta,R.id.tv_hz_filed8_gamma,R.id.tv_hz_filed9_vega,R.id.tv_hz_filed10_theta,
                R.id.tv_hz_filed11_rho).map(mId -> (TextView) findViewById(mId)).subscribe(mView -> {
            summaryViews.add(mView);
        });
    }

    /**
     * 加载持仓汇总配置
     */
    private void loadFundConfig() {
        // Reads opt_期权持仓资金: cn gives the entry count, and the first and second comma parts of
        // func1 give the two codes. Each entry cN adds its first comma part as a label and the
        // first colon part of its third comma part as the key. Example: A,B,K:X yields label A and
        // key K.
        tradeCfg = qlMobileApp.getTradeCfg();
        int fundCount = tradeCfg.ReadInt("opt_期权持仓资金", "cn", 0);
        String sendKey = tradeCfg.ReadString("opt_期权持仓资金", "func1", "");
        L.i(TAG, "sendKey:" + sendKey);
        tradeTypeCode = STD.getValueInt(sendKey, 1, ',');
        tradeSubCode = STD.getValueInt(sendKey, 2, ',');
        String caKey;
        String tempValue;
        String filedText;
        int filedKey, caCount = 0;
        while (caCount < fundCount) {
            caKey = "c" + (caCount + 1);
            tempValue = tradeCfg.ReadString("opt_期权持仓资金", caKey, "");
            filedText = STD.getValue(tempValue, 1, ',');
            filedLabels.add(filedText);
            // Entries beyond the six or seven cells are kept for the risk overflow slot but have
            // no cell to draw into.
            if (caCount < labelViews.size()) {
                labelViews.get(caCount).setText(filedText);
            }
            //通过解析filed字符串获取持仓需要的key
            filedKey = STD.getValueInt(STD.getValue(tempValue, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            filedKeys.add(filedKey);
            caCount++;
        }
    }

    /**
     * 加载持仓配置
     */
    private void loadPositionConfig() {
        // Reads opt_期权持仓列表: ccfx names the reply field that holds position direction, and a column
        // whose fourth comma part is 1 becomes sortable with a starting state of -1.
        tradeCfg = qlMobileApp.getTradeCfg();
        int fundCount = tradeCfg.ReadInt("opt_期权持仓列表", "cn", 0);
        openTypeKey = tradeCfg.ReadInt("opt_期权持仓列表", "ccfx", 0);
        String caKey;
        String tempValue;
        String filedText;//文本
        int filedKey;
        int caCount = 0;
        StringBuilder sb = new StringBuilder();//动态文本sb
        while (caCount < fundCount) {
            String oneName;//单行文本
            caKey = "c" + (caCount + 1); //列标志 如：c1
            tempValue = tradeCfg.ReadString("opt_期权持仓列表", caKey, ""); //值
            filedText = STD.getValue(tempValue, 1, ','); //值文本
            int showLogo = STD.getValueInt(tempValue, 4, ',');//排序的判断
            int stockKey = STD.getValueInt(STD.getValue(tempValue, 3, ','), 1, ':');//字段Key
            if (showLogo == 1) {
                //如果是有排序需求的话 就放进map集合里带排序
                sortMap.put(stockKey, -1);
            }
            // The label text decides the special columns; when several labels match, the last one
            // wins, and a label such as 浮动盈亏 also sets profitLossKey.
            if (filedText.contains("均价")) {
                //均价对应的key（单独加工处理）
                avgPriceKey = stockKey;
            }
            if (filedText.contains("现价")) {
                //现价对应的key
                nowPriceKey = stockKey;
            }
            if (filedText.contains("盈亏")) {
                //盈亏对应的key（单独加工处理）
                profitLossKey = stockKey;
            }
            sb.append(filedText);
            // Columns 1 and 3 get no header of their own: their text plus / carries into the next
            // column's header. Five columns A to E give the headers A, B/C and D/E.
            if (caCount == 1 || caCount == 3) {
                oneName = "/";
                sb.append(oneName);//添加/
            } else {
                View sortView = LayoutInflater.from(context).inflate(R.layout.ql_position_text_sort_view, null);
                LinearLayout.LayoutParams linearParams;
                if (caCount == 0) {
                    // Widths come from screenWidth: one third for the first column and 11/45 for
                    // the others. Example: a 1080 px screen gives 360 and 264. Each is computed
                    // once and reused for rows and totals.
                    if (headWidth == 0) {
                        //第一列标题宽度
                        headWidth = screenWidth * 4 / 12;
                        headLayoutParams = new LinearLayout.LayoutParams(headWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    linearParams = new LinearLayout.LayoutParams(headWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    if (contentWidth == 0) {
                        //其它列宽度
                        contentWidth = screenWidth * 11 / 45;
                        contentLayoutParams = new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    linearParams = new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                sortView.setLayoutParams(linearParams);
                TextView tv_name = (TextView) sortView.findViewById(R.id.tv_name);
                tv_name.setText(sb.toString());
                sortViews.add(sortView);
                if (caCount == 0) {
                    titleNameLayout.addView(sortView);
                } else {
                    titleGroup.addView(sortView);
                }
                // Emptying the builder after each header stops merged text from spilling into the
                // next header.
                sb.delete(0, sb.length());
            }
            //通过解析filed字符串获取持仓需要的key
            filedKey = stockKey;
            // Every column, including those merged into a shared header, still gets its own entry
            // in columnKeys, so cell indices follow columns, not headers.
            columnKeys.add(filedKey);
            caCount += 1;
        }
        //为标题添加排序点击事件
        for (int i = 0; i < sortViews.size(); i++) {
            View childView = sortViews.get(i);
            TextView mTextView = childView.findViewById(R.id.tv_name);
            ImageView mImageView = childView.findViewById(R.id.iv_sort);
            mImageView.setTag(-1);
            sortIcons.add(mImageView);
            //防止快速点击操作
            final int index = i;
            RxViewUtil.clicks(mTextView, 1000, () -> sortByColumn(index));
        }
    }

    /**
     * 加载详情交易配置信息
     */
    private void loadDetailConfig() {
        // Clears and rereads opt_期权详情, using the same entry format as the fund section; it runs
        // from initData and from each onResume, so detail labels follow config changes.
        detailKeys.clear();
        detailLabels.clear();
        tradeCfg = qlMobileApp.getTradeCfg();
        int detailCount = tradeCfg.ReadInt("opt_期权详情", "cn", 0);
        String caKey;
        String tempValue;
        String valueText;
        int valueKey;
        int caCount = 0;
        while (caCount < detailCount) {
            caKey = "c" + (caCount + 1);
            tempValue = tradeCfg.ReadString("opt_期权详情", caKey, "");
            //值文本
            valueText = STD.getValue(tempValue, 1, ',');
            //通过解析filed字符串获取持仓需要的key
            valueKey = STD.getValueInt(STD.getValue(tempValue, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + valueKey);
            detailKeys.add(valueKey);
            detailLabels.add(valueText);
            caCount++;
        }
    }

    /**
     * 进行批量平仓操作
     */
    @SuppressLint("CheckResult")
    private void startBatchClose() {
        // The callback given to showLoading resets batch mode, re-queries positions and shows
        // whatever results have arrived so far.
        showLoading(() -> {
            resetBatchState();
            queryPositionDetail();
            //弹出结果
            showBatchCloseResult();
        });
        // Counters and messages are reset before any order is built, because onMessage compares
        // them against totalOrders.
        totalOrders = 0;
        successCount = 0;
        errorCount = 0;
        //清空已委托的成功信息
        successMessages.setLength(0);
        //清空已委托的失败信息
        errorMessages.setLength(0);
        // Per-order limits: otherNumber applies to markets accepted by SM_Define.isSzMarket and
        // number to all others; tempDiv holds the limit for the position being split.
        int number = TradeUtilQQ.getDivideNumber(18);
        int otherNumber = TradeUtilQQ.getDivideNumber(19);
        final AtomicInteger tempDiv = new AtomicInteger(number);
        List<OrderBean> tempList = new ArrayList<>();
        // Only checked positions whose kysl is neither empty nor 0 are closed; nothing in this
        // chain switches threads or waits, so tempList is complete before its size is read below.
        subscription = Flowable.fromIterable(positions).filter(position -> position.isChecked &&
                !TextUtils.isEmpty(position.kysl) && !TextUtils.equals(position.kysl, "0"))
                .flatMap((Function<PositionInfo, Publisher<PositionInfo>>) data -> {
                    // Without split mode, each position becomes one order added straight to
                    // tempList, and nothing goes further down the chain.
                    if (!TradeUtilQQ.isXjDivide()) {
                        //一次性平仓将委托添加数组集合中一次性委托
                        tempList.add(TradeUtilQQ.getPcBatchOrderBean(data, -1));
                        return Flowable.empty();
                    }
                    return Flowable.just(data);
                }).flatMap(data -> {
                    //超过最大委托数时拆分委托
                    OrderBean tempOrder = TradeUtilQQ.getPcBatchOrderBean(data, -1);
                    // The limit is chosen again for each position, because checked positions may
                    // come from different markets.
                    tempDiv.set(SM_Define.isSzMarket(data.tradeMarket) ? otherNumber : number);
                    if (tempOrder.wtNum <= tempDiv.get()) {
                        return Flowable.just(tempOrder);
                    }
                    //进行分割 增加循环相同的对象
                    int time = tempOrder.wtNum / tempDiv.get();
                    int remain = tempOrder.wtNum % tempDiv.get();
                    return Flowable.merge(Flowable.rangeLong(0, time)
                                    .map(i -> TradeUtilQQ.getPcBatchOrderBean(data, tempDiv.get())),
                            Flowable.rangeLong(0, remain > 0 ? 1 : 0).map(i -> TradeUtilQQ.getPcBatchOrderBean(data, remain)));
                }).subscribe(tempList::add);
        //所有需委托的结构
        totalOrders = tempList.size();
        // With no sendable orders, loading is hidden, batch mode is restored and a dialog says the
        // available quantity was zero.
        if (totalOrders == 0) {
            hideLoading();
            disposeSubscription();
            selectAllBox.setVisibility(View.GONE);
            resetBatchState();
            showMessageDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓");
            return;
        }
        //设置交易回调
        qlMobileApp.mTradeqqNet.setHandler(mHandler);

        // Orders go out one per tick on the main thread, the first at once and then every
        // getDpTime milliseconds. Example: three orders at 200 ms are sent at 0, 200 and 400 ms.
        // Completion only resets batch mode; results are reported once every 213 reply has been
        // counted in onMessage.
        OptionsOpenActivity activity = this;
        //按dp给定的毫秒间隔逐笔发送平仓委托
        subscription = Flowable.intervalRange(0, totalOrders, 0, TradeUtilQQ.getDpTime(), TimeUnit.MILLISECONDS)
                .map(aLong -> tempList.get(aLong.intValue()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(obj -> {
                //向服务器发送平仓报文
                qlMobileApp.mTradeqqNet.submitOrder213(obj);
                L.i("pcBatchProcessing>>>" + "code:" + obj.hydm + ",wtNum:" + obj.wtNum);
        }, throwable -> L.e(throwable.getMessage()), () -> activity.resetBatchState());
    }

    /**
     * Cancels the current batch chain; with no subscription, or one already cancelled, it does
     * nothing.
     */
    private void disposeSubscription() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Hides loading, stops sending and restores normal mode; when the last position reply had no
     * records, switchBatchMode returns early and the mode is left as it is.
     */
    private void resetBatchState() {
        hideLoading();
        disposeSubscription();
        //重置状态 条目重新显示
        switchBatchMode(1);
    }

    /**
     * 显示批量平仓结果
     */
    private void showBatchCloseResult() {
        // Success lines come before failure lines, and no dialog appears when both are empty.
        String result = "";
        if (successMessages.length() != 0) {
            result = result + successMessages.toString();
        }
        if (errorMessages.length() != 0) {
            result = result + errorMessages.toString();
        }
        if (!TextUtils.isEmpty(result)) {
            showTipDialog("批量平仓结果", result);
        }
    }

    /**
     * Sorts positions in place by sortMap and stores the result in lastPositions. The previous
     * order, or the current list on the first call, is kept so TradeUtil.getClickPosition can move
     * the expanded-row index to where the same position now sits.
     */
    private void sortPositions() {
        List<PositionInfo> oldList = new ArrayList<>();
        if (!lastPositions.isEmpty()) {
            oldList.addAll(lastPositions);
        } else {
            oldList.addAll(positions);
        }
        //开始进行排序
        TradeUtil.sortPositionData(positions, sortMap);
        lastPositions.clear();
        lastPositions.addAll(positions);
        //用用户点击对应的值
        if (clickedPosition != -1) {
            clickedPosition = TradeUtil.getClickPosition(oldList, positions, clickedPosition);
        }
    }

    /**
     * Bound per row with the adapter position at bind time; on each click it reads that item back
     * from the adapter.
     */
    private class ClickListener implements View.OnClickListener {
        private final int position;

        public ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            PositionInfo positionInfo = adapter.getItem(position);

            if (v.getId() == R.id.tv_order) {
                openDetailPage(intent, positionInfo, 4);
            } else if (v.getId() == R.id.tv_hq) {//行情
                // isOutData stays true until a quote has matched this contract, so the quote page
                // is not opened for a contract that has no quote data.
                if (positionInfo.isOutData) {//是否过期行情
                    showTipDialog("提示", (TextUtils.isEmpty(positionInfo.hyName) ? "" :
                            positionInfo.hyName) + "[" +
                            (!TextUtils.isEmpty(positionInfo.hydm) ? positionInfo.hydm : "") + "]合约已过期或行情不存在!");
                    return;
                }
                openDetailPage(intent, positionInfo, 2);
            } else if (v.getId() == R.id.tv_detail) {
                // Detail values follow detailKeys order, and missing or empty values show - - -;
                // labels, values and the position JSON go to OptionsDetailActivity as extras.
                detailValues.clear();
                String value;
                for (int datailKey : detailKeys) {
                    value = positionInfo.reponseValues.get(datailKey);
                    detailValues.add(StringUtils.isEmpty(value) ? "- - -" : value);
                }
                intent.putStringArrayListExtra("options_detail_label", detailLabels);
                intent.putStringArrayListExtra("options_detail_value", detailValues);
                intent.putExtra("mPositionInfo", new Gson().toJson(positionInfo));
                intent.setClass(OptionsOpenActivity.this, OptionsDetailActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_qp) {
                // is_pingcang is set before the order page opens; onResume resets it to false when
                // this screen comes back.
                SPUtils.getInstance(context).putBoolean("is_pingcang", true);
                openDetailPage(intent, positionInfo, 4);
            }
        }
    }

    /**
     * 点击标题切换排序图标并按该列排序
     */
    private void sortByColumn(int position) {
        // showSortIcon runs first because it updates the icon tags; the clicked icon's tag is then
        // read back as the new sort state for sortMap.
        TradeUtil.showSortIcon(position, sortIcons);
        ImageView mImageView = sortIcons.get(position);
        Integer position2 = (Integer) mImageView.getTag();
        TradeUtil.setSortMapValue(sortMap, position, position2);
        //开始进行排序
        sortPositions();
        adapter.replaceAll(positions);
    }

    private void initPullRefresh() {
        // Only a pull down from the top starts a refresh.
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = pullRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开刷新");
    }

    @Override
    protected void onResume() {
        // Rereads the detail config and clears the close flag, and cancels any earlier interval
        // timer before starting a new one.
        super.onResume();
        loadDetailConfig();
        SPUtils.getInstance(context).putBoolean("is_pingcang", false);
        //取消之前的定时刷新
        RxTimer.cancelIntervalTimer();
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // The first run has no delay, then it repeats every 15000 ms: the fund query chosen by the
        // 16/7 pair, then the position query. onStop cancels the timer.
        RxTimer.interval(0, 15000, () -> {
            //查询资金账号资金
            if ((tradeSubCode == 7) && (tradeTypeCode == 16)) {
                queryCapitalInfo();
            } else {
                queryAccountBalance();
            }
            //查询持仓详情
            queryPositionDetail();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxTimer.cancelIntervalTimer();
    }

    /**
     * 查询子账户资金信息
     */
    public void queryAccountBalance() {
        // Sends queryTrade217 with the account number and password from qqAccountInfo and routes
        // the reply to mHandler; nothing is sent while mTradeqqNet is null.
        TradeBaseBean mBaseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
        mBaseBean.zjzh = basicInfo.ZJZH;
        mBaseBean.tradePwd = basicInfo.PassWord;
        //发送数据
        if (qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryTrade217(mBaseBean);
        }
    }

    /**
     * 资金数据查询
     */
    public void queryCapitalInfo() {
        // Same as queryAccountBalance but sends queryTrade7; it is used when the func1 codes are
        // 16 and 7.
        TradeBaseBean mBaseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
        mBaseBean.zjzh = basicInfo.ZJZH;
        mBaseBean.tradePwd = basicInfo.PassWord;
        //发送数据
        if (qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryTrade7(mBaseBean);
        }
    }

    /**
     * Repeats the timer's queries; the indicator is finished in onMessage when the position reply
     * arrives.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = mRefreshView -> {
        if ((tradeSubCode == 7) && (tradeTypeCode == 16)) {
            queryCapitalInfo();
        } else {
            queryAccountBalance();
        }
        queryPositionDetail();
    };

    /**
     * 个股持仓查询
     */
    public void queryPositionDetail() {
        // A reply tagged 218 reaches handlePositionData through onMessage.
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition mBaseBean = new TradePosition();
        AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
        mBaseBean.zjzh = basicInfo.ZJZH;
        mBaseBean.tradePwd = basicInfo.PassWord;
        //发送数据
        if (qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryPosition218(mBaseBean);
        }
    }

    /**
     * Mode 0 acts according to the button text: from 批量平仓 it turns on multi-select and checks
     * every row, and from 确认平仓 it starts the close; mode 1 restores normal mode. Nothing happens
     * while the last position reply had no records.
     */
    private void switchBatchMode(int i) {
        //没有item是不进行操作
        if (resultCount == 0) {
            return;
        }
        String rightStatus = batchCloseButton.getText().toString();
        // The select-all box is in the first header view, which loadPositionConfig created.
        selectAllBox = (CheckBox) sortViews.get(0).findViewById(R.id.ck_name);
        if (i == 0) {
            if (TextUtils.equals(rightStatus, "批量平仓")) {
                //修改为多选状态
                isMultiSelect = true;
                //强制全选
                selectAllBox.setVisibility(View.VISIBLE);
                selectAllBox.setChecked(true);
                batchCloseButton.setText("确认平仓");
                //全选按钮点击事件
                selectAllBox.setOnClickListener(v -> setAllChecked(selectAllBox.isChecked()));
                setAllChecked(true);
            } else {
                //进行批量平仓
                startBatchClose();
            }
        } else {
            //恢复默认
            selectAllBox.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            batchCloseButton.setText("批量平仓");
            // isMultiSelect is cleared and the checks removed 500 ms later, not at once; only the
            // box and the button text change immediately.
            RxTimer.timer(500, () -> {
                isMultiSelect = false;
                setAllChecked(false);
            });
        }
    }


    /**
     * 根据行情计算浮动盈亏
     *
     * @param tempList
     */
    private void applyQuoteData(List<StockInfo> tempList) {
        // A null or empty quote list changes nothing.
        if (tempList == null || tempList.size() < 1) {
            return;
        }
        if (qlMobileApp.mConfigInfo.isCalcFdyk()) {
            for (PositionInfo arg : positions) {
                for (StockInfo data : tempList) {
                    if (data == null || arg == null || StringUtils.isEmpty(arg.hydm) ||
                            StringUtils.isEmpty(data.zqdm)) {
                        continue;
                    }
                    if (TextUtils.equals(arg.hydm, data.zqdm)) {
                        // Quote prices fill nowPrice only when it is empty; the quote handler
                        // usually sets it before this runs.
                        if (StringUtils.isEmpty(arg.nowPrice)) {
                            if (data.jrjsj > 0) {
                                arg.nowPrice = NumConverter.Int2Decimal(data.jrjsj, data.priceTimes, data.priceTimes);
                            } else {
                                arg.nowPrice = NumConverter.Int2Decimal(data.now, data.priceTimes, data.priceTimes);
                            }
                        }
                        double tempValue;
                        double dbxd = 0;
                        double drfdyk = 0;
                        try {
                            // Per-position profit uses cost price CBJ, quantity num and VOLUNIT:
                            // for type 0 it is (nowPrice - CBJ) x num x VOLUNIT, for other types
                            // (|CBJ| - nowPrice) x num x VOLUNIT. Example: nowPrice 0.25, CBJ
                            // 0.20, num 3 and VOLUNIT 10000 give 1500.00 for type 0 and -1500.00
                            // otherwise. A parse failure skips the position and leaves its fdyk
                            // from the reply.
                            if (arg.type == 0) {
                                drfdyk = Double.parseDouble(arg.nowPrice) - Double.parseDouble(arg.CBJ);
                                dbxd = Integer.parseInt(arg.num);
                                tempValue = drfdyk * dbxd * data.VOLUNIT;
                            } else {
                                drfdyk = Math.abs(Double.parseDouble(arg.CBJ)) -
                                        Double.parseDouble(arg.nowPrice);
                                dbxd = Integer.parseInt(arg.num);
                                tempValue = drfdyk * dbxd * data.VOLUNIT;
                            }
                            if (qlMobileApp.mConfigInfo.isCalcFdyk()) {
                                //计算浮动盈亏 保留2位
                                drfdyk = BigDecimal.valueOf(tempValue).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                arg.fdyk = String.valueOf(drfdyk);
                                arg.reponseValues.put(profitLossKey, String.valueOf(drfdyk));
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                }
            }
        }
        // The account total sums every numeric fdyk, including values from the reply that were not
        // recalculated, and rounds to two places.
        if (qlMobileApp.mConfigInfo.isCalcTotalFdyk()) {
            //计算总持仓的浮动盈亏
            if (qlMobileApp.mConfigInfo.isCalcTotalFdyk()) {
                double totalLossprofit = 0.0;
                for (PositionInfo info : positions) {
                    if (info == null || StringUtils.isEmpty(info.fdyk) || !StringUtils.isNumeric(info.fdyk)) {
                        continue;
                    }
                    totalLossprofit += Double.parseDouble(info.fdyk);
                }
                /**
                 * 账户浮动盈亏
                 */
                if (filedValues.isEmpty()) {
                    // Until a fund reply has filled filedValues there is nothing to overwrite, so
                    // the total waits for the next quote reply.
                    return;
                }
                totalLossprofit = BigDecimal.valueOf(totalLossprofit).setScale(2, RoundingMode.HALF_UP).doubleValue();
                // The total goes into index 1 whatever label sits there; every summary cell is
                // then redrawn from filedValues.
                filedValues.set(1, String.valueOf(totalLossprofit));
                int i = 0;
                int color = 0;
                for (TextView label : labelViews) {
                    if (filedLabels.get(i).contains("浮动盈亏")) {
                        color = !TextUtils.isEmpty(filedValues.get(i)) && !filedValues.get(i).contains("-") ?
                                getResources().getColor(R.color.text_red) :
                                getResources().getColor(R.color.text_blue);
                        valueViews.get(i).setTextColor(color);
                    }
                    labelViews.get(i).setText(filedLabels.get(i));
                    valueViews.get(i).setText(filedValues.get(i));
                    i++;
                }
            }
        }
    }


    /**
     * 更新汇总信息
     */
    @SuppressLint("CheckResult")
    private void updateSummary() {
        // Totals come from TradeUtil.positionHuiZongCalculate: indices 0 and 1 fill the second and
        // third cells, 2 the profit cell, and 3 to 7 the five greek cells, while the fourth cell
        // always shows dashes. A null or empty result keeps the previous totals.
        List<Double> summaryValuesList = TradeUtil.positionHuiZongCalculate(positions);
        if (summaryValuesList == null || summaryValuesList.isEmpty()) {
            return;
        }
        Flowable.fromIterable(summaryViews).subscribe(mView -> {
            TextView textView = mView;
            int id = textView.getId();
            if (id == R.id.tv_hz_filed2) {
                textView.setText(DecimalFormatUtil.format0(summaryValuesList.get(0)));
            } else if (id == R.id.tv_hz_filed3) {
                textView.setText(DecimalFormatUtil.format0(summaryValuesList.get(1)));
            } else if (id == R.id.tv_hz_filed4) {
                textView.setText("- - - -");
            } else if (id == R.id.tv_hz_filed6) {
                // A negative total profit is blue; zero or above is red.
                double sPrice = summaryValuesList.get(2);
                textView.setText(DecimalFormatUtil.format3(sPrice));
                int color = SkinManager.getInstance().getColor(R.color.text_red);
                int fdykColor = sPrice < 0.0d ?
                        SkinManager.getInstance().getColor(R.color.text_blue) : color;
                textView.setTextColor(fdykColor);
            } else if (id == R.id.tv_hz_filed7_delta) {
                textView.setText(ToolUtil.formatXiNaZiMuValue(summaryValuesList.get(3)));
            } else if (id == R.id.tv_hz_filed8_gamma) {
                textView.setText(ToolUtil.formatXiNaZiMuValue(summaryValuesList.get(4)));
            } else if (id == R.id.tv_hz_filed9_vega) {
                textView.setText(ToolUtil.formatXiNaZiMuValue(summaryValuesList.get(5)));
            } else if (id == R.id.tv_hz_filed10_theta) {
                textView.setText(ToolUtil.formatXiNaZiMuValue(summaryValuesList.get(6)));
            } else if (id == R.id.tv_hz_filed11_rho) {
                textView.setText(ToolUtil.formatXiNaZiMuValue(summaryValuesList.get(7)));
            }
        });
    }

    /**
     * Tapping the expanded row collapses it, and tapping any other row moves the expansion there.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (clickedPosition == position) {
                clickedPosition = -1;
            } else {
                clickedPosition = position;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 对每个item持仓进行单个展示
     *
     * @param mdbf
     */
    public void handlePositionData(MDBF mdbf) {
        // positions is rebuilt from scratch on every reply; the adapter gets it here only when empty.
        positions.clear();
        List<StockInfo> privateMStockInfos = new ArrayList<>();
        // resultCount counts every record, including rows filtered out below, and it gates
        // switchBatchMode.
        resultCount = mdbf.getRecordCount();
        // No records: empty the list, hide the summary and redraw the fund labels, showing 0 for
        // empty values.
        if (resultCount == 0) {
            //如果list为空隐藏汇总信息
            adapter.replaceAll(positions);
            // With no records, the fund values already held are redrawn, and an empty value or an
            // index past filedValues shows 0.
            summaryLayout.setVisibility(View.GONE);
            int i = 0;
            for (TextView label : labelViews) {
                String fundValue = i < filedValues.size() ? filedValues.get(i) : "";
                if (filedLabels.get(i).contains("浮动盈亏")) {
                    int color = !TextUtils.isEmpty(fundValue) && !fundValue.contains("-") ?
                            getResources().getColor(R.color.text_red) :
                            getResources().getColor(R.color.text_blue);
                    valueViews.get(i).setTextColor(color);
                }
                labelViews.get(i).setText(filedLabels.get(i));
                valueViews.get(i).setText(StringUtils.isEmpty(fundValue) ? "0" : fundValue);
                i++;
            }
        } else {
            int getRecordNum = resultCount;
            String value;
            for (int j = 0; j < getRecordNum; j++) {
                // Each record is read after moving the cursor to it; the fixed field numbers fill
                // the PositionInfo members, and type reads the ccfx key from config.
                mdbf.moveToRecord(j);
                PositionInfo positionInfo = new PositionInfo();
                //标识市场
                positionInfo.tradeMarket = (mdbf.getInt(7));
                //股东账号
                positionInfo.gdzh = (mdbf.getString(5));
                //合约名称
                positionInfo.hyName = (mdbf.getString(22));
                //合约代码
                positionInfo.hydm = (mdbf.getString(20));
                //合约类型
                positionInfo.typeName = (mdbf.getString(27));
                //可用
                positionInfo.kysl = (mdbf.getString(31));
                //浮动盈亏
                positionInfo.fdyk = mdbf.getString(32);
                positionInfo.isHasPosition = true;
                //数量
                positionInfo.num = mdbf.getString(34);
                positionInfo.hyType = mdbf.getString(23);
                //备兑标志
                positionInfo.bdFlag = mdbf.getInt(28);
                //备兑名称
                positionInfo.bdName = (mdbf.getString(29));
                //备兑数量
                positionInfo.bdNum = (mdbf.getString(54));

                //实时持仓
                positionInfo.sjcc = mdbf.getString(34);
                //市价市值
                positionInfo.cjsz = mdbf.getString(35);
                //成本价
                positionInfo.CBJ = (mdbf.getString(40));
                //保证金
                positionInfo.bzj = mdbf.getString(33);
                //行权盈亏
                positionInfo.xqyk = mdbf.getString(52);
                //总亏损
                positionInfo.totalloss = mdbf.getString(37);
                //当日平仓盈亏
                positionInfo.drpcyk = mdbf.getString(38);
                //累计平仓损益
                positionInfo.ljpcyk = mdbf.getString(39);
                //买卖持仓成本
                positionInfo.buyCb = mdbf.getString(36);
                //持仓方向
                positionInfo.type = (mdbf.getInt(openTypeKey));
                //现价
                positionInfo.xj = mdbf.getString(41);
                //现价
                positionInfo.nowPrice = mdbf.getString(41);
                //持仓均价
                positionInfo.ccjj = mdbf.getString(48);
                mdbf.getString(32);
                //默认行情过期，获取到行情后置为false
                positionInfo.isOutData = true;

                /**
                 * 将历史集合数据填放在实体类中保存，方便在详情界面展示
                 */
                for (int pKey : detailKeys) {
                    // Detail and column keys are both copied, trimmed, into reponseValues, so the
                    // list, sorting and detail page all read one map; a key in both lists is
                    // written twice with the same value.
                    value = mdbf.getString(pKey).trim();
                    positionInfo.reponseValues.put(pKey, value);
                }
                for (int pkKey : columnKeys) {
                    value = mdbf.getString(pkKey).trim();
                    positionInfo.reponseValues.put(pkKey, value);
                }

                // A row is kept when isShowPingCangData is on, and otherwise only when sjcc parses
                // above zero; each kept row adds a quote entry with the same market mapping as
                // openDetailPage, so privateMStockInfos stays parallel to positions.
                if (SPUtils.getInstance(context).isShowPingCangData()) {
                    positions.add(positionInfo);
                    StockInfo oa = new StockInfo();
                    oa.zqdm = (positionInfo.hydm);
                    oa.market = ((byte) (positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18 ? 18 : 19));
                    privateMStockInfos.add(oa);
                } else if (!StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc)
                        && Double.parseDouble(positionInfo.sjcc) > 0) {
                    positions.add(positionInfo);
                    StockInfo oa = new StockInfo();
                    oa.zqdm = (positionInfo.hydm);
                    oa.market = ((byte) (positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18 ? 18 : 19));
                    privateMStockInfos.add(oa);
                }
                // In multi-select each rebuilt row goes through TradeUtil.setPositionInfoChecked
                // with mode 0, because these are new objects and checkedPositions still holds
                // those from the previous reply.
                if (isMultiSelect) {//将当前item选中状态加入或者移出checkPositions
                    TradeUtil.setPositionInfoChecked(checkedPositions, positionInfo, 0);
                }
            }
            //显示汇总信息
            summaryLayout.setVisibility(View.VISIBLE);
            //从其它界面跳转过来，如果批量平仓模式还是要展示出来
            if (fromPage == 20) {
                // Arriving from page 20 enters batch mode on the first non-empty reply; clearing
                // fromPage stops later refreshes from calling switchBatchMode(0) again, which
                // would start a close.
                switchBatchMode(0);
                fromPage = 0;
            }
            ArrayList<Integer> filedList = new ArrayList<>();
            // The quote field list comes from ToolUtil.setRequest36FiledList, and handler is
            // installed before sending so the 36 reply reaches it.
            ToolUtil.setRequest36FiledList(filedList);
            //获取行情
            if (qlMobileApp != null && qlMobileApp.mHqNet != null) {
                qlMobileApp.mHqNet.setHandler(handler);
                HqNetProcess.requestQuotes(qlMobileApp.mHqNet, privateMStockInfos, filedList);
            }
        }
    }

    /**
     * 滚动联动
     *
     * @param hScrollViewZx
     */
    @SuppressLint("CheckResult")
    public void bindScrollView(HScrollViewZx hScrollViewZx) {
        // Registers each scroll view once in scrollViews and passes it that list through setViews;
        // duplicates are found by testing equals against every member, which runs synchronously.
        AtomicBoolean isExist = new AtomicBoolean(false);
        if (scrollViews.isEmpty()) {
            scrollViews.add(hScrollViewZx);
            hScrollViewZx.setViews(scrollViews);
        } else {
            Flowable.fromIterable(scrollViews).map(hScrollViewZx::equals)
                    .subscribe(mBoolean -> {
                        if (mBoolean) {
                            isExist.set(true);
                        }
                    }, throwable -> L.e(throwable.getMessage()), () -> {
                        // A new view is scrolled to the header's current offset after a post, so
                        // it lines up once laid out; this depends on the header scroller having
                        // been registered first in initViews.
                        if (!isExist.get()) {
                            // scrollView添加初始化位移
                            hScrollViewZx.post(() -> hScrollViewZx.scrollTo(titleScrollView.currentX,
                                    titleScrollView.currentY));
                            // 添加第i个positionView
                            scrollViews.add(hScrollViewZx);
                            hScrollViewZx.setViews(scrollViews);
                        }
                    });
        }
    }

    @SuppressLint("CheckResult")
    private void setAllChecked(boolean b) {
        // Sets every row's isChecked to b, refills checkedPositions from positions, and redraws
        // once when the pass completes.
        checkedPositions.clear();
        Flowable.fromIterable(positions).subscribe(position -> {
            position.isChecked = b;
            checkedPositions.add(position);
        }, throwable -> L.i(throwable.getMessage()),
                () -> adapter.notifyDataSetChanged());
    }
}
