/*
 * Robolectric tests of the hedge (组合对冲) screens, run against an HqServer seeded with HqMarket.SEED
 * and, in the main test, a TradeServer too. The main test logs in the stock account for its
 * holdings and the options account for orders. It then walks from the home tile through the
 * holdings, the hedge settings and the put order screen, and on to the collar screen that places a
 * sold call and a bought put. The other tests open the put screen directly through hedge(), with a
 * bean of two positions, and feed it betas() through updateBeta to check the quantity arithmetic.
 * They also check a price stepped under a comma-decimal locale and an underlying tapped with no
 * quote connection.
 */
package com.sellalia.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.zhdc.activity.ZhdcSettingActivity;
import com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity;
import com.brisavex.zhdc.activity.ZhdcTradeKTActivity;
import com.brisavex.zhdc.activity.ZhdcTradeRenGuActivity;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;
import com.sellalia.zhdc.ui.bean.ZhdcBean;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * 组合对冲 (job 4): the stock holdings and funds, the hedge settings, then the hedge order of a
 * row of the T-quote with the portfolio's beta, placed and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ZhdcTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    @After
    public void tearDown() {
        SdxTests.logout();
        // mHqNet may still be null when a test never connected the quote net.
        if (app.mHqNet != null) {
            app.mHqNet.disconnect();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void holdingsHedgedWithPutsOfTheirBetaPlaceTheOrder() throws Exception {
        // The HqServer is started inside the resource expression and the TradeServer on the next
        // line. Both are closed when the block ends, TradeServer first.
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            // The quote net and the T-menu must be ready before the hedge screens, which read the
            // option underlyings from app.mTMenu.
            SdxTests.connectHq(hq.getPort());
            // The stock account supplies the holdings and the options account places the hedge
            // orders, so both logins are needed.
            SdxTests.login(false, "660001");
            SdxTests.login(true, "880001");
            QLMainActivity main = (QLMainActivity) SdxTests.show(new Intent(RuntimeEnvironment.getApplication(), QLMainActivity.class));
            SdxTests.tapHome(main, "组合对冲");
            Activity holdings = SdxTests.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(ZhdcStructureZuHeActivity.class, holdings.getClass());
            ListView rows = holdings.findViewById(R.id.listview);
            // Waits for three list children and a filled total, the point at which the server's
            // positions and funds have both arrived.
            assertTrue(StartApp.runUntil(() -> rows.getChildCount() == 3 && text(holdings, R.id.tv_assets_value).length() > 0, Duration.ofSeconds(10)));
            // Texts 2 to 7 of the whole screen are the key-value pairs of the summary.
            assertEquals(List.of("总资产", "318500.00", "浮动盈亏", "6300.00", "总市值", "218500.00"), StartApp.texts(holdings.findViewById(R.id.tv_assets_key).getRootView()).subList(2, 8));
            // Child 1 is the 贵州茅台 row. Its values follow from the quantity 100 and the prices: 100
            // × 1700 = 170000.00, 100 × (1700 − 1650) = 5000.00, and 5000 / 165000 gives 3.03%.
            assertEquals(List.of("贵州茅台", "170000.00", "100", "100", "1650.0000", "1700.0000", "5000.00", "3.03%"), StartApp.texts(rows.getChildAt(1)));

            // nothing chosen, nothing set (also all chosen, then none); then the second row
            holdings.findViewById(R.id.btn_order).performClick();
            assertNull(shadowOf(holdings).getNextStartedActivity());
            // Two taps on the first checkbox the screen finds select everything and then nothing,
            // so the order tap after them must again start nothing.
            holdings.findViewById(R.id.checkbox).performClick();
            holdings.findViewById(R.id.checkbox).performClick();
            holdings.findViewById(R.id.btn_order).performClick();
            assertNull(shadowOf(holdings).getNextStartedActivity());
            // Ticks only the 贵州茅台 row, whose market value the settings page then shows.
            rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
            holdings.findViewById(R.id.btn_order).performClick();
            Activity settings = SdxTests.show(shadowOf(holdings).getNextStartedActivity());
            assertEquals(ZhdcSettingActivity.class, settings.getClass());
            // The settings page carries the chosen row's value, 170000.00, here shown to three
            // decimals.
            assertEquals("170000.000", text(settings, R.id.tv_zhsz_value));
            assertEquals("上证指数", text(settings, R.id.tv_bdsp_value));
            settings.findViewById(R.id.llyt_click_sjfw).performClick();
            ActionSheetDialog sheet = (ActionSheetDialog) ShadowDialog.getLatestDialog();
            ListView items = SdxTests.find(sheet.getWindow().getDecorView(), ListView.class, l -> true).get(0);
            // Item 1 of the action sheet is the 120-period range, which ends up as the bean's
            // cycleTime.
            items.performItemClick(items.getChildAt(1), 1, 1);
            assertEquals("120个周期", text(settings, R.id.tv_sjfw_value));
            settings.findViewById(R.id.cb_rg).performClick();
            settings.findViewById(R.id.btn_click_dc_settings).performClick();
            Intent order = shadowOf(settings).getNextStartedActivity();
            // The order screen receives the settings as a ZhdcBean under the key "1".
            ZhdcBean bean = (ZhdcBean) order.getSerializableExtra("1");
            assertEquals("000001", bean.zsdm);
            assertEquals(120, bean.cycleTime);
            assertEquals("600519", bean.mListPositionInfo.get(0).hydm);

            ZhdcTradeRenGuActivity hedge = (ZhdcTradeRenGuActivity) SdxTests.show(order);
            ListView strikes = hedge.findViewById(R.id.lv_left_content);
            assertTrue(StartApp.runUntil(() -> strikes.getChildCount() > 0 && text(hedge, R.id.tv_beta_value).length() > 0
                    && text(hedge, R.id.tv_now_price).length() > 0, Duration.ofSeconds(10)));
            assertEquals("50ETF", text(hedge, R.id.tv_title));
            // the T-quote's default columns, none saved
            assertEquals(List.of("最新价", "买价", "卖价"), StartApp.texts(hedge.findViewById(R.id.hsv_right_label)));
            // no order before a row is chosen
            hedge.findViewById(R.id.btn_click_order).performClick();
            // With no row chosen, the order tap adds no confirmation fragment.
            assertEquals(0, ((FragmentActivity) hedge).getSupportFragmentManager().getFragments().size());
            int put = buyPut(hedge);
            assertEquals("50ETF沽6月2500", text(hedge, R.id.tv_hyName));
            assertTrue(Integer.parseInt(text(hedge, R.id.tv_zhangshu)) > 0);
            hedge.findViewById(R.id.btn_click_order).performClick();
            // Idling lets the confirmation dialog fragment commit before it is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment confirm = (DialogFragment) ((FragmentActivity) hedge).getSupportFragmentManager().getFragments().get(0);
            List<String> lines = StartApp.texts(confirm.getDialog().getWindow().getDecorView());
            // The lines are joined into the failure message. The quantity must match the one the
            // screen shows.
            assertTrue(lines.toString(), lines.containsAll(List.of("合约代码: 10006006(50ETF沽6月2500)", "买卖类型：买入", "委托数量: " + text(hedge, R.id.tv_zhangshu))));
            confirm.getDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils
                    && text(ShadowDialog.getLatestDialog(), R.id.tv_message).startsWith("委托编号为:10"), Duration.ofSeconds(10)));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            // Closing the success dialog opens the options screen.
            assertEquals(OptionsOpenActivity.class.getName(), shadowOf(hedge).getNextStartedActivity().getComponent().getClassName());

            // 卖购买沽: the call sold and the put bought on the row chosen in the middle list, two orders
            settings.findViewById(R.id.cb_kt).performClick();
            assertTrue(!((CheckBox) settings.findViewById(R.id.cb_rg)).isChecked());
            settings.findViewById(R.id.btn_click_dc_settings).performClick();
            ZhdcTradeKTActivity collar = (ZhdcTradeKTActivity) SdxTests.show(shadowOf(settings).getNextStartedActivity());
            ListView middle = collar.findViewById(R.id.lv_centre_content);
            assertTrue(StartApp.runUntil(() -> middle.getChildCount() > 0 && text(collar, R.id.tv_beta_value).length() > 0, Duration.ofSeconds(10)));
            // The sell box is picked by the same row index that buyPut returned, so the call sold
            // and the put bought share the 2500 strike.
            SdxTests.find(middle, CheckBox.class, b -> b.getId() == R.id.cb_click_sell && Integer.valueOf(put).equals(b.getTag())).get(0).performClick();
            assertEquals("50ETF购6月2500", text(collar, R.id.tv_sell_hyName));
            assertEquals("50ETF沽6月2500", text(collar, R.id.tv_buy_hyName));
            assertEquals(text(collar, R.id.tv_buy_zhangshu), text(collar, R.id.tv_sell_zhangshu));
            collar.findViewById(R.id.btn_click_order).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment both = (DialogFragment) ((FragmentActivity) collar).getSupportFragmentManager().getFragments().get(0);
            // The two lines differ in their colons, and each must match as the screen writes it.
            assertTrue(StartApp.texts(both.getDialog().getWindow().getDecorView()).containsAll(List.of("买卖类型：买入", "买卖类型: 卖出")));
            // Clearing the recorded dialogs keeps the first order's success dialog from satisfying
            // the wait below.
            ShadowDialog.reset();
            both.getDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils
                    && text(ShadowDialog.getLatestDialog(), R.id.tv_message).startsWith("委托编号为:10"), Duration.ofSeconds(10)));
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The hedge screen of the bean, its T-quote loaded and the server's betas (of codes it does not know) come. */
    private static ZhdcTradeRenGuActivity hedge(String ratio, int betaType) throws InterruptedException {
        ZhdcBean bean = new ZhdcBean();
        bean.shiZhi = "100000";
        bean.shiZhiCode = ratio;
        bean.zsdm = "000001";
        bean.kLineCycle = 1;
        bean.cycleTime = 60;
        bean.bataType = betaType;
        for (String[] held : new String[][]{{"A1", "60000"}, {"B1", "40000"}}) {
            PositionInfo position = new PositionInfo();
            position.hydm = held[0];
            position.cjsz = held[1];
            bean.mListPositionInfo.add(position);
        }
        ZhdcTradeRenGuActivity hedge = (ZhdcTradeRenGuActivity) SdxTests.show(
                new Intent(RuntimeEnvironment.getApplication(), ZhdcTradeRenGuActivity.class).putExtra("1", bean));
        ListView strikes = hedge.findViewById(R.id.lv_left_content);
        // Waits for the strikes and a beta text; the beta reads as none until updateBeta is
        // called.
        assertTrue(StartApp.runUntil(() -> strikes.getChildCount() > 0 && text(hedge, R.id.tv_beta_value).length() > 0, Duration.ofSeconds(10)));
        // the 2500 row (strike 2.5000, unit 10000)
        buyPut(hedge);
        return hedge;
    }

    /** Ticks the buy box of the 2500 put's row (10006006) among the hedge screen's strikes; returns the row. */
    private static int buyPut(ZhdcTradeRenGuActivity hedge) {
        // The loop keeps the last matching index. If 10006006 is absent, row stays −1, no box
        // matches the tag, and get(0) throws.
        int row = -1;
        for (int i = 0; i < hedge.buyStockList.size(); i++) {
            row = "10006006".equals(hedge.buyStockList.get(i).zqdm) ? i : row;
        }
        // The lambda needs an effectively final copy of row.
        final int put = row;
        SdxTests.find(hedge.findViewById(R.id.lv_left_content), CheckBox.class,
                b -> b.getId() == R.id.cb_rg_click_buy && Integer.valueOf(put).equals(b.getTag())).get(0).performClick();
        return put;
    }

    /** A beta reply: A1 with beta 1.2 (sent as 0.33 + 0.67 x), B1 none. */
    private static List<ZhdcBataBean> betas() {
        ZhdcBataBean a1 = new ZhdcBataBean();
        a1.code = "A1";
        ZhdcBataBean.BataValue value = new ZhdcBataBean.BataValue();
        // 0.33 + 0.67 × 1.2 = 1.134, and the screen turns it back into 1.2 for A1.
        value.value = 0.33 + 0.67 * 1.2;
        a1.betaValues.add(value);
        return List.of(a1);
    }

    @Test
    public void underlyingTappedBeforeItsFirstQuoteOpensNothing() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            SdxTests.connectHq(hq.getPort());
            // The T-menu is loaded but the quote connection is closed, so no quote of the
            // underlying can arrive.
            app.mHqNet.disconnect();
        }
        // the quote connection is gone, so no quote of the underlying comes
        Activity hedge = SdxTests.show(new Intent(RuntimeEnvironment.getApplication(), ZhdcTradeRenGuActivity.class).putExtra("1", new ZhdcBean()));
        // With no first quote, tapping the underlying must start no activity.
        hedge.findViewById(R.id.llyt_click_fs).performClick();
        assertNull(shadowOf(hedge).getNextStartedActivity());
    }

    @Test
    public void priceSteppedTwiceOnACommaDecimalDeviceStaysANumber() throws Exception {
        // The device locale is saved and put back in finally, because Locale.setDefault affects
        // the whole JVM.
        Locale device = Locale.getDefault();
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            SdxTests.connectHq(hq.getPort());
            ZhdcTradeRenGuActivity hedge = hedge("2", 0);
            // The price is parsed before the switch, while its text still has a dot.
            BigDecimal price = new BigDecimal(text(hedge, R.id.tv_buy_price));
            // Germany uses a comma as its decimal separator, the case under test.
            Locale.setDefault(Locale.GERMANY);
            hedge.findViewById(R.id.tv_plus).performClick();
            hedge.findViewById(R.id.tv_plus).performClick();
            // Each tap adds 0.0001, so two taps add 0.0002 at scale 4; for example, 0.1234 becomes
            // "0.1236", with no comma in the text.
            assertEquals(price.add(new BigDecimal("0.0002")).setScale(4).toPlainString(), text(hedge, R.id.tv_buy_price));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void hedgeQuantityIsTheBetaWeightedValueOverTheStrikesNotionalTimesTheShare() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            SdxTests.connectHq(hq.getPort());
            // 100000 / (2.5 x 10000) x beta (1.2 x 60000 / 100000, B1 counts 0) x 50%
            ZhdcTradeRenGuActivity half = hedge("2", 0);
            // Until betas arrive, the quantity is 0.
            assertEquals("0", text(half, R.id.tv_zhangshu));
            half.updateBeta(betas());
            assertEquals("0.72000", text(half, R.id.tv_beta_value));
            // 100000 / (2.5 × 10000) = 4, and 4 × 0.72 × 0.5 = 1.44, shown as 1.
            assertEquals("1", text(half, R.id.tv_zhangshu));
            // the adjusted beta 0.33 + 0.67 x 0.72, 75%
            ZhdcTradeRenGuActivity adjusted = hedge("1", 1);
            adjusted.updateBeta(betas());
            // 0.33 + 0.67 × 0.72 = 0.8124, and 4 × 0.8124 × 0.75 = 2.44, shown as 2.
            assertEquals("0.81240", text(adjusted, R.id.tv_beta_value));
            assertEquals("2", text(adjusted, R.id.tv_zhangshu));
            // a share the settings do not offer hedges nothing
            ZhdcTradeRenGuActivity none = hedge("9", 0);
            none.updateBeta(betas());
            // The share code "9" gets a quantity of 0 even after the betas arrive.
            assertEquals("0", text(none, R.id.tv_zhangshu));
        }
    }
}
