package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalia.common.app.ConfigInfo;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.MIniFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.valvaria.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** What the suitability, strategy and hedge tests share: logins to the stub trading server, the broker, views. */
public final class SdxTests {
    private static final List<ActivityController<? extends Activity>> SHOWN = new ArrayList<>();
    private final BlockingQueue<ResponseEvent> events = new LinkedBlockingQueue<>();

    private SdxTests() {
    }

    @Subscribe
    public void onEvent(ResponseEvent event) {
        events.add(event);
    }

    private void await(int mainType, int subType) throws InterruptedException {
        for (ResponseEvent e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (e.getMainType() == mainType && e.getSubType() == subType) {
                return;
            }
        }
        throw new AssertionError("no reply to [" + mainType + "," + subType + "]");
    }

    /**
     * Logs in to the options (or stock) account of the stub trading server the settings point at and
     * leaves what the login screen leaves: the account with its password and the logged-in flag.
     */
    public static void login(boolean options, String account) throws InterruptedException {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxTests waiter = new SdxTests();
        EventBus.getDefault().register(waiter);
        try {
            TradeLoginBean login = new TradeLoginBean();
            login.zjzh = account;
            login.tradePwd = "123456";
            if (options) {
                app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
                waiter.await(146, 0);
                app.mTradeqqNet.login(login);
            } else {
                app.mTradegpNet.setNettyAddressList(new ArrayList<>());
                waiter.await(146, 0);
                app.mTradegpNet.sendLogin(login);
            }
            waiter.await(146, 1);
        } finally {
            EventBus.getDefault().unregister(waiter);
        }
        AccountInfo info = options ? app.qqAccountInfo : app.gpAccountInfo;
        assertEquals(account, info.mBasicInfo.ZJZH);
        info.mBasicInfo.PassWord = "123456";
        if (options) {
            app.isTradeLogin = true;
        } else {
            app.isGpLogin = true;
        }
    }

    /** Ends both trade logins and their connections and forgets the accounts, as a new start does. */
    public static void logout() {
        for (ActivityController<? extends Activity> controller : SHOWN) {
            controller.pause().stop().destroy();
        }
        SHOWN.clear();
        QlMobileApp app = QlMobileApp.getInstance();
        app.isTradeLogin = false;
        app.isGpLogin = false;
        NettyManager.getInstance().disconnect(4);
        NettyManager.getInstance().disconnect(5);
        app.qqAddressMap.clear();
        app.gpAddressMap.clear();
        app.qqAccountInfo = new AccountInfo();
        app.gpAccountInfo = new AccountInfo();
    }

    /** Connects the quote net to the stub market-data server and asks for the option underlyings (T-menu). */
    public static void connectHq(int port) throws InterruptedException {
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + port), "addr_hq");
        app.mHqNet = new OptHqNettyNet(new OptHqMDBFRespListener(2));
        app.mHqNet.connect(app.spUtils.getArray("addr_hq"));
        assertTrue(StartApp.runUntil(app.mHqNet::isConnected, Duration.ofSeconds(10)));
        app.mTMenu.menuList.clear();
        RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).request();
        assertTrue(StartApp.runUntil(() -> !app.mTMenu.menuList.isEmpty(), Duration.ofSeconds(10)));
    }

    /** Taps the home grid's tile of that label (SyFragment of the main screen). */
    public static void tapHome(QLMainActivity main, String label) {
        for (GridView grid : find(main.getSupportFragmentManager().getFragments().get(0).getView(), GridView.class, g -> true)) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (label.equals(((ImgInfo) grid.getItemAtPosition(i)).label)) {
                    grid.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Makes the config say firm id (configType, the broker the screens switch on); returns the one it replaces. */
    public static ConfigInfo broker(int id) {
        QlMobileApp app = QlMobileApp.getInstance();
        ConfigInfo old = app.mConfigInfo;
        MIniFile ini = new MIniFile();
        ini.setData("[config]\nqsdm=" + id + "\nconfigType=" + id + "\n");
        app.mConfigInfo = new ConfigInfo(ini);
        return old;
    }

    /** The screen a dispatcher (or any activity) started for a result, built and shown. */
    public static Activity startedForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return show(started.intent);
    }

    /** The activity the intent names, built and shown (and closed at logout, as the user leaves it). */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            SHOWN.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the text view under root that reads text. */
    public static void tap(View root, String text) {
        find(root, TextView.class, v -> text.equals(v.getText().toString())).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views under view of the type that pass the test, in layout order. */
    public static <T extends View> List<T> find(View view, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && test.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type, test));
            }
        }
        return found;
    }
}
