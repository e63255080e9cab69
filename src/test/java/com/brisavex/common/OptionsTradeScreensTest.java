/*
 * Drives the options settings, password, purchase-limit and query screens in Robolectric, opening
 * them by route or directly. The settings tests check the values those screens write to spUtils.
 * Tests that need the trading server start a stub on a free port per test, point the app at it and
 * log in through the login helper. The helper follows the route to a dispatcher activity, then to
 * the login screen it starts for a result. A try-with-resources logout and the tearDown leave no
 * login or reconnection running for the next test.
 */
package com.brisavex.common;

import static com.brisavex.common.OptionsMoreTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.PurchaseLimitApplicationActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.ConvertUpMoney;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Options B screens (settings, passwords, purchase limit), opened as the app opens them, against the stub trading server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTradeScreensTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    @After
    public void tearDown() {
        // This runs after every test, including those that never logged in. It clears the shared
        // qqAddressMap so that no state carries over into the next test.
        logout();
        app.qqAddressMap.clear();
    }

    /** Logs options out as the trade home does; before a server closes, so that no reconnection to it starts. */
    static void logout() {
        // The login flag drops first. Relogin and reconnection stop before disconnect(4) closes
        // the connection, so closing it does not start a new attempt.
        QlMobileApp.getInstance().isTradeLogin = false;
        ReLoginForQq.getInstance().stop();
        ReconnectQqNetty.getInstance().stop();
        NettyManager.getInstance().disconnect(4);
    }

    /** Logs in to options through the login route and the broker's login screen; true when it closes logged in. */
    static boolean login(String account, String password) throws Exception {
        ARouter.getInstance().build("/options/activity/LoginForQQActivity").navigation();
        Activity dispatcher = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity screen = StartApp.open(shadowOf(dispatcher).getNextStartedActivityForResult().intent);
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // With the dialog record cleared, getLatestDialog below can only return a dialog raised by
        // this click.
        ShadowDialog.reset();
        screen.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome. A finishing screen means success, and a showing DialogUtils
        // dialog means refusal, so a refused login returns at once instead of waiting out the 10
        // seconds.
        StartApp.runUntil(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() instanceof DialogUtils && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        // A finishing screen is not enough on its own; the app must also hold the trade login.
        return screen.isFinishing() && QlMobileApp.getInstance().isTradeLogin;
    }

    @Test
    public void orderSettingsAreStoredWhereTheOrderScreensReadThem() throws Exception {
        EntrustSetActivity settings = Robolectric.buildActivity(EntrustSetActivity.class).setup().get();
        // The default price starts as 对手价 before anything is chosen.
        assertEquals("对手价", ((TextView) settings.findViewById(R.id.tv_dPrice)).getText().toString());
        settings.findViewById(R.id.rl_defaultPrice).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        DefalutPriceActivity prices = StartApp.open(intent);
        ListView list = prices.findViewById(R.id.listview);
        // Row 1 is stored under dp_name at once, before any result reaches the settings screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("挂单价", app.spUtils.getString("dp_name"));
        // The result is handed back by hand so that the settings screen redraws its label from it.
        shadowOf(settings).receiveResult(intent, shadowOf(prices).getResultCode(), shadowOf(prices).getResultIntent());
        assertEquals("挂单价", ((TextView) settings.findViewById(R.id.tv_dPrice)).getText().toString());

        settings.findViewById(R.id.rl_defaultNumber).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("005");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper completes the work the dialog button posted, before the stored
        // value is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5", app.spUtils.getString("dp_number"));

        settings.findViewById(R.id.rl_defaultTime).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 200 is refused with a toast, and the same dialog then takes 800. Note that dp_time is
        // stored as an int, while dp_number is stored as a string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拆单委托时间超过系统设置"));
        ((EditText) shadowOf(dialog).getView()).setText("800");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(800, app.spUtils.getInt("dp_time", 0));

        ((android.widget.Switch) settings.findViewById(R.id.order_switch)).setChecked(false);
        // The default passed is true, so a key left unwritten would fail this check.
        assertEquals(false, app.spUtils.getBoolean("is_order_confirm", true));

        EntrustBtnStyleActivity style = Robolectric.buildActivity(EntrustBtnStyleActivity.class).setup().get();
        ((android.view.View) style.findViewById(R.id.iv_selected3).getParent()).performClick();
        // The third style's row stores 2, and the screen returns result code 222.
        assertEquals(2, app.spUtils.getInt("entrust_btn_style_seting", 1));
        assertEquals(222, shadowOf(style).getResultCode());
    }

    @Test
    public void anOverlongAddNumberIsRefusedWithItsMessage() {
        EntrustSetActivity settings = Robolectric.buildActivity(EntrustSetActivity.class).setup().get();
        settings.findViewById(R.id.rl_add_defaultNumber).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("99999999999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An 11-digit count is refused with the 1~9999 range message.
        assertEquals("默认下单增加数量不能超过1~9999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeIsCheckedSentAndTheNewOneLogsIn() throws Exception {
        // Resources close in reverse order, so logout runs before the server closes.
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            trade.start();
            // Only the trading server runs here, so the quote port passed is 0.
            StartApp.pointAt(0, trade.getPort());
            assertTrue(login("880001", "123456"));
            ARouter.getInstance().build("/options/activity/ModfiyPwdActivity").withInt("pwd_type", 1).navigation();
            ModfiyPwdActivity screen = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("修改交易密码", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            // Each refused input is checked right after the click with no wait, so its toast is
            // already shown by the time the click returns.
            String[][] refused = {{"111111", "654321", "654321", "原密码输入错误"}, {"123456", "654321", "654322", "新密码与确认密码不一致,请重新输入"},
                    {"123456", "123456", "123456", "新旧密码一致,请重新输入新交易密码"}};
            for (String[] input : refused) {
                ((EditText) screen.findViewById(R.id.et_pwd)).setText(input[0]);
                ((EditText) screen.findViewById(R.id.et_newPwd)).setText(input[1]);
                ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText(input[2]);
                screen.findViewById(R.id.btn_modify_pwd).performClick();
                assertEquals(input[3], ShadowToast.getTextOfLatestToast());
            }
            ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText("654321");
            ((EditText) screen.findViewById(R.id.et_newPwd)).setText("654321");
            screen.findViewById(R.id.btn_modify_pwd).performClick();
            assertTrue(StartApp.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
            // On success the account info keeps the new password.
            assertEquals("654321", app.qqAccountInfo.mBasicInfo.PassWord);

            app.isTradeLogin = false;
            NettyManager.getInstance().disconnect(4);
            // After dropping the session, the old password no longer logs in but the new one does,
            // so the change is in effect on the server.
            assertTrue(!login("880001", "123456"));
            assertTrue(login("880001", "654321"));
        }
    }

    @Test
    public void aRefusedFundPasswordChangeClosesTheProgressAndShowsTheServersText() throws Exception {
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            assertTrue(login("880001", "123456"));
            // pwd_type 2 opens the fund-password variant, which the stub server refuses.
            ARouter.getInstance().build("/options/activity/ModfiyPwdActivity").withInt("pwd_type", 2).navigation();
            ModfiyPwdActivity screen = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            ((EditText) screen.findViewById(R.id.et_pwd)).setText("111111");
            ((EditText) screen.findViewById(R.id.et_newPwd)).setText("222222");
            ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText("222222");
            ShadowDialog.reset();
            screen.findViewById(R.id.btn_modify_pwd).performClick();
            // The latest dialog right after the click is the progress dialog. The wait then holds
            // until a dialog shows the server's text, and by then the progress dialog must have
            // closed.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(StartApp.runUntil(() -> dialogTitle().equals("原密码错误"), Duration.ofSeconds(10)));
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void purchaseLimitIsShownAppliedForAndShownAgain() throws Exception {
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            assertTrue(login("880001", "123456"));
            PurchaseLimitApplicationActivity screen = Robolectric.buildActivity(PurchaseLimitApplicationActivity.class).setup().get();
            TextView max = screen.findViewById(R.id.text_MaximumLimit);
            TextView granted = screen.findViewById(R.id.text_BuyinLimit);
            // The screen queries its limits when it opens. The wait holds until the maximum shows
            // an amount in 元.
            assertTrue(StartApp.runUntil(() -> max.getText().toString().contains("元"), Duration.ofSeconds(10)));
            assertTrue(max.getText().toString(), max.getText().toString().startsWith("最大可申请额度:"));
            // The granted limit starts at 0.00, followed by its amount in capitals.
            assertEquals("买入额度:0.00 零元整", granted.getText().toString());

            ((EditText) screen.findViewById(R.id.edt_inputamount)).setText("25000");
            ShadowDialog.reset();
            screen.findViewById(R.id.text_submit).performClick();
            // 25000 is not a multiple of 10000, so the screen refuses it at once with a dialog.
            assertEquals("申请额度必须是1万的整数倍", dialogTitle());
            ((EditText) screen.findViewById(R.id.edt_inputamount)).setText("30000");
            ShadowDialog.reset();
            screen.findViewById(R.id.text_submit).performClick();
            // 30000 is accepted, and a dialog shows the entrust number. The granted limit then
            // refreshes to 30000.00 in capitals.
            StartApp.runUntil(() -> dialogTitle().startsWith("委托编号:"), Duration.ofSeconds(10));
            assertTrue(dialogTitle(), dialogTitle().startsWith("委托编号:"));
            assertTrue(StartApp.runUntil(() -> granted.getText().toString().equals("买入额度:30000.00 叁万元整"), Duration.ofSeconds(10)));
        }
    }

    @Test
    public void queryMenuOpensEachQueryWithItsType() throws Exception {
        ARouter.getInstance().build("/options/activity/OptionsQueryActivity").navigation();
        Activity menu = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = menu.findViewById(R.id.listview);
        // The menu has 7 entries, and different entries open different screens.
        assertEquals(7, list.getCount());
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent query = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.brisavex.common.activity.OptionsQueryManageActivity", query.getComponent().getClassName());
        // Entry 3 opens the query manager with its query type as an extra. Entry 6 opens the
        // fund-detail screen instead.
        assertEquals("opt_期权历史成交", query.getStringExtra("query_type"));
        list.performItemClick(list.getChildAt(6), 6, 6);
        query = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.brisavex.common.activity.MoneyDetailActivity", query.getComponent().getClassName());
        assertEquals("opt_银衍资金表", query.getStringExtra("query_type"));
    }

    @Test
    public void amountsInCapitals() {
        // 1002003 shows 零 for each run of zeros between digit groups. 0.07 has no 元 part, and 0
        // gives 零元整. Input that isn't a number gives an empty string.
        String[][] cases = {{"30000", "叁万元整"}, {"10000.5", "壹万元伍角"}, {"1002003", "壹佰万零贰仟零叁元整"}, {"0.07", "柒分"},
                {"100000000", "壹亿元整"}, {"105.08", "壹佰零伍元零捌分"}, {"0", "零元整"}, {"abc", ""}};
        for (String[] c : cases) {
            // The input serves as the failure message, which names the failing case.
            assertEquals(c[0], c[1], ConvertUpMoney.toChinese(c[0]));
        }
    }
}
