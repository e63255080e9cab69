/*
 * A Robolectric test that runs four pages in turn against a TradeServer, with the options account
 * 880001 logged in. The first page is the account's basic information, opened by route: it is read
 * from the server, changed and then queried back. The reserved info is then changed after its
 * consent box and an empty-text refusal, and the investor confirmation page is signed and
 * declined. Last comes firm 45's suitability menu, reached through the dispatcher once the broker
 * is switched. tearDown restores the config that the broker switch replaced and logs out.
 */
package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.ui.caifu.sdx.CaiFuModifyYuLiuXinInfoActivity;
import com.brisavex.ui.huaan.sdx.HuaAnAgreementSignActivity;
import com.brisavex.ui.lianxun.sdx.LianXunAccountInfoActivity;
import com.brisavex.ui.xinan.sdx.XiNanSDXManageActivity;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ConfigInfo;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The other suitability pages (job 2): the account's basic information read and changed, the
 * reserved info changed, the investor confirmation signed, firm 45's suitability menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SdxPagesTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Kept so tearDown can undo SdxTests.broker(45), which replaces the app's config.
     */
    private final ConfigInfo config = app.mConfigInfo;

    @After
    public void tearDown() {
        app.mConfigInfo = config;
        // Logout also closes every activity that SdxTests.show built during the test.
        SdxTests.logout();
    }

    @Test
    public void accountInfoReservedInfoAndTheConfirmationGoToTheServer() throws Exception {
        try (TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(0, trade.getPort());
            SdxTests.login(true, "880001");

            // 账户基础信息 as the options trade menu opens it
            ARouter.getInstance().build("/options/activity/LianXunAccountInfoActivity").withInt("from_where", 1).navigation();
            Activity info = SdxTests.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(LianXunAccountInfoActivity.class, info.getClass());
            // The inputs are in layout order: index 0 is the client name and index 4 is the field
            // set to a phone number below.
            List<EditText> inputs = SdxTests.find(info.findViewById(R.id.line_account_content), EditText.class, e -> true);
            // Waits until the server's reply fills the name, so that the texts read next are the
            // loaded ones.
            assertTrue(StartApp.runUntil(() -> "期权客户".equals(inputs.get(0).getText().toString()), Duration.ofSeconds(10)));
            List<String> shown = StartApp.texts(info.findViewById(R.id.line_account_content));
            assertEquals(List.of("客户姓名", "期权客户", "证件号码"), shown.subList(0, 3));
            assertEquals("本科", ((Spinner) info.findViewById(R.id.spinner_education)).getSelectedItem());
            inputs.get(4).setText("13912345678");
            info.findViewById(R.id.btn_update_data).performClick();
            assertTrue(StartApp.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
            // The field is cleared before the query, so the number can only come back from the
            // server copy saved by the update.
            inputs.get(4).setText("");
            info.findViewById(R.id.btn_query_data).performClick();
            assertTrue(StartApp.runUntil(() -> "13912345678".equals(inputs.get(4).getText().toString()), Duration.ofSeconds(10)));

            // 修改预留信息: only once the box is ticked, an empty text refused
            Activity reserve = Robolectric.setupActivity(CaiFuModifyYuLiuXinInfoActivity.class);
            // The modify button stays disabled until the checkbox is ticked.
            assertFalse(reserve.findViewById(R.id.btn_modify).isEnabled());
            reserve.findViewById(R.id.checkbox).performClick();
            reserve.findViewById(R.id.btn_modify).performClick();
            // A reference to the input sheet is kept, because the empty-text warning becomes the
            // latest dialog right after.
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.tv_confirm).performClick();
            assertEquals("新预留信息不能为空！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
            ((EditText) sheet.findViewById(R.id.et_info)).setText("平安是福");
            sheet.findViewById(R.id.tv_confirm).performClick();
            assertTrue(StartApp.runUntil(reserve::isFinishing, Duration.ofSeconds(10)));
            assertEquals(Activity.RESULT_OK, shadowOf(reserve).getResultCode());
            // A successful change also writes the new text into the app's account info.
            assertEquals("平安是福", app.qqAccountInfo.mBasicInfo.ReserveInfo);

            // 投资者确认书: 签署 sends the sign, 取消 leaves it unsigned (621)
            app.qqAccountInfo.mBasicInfo.InvestorConfirmBook = "投资者确认书：本人已知晓股票期权交易的风险。";
            Intent sign = new Intent(RuntimeEnvironment.getApplication(), HuaAnAgreementSignActivity.class)
                    .putExtra("from_where", 1).putExtra("title_name", "投资者确认书签署");
            Activity signing = Robolectric.buildActivity(HuaAnAgreementSignActivity.class, sign).setup().get();
            assertTrue(StartApp.texts(signing.getWindow().getDecorView()).containsAll(List.of("投资者确认书签署", app.qqAccountInfo.mBasicInfo.InvestorConfirmBook)));
            signing.findViewById(R.id.btn_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
            // A fresh activity is built from the same intent, so declining starts from an unsigned
            // page.
            Activity declining = Robolectric.buildActivity(HuaAnAgreementSignActivity.class, sign).setup().get();
            declining.findViewById(R.id.btn_cancel).performClick();
            assertEquals(621, shadowOf(declining).getResultCode());

            // 适当性管理 of firm 45: its menu, the risk level query, the confirmation already signed
            SdxTests.broker(45);
            Intent manage = new Intent(RuntimeEnvironment.getApplication(), SDXManageActivity.class)
                    .putExtra("from_where", 1).putExtra("title_name", "适当性管理");
            Activity menu = SdxTests.startedForResult(Robolectric.buildActivity(SDXManageActivity.class, manage).setup().get(), 1);
            assertEquals(XiNanSDXManageActivity.class, menu.getClass());
            // The whole text list of the menu, in layout order, including the back label and the
            // title.
            assertEquals(List.of("返回", "适当性管理", "电子协议签署", "风险等级测评", "风险等级查询", "投资者确认书签署"), StartApp.texts(menu.getWindow().getDecorView()));
            SdxTests.tap(menu.getWindow().getDecorView(), "风险等级查询");
            // The query page is started by the menu, so its intent comes from the menu's shadow.
            Activity query = SdxTests.show(shadowOf(menu).getNextStartedActivity());
            assertTrue(StartApp.runUntil(() -> StartApp.texts(query.getWindow().getDecorView()).containsAll(List.of("风险等级查询", "880001", "未测评")), Duration.ofSeconds(10)));
            // The server reports the confirmation as already signed, so a DialogUtils dialog with
            // that message is shown instead of a page.
            SdxTests.tap(menu.getWindow().getDecorView(), "投资者确认书签署");
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils
                    && "已经签约成功,不需要重复签约".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()), Duration.ofSeconds(10)));
        }
    }
}
