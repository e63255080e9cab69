/*
 * Robolectric tests follow app start from the splash screen to the main screen. Before each test,
 * an HqServer stub starts on a free port and the app is pointed at it; the menu is reset and
 * stored consent is cleared. splashAnswering builds SplashActivity, answers its risk warning with
 * the given button and keeps the controller in splash. tearDown needs that controller: it destroys
 * the splash, drops both connections and closes the server, and every test here calls
 * splashAnswering.
 */
package com.sellalia.common.basenew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** The start: splash, risk warning, certificate and market-data logins, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    private HqServer hq;
    /**
     * Set by splashAnswering and destroyed in tearDown.
     */
    private ActivityController<SplashActivity> splash;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports.
        hq = new HqServer(0, HqMarket.SEED).start();
        StartApp.pointAt(hq.getPort(), hq.getPort());
        // A fresh menu means menuList counts only what this run loads.
        app.mTMenu = new TMenu();
        // Stored consent starts false, so a test can see whether answering the warning stores it.
        app.spUtils.putBoolean("yinSiXieYiAndMianZe", false);
    }

    @After
    public void tearDown() throws Exception {
        // Destroyed as the app's finished screen is, so its login presenters stop listening.
        splash.destroy();
        // Connection 1 and the market-data connection are both closed so the next test starts with
        // neither open.
        NettyManager.getInstance().disconnect(1);
        NettyManager.getInstance().disconnectHq();
        hq.close();
    }

    /** The splash, its risk warning answered with button. */
    private SplashActivity splashAnswering(int button) {
        // setup takes the activity through create, start and resume; the risk warning must already
        // be the latest dialog.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return splash.get();
    }

    @Test
    public void agreeingLogsInAndOpensTheMainScreen() throws Exception {
        SplashActivity splash = splashAnswering(R.id.tv_ok);
        Intent next = StartApp.nextStarted(splash);
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(app.spUtils.getBoolean("yinSiXieYiAndMianZe"));
        // The certificate came over the attestation connection, closed once it passed.
        assertEquals("127.0.0.1:" + hq.getPort(), app.mConnectAddress.rzConnectedAddress);
        // Connection 1 is closed once the certificate is accepted, while connection 2 stays open.
        assertFalse(NettyManager.getInstance().isConnected(1));
        assertTrue(NettyManager.getInstance().isConnected(2));
        // The menu arrives after login, so the test waits up to 2 s for its two entries.
        assertTrue(StartApp.runUntil(() -> app.mTMenu.menuList.size() == 2, Duration.ofSeconds(2)));
    }

    @Test
    public void decliningLogsInWithoutStoringConsent() throws Exception {
        SplashActivity splash = splashAnswering(R.id.tv_cancel);
        assertEquals(QLMainActivity.class.getName(), StartApp.nextStarted(splash).getComponent().getClassName());
        assertFalse(app.spUtils.getBoolean("yinSiXieYiAndMianZe"));
    }

    @Test
    public void withoutNetworkItSaysSoAndStays() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the splash shows the message below instead of logging in.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = splashAnswering(R.id.tv_ok);
        assertEquals("当前网络不可用，请检查网络连接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // Nine seconds of main-looper time, longer than the 8 s fallback below, still start no
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSilentServerFallsBackToTheLocalDictionaryAfter8s() throws Exception {
        // The socket accepts connections on loopback but never reads or replies, so the login gets
        // no answer.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            StartApp.pointAt(silent.getLocalPort(), silent.getLocalPort());
            SplashActivity splash = splashAnswering(R.id.tv_ok);
            // Connected, the certificate sent and left unanswered.
            StartApp.runUntil(() -> false, Duration.ofMillis(300));
            // At 7.5 s nothing has started; the next 0.5 s reaches 8 s and the main screen starts.
            // peek leaves the intent in place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNotNull(shadowOf(splash).peekNextStartedActivity());
            // The stock name comes from the local dictionary, since the server sent none.
            assertEquals("贵州茅台", StockDictManager.getInstance().getStockDictInfo("600519").zqmc);
            // The menu stays empty because no reply came.
            assertTrue(app.mTMenu.menuList.isEmpty());
        }
    }
}
