/*
 * Robolectric tests that drive the stock trade screens the way a user does, against a stub quote
 * server and a stub trade server. setUp starts both servers on free ports, points the app at them,
 * connects the quote network, loads the trade menu and logs the stock account in through its login
 * screen. Each test then walks the UI through openHome, openOrder or openQuery, and uses follow to
 * build whichever activity Robolectric recorded as started. order places orders straight over the
 * trade network and waits for the reply through Replies on the EventBus. All tests share the
 * QlMobileApp singleton, so fields a test changes are put back in finally blocks or in tearDown.
 */
package com.sellalia.stock;

import static com.valvaria.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ConfigInfo;
import com.sellalia.stock.fragment.SubjectFragment;
import com.sellalia.utils.MIniFile;
import android.widget.PopupWindow;
import android.widget.DatePicker;
import com.sellalia.stock.ui.minsheng.login.MinShengLoginForGPActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.stock.fragment.OrderStockFragment;
import org.robolectric.shadows.ShadowActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.widgetmodle.scorllpicker.view.ScrollPickerView;
import android.widget.RadioGroup;
import org.robolectric.shadows.ShadowDialog;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.base.ResponseEvent;
import android.app.Dialog;
import org.robolectric.shadows.ShadowToast;
import com.sellalia.main.activity.OrderActivity;
import androidx.fragment.app.DialogFragment;
import android.widget.ListView;
import android.widget.EditText;
import android.view.MotionEvent;
import android.content.Intent;
import android.app.Activity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.stock.activity.GPTransferActivity;
import com.sellalia.stock.fragment.TradeStockFragment;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.valvaria.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;

/** The stock trade screens as a user runs them, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class StockTradeTest {
    /**
     * The application singleton outlives each test. isGpLogin, mConfigInfo and the network
     * connections are reset by hand for that reason.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Both servers are created fresh for every test, so each test starts from the seeded accounts
     * and quotes.
     */
    private HqServer hq;
    private TradeServer trade;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and getPort reads the port back afterwards.
        // start returns the server itself, which is why it can be chained here.
        hq = new HqServer(0, HqMarket.SEED).start();
        trade = new TradeServer(0);
        trade.start();
        // This must run before any connection opens; otherwise the app would dial its configured
        // addresses instead of the stubs.
        StartApp.pointAt(hq.getPort(), trade.getPort());
        // Emptied so every test starts from the same address map, whatever an earlier test left in
        // the shared app.
        app.gpAddressMap.clear();
        NettyManager.getInstance().getHqNet();
        // setUp fails here if the quote stub cannot be reached within 10 s.
        assertTrue(runUntil(() -> app.mHqNet.isConnected(), Duration.ofSeconds(10)));
        // The option underlyings the start loads (the trade entries need them).
        RequestTmenuInfor.getInstance(app.getContext()).request();
        // The request is answered asynchronously, so this polls until the menu list has entries.
        assertTrue(runUntil(() -> !app.mTMenu.menuList.isEmpty(), Duration.ofSeconds(10)));
        // The stock login screen, as the home grid's 股票交易 opens it.
        ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity").withInt("from_which_page", 14).navigation();
        // The router starts LoginForGPActivity from the application context. That activity in turn
        // starts the firm's login screen for a result, and that intent is used to build the real
        // screen.
        Activity dispatcher = follow(RuntimeEnvironment.getApplication(), LoginForGPActivity.class);
        Activity screen = Robolectric.buildActivity(MinShengLoginForGPActivity.class,
                shadowOf(dispatcher).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_account)).setText("660001");
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        // The same account and password are reused by order and by the transfer requests later in
        // this class.
        screen.findViewById(R.id.btn_login).performClick();
        // Success shows as the login screen finishing, and as the isGpLogin flag being set.
        assertTrue(runUntil(screen::isFinishing, Duration.ofSeconds(10)));
        assertTrue(app.isGpLogin);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared on the shared app so the next test's setUp performs a real login.
        app.isGpLogin = false;
        // Closes every connection slot from 1 to 7 before the servers go away.
        for (int slot = 1; slot <= 7; slot++) {
            NettyManager.getInstance().disconnect(slot);
        }
        trade.close();
        hq.close();
    }

    /**
     * Throws if the id is missing from root or the view is not a TextView. A test then fails at
     * the lookup rather than at a comparison.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stockHomeShowsTheAccountsAssetsPollsThemAndMasksThem() throws Exception {
        // This goes through the main activity's trade tab, so the whole navigation path is
        // exercised.
        TradeStockFragment home = openHome();
        View view = home.getView();
        // [tra_首页] labels and the (146,2) reply: cash 100000 and holdings 10500 + 170000 + 38000.
        assertTrue(runUntil(() -> !text(view, R.id.tv_zzc).isEmpty(), Duration.ofSeconds(10)));
        assertEquals("总资产", text(view, R.id.tv_label));
        // 100000 + 10500 + 170000 + 38000 = 318500.
        assertEquals("318500.00", text(view, R.id.tv_zzc));
        assertEquals("100000.00", text(view, R.id.tv_kequ));
        // The funds are asked again every 3 s: a transfer in shows without any action.
        BankDataInfo in = new BankDataInfo();
        in.zjzh = "660001";
        in.Pwd = "123456";
        in.yhdm = "1";
        in.zzje = "1000";
        in.yhmm = "111111";
        // Sends a transfer of 1000 in directly over the trade network, bypassing the transfer
        // screen. The next poll should then show 100000 + 1000 = 101000.
        app.mTradegpNet.sendBankTransfer41(in);
        assertTrue(runUntil(() -> text(view, R.id.tv_kequ).equals("101000.00"), Duration.ofSeconds(10)));

        ((CompoundButton) view.findViewById(R.id.checkbox_pwd)).performClick();
        // Checking the eye box hides the funds-detail row and masks every figure. The second click
        // after these checks restores the view, so the later steps read unmasked text.
        assertEquals(View.GONE, view.findViewById(R.id.ll_zjxq).getVisibility());
        assertEquals("****", text(view, R.id.tv_zzc_1));
        assertEquals("欢迎您,股***", text(view, R.id.tv_customer));
        // Only the last four digits of 660001 stay visible.
        assertEquals("账号:****0001", text(view, R.id.tv_khh));
        ((CompoundButton) view.findViewById(R.id.checkbox_pwd)).performClick();

        // The menu of [tra_股票首页菜单]: 银证转账 opens the transfer page.
        LinearLayout menu = view.findViewById(R.id.ll_content);
        assertEquals("银证转账", text(menu.getChildAt(0), R.id.tv_name));
        // rl_item is the clickable part of the menu cell. Clicking the cell's outer view would not
        // reach its listener.
        menu.getChildAt(0).findViewById(R.id.rl_item).performClick();
        // The transfer page is started from the application context, so its intent is read from
        // the application's shadow.
        assertEquals(GPTransferActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the login flag and sends the main pager back to its first page.
        view.findViewById(R.id.btn_stock_out).performClick();
        assertFalse(app.isGpLogin);
        assertEquals(0, ((ViewPager) home.requireActivity().findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void fundsDetailListsTheFieldsOfItsSection() throws Exception {
        TradeStockFragment home = openHome();
        home.getView().findViewById(R.id.ll_zjxq).performClick();
        com.brisavex.common.activity.MoneyDetailActivity detail = follow(RuntimeEnvironment.getApplication(),
                com.brisavex.common.activity.MoneyDetailActivity.class);
        // [tra_资金信息详情]'s rows over the (146,2) reply.
        ListView rows = detail.findViewById(R.id.lv_money_info);
        // Polls until all eight rows are present. Row 6 is the total-assets row.
        assertTrue(runUntil(() -> rows.getAdapter().getCount() == 8, Duration.ofSeconds(10)));
        // texts gathers the texts of the row's views; comparing their toString checks the label
        // and the value together.
        assertEquals("[总资产, 318500.00]", StartApp.texts(rows.getAdapter().getView(6, null, rows)).toString());
    }

    /** The stock home the user reaches through the trade tab. */
    private TradeStockFragment openHome() throws InterruptedException {
        QLMainActivity main = Robolectric.setupActivity(QLMainActivity.class);
        // The trade tab is index 1. The 200 ms pause lets the fragment attach and run its
        // start-up.
        main.switchTab(1);
        runUntil(() -> false, Duration.ofMillis(200));
        // The tab led to the options login (options is not logged in); back from it, 股票.
        shadowOf(main).clearNextStartedActivities();
        // Relies on the main activity's fragment order, with the trade tab at index 1.
        TradeFragment tradeTab = (TradeFragment) main.getSupportFragmentManager().getFragments().get(1);
        tradeTab.getView().findViewById(R.id.rb_stock).performClick();
        runUntil(() -> false, Duration.ofMillis(200));
        // After the stock radio is chosen, the first child fragment of the trade tab is the stock
        // home.
        return (TradeStockFragment) tradeTab.getChildFragmentManager().getFragments().get(0);
    }

    /** Starts the activity the last tap started, as the system would. */
    private static <T extends Activity> T follow(android.content.ContextWrapper from, Class<T> type) {
        // An activity records its own starts, while other contexts record theirs on the
        // application shadow. The caller must pass the context that actually started the activity.
        Intent next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the class before building it, so navigation to the wrong screen fails with a
        // clear class-name mismatch.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the activity's views and network requests are
        // live once this returns.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types a code into the order screen's code field and picks the first search result. */
    private static void pickStock(View order, String code) throws InterruptedException {
        EditText contract = order.findViewById(R.id.tv_contract);
        // A touch down on the field comes first, as a user's tap would, and only then is the text
        // typed.
        contract.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        contract.setText(code);
        ListView codes = order.findViewById(R.id.lv_code);
        // The search results come from the quote server, so the test waits for at least one row.
        assertTrue(runUntil(() -> codes.getAdapter().getCount() > 0, Duration.ofSeconds(10)));
        codes.performItemClick(null, 0, 0);
        // Done once the field reads code plus a space plus the name, and the quantity tip is
        // filled. Both together show the stock's data has arrived.
        assertTrue(runUntil(() -> text(order, R.id.tv_contract).startsWith(code + " ") && !text(order, R.id.tv_tip_num).isEmpty(),
                Duration.ofSeconds(10)));
    }

    @Test
    public void buyFromTheOrderScreenPlacesTheOrderAndShowsItsNumber() throws Exception {
        OrderActivity order = openOrder();
        View view = order.findViewById(R.id.ll_oper).getRootView();
        pickStock(view, "300750");
        // "300750 宁德时代": six digits and a space take indexes 0 to 6, so the name starts at index
        // 7.
        assertEquals("宁德时代", text(view, R.id.tv_contract).substring(7));
        ListView levels = view.findViewById(R.id.lst_sub_Buy);
        // The price-level list holds ten rows once the stock is picked.
        assertEquals(10, levels.getAdapter().getCount());
        // 涨停 sets the price; the maximum quantity follows it: 100000 / price in lots of 100.
        view.findViewById(R.id.tv_sub_zt).performClick();
        double price = Double.parseDouble(text(view, R.id.tv_sub_ztdtjia));
        // Integer division rounds down to whole lots of 100. At 200.00: 100000 / 200 = 500, so 500
        // shares. At 228.00: 438 shares, rounded down to 400.
        String most = String.valueOf((int) (100000 / price) / 100 * 100);
        assertTrue(runUntil(() -> text(view, R.id.tv_tip_num).equals("可买" + most + "股"), Duration.ofSeconds(10)));
        view.findViewById(R.id.tv_num4).performClick();
        view.findViewById(R.id.btn_sub_mr).performClick();
        // Lets the confirm dialog fragment attach before the test looks it up by tag.
        runUntil(() -> false, Duration.ofMillis(100));
        DialogFragment confirm = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("entrustConfirmDialog");
        confirm.getDialog().findViewById(R.id.tv_ok).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        assertTrue(runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功,委托编号:"), Duration.ofSeconds(10)));
        // It filled at once (at 190.00), and the positions below the order list it.
        ListView positions = view.findViewById(R.id.lv_sub_grid);
        // held returns -1 until the positions list carries the code, so this waits for the
        // refreshed positions.
        assertTrue(runUntil(() -> held(positions, "300750") == 300, Duration.ofSeconds(10)));
    }

    @Test
    public void aPriceOfOnlyADecimalPointAsksForAPriceOnPlus() throws Exception {
        View view = openOrder().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.tv_sub_ztdtjia)).setText(".");
        view.findViewById(R.id.rl_price_add).performClick();
        assertEquals("请输入委托价格！", ShadowToast.getTextOfLatestToast());
    }

    /** The quantity a position list shows for a code, -1 when it shows none. */
    private static int held(ListView positions, String code) {
        // The adapter check sits in the loop condition, so a list that has not loaded yet gives -1
        // instead of throwing.
        for (int i = 0; positions.getAdapter() != null && i < positions.getAdapter().getCount(); i++) {
            PositionInfo row = (PositionInfo) positions.getAdapter().getItem(i);
            // Matches on hydm and returns the first matching row's HaveNum.
            if (code.equals(row.hydm)) {
                return row.HaveNum;
            }
        }
        return -1;
    }

    /** Orders quantity of code at price as the order screens send it; its number. */
    private String order(String code, int market, int side, String price, int quantity) throws InterruptedException {
        OrderBean order = new OrderBean();
        order.zjzh = "660001";
        order.tradePwd = "123456";
        // The shareholder account is chosen per market, so the market must match the code's
        // exchange or the trade server gets the wrong account.
        order.gdzh = app.gpAccountInfo.getMainAccount((byte) market);
        order.hydm = code;
        order.market = market;
        order.mmlb = side;
        order.wtPrice = price;
        order.wtNum = quantity;
        // Registered before sending, so a reply that arrives quickly is not missed.
        Replies reply = new Replies(3, 0);
        app.mTradegpNet.sendOrder(order, 0, "0");
        assertTrue(runUntil(() -> reply.data != null, Duration.ofSeconds(10)));
        // Returns string field 193 of the reply record. The cancel test compares it with the
        // order-number column of the cancel list.
        return ((MDBFNew) reply.data).getString(193);
    }

    /** Waits for the first successful reply to [main, sub] on the event bus. */
    public static class Replies {
        /**
         * The reply's main and sub type to match; other replies on the bus are ignored.
         */
        private final int mainType;
        private final int subType;
        /**
         * Volatile because the EventBus writes it on its delivery thread while the test thread
         * polls it.
         */
        volatile Object data;

        Replies(int mainType, int subType) {
            this.mainType = mainType;
            this.subType = subType;
            // Registers itself on construction, so creating a Replies already starts listening.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(ResponseEvent event) {
            // Takes only the first matching event whose what is 100. A reply with any other what
            // leaves data null, so the caller's wait times out.
            if (data == null && event.getMainType() == mainType && event.getSubType() == subType && event.getWhat() == 100) {
                data = event.getData();
                // Unregistering after the first match stops later replies of the same type from
                // reaching this instance.
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Test
    public void positionsListTheHoldingsWithTheFundsAndSellFromARow() throws Exception {
        TradeStockFragment home = openHome();
        // The funds must load first, because the positions screen's first page shows the funds the
        // home cached.
        assertTrue(runUntil(() -> !text(home.getView(), R.id.tv_zzc).isEmpty(), Duration.ofSeconds(10)));
        home.getView().findViewById(R.id.tv_position).performClick();
        StockOpenActivity positions = follow(RuntimeEnvironment.getApplication(), StockOpenActivity.class);
        ListView list = positions.findViewById(R.id.lv_stock_grid);
        // The adapter is null until the positions reply arrives, hence the null check before
        // counting.
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, Duration.ofSeconds(10)));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("宁德时代", text(row, R.id.tv_name));
        assertEquals("200", text(row, R.id.tv_use));
        assertEquals("2.70%", text(row, R.id.tv_type1));
        // The pager's first page: the RMB funds the home cached.
        assertEquals("318500.00", text(positions.findViewById(R.id.myPager), R.id.tv_zzc));
        row.findViewById(R.id.ll_group).performClick();
        // The adapter is asked for the row again after the click, because the expanded state shows
        // only in a newly built row view.
        row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_show_stock).getVisibility());
        // Selling from the row opens the order screen on its sell side. It also stores the row's
        // contract info under "hyinfo" for that screen to use.
        row.findViewById(R.id.tv_stock_p_mc).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(positions).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.isPurchase);
        assertTrue(app.spUtils.getString("hyinfo").contains("300750"));
    }

    @Test
    public void positionsSoldOutLeaveTheListEmptyOnReturn() throws Exception {
        openHome().getView().findViewById(R.id.tv_position).performClick();
        // The controller is kept so the screen can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<StockOpenActivity> screen = Robolectric.buildActivity(
                StockOpenActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.lv_stock_grid);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, Duration.ofSeconds(10)));
        // One order for each of the three held codes, on each code's own market.
        order("600000", 1, 2, "1.00", 1000);
        order("600519", 1, 2, "1.00", 100);
        order("300750", 2, 2, "1.00", 200);
        // The screen asks for positions again when it resumes. After the three orders the list
        // must come back empty.
        screen.pause().resume();
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 0, Duration.ofSeconds(10)));
    }

    @Test
    public void cancelListsTheOpenOrdersAndCancelsTheOneConfirmed() throws Exception {
        // Placed before the home opens, so the cancel list has an order waiting to be cancelled.
        String no = order("300750", 2, 1, "150.00", 100);
        TradeStockFragment home = openHome();
        home.getView().findViewById(R.id.tv_chedan).performClick();
        StockWithdrawActivity cancel = follow(RuntimeEnvironment.getApplication(), StockWithdrawActivity.class);
        ListView list = cancel.findViewById(R.id.lv_stock_grid);
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 1, Duration.ofSeconds(10)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("宁德时代", text(row, R.id.tv_name));
        LinearLayout cells = row.findViewById(R.id.ll_group);
        // Child 8 of the row's cells is the order-number column.
        assertEquals(no, ((TextView) cells.getChildAt(8)).getText().toString());
        cells.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog must name the same order number before it is accepted.
        assertTrue(StartApp.texts(confirm.getWindow().getDecorView()).contains("委托编号：" + no));
        confirm.findViewById(R.id.tv_ok).performClick();
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 0, Duration.ofSeconds(10)));
        // Once the cancel goes through, the list empties and the submitted toast shows.
        assertEquals("撤单委托请求已提交", ShadowToast.getTextOfLatestToast());
    }

    /** The query page of the menu row title, opened from the home's 查询. */
    private StockHistoryQueryActivity openQuery(String title) throws InterruptedException {
        TradeStockFragment home = openHome();
        home.getView().findViewById(R.id.tv_query).performClick();
        // The query menu is started from the home's activity, so follow reads that activity's
        // shadow.
        StockQueryActivity menu = follow(home.getActivity(), StockQueryActivity.class);
        ListView rows = menu.findViewById(R.id.listview);
        // Every row whose label equals title is clicked. If none matches, the follow below fails
        // on its class check.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(text(rows.getAdapter().getView(i, null, rows), R.id.tv_label))) {
                rows.performItemClick(null, i, i);
            }
        }
        return follow(menu, StockHistoryQueryActivity.class);
    }

    @Test
    public void historyOrdersOfTheDatesShowInPagesOfTen() throws Exception {
        // Twelve orders give one full page of ten and a second page of two.
        for (int i = 0; i < 12; i++) {
            order("300750", 2, 1, "50.00", 100);
        }
        StockHistoryQueryActivity query = openQuery("历史委托");
        assertEquals("历史委托", text(query.getWindow().getDecorView(), R.id.tv_title));
        ListView names = query.findViewById(R.id.lv_Left);
        assertTrue(runUntil(() -> names.getAdapter().getCount() == 10, Duration.ofSeconds(10)));
        TextView next = query.findViewById(R.id.tv_next_page);
        assertEquals("下一页(共2页)", next.getText().toString());
        next.performClick();
        assertTrue(runUntil(() -> names.getAdapter().getCount() == 2, Duration.ofSeconds(10)));
        // On the last page the button's label changes from next to last, and the total stays at
        // two pages.
        assertEquals("末页(共2页)", next.getText().toString());
        assertEquals("[宁德时代]", StartApp.texts(names.getAdapter().getView(0, null, names)).toString());
    }

    @Test
    public void bankTransferFromTheHomeMenuMovesMoneyBothWays() throws Exception {
        TradeStockFragment home = openHome();
        LinearLayout menu = home.getView().findViewById(R.id.ll_content);
        assertTrue(runUntil(() -> menu.getChildCount() > 0, Duration.ofSeconds(10)));
        menu.getChildAt(0).findViewById(R.id.rl_item).performClick();
        GPTransferActivity transfer = follow(RuntimeEnvironment.getApplication(), GPTransferActivity.class);
        // The page views exist only once the inner fragments are created, which transferPage waits
        // for.
        View in = transferPage(transfer, 0);
        // The bank balance shown on the transfer-in page.
        assertTrue(runUntil(() -> text(in, R.id.txt_search_amount).equals("300000.00"), Duration.ofSeconds(10)));
        assertEquals("工商银行", text(in, R.id.txt_bank_name));
        assertEquals(View.GONE, in.findViewById(R.id.root_pwd1).getVisibility());
        // A wrong bank password must be refused before the right one succeeds.
        transferOnPage(in, "5000", R.id.etxt_custom_pwd2, "000000", "银行密码错误");
        transferOnPage(in, "5000", R.id.etxt_custom_pwd2, "111111", "转账成功,流水号:");
        // 300000 - 5000 = 295000 left in the bank.
        assertTrue(runUntil(() -> text(in, R.id.txt_search_amount).equals("295000.00"), Duration.ofSeconds(10)));
        RadioGroup tabs = transfer.findViewById(R.id.rg_transfer);
        tabs.getChildAt(1).performClick();
        View out = transferPage(transfer, 1);
        assertEquals("转出到银行", text(out, R.id.btn_transfer_account));
        // Cash after the transfer in: 100000 + 5000 = 105000.
        assertTrue(runUntil(() -> text(out, R.id.txt_search_amount).equals("105000.00"), Duration.ofSeconds(10)));
        transferOnPage(out, "5000", R.id.etxt_bank_pwd1, "654321", "转账成功,流水号:");
        // 105000 - 5000 = 100000 after moving money back out.
        assertTrue(runUntil(() -> text(out, R.id.txt_search_amount).equals("100000.00"), Duration.ofSeconds(10)));
        // 查询: the account's transfer records (the history row is the options account's).
        tabs.getChildAt(2).performClick();
        View records = transferPage(transfer, 2);
        assertEquals(View.GONE, records.findViewById(R.id.rl_history_query).getVisibility());
        records.findViewById(R.id.root_operator_record).performClick();
        ListView rows = follow(transfer, com.brisavex.common.activity.SearchTransferActivity.class).findViewById(R.id.lv_query);
        // Waits for two children in the record list. The check below reads the second one.
        assertTrue(runUntil(() -> rows.getChildCount() == 2, Duration.ofSeconds(10)));
        assertTrue(StartApp.texts(rows.getChildAt(1)).containsAll(java.util.List.of("证券转银行", "5000.00", "成功")));
    }

    /** The transfer screen's page of that tab, as GPTransferFragment shows it. */
    private static View transferPage(GPTransferActivity transfer, int index) throws InterruptedException {
        // Gives the tab switch time to create its page fragment before it is looked up.
        runUntil(() -> false, Duration.ofMillis(200));
        Fragment pages = transfer.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The pages are child fragments of the container fragment, in tab order.
        return pages.getChildFragmentManager().getFragments().get(index).getView();
    }

    /** Types the amount and a password on a transfer page, presses its button and waits for the reply's dialog. */
    private static void transferOnPage(View page, String amount, int password, String value, String reply)
            throws InterruptedException {
        // Clears earlier dialogs, so only a dialog raised by this press can match the expected
        // text.
        ShadowDialog.reset();
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText(amount);
        ((EditText) page.findViewById(password)).setText(value);
        page.findViewById(R.id.btn_transfer_account).performClick();
        // The expected text doubles as the failure message, which shows which reply never came.
        assertTrue(reply, runUntil(() -> dialogText().contains(reply), Duration.ofSeconds(10)));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string when no dialog has shown yet, so contains simply stays false.
        return dialog == null ? "" : StartApp.texts(dialog.getWindow().getDecorView()).toString();
    }

    /** The order screen of the home's 买入 (its buy tab). */
    private OrderActivity openOrder() throws InterruptedException {
        TradeStockFragment home = openHome();
        home.getView().findViewById(R.id.tv_trade_buy).performClick();
        OrderActivity order = follow(home.getActivity(), OrderActivity.class);
        // Lets the order screen's fragments and first requests start before the caller touches the
        // views.
        runUntil(() -> false, Duration.ofMillis(300));
        return order;
    }

    /** Opens the price-type picker: its list, shown. */
    private static ScrollPickerView priceTypes(OrderActivity order, View view) throws InterruptedException {
        view.findViewById(R.id.re_price_type).performClick();
        // The picker is a dialog fragment that needs a moment to attach before its tag lookup
        // works.
        runUntil(() -> false, Duration.ofMillis(200));
        DialogFragment picker = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("pickerView");
        return picker.getDialog().findViewById(R.id.scrollPickerView);
    }

    private static void close(ScrollPickerView types, int button) throws InterruptedException {
        // The buttons live in the picker dialog, so they are found from the picker's root view.
        types.getRootView().findViewById(button).performClick();
        runUntil(() -> false, Duration.ofMillis(200));
    }

    @Test
    public void priceTypesAndMaximumQuantityFollowTheStock() throws Exception {
        OrderActivity order = openOrder();
        View view = order.getWindow().getDecorView();
        // 上海主板: 限价 and the two 最优五档; 科创板 adds 盘后定价 and the two best prices; 深圳 (创业板)
        // has 盘后定价, the best prices, 五档, FAK and FOK.
        String[] codes = {"600519", "688981", "300750"};
        // Counts for the codes in the same order: 3, 6 and 7 price types.
        int[] counts = {3, 6, 7};
        for (int i = 0; i < codes.length; i++) {
            pickStock(view, codes[i]);
            ScrollPickerView types = priceTypes(order, view);
            assertEquals(counts[i], types.getAdapter().getItemCount());
            close(types, R.id.btnCancel);
        }
        // 100000 buys no lot of 贵州茅台 (1700 each); 宁德时代 sells what is held.
        pickStock(view, "600519");
        view.findViewById(R.id.tv_sub_zt).performClick();
        // One lot of 100 at 1700 costs 170000, which is more than the 100000 in cash, so no shares
        // can be bought.
        assertTrue(runUntil(() -> text(view, R.id.tv_tip_num).equals("可买0股"), Duration.ofSeconds(10)));
        ((RadioGroup) view.findViewById(R.id.rl_tab_1)).getChildAt(1).performClick();
        runUntil(() -> false, Duration.ofMillis(300));
        View sell = null;
        // Keeps the last order fragment that is not on the buy side; that is the sell tab's view.
        for (Fragment tab : order.getSupportFragmentManager().getFragments()) {
            sell = tab instanceof OrderStockFragment && !((OrderStockFragment) tab).isPurchase ? tab.getView() : sell;
        }
        // Copied to a final local so the lambda below can read it.
        View sellView = sell;
        pickStock(sellView, "300750");
        assertTrue(runUntil(() -> text(sellView, R.id.tv_tip_num).equals("可卖200股"), Duration.ofSeconds(10)));
    }

    @Test
    public void aStockWithAWarningShowsItWhenPicked() throws Exception {
        // A firm whose login code ([login] qsdm 52) asks for the stock's warning (146,19) as it is picked.
        MIniFile ini = app.getMIniFile();
        // Reads the main config from the assets, then replaces the firm code in the loaded data.
        // The finally block puts the original back even if an assertion fails.
        String config = ini.getFromAssets(app.getContext(), QlMobileApp.MAIN_CONFIG);
        // replace does nothing when the text is not found exactly, so the test then runs with the
        // firm code unchanged.
        ini.setData(config.replace("[login]\nqsdm=50", "[login]\nqsdm=52"));
        try {
            View view = openOrder().getWindow().getDecorView();
            pickStock(view, "688981");
            // 预警: the seed's warning of the stock, shown over the screen
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && StartApp.texts(d.getWindow().getDecorView()).contains("中芯国际为科创板股票，价格涨跌幅限制为20%，请注意投资风险。")));
        } finally {
            ini.setData(config);
        }
    }

    @Test
    public void aMarketOrderOnTheStarMarketTakesAProtectPrice() throws Exception {
        OrderActivity order = openOrder();
        View view = order.getWindow().getDecorView();
        pickStock(view, "688981");
        ScrollPickerView types = priceTypes(order, view);
        // Row 2 is the counterparty best price. A market price type needs a protect price on this
        // board.
        types.scrollToRow(2);
        close(types, R.id.btnOk);
        assertEquals("对手方最优价格", text(view, R.id.tv_sub_ztdtjia));
        assertEquals(View.VISIBLE, view.findViewById(R.id.line_protectprice).getVisibility());
        // The protect price starts at the price shown after the three-character label of the
        // limit-up field.
        assertEquals(text(view, R.id.tv_sub_zt).substring(3), text(view, R.id.tv_protectprice));
        view.findViewById(R.id.tv_protect_type).performClick();
        ShadowActivity.IntentForResult next = shadowOf(order).getNextStartedActivityForResult();
        // 990 is the request code the order screen uses for the protect-price page. The page must
        // answer with the same value as its result code.
        assertEquals(990, next.requestCode);
        ProtectPriceActivity protect = Robolectric.buildActivity(ProtectPriceActivity.class, next.intent).setup().get();
        assertEquals("科创板股票以市价委托时须设置保护价格：可选涨跌停价、最新价上下浮动的比例，或输入自定义比例", text(protect.getWindow().getDecorView(), R.id.tv_tip));
        // A decimal percentage of the last price.
        ((EditText) protect.findViewById(R.id.et_price7)).setText("1.5");
        protect.findViewById(R.id.tv_right).performClick();
        assertEquals(990, shadowOf(protect).getResultCode());
        // Hands the page's result back to the order screen, as the system would after the page
        // finishes.
        shadowOf(order).receiveResult(next.intent, 990, shadowOf(protect).getResultIntent());
        double last = Double.parseDouble(text(view, R.id.tv_sub_zt).substring(3));
        assertTrue(Double.parseDouble(text(view, R.id.tv_protectprice)) > 0);
        // A 1.5 % offset of the last price must give a positive price below it.
        assertTrue(Double.parseDouble(text(view, R.id.tv_protectprice)) < last);
    }

    /** Taps the button of a dialog fragment (tag) whose label is label. */
    private static void tap(OrderActivity order, String tag, String label) throws InterruptedException {
        runUntil(() -> false, Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(tag);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the label, ignoring case. The exact
        // comparison below narrows the hits to buttons with that label alone.
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View button : found) {
            if (label.equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
    }

    @Test
    public void buyingAStockRiskierThanTheAccountTakesTheInvestorsSignature() throws Exception {
        OrderActivity order = openOrder();
        View view = order.getWindow().getDecorView();
        pickStock(view, "688981");
        view.findViewById(R.id.tv_sub_zt).performClick();
        // The tip reads -1 until the quantity is computed, so the test waits for any other value.
        assertTrue(runUntil(() -> !text(view, R.id.tv_tip_num).equals("可买-1股"), Duration.ofSeconds(10)));
        view.findViewById(R.id.tv_num4).performClick();
        view.findViewById(R.id.btn_sub_mr).performClick();
        tap(order, "entrustConfirmDialog", "确定");
        // The pre-check (6,2) asks: a R4 stock for a C3 investor.
        assertTrue(runUntil(() -> order.getSupportFragmentManager().findFragmentByTag("retInfo") != null, Duration.ofSeconds(10)));
        // Continuing past the risk notice brings up the paper to sign.
        tap(order, "retInfo", "继续委托");
        // Lets the sign dialog fragment attach before it is looked up by tag.
        runUntil(() -> false, Duration.ofMillis(100));
        DialogFragment paper = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("sign");
        assertTrue(StartApp.texts(paper.getDialog().getWindow().getDecorView()).toString().contains("本人拟买入的产品为R4产品"));
        tap(order, "sign", "签署");
        assertTrue(runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功,委托编号:"), Duration.ofSeconds(10)));
    }

    /** Sets a date field of the query page to today plus days through its date picker. */
    private static void pickDate(Activity query, int field, int days) {
        query.findViewById(field).performClick();
        // The date field opens a popup window, which the application's shadow records.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar day = Calendar.getInstance();
        // Calendar rolls over months and years, so -61 days from the first of a month still gives
        // a valid date.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePicker picker = popup.getContentView().findViewById(R.id.dp_date);
        // DatePicker and Calendar both count months from zero, so the month passes straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void aHistoryQuerySpansAtMostSixtyDaysEndingAfterItStarts() throws Exception {
        order("300750", 2, 1, "50.00", 100);
        StockHistoryQueryActivity query = openQuery("历史委托");
        ListView names = query.findViewById(R.id.lv_Left);
        assertTrue(runUntil(() -> names.getAdapter().getCount() == 1, Duration.ofSeconds(10)));
        // 61 days back is over the 60-day limit, and the query is refused with a dialog.
        pickDate(query, R.id.tv_start, -61);
        query.findViewById(R.id.tv_query).performClick();
        assertTrue(dialogText().contains("查询的最大天数不能超过60天"));
        // A start one day after today, with the end field left unchanged, must be refused.
        pickDate(query, R.id.tv_start, 1);
        query.findViewById(R.id.tv_query).performClick();
        assertEquals("结束日期小于开始日期", ShadowToast.getTextOfLatestToast());
        // Sixty days back, and an end before today's order: no rows.
        pickDate(query, R.id.tv_start, -60);
        pickDate(query, R.id.tv_end, -1);
        query.findViewById(R.id.tv_query).performClick();
        // Both conditions must hold together, so the empty list before the reply arrives cannot
        // satisfy the wait on its own.
        assertTrue(runUntil(() -> names.getAdapter().getCount() == 0
                && query.findViewById(R.id.rl_buffer).getVisibility() == View.GONE, Duration.ofSeconds(10)));
    }

    @Test
    public void theOlderOrderScreenListsTodaysOrdersAndFillsInItsTabs() throws Exception {
        order("300750", 2, 1, "50.00", 100);
        // Of the two orders, only this one fills. The fill tab below expects a single row priced
        // at 190.
        order("300750", 2, 1, "200.00", 100);
        TradeStockFragment home = openHome();
        // A firm whose order page is the older one ([config] newSubjectFragment 0).
        ConfigInfo config = app.mConfigInfo;
        // A separate MIniFile leaves the app's own ini untouched. Only the swapped ConfigInfo
        // changes the app, and the finally block restores it.
        MIniFile ini = new MIniFile();
        ini.setData(ini.getFromAssets(app.getContext(), QlMobileApp.MAIN_CONFIG).replace("newSubjectFragment=1", "newSubjectFragment=0"));
        app.mConfigInfo = new ConfigInfo(ini);
        try {
            home.getView().findViewById(R.id.tv_trade_buy).performClick();
            OrderActivity order = follow(home.getActivity(), OrderActivity.class);
            runUntil(() -> false, Duration.ofMillis(300));
            // With the flag at 0, the order screen's first fragment is the older SubjectFragment.
            assertTrue(order.getSupportFragmentManager().getFragments().get(0) instanceof SubjectFragment);
            RadioGroup tabs = order.findViewById(R.id.rl_tab);
            tabs.getChildAt(2).performClick();
            // Tab 2 lists the day's two orders.
            assertTrue(runUntil(() -> listed(order, 2), Duration.ofSeconds(10)));
            tabs.getChildAt(3).performClick();
            // Tab 3 lists the single fill.
            assertTrue(runUntil(() -> listed(order, 1), Duration.ofSeconds(10)));
            // The row view is built without a parent, which is enough for reading its texts.
            View fill = ((ListView) order.findViewById(R.id.lv_sub_grid)).getAdapter().getView(0, null, null);
            assertEquals("190.0000", text(fill, R.id.tv_dl_type));
        } finally {
            app.mConfigInfo = config;
        }
    }

    /** The order screen's lower list holds count rows. */
    private static boolean listed(Activity order, int count) {
        ListView list = order.findViewById(R.id.lv_sub_grid);
        // False rather than throwing while the list or its adapter is missing, so runUntil keeps
        // polling.
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
    }
}
