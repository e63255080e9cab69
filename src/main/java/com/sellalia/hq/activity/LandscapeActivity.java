/*
 * Three presenters and the app's shared quote connection feed one screen. The hq10 quote fills the
 * title and is handed to both charts. The trend arrives as a handler message. A K-line request
 * (hq32) is followed, for codes with rights adjustment, by a rights request (hq16) whose reply
 * finally draws the bars. Every request is tagged PAGE 114, and the reply handlers drop other
 * pages, because the connection is shared. A tab switch toggles which chart is visible and sends a
 * new request. klineData holds the last bars until the rights list arrives.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq16Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.manager.KLineDataManager;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;

/**
 * 横屏: the trend or the K-line of the code in extra "bundle" (market, zqdm, zqlb) over the whole
 * screen, with the period tabs 分时/日K/周K/月K/年K and the quote in the title line. The period is
 * saved to k_setingdata as the portrait chart saves it, since the chart reads it from there.
 */
public class LandscapeActivity extends BaseActivity implements IHq10View, IHq32View, IHq16View {
    private static final int PAGE = 114;
    /**
     * Each row is {period code, chart period position} for tab index 0..4. Period 0 is the trend,
     * so the second value of {0, 0} is never read. For example, tab 3 (月K) gives period 3 and
     * position 6.
     */
    private static final int[][] PERIODS = {{0, 0}, {1, 4}, {2, 5}, {3, 6}, {12, 7}};
    private byte market;
    private String code;
    private byte zqlb;
    private TextView titleView;
    private TrendLayout trendView;
    private KLineFrameLayout klineView;
    private Hq10Presenter hq10Presenter;
    private Hq32Presenter hq32Presenter;
    private Hq16Presenter hq16Presenter;
    private int period;
    /**
     * The bars from the last full K-line reply, kept so that they can be drawn once the rights
     * list comes back.
     */
    private KLineData klineData;

    @Override
    protected void initIntentData() {
        // The intent must carry this bundle with market, zqdm and zqlb.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        market = bundle.getByte("market");
        code = bundle.getString("zqdm");
        zqlb = bundle.getByte("zqlb");
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_landscape);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        trendView = findViewById(R.id.trendView);
        klineView = findViewById(R.id.klineView);
    }

    @Override
    protected void initData() {
        hq10Presenter = new Hq10Presenter(this, getLifecycle());
        hq32Presenter = new Hq32Presenter(this, getLifecycle());
        hq16Presenter = new Hq16Presenter(this, getLifecycle());
        // The quote is asked for once at start. The title and both charts' quote come from its
        // reply.
        hq10Presenter.requestHq(market, code, PAGE);
        ((RadioGroup) findViewById(R.id.rg_period)).check(R.id.radiobtn_1);
        // Checks 分时 and shows it directly, and showPeriod(0) requests the trend.
        showPeriod(0);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((RadioGroup) findViewById(R.id.rg_period)).setOnCheckedChangeListener((group, id) -> {
            int[] ids = {R.id.radiobtn_1, R.id.radiobtn_2, R.id.radiobtn_3, R.id.radiobtn_4, R.id.radiobtn_5};
            // Finds the tab index of the checked button. That index selects the PERIODS row.
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    showPeriod(i);
                }
            }
        });
    }

    private void showPeriod(int index) {
        period = PERIODS[index][0];
        boolean trend = period == 0;
        trendView.setVisibility(trend ? View.VISIBLE : View.GONE);
        klineView.setVisibility(trend ? View.GONE : View.VISIBLE);
        if (trend) {
            TrendBean bean = new TrendBean();
            bean.code = code;
            bean.market = market;
            // The trend reply comes back through this activity's handler, so the handler is set on
            // the shared connection before asking.
            qlMobileApp.mHqNet.setHandler(mHandler);
            HqNetProcess.requestTrend(qlMobileApp.mHqNet, bean, PAGE);
            return;
        }
        // Reads, changes and writes back the saved settings, because the chart takes its period
        // from k_setingdata. setPeriodId follows the write.
        KlineSetingInfor setting = new Gson().fromJson(SPUtils.getInstance(this).getString("k_setingdata"), KlineSetingInfor.class);
        setting.period = period;
        setting.periodPositon = PERIODS[index][1];
        SPUtils.getInstance(this).putString("k_setingdata", new Gson().toJson(setting));
        klineView.setPeriodId(setting.periodPositon);
        KLineBean bean = new KLineBean();
        bean.code = code;
        bean.market = market;
        bean.zqlb = zqlb;
        bean.period = (byte) period;
        bean.num = 240;
        // For codes with rights adjustment, any period but the day is requested as day bars
        // (period 1), enough to cover the shown bars. For 月K with 100 bars shown, that is max(240,
        // 100 × 23) = 2300.
        if (period != 1 && HqUtil.isSupportQx(market, zqlb)) {
            bean.period = 1;
            bean.num = (short) Math.max(240, klineView.getShowKlineNum() * KLineDataManager.getInstance().getPeriodMultiple((byte) period));
        }
        hq32Presenter.requestKLine(qlMobileApp.mHqNet, bean, PAGE);
    }

    @Override
    public void showHq10Info(StockInfo stockInfo, int pagerId, boolean isSEQ) {
        // A null quote, or one for another page of the shared connection, is ignored.
        if (stockInfo == null || stockInfo.pageId != PAGE) {
            return;
        }
        // The title reads name, code, price with priceTimes decimals, and change. zf is divided by
        // 100, so 123 shows as 1.23%.
        titleView.setText(stockInfo.zqmc + " " + stockInfo.zqdm + "  " + NumConverter.Int2Decimal((float) stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes)
                + "  " + NumConverter.Int2Decimal2(stockInfo.zf / 100f, 2, 2) + "%");
        trendView.setRealStock(stockInfo);
        klineView.setStockInfo(stockInfo);
    }

    @Override
    public void handleKLineData(boolean isOnlyOneKLine, KLineData data) {
        // A single-bar update is ignored here. Only a full reply for this page replaces the bars.
        if (isOnlyOneKLine || data.pagerId != PAGE) {
            return;
        }
        klineData = data;
        // Where rights apply, the bars wait for the rights list. Otherwise they are drawn at once
        // with no list.
        if (HqUtil.isSupportQx(market, zqlb)) {
            QuanXiBean bean = new QuanXiBean();
            bean.code = code;
            bean.market = market;
            bean.type = 1;
            bean.isReturnLastDate = 1;
            hq16Presenter.requestQuanXi(bean);
        } else {
            klineView.setKLineData(new Gson().toJson(data), null);
        }
    }

    @Override
    public void handleQuanXiList(QuanXiList list, int pagerId) {
        // Bars are drawn only while a K-line tab is shown, since a rights reply may arrive after a
        // switch to 分时.
        if (klineData != null && period != 0) {
            klineView.setKLineData(new Gson().toJson(klineData), list);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // The trend arrives as message 100 with arg1 33 and is used only when tagged with this
        // PAGE.
        if (msg.what == 100 && msg.arg1 == 33 && msg.obj instanceof TrendData && ((TrendData) msg.obj).pageId == PAGE) {
            trendView.setTrendData((TrendData) msg.obj, market);
        }
    }
}
