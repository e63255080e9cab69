package com.valvaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.stub.web.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command (README): starts the stub market-data, trading and web servers on free loopback
 * ports, points the app's server settings at them, launches SplashActivity in its host behind the
 * signature check (see TestQlApplication), agrees to the risk warning, follows the logins to
 * QLMainActivity and prints what each screen shows. Not a test: its name keeps it out of `mvn
 * test`; it runs with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0);
             WebServer web = new WebServer(0, WebServer.SEED).start()) {
            trade.start();
            pointAt(hq.getPort(), trade.getPort());
            pointWebAt(web.getPort());
            trade.web = "127.0.0.1:" + web.getPort();
            QlMobileApp app = QlMobileApp.getInstance();
            System.out.println("version: " + app.versionText + ", environment: " + app.environmentName + ", firm (qsdm): " + app.getQSIDFromMIniFile());
            System.out.println("servers: hq and attestation 127.0.0.1:" + hq.getPort() + ", trade 127.0.0.1:" + trade.getPort()
                    + ", web 127.0.0.1:" + web.getPort());
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            print("启动页", splash.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            print("风险提示", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.tv_ok).performClick();
            Intent next = nextStarted(splash);
            runUntil(() -> !app.mTMenu.menuList.isEmpty(), Duration.ofSeconds(2));
            System.out.println("logins: certificate on " + app.mConnectAddress.rzConnectedAddress + " (attestation connection "
                    + (NettyManager.getInstance().isConnected(1) ? "open" : "closed") + "), quotes on " + app.mConnectAddress.hqConnectedAddress
                    + ", dictionary " + StockDictManager.getInstance().getStockDictInfo("510050").zqmc + "..., T-menu of "
                    + app.mTMenu.menuList.size() + " underlyings; next screen " + next.getComponent().getShortClassName());
            ActivityController<QLMainActivity> control = Robolectric.buildActivity(QLMainActivity.class, next).setup();
            QLMainActivity main = control.get();
            String[] tabs = {"首页", "交易", "更多", "设置"};
            for (int i = 0; i < tabs.length; i++) {
                main.switchTab(i);
                runUntil(() -> false, Duration.ofMillis(200));
                Fragment tab = main.getSupportFragmentManager().getFragments().get(i);
                print("主界面 " + tabs[i], tab.getView());
                if (i == 1) {
                    System.out.println("主界面 交易 before a login opens " + nextStarted(main).getComponent().getShortClassName());
                }
            }
            print("主界面 标签栏", main.findViewById(R.id.rg_tab));
            main.switchTab(0);
            login(main, "期权交易", "880001");
            // Back on the main screen: its trade tab shows the options trade home of the account.
            control.pause().resume();
            main.switchTab(1);
            TradeFragment tradeTab = (TradeFragment) main.getSupportFragmentManager().getFragments().get(1);
            runUntil(() -> !tradeTab.getChildFragmentManager().getFragments().isEmpty(), Duration.ofSeconds(2));
            View home = tradeTab.getChildFragmentManager().getFragments().get(0).getView();
            runUntil(() -> ((TextView) home.findViewById(R.id.tv_zzc)).length() > 0, Duration.ofSeconds(10));
            print("主界面 交易 期权首页", home);
            main.switchTab(0);
            login(main, "股票交易", "660001");
        }
    }

    /**
     * Taps the home grid's tile, follows the login route the app opens to the broker's login
     * screen, types account and password 123456, presses 登录 and prints the page shown after it.
     */
    private static void login(QLMainActivity main, String tile, String account) throws InterruptedException {
        GridView grid = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gv_menu);
        for (int i = 0; i < grid.getCount(); i++) {
            if (tile.equals(((ImgInfo) grid.getItemAtPosition(i)).label)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent route = nextStarted(main);
        Activity dispatcher = open(route);
        Intent toScreen = shadowOf(dispatcher).getNextStartedActivityForResult().intent;
        Activity screen = open(toScreen);
        runUntil(() -> false, Duration.ofMillis(200));
        print(tile + " 登录 (" + toScreen.getComponent().getShortClassName() + ")", screen.getWindow().getDecorView());
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        runUntil(screen::isFinishing, Duration.ofSeconds(10));
        QlMobileApp app = QlMobileApp.getInstance();
        AccountInfo info = "期权交易".equals(tile) ? app.qqAccountInfo : app.gpAccountInfo;
        System.out.println("login " + account + ": result " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadowOf(screen).getResultCode())
                + ", logged in to options " + app.isTradeLogin + ", to stocks " + app.isGpLogin + ", " + info.mBasicInfo.NAME + " " + info.mBasicInfo.ZJZH);
        Intent after = shadowOf(screen).getNextStartedActivity();
        Activity page = open(after);
        runUntil(() -> false, Duration.ofMillis(200));
        print(tile + " 登录后 (" + after.getComponent().getShortClassName() + ")", page.getWindow().getDecorView());
    }

    /** The activity the intent names, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the quote, attestation and trade settings (ql_data) at the stub servers. */
    public static void pointAt(int hqPort, int tradePort) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + hqPort), "addr_hq");
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + hqPort), "addr_attestation");
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + tradePort), "addr_trade_qq");
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + tradePort), "addr_trade_gp");
        // The trade connections take their addresses from these lists when their maps are empty.
        app.qqAddressMap.clear();
        app.gpAddressMap.clear();
    }

    /** Points the web pages of the main config (the setting addr_web) at the stub web server. */
    public static void pointWebAt(int webPort) {
        QlMobileApp.getInstance().spUtils.putString("addr_web", "127.0.0.1:" + webPort);
    }

    /** Runs the main looper, its clock following real time, until done or limit has passed. */
    public static boolean runUntil(BooleanSupplier done, Duration limit) throws InterruptedException {
        for (long ms = 0; ms < limit.toMillis(); ms += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The screen the activity starts within 10 s, null when none. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, Duration.ofSeconds(10));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a person sees in view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // An empty field shows its hint.
            CharSequence text = ((TextView) view).length() == 0 && ((TextView) view).getHint() != null ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(String screen, View view) {
        System.out.println("[" + screen + "] " + String.join(" | ", texts(view)));
    }
}
