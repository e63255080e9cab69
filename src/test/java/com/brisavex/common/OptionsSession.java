package com.brisavex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.rxjava.RxJavaUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.valvaria.StartApp;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The stub servers with the app on them as after its start: the quote connections with the
 * T-menu, and options account 880001 logged in through the login screen.
 */
final class OptionsSession implements AutoCloseable {
    private final QlMobileApp app = QlMobileApp.getInstance();
    private final HqServer hq;
    private final TradeServer trade;

    OptionsSession() throws Exception {
        // As in a new process: no query held back by the throttle of an earlier test, whose clock ran further
        java.lang.reflect.Field throttled = RxJavaUtils.class.getDeclaredField("lastRuns");
        throttled.setAccessible(true);
        ((java.util.Map<?, ?>) throttled.get(null)).clear();
        hq = new HqServer(0, HqMarket.SEED).start();
        trade = new TradeServer(0);
        trade.start();
        StartApp.pointAt(hq.getPort(), trade.getPort());
        NettyManager.getInstance().getHqNet();
        NettyManager.getInstance().getHqNet1();
        StartApp.runUntil(() -> app.mHqNet.isConnected() && app.mHqNet1.isConnected(), Duration.ofSeconds(5));
        RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).request();
        StartApp.runUntil(() -> !app.mTMenu.menuList.isEmpty(), Duration.ofSeconds(5));
        ARouter.getInstance().build("/options/activity/LoginForQQActivity").navigation();
        loginThrough(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types account 880001 into the login screen the intent opens and logs in; returns the login screen. */
    static Activity loginThrough(Intent loginIntent) throws InterruptedException {
        Activity dispatcher = StartApp.open(loginIntent);
        Activity screen = StartApp.open(shadowOf(dispatcher).getNextStartedActivityForResult().intent);
        ((EditText) screen.findViewById(R.id.et_account)).setText("880001");
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        StartApp.runUntil(screen::isFinishing, Duration.ofSeconds(30));
        assertTrue(QlMobileApp.getInstance().isTradeLogin);
        return screen;
    }

    /**
     * An order to open lots of 10004002 at price by account 880001, sent as the order screen sends it:
     * side 1 buys (resting below its price 0.0760), 2 sells.
     */
    static void order(int side, String price, int lots) {
        QlMobileApp app = QlMobileApp.getInstance();
        OrderBean order = new OrderBean();
        order.zjzh = "880001";
        order.tradePwd = "123456";
        order.gdzh = app.qqAccountInfo.getAccount(1);
        order.hydm = "10004002";
        order.market = 1;
        order.mmlb = side;
        order.kpcFlag = 1;
        order.jglb = 1;
        order.wtPrice = price;
        order.wtNum = lots;
        app.mTradeqqNet.submitOrder213(order);
    }

    /** Ends the session as leaving the screens does: their refresh timer stops, the connections close. */
    @Override
    public void close() throws Exception {
        RxTimer.cancelIntervalTimer();
        ReconnectQqNetty.getInstance().stop();
        app.isTradeLogin = false;
        NettyManager.getInstance().disconnect(4);
        NettyManager.getInstance().disconnectHq();
        app.qqAddressMap.clear();
        trade.close();
        hq.close();
    }
}
