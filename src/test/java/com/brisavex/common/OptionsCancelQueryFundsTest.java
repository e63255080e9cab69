/*
 * Drives the options query, cancel and fund screens end to end. A TradeServer takes the login and
 * the orders, and an HqServer built with HqMarket.SEED supplies quotes where greeks or underlyings
 * are needed. Helpers log in, open a query menu item the way the trade home does, and read screens
 * back as strings, so the assertions compare plain text. Several tests rewrite the main or trade
 * config to act as another firm's build; tearDown and the finally blocks load the asset configs
 * again so later tests see the defaults. Screens fill asynchronously, so each check waits with
 * StartApp.runUntil under a time limit.
 */
package com.brisavex.common;

import static com.brisavex.common.OptionsMoreTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.MoneyInfoActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.MIniFile;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Options B: cancel and cancel-and-reorder, the queries and the fund screens, against the stub trading server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsCancelQueryFundsTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    @After
    public void tearDown() {
        // Runs after every test, failed ones too; firm(50) reloads the main config unchanged,
        // since it replaces 50 with 50.
        firm(50);
        OptionsTradeScreensTest.logout();
        app.qqAddressMap.clear();
    }

    /** The main config as the firm's build has it (its qsdm and configType). */
    private void firm(int id) {
        MIniFile main = app.getMIniFile();
        // Replaces every qsdm=50 and configType=50 in the asset text, so firm(35) gives qsdm=35
        // and configType=35; initQlmobileCfg then rereads the config.
        main.setData(main.getFromAssets(app.getContext(), QlMobileApp.MAIN_CONFIG).replace("qsdm=50", "qsdm=" + id).replace("configType=50", "configType=" + id));
        app.initQlmobileCfg();
    }

    private boolean login(TradeServer trade) throws Exception {
        trade.start();
        // The server's address becomes the only options trade address, and the address map is
        // cleared so the login goes through the new address.
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + trade.getPort()), "addr_trade_qq");
        app.qqAddressMap.clear();
        boolean in = OptionsTradeScreensTest.login("880001", "123456");
        // The screens the login started are behind us.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return in;
    }

    private static List<String> row(ListView list, int position) {
        // Builds the row afresh, with no view to reuse, and returns its texts.
        return StartApp.texts(list.getAdapter().getView(position, null, list));
    }

    /** The query menu's item (as the trade home's 查询 opens it), opened. */
    private static Activity query(int item) throws Exception {
        // Goes through the router as the app does; StartApp.open is then given the intent that the
        // navigation started.
        ARouter.getInstance().build("/options/activity/OptionsQueryActivity").navigation();
        Activity menu = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView list = menu.findViewById(R.id.listview);
        // Clicks by index, which these tests use as 0 today's orders, 1 fills, 2 history, 4
        // position summary, 5 limits and 6 fund detail.
        list.performItemClick(list.getChildAt(item), item, item);
        return StartApp.open(shadowOf(menu).getNextStartedActivity());
    }

    /** The left column's texts of a QueryFragment2 table, once its reply has come. */
    private static List<String> names(Activity screen) {
        ListView left = screen.findViewById(R.id.lv_Left);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            names.addAll(StartApp.texts(left.getAdapter().getView(i, null, left)));
        }
        return names;
    }

    /** Picks the date in the date window that the date view opens. */
    private static void pickDate(Activity screen, int view, int year, int month, int day) {
        screen.findViewById(view).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) window.getContentView().findViewById(R.id.dp_date)).updateDate(year, month - 1, day);
        window.getContentView().findViewById(R.id.tv_ok).performClick();
    }

    /** The texts of each line of a position summary table. */
    private static List<String> lines(Activity screen) {
        LinearLayout table = screen.findViewById(R.id.ll_table);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each child of the table, header first, becomes its texts joined by single spaces.
            lines.add(String.join(" ", StartApp.texts(table.getChildAt(i))));
        }
        return lines;
    }

    /** "long limit, long held, total limit, total held" of the summary lines, which must all be of the underlying. */
    private static String held(List<String> lines, String underlying) {
        int held = 0, heldLong = 0;
        // Skips the header; after splitting on spaces, cell 1 is the underlying, 2 the position
        // type and 3 the quantity, so "50ETF购6月2500 50ETF 权利仓 5 ..." adds 5 to both sums.
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(" ");
            assertEquals(underlying, cells[1]);
            held += Integer.parseInt(cells[3]);
            heldLong += cells[2].equals("权利仓") ? Integer.parseInt(cells[3]) : 0;
        }
        // The limits 1000 and 2000 are fixed here; the tests assert that the limits screens show
        // them with these held quantities.
        return "1000 " + heldLong + " 2000 " + held;
    }

    /** Picks the underlying at index in the picker that 标的 opens. */
    private static void pickStock(Activity screen, int index) {
        screen.findViewById(R.id.tv_bd).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) window.getContentView().findViewById(R.id.np_wheel)).setValue(index);
        window.getContentView().findViewById(R.id.btnOk).performClick();
    }

    /** Each row of a fund list as "label value". */
    static List<String> funds(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_money_info);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", StartApp.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static List<String> labels(List<String> rows) {
        // Keeps the first space-separated word of each row, which is its label.
        return rows.stream().map(row -> row.split(" ")[0]).collect(Collectors.toList());
    }

    /** The quote connection to hq, then the options account logged in on trade. */
    private void connect(HqServer hq, TradeServer trade) throws Exception {
        // Points the app at both local ports before the quote connection is opened.
        StartApp.pointAt(hq.getPort(), trade.getPort());
        NettyManager.getInstance().getHqNet();
        // The quote connection must be up, within ten seconds, before the login.
        assertTrue(StartApp.runUntil(() -> app.mHqNet.isConnected(), Duration.ofSeconds(10)));
        assertTrue(login(trade));
    }

    @Test
    public void fundDetailShowsTheConfiguredFundsAndThePositionsGreeks() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            connect(hq, trade);
            // One order is placed first, so the detail has funds frozen (1000.00).
            OptionsSession.order(1, "0.0500", 2);
            Activity detail = query(6);
            assertEquals("资金信息详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
            // Thirteen rows: eight fund rows, then five greeks.
            assertTrue(StartApp.runUntil(() -> funds(detail).size() == 13, Duration.ofSeconds(10)));
            assertEquals("[资金余额, 可用资金, 占用保证金, 冻结资金, 总权益, 持仓市值, 浮动盈亏, 风险度(%), DELTA, GAMMA, VEGA, THETA, RHO]", labels(funds(detail)).toString());
            assertEquals("资金余额 200000.00", funds(detail).get(0));
            assertEquals("冻结资金 1000.00", funds(detail).get(3));
            // The greeks of the positions, from their quotes, summed over the positions.
            assertTrue(funds(detail).get(8), !funds(detail).get(8).equals("DELTA 0.0000"));

            MoneyInfoActivity info = Robolectric.buildActivity(MoneyInfoActivity.class).setup().get();
            assertTrue(StartApp.runUntil(() -> funds(info).size() == 8, Duration.ofSeconds(10)));
            // MoneyInfoActivity shows the same first eight rows, values included.
            assertEquals(funds(detail).subList(0, 8), funds(info));
        } finally {
            NettyManager.getInstance().disconnectHq();
        }
    }

    @Test
    public void forFirm35TheFundDetailAddsTheFundRowsOf16And64() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            connect(hq, trade);
            // Firm 35's build: its fund table asks (16,7).
            firm(35);
            MIniFile tradeCfg = app.getTradeCfg();
            // The regex replaces the func1=146,217 line, the cn=8 line and every following line
            // starting with c with a three-column (16,7) block of 资金余额, 可用资金 and 风险度(%).
            tradeCfg.setData(tradeCfg.getFromAssets(app.getContext(), QlMobileApp.TRADE_CONFIG).replaceFirst("func1=146,217\ncn=8\n(c.*\n)*",
                    "func1=16,7\ncn=3\nc1=资金余额,,199\nc2=可用资金,,210\nc3=风险度(%),,1748\n"));
            Activity detail = query(6);
            // Its (16,7) rows, then once the rows of the fund module (16,64), then the greeks.
            assertTrue(StartApp.runUntil(() -> funds(detail).size() == 15, Duration.ofSeconds(10)));
            List<String> rows = funds(detail);
            assertEquals("[资金余额, 可用资金, 风险度(%), 资金余额, 可用资金, 占用保证金, 冻结资金, 总权益, 浮动盈亏, 风险度(%), DELTA, GAMMA, VEGA, THETA, RHO]", labels(rows).toString());
            // The (16,7) values equal the fund module's 资金余额, 可用资金 and 风险度(%), which are rows 3, 4
            // and 9.
            assertEquals(Arrays.asList(rows.get(0), rows.get(1), rows.get(2)), Arrays.asList(rows.get(3), rows.get(4), rows.get(9)));
        } finally {
            // Loads the trade config from its asset again, even when the test fails.
            app.getTradeCfg().setData(app.getTradeCfg().getFromAssets(app.getContext(), QlMobileApp.TRADE_CONFIG));
            NettyManager.getInstance().disconnectHq();
        }
    }

    @Test
    public void positionSummaryByUnderlyingAndPositionLimits() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            connect(hq, trade);
            // The underlyings, as the splash asks for them after the quote login.
            RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).request();
            // Both underlyings must be in the menu before the pickers can list them.
            assertTrue(StartApp.runUntil(() -> app.mTMenu.menuList.size() == 2, Duration.ofSeconds(10)));
            Activity summary = query(4);
            assertTrue(StartApp.runUntil(() -> lines(summary).size() > 1, Duration.ofSeconds(10)));
            assertEquals("持仓汇总", ((TextView) summary.findViewById(R.id.tv_title)).getText().toString());
            // Index 2 is the second position after the header.
            assertEquals("50ETF购6月2500 50ETF 权利仓 5 5 0.0600 0.0690 450.00 0.00", lines(summary).get(2));
            // All position lines, without the header.
            int all = lines(summary).size() - 1;
            // Each underlying picked shows its positions alone; the held and long quantities are what its limits count.
            pickStock(summary, 2);
            assertEquals("300ETF", ((TextView) summary.findViewById(R.id.tv_bd)).getText().toString());
            String held300 = held(lines(summary), "300ETF");
            int of300 = lines(summary).size() - 1;
            pickStock(summary, 1);
            String held50 = held(lines(summary), "50ETF");
            // The two underlyings' lines add up to all the lines, so each position belongs to
            // exactly one of them.
            assertEquals(all, of300 + lines(summary).size() - 1);

            Activity limits = query(5);
            assertTrue(StartApp.runUntil(() -> names(limits).size() == 2, Duration.ofSeconds(10)));
            ListView right = limits.findViewById(R.id.lv_right);
            // The right column starts with the underlying's code, followed by the limits and held
            // quantities that held computed for 50ETF.
            assertEquals("510050 " + held50, String.join(" ", row(right, 0)));

            // Firm 11 shows the limits one underlying at a time, 50ETF first.
            firm(11);
            // This build's screen shows one underlying at a time, so the table has the header plus
            // one line.
            Activity limits11 = query(5);
            assertTrue(StartApp.runUntil(() -> lines(limits11).size() == 2, Duration.ofSeconds(10)));
            assertEquals("50ETF 510050 " + held50, lines(limits11).get(1));
            pickStock(limits11, 1);
            // In this picker 0 is 50ETF and 1 is 300ETF, while the summary's picker has them at 1
            // and 2.
            assertEquals("300ETF 159919 " + held300, lines(limits11).get(1));
        } finally {
            NettyManager.getInstance().disconnectHq();
        }
    }

    @Test
    public void todaysOrdersAndFillsThenHistoryByDateRangeInPages() throws Exception {
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            assertTrue(login(trade));
            OptionsSession.order(1, "0.0500", 2);
            OptionsSession.order(1, "0.0800", 1);
            Activity orders = query(0);
            // One name in the left column per order placed.
            assertTrue(StartApp.runUntil(() -> names(orders).size() == 2, Duration.ofSeconds(10)));
            assertEquals("当日委托", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
            ListView right = orders.findViewById(R.id.lv_right);
            assertEquals("买入 开仓 0.0500 2 0 未成交", String.join(" ", row(right, 0).subList(1, 7)));
            Activity fills = query(1);
            // Only one of the two orders shows as filled.
            assertTrue(StartApp.runUntil(() -> names(fills).size() == 1, Duration.ofSeconds(10)));

            // History: a month back to today by default, 20 a page.
            for (int i = 0; i < 20; i++) {
                // Twenty more orders make 22 in the history, more than one page of 20.
                OptionsSession.order(1, "0.0100", 1);
            }
            Activity history = query(2);
            TextView next = history.findViewById(R.id.tv_next_page);
            assertTrue(StartApp.runUntil(() -> names(history).size() == 20, Duration.ofSeconds(10)));
            assertEquals("下一页(共2页)", next.getText().toString());
            next.performClick();
            // The second page holds the remaining 2.
            assertTrue(StartApp.runUntil(() -> names(history).size() == 2, Duration.ofSeconds(10)));
            assertEquals("末页(共2页)", next.getText().toString());
            assertEquals("上一页(第2页)", ((TextView) history.findViewById(R.id.tv_last_page)).getText().toString());

            // A range of more than 60 days, or one that ends before it starts, is refused; a range of January 2024 holds the seed's two.
            pickDate(history, R.id.tv_start, 2024, 1, 1);
            // Clears the recorded dialogs so that dialogTitle reads the one this query opens.
            ShadowDialog.reset();
            history.findViewById(R.id.tv_query).performClick();
            // A start of 2024-01-01 against the default end of today spans more than 60 days.
            assertEquals(history.getString(R.string.query_maxday_tip), dialogTitle());
            pickDate(history, R.id.tv_end, 2023, 12, 31);
            history.findViewById(R.id.tv_query).performClick();
            assertEquals("结束日期小于开始日期", ShadowToast.getTextOfLatestToast());
            pickDate(history, R.id.tv_end, 2024, 1, 31);
            assertEquals("2024年01月01日 至 2024年01月31日", String.join(" ", StartApp.texts(history.findViewById(R.id.ll_date)).subList(0, 3)));
            history.findViewById(R.id.tv_query).performClick();
            // Only the seed's two history records fall in January 2024.
            assertTrue(StartApp.runUntil(() -> names(history).equals(Arrays.asList("50ETF购3月2800", "50ETF沽3月2800")), Duration.ofSeconds(10)));
            assertEquals("首页(第1页)", ((TextView) history.findViewById(R.id.tv_last_page)).getText().toString());
        }
    }

    @Test
    public void cancelTakesTheOrderOffThenCancelAndReorderCarriesItToTheOrderScreen() throws Exception {
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            assertTrue(login(trade));
            OptionsSession.order(1, "0.0500", 2);
            OptionsSession.order(1, "0.0400", 3);
            OptionsSession.order(1, "0.0300", 1);
            OptionsSession.order(1, "0.0800", 1);
            // The open orders: the one filled at once is not among them.
            OptionsCancelActivity screen = Robolectric.buildActivity(OptionsCancelActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_query);
            // Four orders with three still open; the adapter can be unset until the reply comes,
            // hence the null check.
            assertTrue(StartApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, Duration.ofSeconds(10)));
            assertEquals("[50ETF沽3月2800, 买入开仓, 开仓, 0.0500, 2, 0, 未成交]", row(list, 0).subList(0, 7).toString());

            // A tap on the contract shows 撤单; it asks first, then cancels, and the order leaves the list.
            View first = list.getAdapter().getView(0, null, list);
            first.findViewById(R.id.tv_name).performClick();
            first = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, first.findViewById(R.id.rl_show).getVisibility());
            first.findViewById(R.id.iv_right).performClick();
            // Runs pending main-thread work so the confirm DialogFragment is attached before it is
            // looked up by tag.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DialogFragment ask = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
            ask.getDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> "委托已发送成功".equals(dialogTitle()), Duration.ofSeconds(10)));
            assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 2, Duration.ofSeconds(10)));
            // The 0.0500 order is gone, so the 0.0400 one leads the list.
            assertEquals("0.0400", row(list, 0).get(3));

            // A tap on the row offers 撤单后再买入: cancelled, its contract and cancelled lots go on to the order screen.
            list.getAdapter().getView(0, null, list).findViewById(R.id.llItemContent).performClick();
            View second = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, second.findViewById(R.id.llOfCancelAndChange).getVisibility());
            TextView reorder = second.findViewById(R.id.action_alter);
            assertEquals("撤单后再买入", reorder.getText().toString());
            reorder.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            Intent toOrder = StartApp.nextStarted(screen);
            assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
            ZxStockInfo carried = new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class);
            // The contract, its name and market, the open type and quantity 3 (the lots of the
            // cancelled 0.0400 order) travel in hyinfo.
            assertEquals("10004002 50ETF沽3月2800 18 3 0", carried.zqdm + " " + carried.name + " " + carried.market + " " + carried.kysl + " " + carried.openType);
            // The order screen takes the contract and the cancelled lots.
            OrderActivity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
            assertEquals("50ETF沽3月2800 10004002 3", String.join(" ", ((TextView) order.findViewById(R.id.tv_contract)).getText(),
                    ((TextView) order.findViewById(R.id.et_num)).getText()));
            // Only the 0.0300 order is still open.
            assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 1, Duration.ofSeconds(10)));

            // 全撤 asks, then cancels what is left.
            screen.findViewById(R.id.tv_right).performClick();
            // The dialog's second text is its message.
            assertEquals("您确定撤销所有?", StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 0, Duration.ofSeconds(10)));
        }
    }

    @Test
    public void ordersAreListedToCancelWhenTheSideIsNoColumn() throws Exception {
        try (TradeServer trade = new TradeServer(0); AutoCloseable out = OptionsTradeScreensTest::logout) {
            assertTrue(login(trade));
            OptionsSession.order(1, "0.0500", 2);
            MIniFile tradeCfg = app.getTradeCfg();
            // Swaps the 买卖 column c2 for 开平, so the order table has no side column.
            tradeCfg.setData(tradeCfg.getFromAssets(app.getContext(), QlMobileApp.TRADE_CONFIG).replace("c2=买卖,,30", "c2=开平,,33"));
            OptionsCancelActivity screen = Robolectric.buildActivity(OptionsCancelActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_query);
            assertTrue(StartApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, Duration.ofSeconds(10)));
            // The price is still at index 3 of the row.
            assertEquals("0.0500", row(list, 0).get(3));
        } finally {
            // Loads the trade config from its asset again, even when the test fails.
            app.getTradeCfg().setData(app.getTradeCfg().getFromAssets(app.getContext(), QlMobileApp.TRADE_CONFIG));
        }
    }
}
