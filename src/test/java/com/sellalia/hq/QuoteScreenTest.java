/*
 * Drives the quote screen under Robolectric against a stub market-data server that each setUp
 * starts on a free port, and checks the header, bid/ask levels, ticks, intraday trend, K-line
 * periods and paging, settings, landscape chart, watch list, index strip and the pages under the
 * chart. setUp points the app at the stub, stores default K-line settings and blocks until the
 * quote connection reports connected. tearDown destroys any screen still open, then disconnects
 * and closes the stub. Each test picks its instrument by writing it as JSON under "hyinfo" before
 * opening the route. Results that arrive asynchronously are polled with await.
 */
package com.sellalia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.fragment.QLMTxbjFragmentNew;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.KLineView;
import com.sellalia.hq.views.StockSubIndicator;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.OtherWebviewPageFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.valvaria.StartApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The quote screen (行情) as the screens that open it open it, against the stub market-data server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {
    /**
     * The shared application instance: the tests write to its preferences (spUtils) and read its
     * connections and menu state.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * The stub is recreated for each test. hq.tick() pushes one change to the screen, and
     * hq.market gives the expected names, prices and bars directly.
     */
    private HqServer hq;
    /**
     * open() overwrites this controller, so a test that opens a second screen destroys the first
     * one itself beforehand. Only the last screen is left for tearDown.
     */
    private ActivityController<QLTrendKlineActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take any free port, which is read back with getPort() below. The
        // tests' exact dates and counts (for example a last bar of 20240614) depend on the market
        // the seed constant generates.
        hq = new HqServer(0, HqMarket.SEED).start();
        // The first argument is the quote port. The second is the trade port, which TradeLoginTest
        // sets while passing 0 for quotes.
        StartApp.pointAt(hq.getPort(), 0);
        // Default settings are stored so that K-line views here don't start from settings another
        // test saved, such as KLineRulesTest's chart() or the settings test below.
        app.spUtils.putString("k_setingdata", new Gson().toJson(new KlineSetingInfor()));
        NettyManager.getInstance().getHqNet();
        // No test body runs until the quote connection is up. If it isn't connected within five
        // seconds, setUp fails.
        assertTrue(StartApp.runUntil(() -> app.mHqNet.isConnected(), Duration.ofSeconds(5)));
    }

    @After
    public void tearDown() throws Exception {
        // screen is still null when a test fails before any open() call.
        if (screen != null) {
            // The same order Android uses to close an activity.
            screen.pause().stop().destroy();
        }
        NettyManager.getInstance().disconnectHq();
        hq.close();
    }

    /** Saves the code as the current one (hyinfo), as the screens that pick a code do. */
    private void pick(int market, String code, int zqlb) {
        ZxStockInfo info = new ZxStockInfo();
        info.market = (byte) market;
        info.zqdm = code;
        info.zqlb = (byte) zqlb;
        // The name is taken from the stub's instrument so that header assertions match what the
        // server sends.
        info.name = hq.market.instruments.get(code).name;
        // The activity never receives the code in its intent. Writing this preference is the only
        // way a test chooses the instrument.
        app.spUtils.putString("hyinfo", new Gson().toJson(info));
    }

    /** Saves the code as the opening screens do (hyinfo) and opens the quote route. */
    private QLTrendKlineActivity open(int market, String code, int zqlb) {
        pick(market, code, zqlb);
        // Under Robolectric the navigation only records the started intent. The next line takes
        // that intent so the activity is built with whatever extras the router added.
        ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when open() returns.
        screen = Robolectric.buildActivity(QLTrendKlineActivity.class, intent).setup();
        return screen.get();
    }

    static String texts(View view) {
        // The visible texts are joined with "|" so assertions can check both their order and their
        // neighbours, as in "|" + contracts + "|买二|".
        return String.join("|", StartApp.texts(view));
    }

    /** A finger put on the chart and lifted, which pages back when the chart is not already asking. */
    private static void lift(KLineView chart) {
        // Down and up are sent at the same point with no move between them, so the chart sees no
        // drag.
        chart.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The result of runUntil is asserted, so a condition still false after five seconds fails
        // the test instead of letting it continue.
        assertTrue(StartApp.runUntil(done, Duration.ofSeconds(5)));
    }

    @Test
    public void stockAndOptionQuotesWithLevelsTicksAndLiveUpdates() throws Exception {
        QLTrendKlineActivity activity = open(1, "600519", 0);
        LinearLayout levels = activity.findViewById(R.id.ll_bs);
        ListView ticks = activity.findViewById(R.id.ll_detail);
        // The level list holds 11 rows and the tick list 50 entries once the first snapshot has
        // been drawn.
        await(() -> texts(activity.findViewById(R.id.ll_header)).contains("贵州茅台  600519") && levels.getChildCount() == 11 && ticks.getCount() == 50);
        assertTrue(texts(levels).startsWith("卖五|"));
        // 买一 is below the close before, so it shows as a fall
        StockInfo quote = hq.market.snapshot(hq.market.instruments.get("600519"));
        assertTrue(quote.buyprice[0] < quote.yesterday);
        // Child 6 is 买一: rows 0 to 4 hold 卖五 to 卖一, and one row separates them from the buys.
        TextView buy1 = levels.getChildAt(6).findViewById(R.id.tv_item_sub_num);
        // Stub prices are integers in hundredths, so a buyprice of 172345 is expected to show as
        // "1723.45".
        assertEquals(String.format("%.2f", quote.buyprice[0] / 100.0), buy1.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.ql_price_down), buy1.getCurrentTextColor());
        ((CheckBox) activity.findViewById(R.id.checkbox_time_transaction)).setChecked(true);
        // Checking the box leaves only 3 children in the level list.
        assertEquals(3, levels.getChildCount());

        // The stock screen is destroyed before open() replaces the controller. Otherwise tearDown
        // would no longer reach it.
        screen.pause().stop().destroy();
        QLTrendKlineActivity option = open(18, "10006005", 0);
        // An option's first buy volume appears as the raw contract count, last in the 买一 row and
        // directly before the 买二 label.
        long contracts = hq.market.snapshot(hq.market.instruments.get("10006005")).buyvolume[0];
        await(() -> texts(option.findViewById(R.id.ll_header)).contains("行权价 2.500  ")
                && texts(option.findViewById(R.id.ll_bs)).contains("|" + contracts + "|买二|"));
        hq.tick();
        // Option prices are in ten-thousandths. For example, now = 2512 gives "0.2512", which is
        // parsed back and formatted with four decimals to match the header.
        String moved = String.valueOf(hq.market.snapshot(hq.market.instruments.get("10006005")).now / 10000.0);
        await(() -> texts(option.findViewById(R.id.ll_header)).contains(String.format("%.4f", Double.parseDouble(moved))));
        // The name stays in the header after the pushed update.
        assertTrue(texts(option.findViewById(R.id.ll_header)).contains("50ETF购"));
    }

    @Test
    public void trendFollowsThePushesAndKcbGetsItsAfterHoursMinutes() throws Exception {
        QLTrendKlineActivity activity = open(2, "300750", 1);
        TrendLayout trend = activity.findViewById(R.id.trendView);
        // At open, the stub's clock gives 151 minute points, and a single hq.tick() adds exactly
        // one.
        await(() -> trend.getPoints().size() == 151);
        hq.tick();
        await(() -> trend.getPoints().size() == 152);

        screen.pause().stop().destroy();
        // The stub market is advanced with no screen open, so the next screen receives every one
        // of these minutes in its first load.
        for (int i = 0; i < 89; i++) {
            hq.market.tick();
        }
        QLTrendKlineActivity kcb = open(1, "688981", 1);
        TrendLayout afterHours = kcb.findViewById(R.id.trendView);
        // The after-hours minutes begin at index 241, right after the 241 points of the regular
        // session. A total of 266 leaves 25 of them.
        await(() -> afterHours.getPoints().size() == 266);
        assertEquals("15:06", afterHours.getPoints().get(241).hqTime);
    }

    @Test
    public void aLoneDecimalPointInThePriceBoxLeavesTheScreenOpen() throws Exception {
        // There is no assertion: the test fails only if setting the lone "." throws.
        QLTrendKlineActivity activity = open(1, "600519", 0);
        ((TextView) activity.findViewById(R.id.tv_price)).setText(".");
    }

    @Test
    public void kLinesOfEachPeriodIndicatorsAndPagingBack() throws Exception {
        QLTrendKlineActivity activity = open(1, "600519", 0);
        KLineFrameLayout frame = activity.findViewById(R.id.klineView);
        KLineView chart = frame.getKLineView();
        // radiobtn_2 shows daily bars, which arrive 240 to a page.
        activity.findViewById(R.id.radiobtn_2).performClick();
        // a lift before the bars are in asks for nothing, and leaves paging back to later lifts
        lift(chart);
        // Lifting before any bar has arrived must not start a request.
        assertFalse(chart.isRequesting);
        await(() -> chart.totalNum == 240 && chart.getCurrentKLine().time == 20240614);

        activity.findViewById(R.id.radiobtn_3).performClick();
        // radiobtn_3's period gives fewer than 240 bars, and they still end on the same trading
        // day.
        await(() -> chart.totalNum > 0 && chart.totalNum < 240 && chart.getCurrentKLine().time == 20240614);

        EventBus.getDefault().post(new TrendKlinePageEvent(5, "5分钟"));
        // Minute-period bar times exceed 100000000, which no eight-digit yyyymmdd date reaches.
        // That is how this check tells them apart from day bars.
        await(() -> chart.totalNum == 240 && chart.getCurrentKLine().time > 100000000);

        activity.findViewById(R.id.radiobtn_2).performClick();
        await(() -> chart.totalNum == 240 && chart.getCurrentKLine().time == 20240614);
        // The frame's first child holds the indicator bar as its second child. Child 1 of that bar
        // selects targetType 1, whose legends KLineRulesTest checks as DIFF, DEA and MACD.
        ViewGroup bar = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
        bar.getChildAt(1).performClick();
        assertEquals(1, chart.targetType);
        // Now that the bars are in, a lift asks for an older page. The count grows past 240 while
        // the latest bar stays 20240614.
        lift(chart);
        await(() -> chart.totalNum > 240 && !chart.isRequesting && chart.getCurrentKLine().time == 20240614);

        // Past the first day a server refuses the request (结果集没有记录; the stub sends no bars instead),
        // the refusal reaching the chart through its connection's handler; the next lift asks again
        lift(chart);
        Handler net = app.mHqNet1.getHandler();
        // dispatchMessage runs the handler synchronously on this thread, so the cleared flag can
        // be asserted right away without waiting.
        net.dispatchMessage(net.obtainMessage(102, HqFields.KLINE, HqFields.MAIN, "结果集没有记录"));
        assertFalse(chart.isRequesting);
        lift(chart);
        assertTrue(chart.isRequesting);
        // The stub answers the new request with no bars, and the flag clears.
        await(() -> !chart.isRequesting);
    }

    @Test
    public void aCodeWithoutRightsPagesBackUnadjustedAfterOneWithRights() throws Exception {
        QLTrendKlineActivity activity = open(1, "600519", 0);
        KLineView chart = ((KLineFrameLayout) activity.findViewById(R.id.klineView)).getKLineView();
        activity.findViewById(R.id.radiobtn_2).performClick();
        // 600519 is the code with rights events. Its daily bars load first, so any adjustment it
        // leaves behind would carry over.
        await(() -> chart.totalNum == 240);
        // from the trend another screen makes 中芯国际 (no rights events) the current code; back here, its 日K
        activity.findViewById(R.id.radiobtn_1).performClick();
        pick(1, "688981", 1);
        // The screen goes through stop, restart, start and resume, as when returning from another
        // screen. After that, the header must show the newly picked code.
        screen.pause().stop().restart().start().resume();
        await(() -> texts(activity.findViewById(R.id.ll_header)).contains("中芯国际  688981"));
        activity.findViewById(R.id.radiobtn_2).performClick();
        HqMarket.Instrument smic = hq.market.instruments.get("688981");
        // A latest close equal to the stub's current price shows that these daily bars belong to
        // the new code.
        await(() -> chart.totalNum == 240 && chart.getCurrentKLine().close == hq.market.snapshot(smic).now);
        lift(chart);
        await(() -> chart.totalNum > 240 && !chart.isRequesting);

        // dragged back to the oldest bars, the last one shown is as the server sent it
        int x = chart.mainRect.left + 1;
        int y = chart.mainRect.centerY();
        chart.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        // One move is sent per bar, each to the point 30 px right of where the finger went down,
        // to drag toward the oldest bars loaded.
        for (int i = 0; i < chart.totalNum; i++) {
            chart.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 30, y, 0));
        }
        chart.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 30, y, 0));
        KLineInfo older = chart.getCurrentKLine();
        // A date before 20230630 lies in the page that was fetched by paging back.
        assertTrue(older.time < 20230630);
        // The shown close equals the stub's bar for that date, so no rights adjustment was applied
        // to 688981.
        assertEquals(hq.market.kline(smic, 1, 1, older.time).get(0).close, older.close);
    }

    @Test
    public void kLineSettingsAndTheLandscapeChart() throws Exception {
        QLTrendKlineActivity activity = open(1, "600519", 0);
        ((RadioGroup) activity.findViewById(R.id.rg_qqbd)).check(R.id.radiobtn_7);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(KlingSetingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is told that forward adjustment (supportQfq) is available for this
        // code.
        assertTrue(settings.getBooleanExtra("supportQfq", false));
        KlingSetingActivity setting = Robolectric.buildActivity(KlingSetingActivity.class, settings).setup().get();
        ViewGroup content = setting.findViewById(R.id.ll_content);
        ((CheckBox) content.getChildAt(7)).setChecked(true);
        ((RadioGroup) content.getChildAt(9)).check(2);
        KlineSetingInfor saved = new Gson().fromJson(app.spUtils.getString("k_setingdata"), KlineSetingInfor.class);
        assertEquals("1", saved.isSetingPoint);
        assertEquals("1", saved.powerType);

        activity.findViewById(R.id.btn_allpage).performClick();
        Intent landscapeIntent = shadowOf(activity).getNextStartedActivity();
        // The code reaches the landscape screen inside a bundle extra named "bundle".
        assertEquals("600519", landscapeIntent.getBundleExtra("bundle").getString("zqdm"));
        LandscapeActivity landscape = Robolectric.buildActivity(LandscapeActivity.class, landscapeIntent).setup().get();
        landscape.findViewById(R.id.radiobtn_2).performClick();
        KLineView chart = ((KLineFrameLayout) landscape.findViewById(R.id.klineView)).getKLineView();
        // The landscape chart loads its own daily page for the same code, and its title starts
        // with the stock's name.
        await(() -> chart.totalNum == 240 && ((TextView) landscape.findViewById(R.id.tv_title)).getText().toString().startsWith("贵州茅台"));
    }

    @Test
    public void watchListAndTheIndexStrip() throws Exception {
        QLTrendKlineActivity activity = open(1, "600519", 0);
        TextView indexName = activity.findViewById(R.id.tvIndexName);
        TextView indexNow = activity.findViewById(R.id.tvIndexNow);
        // The index strip defaults to 上证指数 and fills in a current value from the stub.
        await(() -> indexName.getText().toString().equals("上证指数") && indexNow.getText().length() > 0);
        activity.findViewById(R.id.addSelf).performClick();
        // The watch list is stored as text under "zx_data", so containment of the code is enough
        // to show it was added or removed.
        assertTrue(app.spUtils.getString("zx_data").contains("600519"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subSelf).getVisibility());
        activity.findViewById(R.id.subSelf).performClick();
        assertTrue(!app.spUtils.getString("zx_data").contains("600519"));

        indexName.performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        // The popup lists 6 texts once its rows have loaded.
        await(() -> texts(rows).contains("深证成指") && StartApp.texts(rows).size() == 6);
        rows.getChildAt(1).performClick();
        // Choosing the row switches the strip's name and fills in a value for the new index.
        await(() -> indexName.getText().toString().equals("深证成指") && !indexNow.getText().toString().startsWith("-"));
    }

    @Test
    public void pagesUnderTheChartWithTheTQuoteOfAnUnderlying() throws Exception {
        // The T menu is requested and awaited before any screen is built.
        RequestTmenuInfor.getInstance(app.getContext()).request();
        await(() -> !app.mTMenu.menuList.isEmpty());
        ZxStockInfo info = new ZxStockInfo();
        info.market = 1;
        info.zqdm = "510050";
        info.zqlb = 5;
        app.spUtils.putString("hyinfo", new Gson().toJson(info));
        // sub_index 2 opens the quote page inside SubMainActivity, with 510050 as the current
        // code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubMainActivity.class).putExtra("sub_index", 2);
        SubMainActivity activity = Robolectric.buildActivity(SubMainActivity.class, intent).setup().get();
        // 更多 opens the drawer, filled for the contract: a stock has its watch-list row only
        activity.findViewById(R.id.iv_more).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.id_drawerLayout);
        // the slide goes on as the screen is drawn
        await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); });
        assertEquals("加入自选", texts(activity.findViewById(R.id.lv_menu)));
        StockSubIndicator tabs = activity.findViewById(R.id.subIndicator);
        // For this code the tabs under the chart are the options page and two web pages.
        assertEquals("期权|资讯|资料", texts(tabs));
        Fragment quote = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        await(() -> quote.getChildFragmentManager().getFragments().size() == 3);
        // txbj stays null if no page is a QLMTxbjFragmentNew, and getView() below then fails the
        // test.
        Fragment txbj = null;
        int web = 0;
        for (Fragment page : quote.getChildFragmentManager().getFragments()) {
            txbj = page instanceof QLMTxbjFragmentNew ? page : txbj;
            web += page instanceof OtherWebviewPageFragment ? 1 : 0;
        }
        assertEquals(2, web);
        ListView tQuote = txbj.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The T quote has 5 rows. Row 2 holds the 2.500 strike, padded with four spaces on each
        // side.
        await(() -> tQuote.getCount() == 5);
        assertTrue(String.valueOf(tQuote.getItemAtPosition(2)).contains("    2.500    "));
    }
}
