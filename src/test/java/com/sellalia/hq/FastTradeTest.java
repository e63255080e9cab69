package com.sellalia.hq;

import static com.sellalia.hq.QuoteScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 快捷买/卖 on the quote screen, logged in through the login screen it opens, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class FastTradeTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    /** The up limit the panel shows. */
    private String upLimit;

    @After
    public void tearDown() {
        app.isTradeLogin = false;
        app.isGpLogin = false;
        NettyManager.getInstance().disconnect(4);
        NettyManager.getInstance().disconnect(5);
        NettyManager.getInstance().disconnectHq();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(StartApp.runUntil(done, Duration.ofSeconds(10)));
    }

    /**
     * Opens the quote screen of the code, taps the fast button, logs in with account on the login
     * screen it opens, back on the chart taps the button again, taps the price row priceRow (0:
     * the panel's 对手价 stays) and sets volume in the panel, and
     * presses its order button, agreeing to the risk reminder if one comes, then 确定 on the
     * confirm sheet; returns the most the panel offers, the reminder, the sheet and the result the
     * screen shows, joined.
     */
    private String trade(int market, String code, int zqlb, String hytype, int fastButton, int priceRow, String account, String volume) throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            NettyManager.getInstance().getHqNet();
            await(() -> app.mHqNet.isConnected());
            ZxStockInfo info = new ZxStockInfo();
            info.market = (byte) market;
            info.zqdm = code;
            info.zqlb = (byte) zqlb;
            info.name = hq.market.instruments.get(code).name;
            info.hytype = hytype;
            app.spUtils.putString("hyinfo", new Gson().toJson(info));
            app.spUtils.putString("k_setingdata", new Gson().toJson(new KlineSetingInfor()));
            ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
            ActivityController<?> screen = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Activity chart = screen.get();
            TextView upPrice = chart.findViewById(R.id.tv_up_price);
            await(() -> upPrice.length() > 0);

            // Not logged in: the login route over the chart, its broker's screen for a result, back.
            chart.findViewById(fastButton).performClick();
            assertEquals(View.GONE, chart.findViewById(R.id.line_fasttrade).getVisibility());
            Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen.pause().stop();
            ActivityController<?> dispatcher = start(route);
            Intent toLogin = shadowOf(dispatcher.get()).getNextStartedActivityForResult().intent;
            ActivityController<?> login = start(toLogin);
            ((EditText) login.get().findViewById(R.id.et_account)).setText(account);
            ((EditText) login.get().findViewById(R.id.et_password)).setText("123456");
            login.get().findViewById(R.id.btn_login).performClick();
            await(login.get()::isFinishing);
            login.pause().stop().destroy();
            shadowOf(dispatcher.get()).receiveResult(toLogin, shadowOf(login.get()).getResultCode(), null);
            assertEquals(Activity.RESULT_OK, shadowOf(dispatcher.get()).getResultCode());
            assertTrue(dispatcher.get().isFinishing());
            dispatcher.pause().stop().destroy();
            screen.restart().start().resume();

            chart.findViewById(fastButton).performClick();
            assertEquals(View.VISIBLE, chart.findViewById(R.id.line_fasttrade).getVisibility());
            TextView most = chart.findViewById(fastButton == R.id.btn_fast_buy ? R.id.tv_buy_num : R.id.tv_sell_num);
            await(() -> most.getText().toString().matches("\\d+"));
            upLimit = upPrice.getText().toString();
            if (priceRow != 0) {
                chart.findViewById(priceRow).performClick();
                await(() -> most.getText().toString().matches("\\d+"));
            }
            ((EditText) chart.findViewById(R.id.et_hand)).setText(volume);
            ShadowDialog.reset();
            chart.findViewById(fastButton == R.id.btn_fast_buy ? R.id.btn_buy : R.id.btn_sell).performClick();
            Dialog reminder = ShadowDialog.getLatestDialog();
            boolean reminded = reminder instanceof DialogUtils;
            String shown = "最多" + most.getText() + "|" + (reminded ? texts(reminder.getWindow().getDecorView()) : "");
            if (reminded) {
                reminder.findViewById(R.id.tv_ok).performClick();
            }
            await(() -> sheet(chart) != null);
            Dialog confirm = sheet(chart).getDialog();
            shown += "|" + texts(confirm.getWindow().getDecorView());
            ShadowDialog.reset();
            confirm.findViewById(R.id.tv_ok).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils);
            shown += "|" + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            screen.pause().stop().destroy();
            return shown;
        }
    }

    /** The confirm sheet once shown, null before. */
    private static DialogFragment sheet(Activity chart) {
        for (Fragment fragment : ((FragmentActivity) chart).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** Sell to open: the contract's expiry (252) brings the reminder, its margin the sheet's 保证金; 213 sends it. */
    @Test
    public void optionSellToOpenFromTheChart() throws Exception {
        String shown = trade(18, "10006005", 0, "C", R.id.btn_fast_sell, 0, "880001", "2");
        assertTrue(shown, shown.startsWith("最多26|提醒|该合约将于0天后到期"));
        assertTrue(shown, shown.contains("|卖出开仓|资金账号：880001|股东账号：A100000001|合约代码：10006005(50ETF购6月2500)|"));
        assertTrue(shown, shown.endsWith("|委托数量：2|保证金：12000.00 (预估值,仅供参考)|取消|确定|委托已发送|委托编号:1001|确定"));
    }

    /** A stock buy (fastTrade=1) at the up limit: its maximum (146,26), the entrust sheet and the order (3,0). */
    @Test
    public void stockBuyFromTheChart() throws Exception {
        String shown = trade(2, "300750", 1, null, R.id.btn_fast_buy, R.id.ll_up_price, "660001", "200");
        assertTrue(shown, shown.matches("最多[1-9]\\d*00\\|\\|委托下单\\|资金账号：660001\\|标的代码：300750\\(宁德时代\\)\\|买卖类型：买入\\|.*"));
        assertTrue(shown, shown.contains("|委托价格：" + upLimit + "|委托数量：200|"));
        assertTrue(shown, shown.endsWith("|股东账号：0200000001|取消|确定|委托成功|委托编号:1001|确定"));
    }
}
