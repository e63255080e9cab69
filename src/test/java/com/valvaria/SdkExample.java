package com.valvaria;

import static com.valvaria.StartApp.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * How a host app embeds the options module through QLOptionsSDK (README "SDK"), against the stub
 * servers: it sets the SDK up, enters its home page, jumps to two of its pages, hands it a token,
 * clears the login and disconnects the quotes, printing what each call leaves. Not a test (its
 * name keeps it out of `mvn test`): `mvn -B -q test -Dtest=SdkExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            QlMobileApp app = QlMobileApp.getInstance();
            // The options account the SDK logs in, as the host's earlier login stored it.
            app.spUtils.putString("account_qq", "880001");
            Activity host = Robolectric.setupActivity(Activity.class);
            QLOptionsSDK sdk = QLOptionsSDK.getInstance();

            // A host of flavor 31 opens the module's home page.
            sdk.initSdkData(host, 0, 31, (context, getNewToken, callBack) -> callBack.tokenCallBack("123456"));
            System.out.println("initSdkData(31): SDK mode " + app.isSdk + ", flavor " + app.openFlavor);
            sdk.entrySdkHomePage(host);
            System.out.println("entrySdkHomePage: opens " + next(host) + ", quotes connected " + NettyManager.getInstance().isConnected(2));

            // A host of flavor 75 jumps straight to pages; trade pages log in with the host's token.
            sdk.initSdkData(host, 0, 75, (context, getNewToken, callBack) -> callBack.tokenCallBack("123456"));
            sdk.jumpToPage(host, QLOptionsSDK.JumpPage.PAGE_ORDER, System.out::println);
            System.out.println("jumpToPage(PAGE_ORDER): opens " + next(host) + ", options trade logged in " + app.isTradeLogin);
            sdk.jumpToPage(host, QLOptionsSDK.JumpPage.PAGE_HOMEPAGE, System.out::println);
            System.out.println("jumpToPage(PAGE_HOMEPAGE): opens " + next(host));

            // A renewed token drops the session; the new login asks the host's listener again.
            sdk.setToken("renewed");
            System.out.print("setToken: session dropped (logged in " + app.isTradeLogin + ")");
            runUntil(() -> app.isTradeLogin, Duration.ofSeconds(10));
            System.out.println(", logged in again " + app.isTradeLogin);
            sdk.clearLoginInfo();
            // The logins reported their results and log nothing in again.
            runUntil(() -> app.isTradeLogin, Duration.ofSeconds(2));
            System.out.println("clearLoginInfo: options trade logged in " + app.isTradeLogin + " 2 s later");
            sdk.unInitHq();
            runUntil(() -> !NettyManager.getInstance().isConnected(2), Duration.ofSeconds(5));
            System.out.println("unInitHq: quotes connected " + NettyManager.getInstance().isConnected(2));
        }
    }

    private static String next(Activity host) throws InterruptedException {
        Intent intent = StartApp.nextStarted(host);
        return intent == null ? "nothing" : intent.getComponent().getShortClassName();
    }
}
