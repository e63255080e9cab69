/*
 * Runs the options and stock login flows as the app starts them. A route is opened through
 * ARouter, the dispatcher activity it starts is built, and the screen that dispatcher starts for a
 * result is built in turn. That screen's class follows the configured qsdm value. checkLogin takes
 * one side end to end against a stub trading server. An empty account, an empty password and a
 * wrong password each produce a dialog message. The right password finishes the screen with
 * RESULT_OK, starts TradeActivity with the side's trade_index, posts a MultiEvent of type 4 and
 * stores the account. tearDown clears the login flags, connections and address maps so the next
 * test starts logged out.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.fragment.QLLoginQQFragment;
import com.brisavex.ui.dongwu.DongWuLoginForQQActivity;
import com.brisavex.ui.dongwu.DongWuQLLoginQQFragment;
import com.brisavex.ui.huarong.login.HuaRongLoginForQQActivity;
import com.brisavex.ui.huarong.login.HuaRongQLLoginQQFragment;
import com.brisavex.ui.minsheng.login.MinShengLoginForQQActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ConfigInfo;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.fragment.QLLoginGpFragment;
import com.sellalia.stock.ui.dongwu.DongWuLoginForGPActivity;
import com.sellalia.stock.ui.dongwu.DongWuQLLoginGpFragment;
import com.sellalia.stock.ui.huarong.login.HuaRongLoginForGPActivity;
import com.sellalia.stock.ui.huarong.login.HuaRongQLLoginGpFragment;
import com.sellalia.stock.ui.minsheng.login.MinShengLoginForGPActivity;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.MIniFile;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The options and stock login screens as the app opens them, against the stub trading server. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * These are the events received while this instance is registered on the bus. Only checkLogin
     * registers it.
     */
    private final List<MultiEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MultiEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        app.isTradeLogin = false;
        app.isGpLogin = false;
        NettyManager.getInstance().disconnect(4);
        NettyManager.getInstance().disconnect(5);
        app.qqAddressMap.clear();
        app.gpAddressMap.clear();
    }

    /** The activity the app starts next, built and shown. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The main looper is idled so that work posted during creation, such as fragment
        // transactions, has run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Opens the route as the callers do, then the broker's screen the dispatcher starts for its result. */
    private static <T extends Activity> Activity open(String path, int page, Class<? extends FragmentActivity> router, Class<T> screen) {
        ARouter.getInstance().build(path).withInt("from_which_page", page).navigation();
        Activity dispatcher = next(router, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        // The dispatcher does not start the screen directly. It starts it for a result, and the
        // result must use request code 1.
        ShadowActivity.IntentForResult started = shadowOf(dispatcher).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return next(screen, started.intent).get();
    }

    /** Types account and password, presses 登录 and returns the message the screen shows, if any. */
    private static String login(Activity screen, String account, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // The dialog record is reset so that a dialog from an earlier attempt is never read as
        // this attempt's message.
        ShadowDialog.reset();
        screen.findViewById(R.id.btn_login).performClick();
        // The wait ends when the screen finishes or a DialogUtils dialog is showing. Its result is
        // not asserted, so the return line decides what happened.
        StartApp.runUntil(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() instanceof DialogUtils && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        // null is returned only when the screen is finishing, which is how a successful login
        // shows.
        return screen.isFinishing() ? null : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    private void checkLogin(String path, int page, Class<? extends FragmentActivity> router, Class<? extends Activity> screenType,
                            String account, int tradeIndex) throws Exception {
        // try-with-resources closes the stub when the side's checks end, whether they pass or
        // fail.
        try (TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            // Registration comes before the screen opens, so the event posted on success is
            // captured.
            EventBus.getDefault().register(this);
            Activity screen = open(path, page, router, screenType);
            // The checks run in order: an empty account first, then an empty password, then the
            // wrong password 000000. Only 123456 is accepted.
            assertEquals("请输入资金账号", login(screen, "", "123456"));
            assertEquals("请输入交易密码", login(screen, account, ""));
            assertEquals("账号或密码错误", login(screen, account, "000000"));
            // No failed attempt may set either side's login flag.
            assertFalse(app.isTradeLogin || app.isGpLogin);

            assertEquals(null, login(screen, account, "123456"));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            Intent trading = shadowOf(screen).getNextStartedActivity();
            assertEquals(TradeActivity.class.getName(), trading.getComponent().getClassName());
            assertEquals(tradeIndex, trading.getIntExtra("trade_index", -1));
            assertTrue(events.stream().anyMatch(e -> e.getType() == 4));
            // The account is stored under "account_qq" for trade_index 0 and under "account_gp"
            // for trade_index 1.
            assertEquals(account, app.spUtils.getString(tradeIndex == 0 ? "account_qq" : "account_gp"));
            assertTrue(tradeIndex == 0 ? app.isTradeLogin : app.isGpLogin);
            // The account info keeps the password typed in the successful attempt.
            assertEquals("123456", (tradeIndex == 0 ? app.qqAccountInfo : app.gpAccountInfo).mBasicInfo.PassWord);
        }
    }

    @Test
    public void optionsLoginLeavesTheAccountAndOpensOptionsTrading() throws Exception {
        checkLogin("/options/activity/LoginForQQActivity", 13, LoginForQQActivity.class, MinShengLoginForQQActivity.class, "880001", 0);
        // The name and account number come from the stub's reply for the options account.
        assertEquals("期权客户 A100000001", app.qqAccountInfo.mBasicInfo.NAME + " " + app.qqAccountInfo.getAccount(1));
    }

    @Test
    public void stockLoginLeavesTheAccountAndOpensStockTrading() throws Exception {
        checkLogin("/hsstock/activity/LoginForGPActivity", 14, LoginForGPActivity.class, MinShengLoginForGPActivity.class, "660001", 1);
        assertEquals("股票客户 0200000001", app.gpAccountInfo.mBasicInfo.NAME + " " + app.gpAccountInfo.getAccount(2));
    }

    /** The fragment the broker's screen shows inside the side's dispatcher fragment. */
    private static Fragment shown(Activity screen) {
        // This is the inner fragment inside frameLayout. The dispatcher fragment itself sits in
        // fl_content.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void eachBrokerIdReachesItsScreensAndAnUnknownOneTheDefault() {
        // The original config is put back in finally, so later tests see it even if an assertion
        // fails.
        ConfigInfo config = app.mConfigInfo;
        try {
            // Each row holds a qsdm id, then the options screen and fragment, then the stock
            // screen and fragment that the id is expected to reach.
            Object[][] cases = {
                    {75, HuaRongLoginForQQActivity.class, HuaRongQLLoginQQFragment.class, HuaRongLoginForGPActivity.class, HuaRongQLLoginGpFragment.class},
                    {12345, DongWuLoginForQQActivity.class, DongWuQLLoginQQFragment.class, DongWuLoginForGPActivity.class, DongWuQLLoginGpFragment.class}};
            for (Object[] c : cases) {
                MIniFile ini = new MIniFile();
                // The config is built from INI text holding only a qsdm key in its [config]
                // section.
                ini.setData("[config]\nqsdm=" + c[0] + "\n");
                app.mConfigInfo = new ConfigInfo(ini);
                Activity qq = open("/options/activity/LoginForQQActivity", 0, LoginForQQActivity.class, (Class<? extends Activity>) c[1]);
                // instanceof accepts the dispatcher fragment or any subclass, while the inner
                // fragment below must match the exact class.
                assertTrue(((FragmentActivity) qq).getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof QLLoginQQFragment);
                assertEquals(c[2], shown(qq).getClass());
                Activity gp = open("/hsstock/activity/LoginForGPActivity", 0, LoginForGPActivity.class, (Class<? extends Activity>) c[3]);
                assertTrue(((FragmentActivity) gp).getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof QLLoginGpFragment);
                assertEquals(c[4], shown(gp).getClass());
            }
        } finally {
            app.mConfigInfo = config;
        }
    }
}
