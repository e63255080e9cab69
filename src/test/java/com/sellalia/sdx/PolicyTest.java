/*
 * Follows strategy trading from the home grid through the strategy list of an underlying and its
 * picker to a strategy's trade screen, and checks the event posted by the broker picker. The test
 * instance is registered on EventBus only during the broker test, collecting each BrokersEvent in
 * events. tearDown logs out and drops the quote link, so the next test starts without either.
 */
package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.fragment.OrderQqFragment;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLPolicyTitleActivity;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.valvaria.StartApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 策略交易 (job 3): from the home grid to the strategy list of an underlying with its quote, the
 * underlying changed on its picker, a strategy opened on its trade screen; the broker picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PolicyTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Filled by onEvent on the posting thread while this instance is registered, so an event is
     * already present right after the click that posts it.
     */
    private final List<BrokersEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BrokersEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        SdxTests.logout();
        if (app.mHqNet != null) {
            app.mHqNet.disconnect();
        }
    }

    private static void tapStrategy(Activity screen, String label) {
        // Clicks the first button under the strategy list whose text equals label; get(0) throws
        // when no button matches.
        SdxTests.find(screen.findViewById(R.id.lv_policy), Button.class, b -> label.equals(b.getText().toString())).get(0).performClick();
    }

    @Test
    public void homeOpensTheStrategiesOfAnUnderlyingWhichOpenTheirTradeScreen() throws Exception {
        // no stock account known yet, as at a start
        SdxTests.logout();
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            SdxTests.connectHq(hq.getPort());
            SdxTests.login(true, "880001");
            QLMainActivity main = (QLMainActivity) SdxTests.show(new Intent(RuntimeEnvironment.getApplication(), QLMainActivity.class));
            SdxTests.tapHome(main, "策略交易");
            Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The activity is built through a controller that is kept, so the screen can be paused
            // and resumed after the picker result is delivered.
            ActivityController<QLPolicySelectActivity> controller = Robolectric.buildActivity(QLPolicySelectActivity.class, route).setup();
            QLPolicySelectActivity select = controller.get();
            TextView name = select.findViewById(R.id.tv_name);
            TextView price = select.findViewById(R.id.tv_nowPrice);
            // The price is shown once a quote arrives, so the test polls for up to ten seconds for
            // a non-empty text.
            assertTrue(StartApp.runUntil(() -> price.length() > 0, Duration.ofSeconds(10)));
            List<String> texts = StartApp.texts(select.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.containsAll(List.of("策略选择", "50ETF", "期现策略", "备兑开仓", "保险策略", "投机策略", "买入认购",
                    "卖出认沽", "套利策略", "牛市认购价差", "卖出宽跨式")));

            // the underlying picker returns the position of the one picked
            select.findViewById(R.id.ll_entry).performClick();
            Activity titles = SdxTests.startedForResult(select, 100);
            ListView list = titles.findViewById(R.id.listview);
            assertEquals(List.of("510050", "50ETF", "159919", "300ETF"), StartApp.texts(list));
            // Row 1 picks the second underlying, 300ETF, whose code 159919 must later reach the
            // trade screen; the picker must finish itself.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertTrue(titles.isFinishing());
            // The picker's result code and intent are handed back to the select screen by hand;
            // after the pause and resume, the screen must show the new name.
            shadowOf(select).receiveResult(new Intent(select, QLPolicyTitleActivity.class), shadowOf(titles).getResultCode(), shadowOf(titles).getResultIntent());
            controller.pause().resume();
            assertEquals("300ETF", name.getText().toString());

            tapStrategy(select, "买入认购");
            Intent open = shadowOf(select).getNextStartedActivity();
            // visible_index and the sub_index code tie the opened trade screen to the strategy and
            // underlying just chosen.
            assertEquals(2, open.getIntExtra("visible_index", -1));
            assertEquals("159919", ((TypeTmenu) open.getSerializableExtra("sub_index")).code);
            QLPolicyTradeActivity tradeScreen = (QLPolicyTradeActivity) SdxTests.show(open);
            assertEquals("300ETF 买入认购", ((TextView) tradeScreen.findViewById(R.id.tv_title)).getText().toString());
            assertTrue(tradeScreen.tradeFragment instanceof OrderQqFragment);
            assertTrue(tradeScreen.tradeFragment.isAdded());
            // its order screen's contract choice starts on that underlying
            tradeScreen.tradeFragment.getView().findViewById(R.id.tv_choose).performClick();
            Activity choice = SdxTests.show(shadowOf(tradeScreen).getNextStartedActivity());
            assertTrue(StartApp.texts(choice.findViewById(R.id.tv_stock)).contains("300ETF"));

            // a 期现 strategy needs the stock login first
            tapStrategy(select, "备兑开仓");
            // This login is started from the application context, so it is read from the
            // application's shadow, with from_which_page 18 and visible_index 0.
            Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginForGPActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(18, login.getIntExtra("from_which_page", 0));
            assertEquals(0, login.getIntExtra("visible_index", -1));
            // logged in to stocks as another client: refused
            SdxTests.login(false, "660001");
            tapStrategy(select, "备兑开仓");
            assertEquals(select.getString(R.string.cljy_zhbyz_tip), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theBrokerPickerListsBrokersCfgAndPostsTheOnePicked() {
        EventBus.getDefault().register(this);
        try {
            QLSelectBrokersActivity picker = Robolectric.setupActivity(QLSelectBrokersActivity.class);
            ListView list = picker.findViewById(R.id.lv_brokers);
            // The picker lists six rows, and row 1 must be 华融证券; clicking it must post an event
            // with qsdm 75 and finish the picker.
            assertEquals(6, list.getCount());
            assertEquals("华融证券", StartApp.texts(list).get(1));
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(75, events.get(0).brokersInfo.qsdm);
            assertTrue(picker.isFinishing());
        } finally {
            // Unregistering in finally keeps this instance from receiving events posted by later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
