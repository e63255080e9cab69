package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.OptionsCancelActivity;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Options B: cancel and cancel-and-reorder, the queries and the fund screens, against the stub trading server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsCancelQueryFundsTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    @After
    public void tearDown() {
        app.isTradeLogin = false;
        NettyManager.getInstance().disconnect(4);
        app.qqAddressMap.clear();
    }

    private boolean login(TradeServer trade) throws Exception {
        trade.start();
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + trade.getPort()), "addr_trade_qq");
        app.qqAddressMap.clear();
        boolean in = OptionsTradeScreensTest.login("880001", "123456");
        // The screens the login started are behind us.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return in;
    }

    /** A buy to open of 10004002 at price, sent as the order screen sends it; it rests below 0.0760. */
    private void buy(String price, int lots) {
        OrderBean order = new OrderBean();
        order.zjzh = "880001";
        order.tradePwd = "123456";
        order.gdzh = app.qqAccountInfo.getAccount(1);
        order.hydm = "10004002";
        order.market = 1;
        order.mmlb = 1;
        order.kpcFlag = 1;
        order.jglb = 1;
        order.wtPrice = price;
        order.wtNum = lots;
        app.mTradeqqNet.submitOrder213(order);
    }

    private static List<String> row(ListView list, int position) {
        return StartApp.texts(list.getAdapter().getView(position, null, list));
    }

    private static String dialogText() {
        return ShadowDialog.getLatestDialog() instanceof DialogUtils && ShadowDialog.getLatestDialog().isShowing()
                ? ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString() : "";
    }

    @Test
    public void cancelTakesTheOrderOffThenCancelAndReorderCarriesItToTheOrderScreen() throws Exception {
        try (TradeServer trade = new TradeServer(0)) {
            assertTrue(login(trade));
            buy("0.0500", 2);
            buy("0.0400", 3);
            OptionsCancelActivity screen = Robolectric.buildActivity(OptionsCancelActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_query);
            assertTrue(StartApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, Duration.ofSeconds(10)));
            assertEquals("[50ETF沽3月2800, 买入开仓, 开仓, 0.0500, 2, 0, 未成交]", row(list, 0).subList(0, 7).toString());

            // A tap on the contract shows 撤单; it asks first, then cancels, and the list shows the order cancelled.
            View first = list.getAdapter().getView(0, null, list);
            first.findViewById(R.id.tv_name).performClick();
            first = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, first.findViewById(R.id.rl_show).getVisibility());
            first.findViewById(R.id.iv_right).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment ask = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
            ask.getDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> "委托已发送成功".equals(dialogText()), Duration.ofSeconds(10)));
            assertTrue(StartApp.runUntil(() -> row(list, 0).contains("已撤单"), Duration.ofSeconds(10)));
            assertEquals("未成交", row(list, 1).get(6));

            // Cancelling it again: the server refuses, and the screen says so.
            ShadowDialog.reset();
            list.getAdapter().getView(0, null, list).findViewById(R.id.llItemContent).performClick();
            list.getAdapter().getView(0, null, list).findViewById(R.id.action_revoke).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> "该委托不能撤单".equals(dialogText()), Duration.ofSeconds(10)));

            // A tap on the second row offers 撤单后再买入: cancelled, its contract and cancelled lots go on to the order screen.
            list.getAdapter().getView(1, null, list).findViewById(R.id.llItemContent).performClick();
            View second = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, second.findViewById(R.id.llOfCancelAndChange).getVisibility());
            TextView reorder = second.findViewById(R.id.action_alter);
            assertEquals("撤单后再买入", reorder.getText().toString());
            reorder.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            assertEquals(OrderActivity.class.getName(), StartApp.nextStarted(screen).getComponent().getClassName());
            ZxStockInfo carried = new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class);
            assertEquals("10004002 50ETF沽3月2800 18 3 0", carried.zqdm + " " + carried.name + " " + carried.market + " " + carried.kysl + " " + carried.openType);
            assertTrue(StartApp.runUntil(() -> row(list, 1).contains("已撤单"), Duration.ofSeconds(10)));
        }
    }
}
