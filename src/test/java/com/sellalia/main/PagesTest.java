/*
 * Exercises screens reached from Settings, the More list and the home grid, as well as the SDK
 * entry points, against quote, trade and web servers started locally on free ports. The helpers
 * open a list row the way a user would and turn the intent it started into a live activity through
 * StartApp.open; choices picks a radio group out of a settings screen by layout position. Tests
 * write preferences and connections through the app singleton's spUtils and NettyManager, and
 * their finally blocks reset them, because the singleton and its stored values persist across the
 * tests of one run.
 */
package com.sellalia.main;

import static com.valvaria.StartApp.runUntil;
import static com.valvaria.StartApp.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.loader.SkinManager;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.fragment.OtherWebviewPageFragment;
import com.sellalia.main.fragment.SyFragmentDongHai;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.stub.web.WebServer;
import com.valvaria.StartApp;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The pages Settings, More and the home grid open, and the SDK entry. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The application singleton is shared by every test in the JVM, so whatever is written through
     * it outlives the test that wrote it.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();

    @Test
    public void chosenServerIsTheOneTheNextQuoteConnectionTriesAlone() throws Exception {
        int closed;
        // Binding to port 0 and closing the socket at once yields a port on which nothing listens;
        // it serves as the unanswered third server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try (HqServer a = new HqServer(0, HqMarket.SEED).start(); HqServer b = new HqServer(0, HqMarket.SEED).start()) {
            // The list order fixes the radio positions: child 0 is the automatic choice, so server
            // i sits at child i + 1. Child 2 therefore picks servers.get(1), and child 3 picks the
            // closed port.
            List<String> servers = Arrays.asList("127.0.0.1:" + a.getPort(), "127.0.0.1:" + b.getPort(), "127.0.0.1:" + closed);
            app.spUtils.putArray(servers, "addr_hq");
            Activity page = openSetting(6);
            // The quote group: 自动连接最快站点 and the three servers.
            RadioGroup hq = choices(page, 0);
            assertEquals(4, hq.getChildCount());
            hq.getChildAt(2).performClick();
            assertEquals(servers.get(1), app.spUtils.getString("select_addr_hq"));
            // Dropping the current link before getHqNet forces a fresh connect, which must use the
            // choice just saved.
            NettyManager.getInstance().disconnect(2);
            NettyManager.getInstance().getHqNet();
            // The connection completes later, so runUntil polls the condition until it holds or
            // five seconds pass.
            assertTrue(runUntil(() -> servers.get(1).equals(app.mConnectAddress.hqConnectedAddress), Duration.ofSeconds(5)));
            // A chosen server that does not answer: the code says so and tries no other.
            hq.getChildAt(3).performClick();
            NettyManager.getInstance().disconnect(2);
            NettyManager.getInstance().getHqNet();
            // Only the failure toast and a false isConnected are expected; the reachable servers a
            // and b are still listening but must not be used.
            assertTrue(runUntil(() -> "行情连接失败".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(5)));
            assertFalse(NettyManager.getInstance().isConnected(2));
        } finally {
            // Clearing the chosen server and dropping the link keep this test's choice from
            // reaching later tests in the run.
            app.spUtils.putString("select_addr_hq", "");
            NettyManager.getInstance().disconnect(2);
        }
    }

    @Test
    public void importantNoticeShowsTheQuoteServersNoticesAfterTheStartInTheChosenFontSize() throws Exception {
        // The store outlives a test in this JVM: drop the rows an earlier test's start saved, so only this start's count.
        DataSupport.deleteAll(Notice.class);
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            StartApp.pointAt(hq.getPort(), hq.getPort());
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            // The splash first shows a dialog; confirming it makes the splash start the main
            // activity, which nextStarted reads and StartApp.open builds.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            QLMainActivity main = StartApp.open(StartApp.nextStarted(splash));
            // Fragment index 2 is the More page; row 2 of its list opens the notice screen used
            // below.
            AdapterView<?> more = main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_more);
            // The quote login asked for 29; the notice thread stores its pages (the seed suspends two contracts).
            List<String> suspended = Arrays.asList("50ETF购6月2400 停牌", "300ETF购6月4000 停牌");
            // The notices are stored by another thread, so the test polls the database for up to
            // ten seconds until both suspension labels are present.
            assertTrue(runUntil(() -> SqliteOperation.getInstance(main).getNoticeItems().stream()
                    .map(item -> item.label).collect(Collectors.toList()).containsAll(suspended), Duration.ofSeconds(10)));
            Activity notices = open(main, more, 2);
            List<String> shown = texts(notices.getWindow().getDecorView());
            // Entries 1 and 2 of the visible texts must be the title and the section heading;
            // entry 0 is not checked.
            assertEquals(Arrays.asList("重要通告", "停牌提醒:"), shown.subList(1, 3));
            assertTrue(shown.toString(), shown.containsAll(suspended));
            // Row 1 is measured before the change and again afterwards; choice 3 must scale it by
            // 1.3, so a 14 px row must become 18.2 px, within 0.01.
            float standard = rowSize(notices);
            // 字体大小: 特大, and the list follows.
            choices(openSetting(3), 0).getChildAt(3).performClick();
            // The notice screen is opened again so that the size is read from freshly built rows
            // rather than from the old screen.
            assertEquals(standard * 1.3f, rowSize(open(main, more, 2)), 0.01f);
        } finally {
            // Writing font_size back to 1 and closing the quote link stop this test's size and
            // connection from reaching later tests.
            app.spUtils.putInt("font_size", 1);
            NettyManager.getInstance().disconnectHq();
        }
    }

    @Test
    public void styleChosenIsTheSkinOfTheNextStart() throws Exception {
        // Settings row 4 opens the style screen; picking child 1 of its first group saves the skin
        // without applying it to the running app, as the next assertion requires.
        choices(openSetting(4), 0).getChildAt(1).performClick();
        assertFalse(SkinManager.getInstance().isExternalSkin());
        // The next start loads the saved skin (QlApp.initSkinManage).
        SkinManager.getInstance().load();
        assertTrue(SkinManager.getInstance().isExternalSkin());
        // Saving false and loading again return the skin manager to the default for the tests that
        // follow.
        SkinManager.getInstance().saveSkin(false);
        SkinManager.getInstance().load();
    }

    @Test
    public void historyQuotesPageComesFromTheWebServer() throws Exception {
        QLMainActivity main = Robolectric.setupActivity(QLMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gv_menu);
        // 历史行情 is the eighth cell; with no web server set its address is empty and nothing opens.
        grid.performItemClick(null, 7, 7);
        assertNull(shadowOf(main).getNextStartedActivity());
        try (WebServer web = new WebServer(0, WebServer.SEED).start()) {
            // The finally block blanks addr_web, so later tests again see no web server address.
            StartApp.pointWebAt(web.getPort());
            grid.performItemClick(null, 7, 7);
            Intent intent = shadowOf(main).getNextStartedActivity();
            String url = intent.getStringExtra("url");
            assertEquals("http://127.0.0.1:" + web.getPort() + "/hq/history.html", url);
            // The url carried by the intent must be the very one the started page's WebView loads,
            // and fetching it over HTTP confirms that the server actually serves that page.
            assertEquals(url, shadowOf((WebView) StartApp.open(intent).findViewById(R.id.web_view)).getLastLoadedUrl());
            assertTrue(get(url).contains("<h3>历史行情</h3>"));
        } finally {
            app.spUtils.putString("addr_web", "");
        }
    }

    @Test
    public void dongHaiHomeListsTheVideosOfTheWebServer() throws Exception {
        try (WebServer web = new WebServer(0, WebServer.SEED).start()) {
            StartApp.pointWebAt(web.getPort());
            AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
            Fragment home = new SyFragmentDongHai();
            // commitNow attaches the fragment synchronously, so its view exists on the next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
            GridView videos = home.getView().findViewById(R.id.gridView);
            // The grid is filled only after the server answers, so the test polls until three
            // items are present.
            assertTrue(runUntil(() -> videos.getAdapter().getCount() == 3, Duration.ofSeconds(5)));
            assertEquals(Arrays.asList("期权入门: 认购与认沽", "1286", "免费"), texts(videos.getAdapter().getView(0, null, videos)));
            // Clicking item 2, the third video, must start a page whose url carries that video's
            // id, 103.
            videos.performItemClick(null, 2, 2);
            String url = shadowOf(host).getNextStartedActivity().getStringExtra("url");
            assertEquals("http://127.0.0.1:" + web.getPort() + "/video/detail.html?id=103", url);
            assertTrue(get(url).contains("视频 103"));
        } finally {
            app.spUtils.putString("addr_web", "");
        }
    }

    @Test
    public void stockPageLoadsTheStockSwitchedToAndJumpsToItsQuotes() throws Exception {
        try (WebServer web = new WebServer(0, WebServer.SEED).start()) {
            StartApp.pointWebAt(web.getPort());
            // The sticky event is posted before the fragment exists, so the fragment gets it when
            // it registers; removeAllStickyEvents in finally keeps it from reaching later
            // subscribers.
            EventBus.getDefault().postSticky(new StockChangeEvent("600519", (byte) 1, "贵州茅台"));
            AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
            OtherWebviewPageFragment page = OtherWebviewPageFragment.newInstance(0);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf((WebView) page.getView().findViewById(R.id.id_stickynavlayout_innerscrollview)).getLastLoadedUrl();
            // The name query value is the stock name percent-encoded as UTF-8.
            assertEquals("http://127.0.0.1:" + web.getPort() + "/stock/aStocks/f10.html?code=600519&market=1&type=0&name=%E8%B4%B5%E5%B7%9E%E8%8C%85%E5%8F%B0&skin=light", url);
            assertTrue(get(url).contains("贵州茅台 (600519) 资料"));
            // The switch is read back from the hyinfo preference as JSON through Gson; for these
            // arguments the stored market must be 2.
            page.changeqlstockdetails("300750", "1", "1", "");
            shadowOf(Looper.getMainLooper()).idle();
            ZxStockInfo current = new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class);
            assertEquals("300750", current.zqdm);
            assertEquals(2, current.market);
        } finally {
            EventBus.getDefault().removeAllStickyEvents();
            app.spUtils.putString("addr_web", "");
        }
    }

    @Test
    public void sdkEntersItsPagesAndLogsInWithTheHostsToken() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            // Unlike HqServer, whose start returns the server, TradeServer is constructed inside
            // the try and started separately.
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            app.spUtils.putString("account_qq", "880001");
            Activity host = Robolectric.setupActivity(Activity.class);
            QLOptionsSDK sdk = QLOptionsSDK.getInstance();
            // The last argument supplies the token: this callback answers 123456 at once, and the
            // later ones change only the token they give.
            sdk.initSdkData(host, 0, 31, (context, renew, callBack) -> callBack.tokenCallBack("123456"));
            sdk.entrySdkHomePage(host);
            assertEquals(QLMainActivity.class.getName(), StartApp.nextStarted(host).getComponent().getClassName());
            // Initialising again with a callback that returns an empty token makes the order jump
            // fail with the dialog checked below.
            sdk.initSdkData(host, 0, 75, (context, renew, callBack) -> callBack.tokenCallBack(""));
            sdk.jumpToPage(host, QLOptionsSDK.JumpPage.PAGE_ORDER, null);
            // No token from the host: no login, and the SDK says why.
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录期权交易失败:无token值"));
            sdk.initSdkData(host, 0, 75, (context, renew, callBack) -> callBack.tokenCallBack("123456"));
            sdk.jumpToPage(host, QLOptionsSDK.JumpPage.PAGE_ORDER, null);
            // The firm config turns orderActivity on: the order page is OrderActivity.
            assertEquals(OrderActivity.class.getName(), StartApp.nextStarted(host).getComponent().getClassName());
            assertTrue(app.isTradeLogin);
            // setToken drops the trade login at once; it must come back on its own within ten
            // seconds once the renewed login completes.
            sdk.setToken("renewed");
            assertFalse(app.isTradeLogin);
            assertTrue(runUntil(() -> app.isTradeLogin, Duration.ofSeconds(10)));
            sdk.clearLoginInfo();
            assertFalse(app.isTradeLogin);
            // unInitHq closes the quote link asynchronously, so isConnected(2) is polled until it
            // turns false.
            sdk.unInitHq();
            assertTrue(runUntil(() -> !NettyManager.getInstance().isConnected(2), Duration.ofSeconds(5)));
        } finally {
            // Clearing the login in finally runs even when an assertion fails, so no logged-in
            // state survives this test.
            QLOptionsSDK.getInstance().clearLoginInfo();
        }
    }

    /** The screen Settings' row opens, as the user opens it. */
    private static Activity openSetting(int row) throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return open(settings, settings.findViewById(R.id.lv_setting), row);
    }

    private static Activity open(Activity from, AdapterView<?> list, int row) throws Exception {
        // The row index serves as both position and id; the started intent is then built into a
        // live activity.
        list.performItemClick(null, row, row);
        return StartApp.open(shadowOf(from).getNextStartedActivity());
    }

    private static RadioGroup choices(Activity page, int group) {
        // Groups sit at children 2, 4, 6 and so on of ll_choices, so group 0 is child 2 and group
        // 1 is child 4.
        return (RadioGroup) ((LinearLayout) page.findViewById(R.id.ll_choices)).getChildAt(2 + 2 * group);
    }

    private static float rowSize(Activity notices) {
        AdapterView<?> list = notices.findViewById(R.id.lv_notice);
        // The row view itself is cast to TextView, so each notice row must be a single TextView;
        // row 1 is the row measured.
        return ((TextView) list.getAdapter().getView(1, null, list)).getTextSize();
    }

    private static String get(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8; try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
