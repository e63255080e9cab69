/*
 * Logs in to stocks against a local trade server whose web address points at a local web server,
 * then opens the pending-items screen through its ARouter path. It checks the grouped list, the
 * message dialog of a to-read item and the page that a must-do item opens, including its token.
 * tearDown logs out so that the login does not reach later tests.
 */
package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.stub.web.WebServer;
import com.sellalia.utils.MD5Util;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** 待办事项 (firm 13's pending items): the list by group, a to-read item's message, a must-do item's page with its token. */
@RunWith(RobolectricTestRunner.class)
public class AnXinAgencyTest {
    @After
    public void tearDown() {
        SdxTests.logout();
    }

    @Test
    public void pendingItemsShowAndOpenTheirTokenPage() throws Exception {
        try (TradeServer trade = new TradeServer(0); WebServer web = new WebServer(0, WebServer.SEED).start()) {
            // This is set before start, so the trade server runs with the web server's address;
            // the page url asserted below carries that port.
            trade.web = "127.0.0.1:" + web.getPort();
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            SdxTests.login(false, "660001");

            // as the stock trade menu's 待办事项 opens it
            ARouter.getInstance().build("/options/activity/AnXinAgencyActivity")
                    .withString("from_where", "from_gp").withString("token_flag", "1").withString("title", "待办事项").navigation();
            // The route starts its activity from the application context, so the intent is read
            // from the application's shadow.
            Activity agency = SdxTests.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(AnXinAgencyActivity.class, agency.getClass());
            // The list fills once the trade server answers, so the test polls for up to ten
            // seconds for the first group header.
            assertTrue(StartApp.runUntil(() -> StartApp.texts(agency.getWindow().getDecorView()).contains("必办1条"), Duration.ofSeconds(10)));
            // The texts come in screen order: each group header with its count is followed by its
            // item's title.
            assertEquals(List.of("返回", "待办事项", "必办1条", "补充投资者适当性信息", "待办1条", "期权账户年度风险测评", "待阅1条", "行权交收提示"),
                    StartApp.texts(agency.getWindow().getDecorView()));

            SdxTests.tap(agency.getWindow().getDecorView(), "行权交收提示");
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() != null, Duration.ofSeconds(5)));
            assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您持有的合约将于本月到期，请留意行权交收安排。"));

            SdxTests.tap(agency.getWindow().getDecorView(), "补充投资者适当性信息");
            Intent page = StartApp.nextStarted(agency);
            assertEquals(SdxWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://127.0.0.1:" + web.getPort() + "/sdx/info.html", page.getStringExtra("ini_url"));
            // The token splits on & into ENCRYTP_TOKEN, VALIDATE_TOKEN and msgId parts. The second
            // must be the MD5 of the first part's value, so ENCRYTP_TOKEN=abc requires
            // VALIDATE_TOKEN equal to the MD5 of abc.
            String[] token = page.getStringExtra("TOKEN_VALUE").split("&");
            assertEquals("msgId=1001", token[2]);
            assertEquals("VALIDATE_TOKEN=" + MD5Util.toMD5(token[0].substring("ENCRYTP_TOKEN=".length())), token[1]);
        }
    }
}
