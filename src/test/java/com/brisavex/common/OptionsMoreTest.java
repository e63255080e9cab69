/*
 * Robolectric tests that open options screens the way the app reaches them, through the order
 * screen's drawer rows, the trade host's tabs or the SDK's page jump. They run against stub quote
 * and trade servers bound to free ports, or inside an OptionsSession, then type into fields, tap
 * buttons, confirm dialogs and poll with StartApp.runUntil until the server's reply shows. setUp
 * clears the toast helper's memory of its last text, and tearDown stops the static refresh timer,
 * logs out and drops the connections, so each test begins logged out and unconnected. Static
 * helpers find views by label or index, search nested fragment managers for a showing dialog, and
 * launch the activity a screen recorded as started.
 */
package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.SearchTransferActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.TradeOptionsActivity;
import com.brisavex.common.activity.TradeQqActivity;
import com.brisavex.common.activity.SingleOrderActivity;
import com.brisavex.views.HyInforPickerWindow;
import com.brisavex.views.PricePoupWindow;
import com.brisavex.yun.activity.YunWebActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.fragment.ExerciseFragment;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.stub.trade.TradeServer;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import static com.valvaria.StartApp.texts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Options C screens (exercise, lock/unlock, combinations, transfers, the drawer), as the app opens them, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMoreTest {
    /**
     * The app singleton, used for preferences, the login flag and the connections that tearDown
     * resets.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();

    /**
     * As in a new process: a toast helper that has shown nothing yet (it drops a repeat of its last
     * text within 2 s of the test clock).
     */
    @Before
    public void setUp() throws Exception {
        // oldMsg is a private static field, so it is reached by reflection, and set(null, null)
        // writes the static value. Without this reset, a test whose first toast repeats the
        // previous test's last text could see that toast dropped.
        java.lang.reflect.Field lastToast = com.sellalia.utils.ToastUtils.class.getDeclaredField("oldMsg");
        lastToast.setAccessible(true);
        lastToast.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // No order screen's position refresh (a static timer, which takes over the trade replies) left running.
        com.sellalia.utils.rxjava.RxTimer.cancelIntervalTimer();
        // The next test must not find a login flag, an options connection or stored addresses left
        // over from this one.
        app.isTradeLogin = false;
        NettyManager.getInstance().disconnect(4);
        app.qqAddressMap.clear();
        // mHqNet is null when no quote connection was opened, so disconnect is only called when it
        // exists.
        if (app.mHqNet != null) {
            app.mHqNet.disconnect();
        }
    }

    /** The screen activity started next, started. */
    static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the intent that from recorded as started and launches it. The type parameter is
        // inferred from the assignment, so a screen of another class fails with ClassCastException
        // at the caller.
        return StartApp.open(StartApp.nextStarted(from));
    }

    /**
     * A static route to the singleton for the static helpers, which cannot use the instance field.
     */
    static QlMobileApp app() {
        return QlMobileApp.getInstance();
    }

    /** Confirms the order dialog the screen shows. */
    static void confirm(FragmentActivity screen) throws InterruptedException {
        // The result of the 2 s wait is not asserted. The tap below needs dialog() to have found a
        // showing dialog.
        StartApp.runUntil(() -> dialog(screen) != null, Duration.ofSeconds(2));
        dialog(screen).getDialog().findViewById(R.id.tv_ok).performClick();
    }

    static DialogFragment dialog(FragmentActivity screen) {
        // Searches every fragment, top level and nested, and returns the first DialogFragment
        // whose dialog exists and is showing, or null when there is none.
        for (Fragment f : all(screen.getSupportFragmentManager().getFragments())) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static List<Fragment> all(List<Fragment> fragments) {
        // The copy keeps the given fragments first, and each fragment's descendants are then
        // appended depth-first. For example, [A, B], where A holds C, gives [A, B, C].
        List<Fragment> list = new java.util.ArrayList<>(fragments);
        for (Fragment f : fragments) {
            list.addAll(all(f.getChildFragmentManager().getFragments()));
        }
        return list;
    }

    /** Taps the drawer row of that label. */
    static void tapRow(ListView menu, String label) {
        // Compares each adapter item with label by equals, so the drawer adapter's items must be
        // the label strings themselves.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                // The click is dispatched with no row view, using the matching position as both
                // position and id.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in the drawer");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerLockRowLogsInFirstThenLocksAndUnlocksTheUnderlying() throws Exception {
        // Port 0 lets each server take a free port. pointAt sends the app to those ports, and both
        // servers close when the block ends.
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            // The login intent carries from_which_page 5 for this row; after loginThrough, the
            // screen it returns starts the lock screen that next opens.
            Intent login = drawerRow("证券锁定/解锁");
            assertEquals(5, login.getIntExtra("from_which_page", 0));
            Activity screen = OptionsSession.loginThrough(login);

            LockUnlockActivity lock = next(screen);
            ListView list = lock.findViewById(R.id.listview);
            // The test waits for the single holding row before reading the code and available
            // quantity it fills in.
            assertTrue(StartApp.runUntil(() -> list.getAdapter().getCount() == 1, Duration.ofSeconds(20)));
            assertEquals("50ETF", text(lock, R.id.et_zqmc));
            assertEquals("80000", text(lock, R.id.et_kssl));
            ((EditText) lock.findViewById(R.id.et_sdsl)).setText("90000");
            lock.findViewById(R.id.btn_perform).performClick();
            confirm(lock);
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils, Duration.ofSeconds(20)));
            assertEquals("可锁定数量不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

            ((EditText) lock.findViewById(R.id.et_sdsl)).setText("30000");
            lock.findViewById(R.id.btn_perform).performClick();
            confirm(lock);
            // Locking 30000 of the 80000 leaves 80000 - 30000 = 50000 available, which the screen
            // shows after it refreshes.
            assertTrue(StartApp.runUntil(() -> "50000".equals(text(lock, R.id.et_kssl)), Duration.ofSeconds(20)));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("委托成功！委托编号："));
            // rbtn_2 switches the screen to unlocking. The button and the quantity label change,
            // and the test waits for the unlockable quantity to read 50000.
            lock.findViewById(R.id.rbtn_2).performClick();
            assertEquals("解锁", text(lock, R.id.btn_perform));
            assertTrue(StartApp.runUntil(() -> "50000".equals(text(lock, R.id.et_kssl)), Duration.ofSeconds(20)));
            assertEquals("可解数量", text(lock, R.id.tv_kssl));
        }
    }

    /** Opens the drawer of the order screen of an option contract and taps the row; returns the started intent. */
    static Intent drawerRow(String label) throws Exception {
        // The contract is stored as JSON under hyinfo before the order screen is built, so its
        // setup can find a contract to show.
        ZxStockInfo contract = new ZxStockInfo(18);
        contract.zqdm = "10004001";
        app().spUtils.putString("hyinfo", new Gson().toJson(contract));
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // iv_more opens the drawer that holds lv_menu.
        order.findViewById(R.id.iv_more).performClick();
        tapRow(order.findViewById(R.id.lv_menu), label);
        // The started intent is read from the application's record of started activities, not from
        // the order screen's.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ListView list(View root) {
        return root.findViewById(R.id.lv_query);
    }

    /** Taps the row of the list whose name column reads name. */
    static void tapName(ListView list, String name) {
        // Only rows that have been laid out are searched, so a row that is not created as a child
        // is reported as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.llItemContent).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static String dialogTitle() {
        // Returns an empty string, not null, when the latest dialog is not a showing DialogUtils,
        // so the polls using equals and startsWith keep waiting instead of throwing.
        return ShadowDialog.getLatestDialog() instanceof DialogUtils && ShadowDialog.getLatestDialog().isShowing()
                ? ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString() : "";
    }

    /**
     * Walks the exercise screen from the drawer: local input checks, a refusal, an accepted
     * exercise, the assigned tab, cancelling an order, and the automatic exercise settings.
     */
    @Test
    public void drawerExerciseRowLogsInThenExercisesCancelsAndSetsAutomaticExercise() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            Intent login = drawerRow("行权");
            // This row's login intent carries from_which_page 8, and the screen opened after login
            // is ExerciseActivity.
            assertEquals(8, login.getIntExtra("from_which_page", 0));
            ExerciseActivity screen = next(OptionsSession.loginThrough(login));
            assertEquals("行权", text(screen, R.id.tv_title));
            ExerciseFragment exercise = (ExerciseFragment) screen.getSupportFragmentManager().getFragments().get(0);
            EditText num = screen.findViewById(R.id.et_num);
            // The hint reads 可行权10张 once the position has loaded, and it bounds the amounts tried
            // below.
            assertTrue(StartApp.runUntil(() -> "可行权10张".equals(String.valueOf(num.getHint())), Duration.ofSeconds(20)));
            assertEquals("50ETF购3月2800", text(screen, R.id.tv_name));

            // An empty field and the text 1a are rejected with toasts before anything is sent.
            screen.findViewById(R.id.btn_ok).performClick();
            assertEquals("请输入行权数量", ShadowToast.getTextOfLatestToast());
            num.setText("1a");
            screen.findViewById(R.id.btn_ok).performClick();
            assertEquals("请输入正确的行权数量", ShadowToast.getTextOfLatestToast());
            num.setText("12");
            // Clearing the latest dialog keeps an earlier message dialog from matching the poll
            // that follows.
            ShadowDialog.reset();
            screen.findViewById(R.id.btn_ok).performClick();
            confirm(screen);
            // 12 is more than the 10 that can be exercised, so the server refuses with 可行权数量不足.
            assertTrue(StartApp.runUntil(() -> "可行权数量不足".equals(dialogTitle()), Duration.ofSeconds(20)));
            num.setText("4");
            screen.findViewById(R.id.btn_ok).performClick();
            confirm(screen);
            assertTrue(StartApp.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："), Duration.ofSeconds(20)));
            ListView positions = list(exercise.getChildFragmentManager().getFragments().get(0).getView());
            // After exercising 4 of 10, the first of the three position rows shows 10 - 4 = 6.
            assertTrue(StartApp.runUntil(() -> positions.getChildCount() == 3 && texts(positions.getChildAt(0)).contains("6"), Duration.ofSeconds(20)));
            ((android.widget.RadioButton) ((android.widget.RadioGroup) screen.findViewById(R.id.rl_tab)).getChildAt(1)).setChecked(true);
            // Switching tabs adds the assigned list as a second child fragment. The test waits up
            // to 2 s for it and then reads that list.
            StartApp.runUntil(() -> exercise.getChildFragmentManager().getFragments().size() == 2, Duration.ofSeconds(2));
            ListView assigned = list(exercise.getChildFragmentManager().getFragments().get(1).getView());
            assertTrue(StartApp.runUntil(() -> assigned.getChildCount() == 2, Duration.ofSeconds(20)));
            assertTrue(texts(assigned.getChildAt(0)).containsAll(List.of("50ETF沽6月2500", "2", "50000.00")));

            ((android.widget.RadioButton) screen.findViewById(R.id.rbtn_3)).setChecked(true);
            StartApp.runUntil(() -> screen.getSupportFragmentManager().getFragments().size() == 2, Duration.ofSeconds(2));
            ListView orders = list(screen.getSupportFragmentManager().getFragments().get(1).getView());
            assertTrue(StartApp.runUntil(() -> orders.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(orders.getChildAt(0)).contains("已报"));
            orders.getChildAt(0).findViewById(R.id.tv_name).performClick();
            orders.getChildAt(0).findViewById(R.id.iv_right).performClick();
            confirm(screen);
            assertTrue(StartApp.runUntil(() -> orders.getChildCount() == 1 && texts(orders.getChildAt(0)).contains("已撤单"), Duration.ofSeconds(20)));

            ((android.widget.RadioButton) screen.findViewById(R.id.rbtn_2)).setChecked(true);
            StartApp.runUntil(() -> screen.getSupportFragmentManager().getFragments().size() == 3, Duration.ofSeconds(2));
            View auto = screen.getSupportFragmentManager().getFragments().get(2).getView();
            assertTrue(StartApp.runUntil(() -> list(auto).getChildCount() == 3, Duration.ofSeconds(20)));
            tapName(list(auto), "50ETF沽3月3000");
            ((android.widget.CheckBox) auto.findViewById(R.id.cb_auto)).setChecked(true);
            ((EditText) auto.findViewById(R.id.et_profit)).setText("100");
            auto.findViewById(R.id.btn_set).performClick();
            assertTrue(StartApp.runUntil(() -> texts(list(auto)).containsAll(List.of("是", "100.00")), Duration.ofSeconds(20)));
        }
    }

    /**
     * Checks that a contract tapped in the exercise positions stays chosen after the positions are
     * queried again, and that a tap in the first screen still selects there while a second screen
     * is open.
     */
    @Test
    public void theContractTappedToExerciseStaysChosenInItsScreenWhenQueriedAgainOrAnotherScreenOpens() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            ExerciseActivity screen = next(OptionsSession.loginThrough(drawerRow("行权")));
            ExerciseFragment exercise = (ExerciseFragment) screen.getSupportFragmentManager().getFragments().get(0);
            ListView positions = list(exercise.getChildFragmentManager().getFragments().get(0).getView());
            assertTrue(StartApp.runUntil(() -> positions.getChildCount() == 3, Duration.ofSeconds(20)));
            tapName(positions, "50ETF沽3月3000");
            assertEquals("50ETF沽3月3000", text(screen, R.id.tv_name));
            // Back from the 被指派 tab, the positions are queried again.
            ((android.widget.RadioButton) ((android.widget.RadioGroup) screen.findViewById(R.id.rl_tab)).getChildAt(1)).setChecked(true);
            ((android.widget.RadioButton) ((android.widget.RadioGroup) screen.findViewById(R.id.rl_tab)).getChildAt(0)).setChecked(true);
            // The 3 s wait expects nothing; it gives the new query time to replace the choice, and
            // the next line checks that it did not.
            StartApp.runUntil(() -> !"50ETF沽3月3000".equals(text(screen, R.id.tv_name)), Duration.ofSeconds(3));
            assertEquals("50ETF沽3月3000", text(screen, R.id.tv_name));
            // Logged in, the drawer row opens a second exercise screen; a tap in the first is chosen there.
            ExerciseActivity second = StartApp.open(drawerRow("行权"));
            assertTrue(StartApp.runUntil(() -> "50ETF购3月2800".equals(text(second, R.id.tv_name)), Duration.ofSeconds(20)));
            tapName(positions, "50ETF购3月2800");
            assertEquals("50ETF购3月2800", text(screen, R.id.tv_name));
        }
    }

    static GridView grid(View root) {
        return root.findViewById(R.id.lv_type);
    }

    /** Taps the strategy of that name in the type grid. */
    static void tapType(GridView types, String name) {
        // Matches the strategy by any text within the grid cell and clicks that cell with its own
        // view as the clicked item.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (texts(types.getChildAt(i)).contains(name)) {
                types.performItemClick(types.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    static View shown(FragmentActivity screen, int index) throws InterruptedException {
        // The 2 s wait is not asserted. If the fragment at index is still missing, get(index)
        // throws IndexOutOfBoundsException.
        StartApp.runUntil(() -> screen.getSupportFragmentManager().getFragments().size() > index, Duration.ofSeconds(2));
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Declares a combination from held legs, splits it, then closes one leg of another combination
     * through the leg picker and the single order screen.
     */
    @Test
    public void combinationIsDeclaredSplitAndOneLegClosed() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            GroupDepositActivity screen = Robolectric.buildActivity(GroupDepositActivity.class).setup().get();
            View declare = shown(screen, 0);
            // The strategy grid shows 8 types. Each type tapped below filters the pairs of held
            // legs that can form it, and some types leave none.
            assertTrue(StartApp.runUntil(() -> grid(declare).getChildCount() == 8, Duration.ofSeconds(20)));
            ListView pairs = declare.findViewById(R.id.lv_group);
            tapType(grid(declare), "宽跨式空头");
            assertTrue(StartApp.runUntil(() -> pairs.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(pairs.getChildAt(0)).containsAll(List.of("50ETF购6月2600", "50ETF沽6月2500", "2")));
            tapType(grid(declare), "跨式空头");
            assertTrue(StartApp.runUntil(() -> pairs.getChildCount() == 0, Duration.ofSeconds(20)));
            tapType(grid(declare), "认购熊市价差");
            assertTrue(StartApp.runUntil(() -> pairs.getChildCount() == 0, Duration.ofSeconds(20)));
            tapType(grid(declare), "认购牛市价差");
            assertTrue(StartApp.runUntil(() -> pairs.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(pairs.getChildAt(0)).containsAll(List.of("50ETF购6月2500", "50ETF购6月2600", "权利方", "义务方", "3")));
            pairs.getChildAt(0).findViewById(R.id.ll_main).performClick();
            assertTrue(StartApp.runUntil(() -> dialog(screen) != null, Duration.ofSeconds(20)));
            // The declare dialog prefills the largest amount, 3. Declaring 2 leaves 3 - 2 = 1,
            // which the pair row then shows.
            EditText amount = dialog(screen).getDialog().findViewById(R.id.et_num);
            assertEquals("3", amount.getText().toString());
            amount.setText("2");
            confirm(screen);
            assertTrue(StartApp.runUntil(() -> dialogTitle().startsWith("委托编号:"), Duration.ofSeconds(20)));
            assertTrue(StartApp.runUntil(() -> pairs.getChildCount() == 1 && texts(pairs.getChildAt(0)).contains("1"), Duration.ofSeconds(20)));

            // rbtn_2 lists the held combinations. Splitting the selected one after confirming
            // empties that list.
            screen.findViewById(R.id.rbtn_2).performClick();
            View held = shown(screen, 1);
            ListView combos = held.findViewById(R.id.lv_query);
            assertTrue(StartApp.runUntil(() -> combos.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(combos.getChildAt(0)).containsAll(List.of("认购牛市价差", "2")));
            combos.getChildAt(0).performClick();
            held.findViewById(R.id.btn_separatecombination).performClick();
            assertTrue(StartApp.runUntil(() -> dialog(screen) != null, Duration.ofSeconds(20)));
            confirm(screen);
            assertTrue(StartApp.runUntil(() -> combos.getChildCount() == 0, Duration.ofSeconds(20)));

            // rbtn_sz switches the combinations list to the other market's holding. There,
            // btn_singleping opens a leg picker popup, and its OK button starts
            // SingleOrderActivity.
            screen.findViewById(R.id.rbtn_sz).performClick();
            assertTrue(StartApp.runUntil(() -> combos.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(combos.getChildAt(0)).containsAll(List.of("跨式空头", "300ETF购6月4000", "300ETF沽6月4000")));
            combos.getChildAt(0).performClick();
            held.findViewById(R.id.btn_singleping).performClick();
            StartApp.runUntil(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, Duration.ofSeconds(20));
            android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(picker instanceof HyInforPickerWindow && picker.isShowing());
            picker.getContentView().findViewById(R.id.btnOk).performClick();
            SingleOrderActivity close = next(screen);
            // The close screen's hint allows 2 contracts; 1 is closed at 0.2000.
            assertEquals("可平2张", String.valueOf(((EditText) close.findViewById(R.id.et_num)).getHint()));
            ((EditText) close.findViewById(R.id.et_price)).setText("0.2000");
            ((EditText) close.findViewById(R.id.et_num)).setText("1");
            close.findViewById(R.id.btn_ok).performClick();
            confirm(close);
            assertTrue(StartApp.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："), Duration.ofSeconds(20)));

            // rbtn_3 adds the third page, whose list is expected to show one row containing 1.
            screen.findViewById(R.id.rbtn_3).performClick();
            ListView separate = shown(screen, 2).findViewById(R.id.lv_query);
            assertTrue(StartApp.runUntil(() -> separate.getChildCount() == 1 && texts(separate.getChildAt(0)).contains("1"), Duration.ofSeconds(20)));
        }
    }

    /**
     * Runs with no servers: the quantity check is made on the screen before anything is sent.
     */
    @Test
    public void oneLegClosesNoMoreThanTheCombinationHolds() {
        GroupPositionInfo group = new GroupPositionInfo();
        group.LegCode1 = "10006005";
        group.LegDirect1 = 1;
        ZxStockInfo leg = new ZxStockInfo();
        leg.zqdm = "10006005";
        leg.market = 18;
        // The chained assignment gives the leg and the combination the same closable amount, 2.
        leg.kysl = group.kysl = "2";
        // The leg and its combination are stored as JSON under singlepositioninfor before the
        // close screen is built, so its setup reads them.
        app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(leg, group)));
        SingleOrderActivity close = Robolectric.buildActivity(SingleOrderActivity.class).setup().get();
        ((EditText) close.findViewById(R.id.et_price)).setText("0.2000");
        ((EditText) close.findViewById(R.id.et_num)).setText("3");
        // 3 is more than the 2 the combination allows, so the screen shows the toast 超过可平数量.
        close.findViewById(R.id.btn_ok).performClick();
        assertEquals("超过可平数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceKeyboardTypesStepsAndOffersEachMarketsPriceTypes() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        List<String> prices = new java.util.ArrayList<>();
        List<Boolean> steps = new java.util.ArrayList<>();
        // The keyboard starts with 对手价 selected. With these arguments ll_sh is shown and ll_sz is
        // hidden.
        PricePoupWindow keyboard = new PricePoupWindow(host, "对手价", false, 3, 18, true);
        keyboard.setPriceClickListener(new PricePoupWindow.KbPriceClickListener() {
            @Override
            public void onPriceChanged(String price) {
                prices.add(price);
            }

            @Override
            public void onPriceStep(boolean isUp) {
                steps.add(isUp);
            }
        });
        View keys = keyboard.getContentView();
        assertTrue(keys.findViewById(R.id.btn_dsj).isSelected());
        assertEquals(View.VISIBLE, keys.findViewById(R.id.ll_sh).getVisibility());
        assertEquals(View.GONE, keys.findViewById(R.id.ll_sz).getVisibility());
        // Across the two plus presses only one step is reported, and the seven presses in the loop
        // report the four prices checked below.
        keys.findViewById(R.id.iv_plus).performClick();
        for (int id : new int[]{R.id.iv_point, R.id.btn_0, R.id.btn_0, R.id.iv_point, R.id.btn_5, R.id.iv_point, R.id.iv_plus}) {
            keys.findViewById(id).performClick();
        }
        assertEquals(List.of(true), steps);
        assertEquals(List.of("0", "0.", "0.5", "0.501"), prices);
        // Typing a price deselects 对手价.
        assertTrue(!keys.findViewById(R.id.btn_dsj).isSelected());
        // btn_sjfok reports the text 市价FOK through onPriceChanged instead of a number.
        keys.findViewById(R.id.btn_sjfok).performClick();
        assertEquals("市价FOK", prices.get(prices.size() - 1));
        // setState with 19 as the last argument shows ll_sz. From 2.345, one minus press reports
        // 2.344 as the latest price, one thousandth lower.
        keyboard.setState("2.345", true, 3, 19);
        assertEquals(View.VISIBLE, keys.findViewById(R.id.ll_sz).getVisibility());
        keys.findViewById(R.id.iv_minus).performClick();
        assertEquals("2.344", prices.get(prices.size() - 1));
    }

    @Test
    public void stopOrderPageSaysWhenTheFirmOffersNoCloudOrders() {
        YunWebActivity page = Robolectric.setupActivity(YunWebActivity.class);
        assertEquals("止盈止损设置", text(page, R.id.tv_title));
        // The page loads a data string into its WebView, and Robolectric's shadow keeps the last
        // string loaded with a base URL.
        assertEquals("未开通期权云单", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Inside a session the drawer rows skip the login and start their own screens, which is
     * checked by component class name.
     */
    @Test
    public void drawerRowsOpenTheirScreensOnceLoggedIn() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            String[][] rows = {{"行权", "ExerciseActivity"}, {"证券锁定/解锁", "LockUnlockActivity"},
                    {"历史查询", "OptionsQueryManageActivity"}, {"委托风格", "EntrustBtnStyleActivity"}, {"批量平仓", "OptionsOpenActivity"}};
            for (String[] row : rows) {
                Intent opened = drawerRow(row[0]);
                // The row label is the assertion message, so a failure names the drawer row.
                assertEquals(row[0], "com.brisavex.common.activity." + row[1], opened.getComponent().getClassName());
            }
            // The history row also carries its query type, and the batch close row carries
            // from_which_page 20.
            assertEquals("opt_期权历史成交", drawerRow("历史查询").getStringExtra("query_type"));
            assertEquals(20, drawerRow("批量平仓").getIntExtra("from_which_page", 0));
        }
    }

    /**
     * The cast throws ClassCastException if the view with that id is not an EditText.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps and waits for the message dialog whose title starts with the text. */
    static void expectDialog(View button, String text) throws InterruptedException {
        // The reset runs before the click, so a dialog left from an earlier step cannot satisfy
        // the poll. The failure message includes the title that was actually shown.
        ShadowDialog.reset();
        button.performClick();
        assertTrue(text + " / " + dialogTitle(), StartApp.runUntil(() -> dialogTitle().startsWith(text), Duration.ofSeconds(20)));
    }

    /**
     * Walks the transfer screen from the drawer: bank to account with a balance query and two
     * refusals, account to bank, an advance transfer and its list, and the record screen.
     */
    @Test
    public void drawerTransferRowLogsInThenMovesMoneyBothWaysInAdvanceAndListsIt() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            Intent login = drawerRow("银衍转账");
            // This row's login intent carries from_which_page 6, and the screen opened after login
            // is QQTransferActivity.
            assertEquals(6, login.getIntExtra("from_which_page", 0));
            QQTransferActivity screen = next(OptionsSession.loginThrough(login));
            View in = shown(screen, 0);
            assertTrue(StartApp.runUntil(() -> "工商银行".equals(text(screen, R.id.txt_bank_name)), Duration.ofSeconds(20)));
            // Only the bank password is asked for on this page; root_pwd1 stays hidden.
            assertEquals(View.GONE, in.findViewById(R.id.root_pwd1).getVisibility());
            assertEquals("银行资金密码", text(screen, R.id.txt_custom_pwd_text2));
            expectDialog(in.findViewById(R.id.txt_search_amount), "银行余额:500000.00元");
            // 全部 moves what the page shows it can: the balance asked for
            in.findViewById(R.id.txt_transfer_all).performClick();
            // 全部 copies the 500000.00 balance queried just before into the amount field.
            assertEquals("500000.00", texts(in.findViewById(R.id.etxt_transfer_amount)).get(0));
            type(in, R.id.etxt_custom_pwd2, "000000");
            // Password 000000 is refused as 银行密码错误. 600000 is more than the 500000.00 balance and
            // is refused as 可转金额不足; 1000 with 111111 succeeds.
            expectDialog(in.findViewById(R.id.btn_transfer_account), "银行密码错误");
            type(in, R.id.etxt_transfer_amount, "600000");
            type(in, R.id.etxt_custom_pwd2, "111111");
            expectDialog(in.findViewById(R.id.btn_transfer_account), "可转金额不足");
            type(in, R.id.etxt_transfer_amount, "1000");
            type(in, R.id.etxt_custom_pwd2, "111111");
            expectDialog(in.findViewById(R.id.btn_transfer_account), "转账成功,流水号:");

            // The outgoing page needs no custom password: root_pwd2 stays hidden and only the bank
            // password field is filled.
            screen.findViewById(R.id.rbtn_2).performClick();
            View out = shown(screen, 1);
            assertEquals("转出到银行", ((TextView) out.findViewById(R.id.btn_transfer_account)).getText().toString());
            assertEquals(View.GONE, out.findViewById(R.id.root_pwd2).getVisibility());
            // there, the funds available
            assertTrue(StartApp.runUntil(() -> texts(out.findViewById(R.id.txt_search_amount)).get(0).matches("\\d+\\.\\d\\d"), Duration.ofSeconds(20)));
            out.findViewById(R.id.txt_transfer_all).performClick();
            assertEquals(texts(out.findViewById(R.id.txt_search_amount)), texts(out.findViewById(R.id.etxt_transfer_amount)));
            type(out, R.id.etxt_transfer_amount, "500");
            type(out, R.id.etxt_bank_pwd1, "654321");
            expectDialog(out.findViewById(R.id.btn_transfer_account), "转账成功,流水号:");

            screen.findViewById(R.id.rbtn_3).performClick();
            View advance = shown(screen, 2);
            // The date field reaching eight characters shows that the advance page has its data.
            assertTrue(StartApp.runUntil(() -> text(screen, R.id.tv_entrustDate).length() == 8, Duration.ofSeconds(20)));
            // A negative amount is rejected with a toast and no dialog, so this step needs no
            // expectDialog.
            type(advance, R.id.etxt_transfer_amount, "-3");
            advance.findViewById(R.id.btn_transfer_account).performClick();
            assertEquals("请输入正确的转账金额", ShadowToast.getTextOfLatestToast());
            type(advance, R.id.etxt_transfer_amount, "200");
            expectDialog(advance.findViewById(R.id.btn_transfer_account), "预约成功,委托编号:");
            advance.findViewById(R.id.text_search).performClick();
            ListView advances = advance.findViewById(R.id.lv_yyzz);
            assertTrue(StartApp.runUntil(() -> advances.getChildCount() == 1, Duration.ofSeconds(20)));
            assertTrue(texts(advances.getChildAt(0)).containsAll(List.of("200.00", "已预约")));

            screen.findViewById(R.id.rbtn_4).performClick();
            shown(screen, 3).findViewById(R.id.root_operator_record).performClick();
            SearchTransferActivity records = next(screen);
            ListView rows = records.findViewById(R.id.lv_query);
            // The record list holds two rows for the transfers made in and out in this test, with
            // the 1000.00 bank-to-account transfer first.
            assertTrue(StartApp.runUntil(() -> rows.getChildCount() == 2, Duration.ofSeconds(20)));
            assertTrue(texts(rows.getChildAt(0)).containsAll(List.of("工商银行", "银行转证券", "1000.00", "成功")));
        }
    }

    /**
     * Inside a session the trade host shows four bottom tabs. The transfer tab makes a transfer,
     * and the lock tab lists one holding.
     */
    @Test
    public void tradeHostTabsTransferAndLockPages() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            TradeQqActivity host = Robolectric.buildActivity(TradeQqActivity.class).setup().get();
            android.widget.RadioGroup tabs = host.findViewById(R.id.rg_btm);
            assertEquals(List.of("下单", "银衍转账", "锁定解锁", "行权"), texts(tabs));
            ((android.widget.RadioButton) tabs.getChildAt(1)).setChecked(true);
            // The looper runs for 300 ms so the selected tab's fragment is added before it is
            // read.
            StartApp.runUntil(() -> false, Duration.ofMillis(300));
            View transfer = host.getSupportFragmentManager().getFragments().get(1).getView();
            assertTrue(StartApp.runUntil(() -> texts(transfer).contains("工商银行"), Duration.ofSeconds(20)));
            type(transfer, R.id.etxt_transfer_amount, "800");
            type(transfer, R.id.etxt_custom_pwd2, "111111");
            expectDialog(transfer.findViewById(R.id.btn_transfer_account), "转账成功,流水号:");
            ((android.widget.RadioButton) tabs.getChildAt(2)).setChecked(true);
            // The lock page is the host's third fragment, and the test waits for its one holding
            // row.
            ListView locks = host.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.listview);
            assertTrue(StartApp.runUntil(() -> locks.getChildCount() == 1, Duration.ofSeconds(20)));
        }
    }

    @Test
    public void huaRongHomeShowsFundsAndOpensCombinedExerciseWhichExercisesAndCancels() throws Exception {
        // The asset config is read first so the finally block can restore it after the qsdm edit
        // below.
        String config = app.getMIniFile().getFromAssets(org.robolectric.RuntimeEnvironment.getApplication(), "qlmobile.cfg");
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start(); TradeServer trade = new TradeServer(0)) {
            trade.start();
            StartApp.pointAt(hq.getPort(), trade.getPort());
            app.spUtils.putString("account_qq", "880001");
            FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
            // The SDK is set up with a token callback that always returns the same token.
            QLOptionsSDK.getInstance().initSdkData(host, 0, 75, (context, renew, callBack) -> callBack.tokenCallBack("123456"));
            app.getMIniFile().setData(config.replace("qsdm=50", "qsdm=75"));
            // The jump records a start on host, and StartApp.nextStarted supplies that intent to
            // build the home, whose controller is kept for pause.
            QLOptionsSDK.getInstance().jumpToPage(host, QLOptionsSDK.JumpPage.PAGE_TRADE_QQ, null);
            org.robolectric.android.controller.ActivityController<TradeOptionsActivity> shown =
                    Robolectric.buildActivity(TradeOptionsActivity.class, StartApp.nextStarted(host)).setup();
            TradeOptionsActivity home = shown.get();
            // tv_value6 reading 200000.00 shows that the home's funds have arrived.
            assertTrue(StartApp.runUntil(() -> texts(home.findViewById(R.id.tv_value6)).contains("200000.00"), Duration.ofSeconds(20)));
            assertTrue(texts(home.getWindow().getDecorView()).containsAll(List.of("总资产", "浮动盈亏", "行权", "锁定", "转账", "组合申报", "合并行权")));
            LinearLayout list = home.findViewById(R.id.ll_content);
            // The loop does not stop at the first match, so every row labelled 合并行权 is tapped.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("合并行权")) {
                    list.getChildAt(i).findViewById(R.id.rl_item).performClick();
                }
            }
            // Under the SDK (firm 75) the screen opens once the quote connection is up.
            StartApp.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, Duration.ofSeconds(30));
            shown.pause(); // as the home is when the next screen opens
            HeBinExerciseActivity combined = next(home);
            View legs = shown(combined, 0);
            ListView held = list(legs);
            // Two legs are tapped to pair them, and the hint then allows 5. Exercising 3 leaves 5
            // - 3 = 2, which the hint shows after the refresh.
            assertTrue(StartApp.runUntil(() -> held.getChildCount() == 3, Duration.ofSeconds(20)));
            tapName(held, "50ETF购3月2800");
            tapName(held, "50ETF沽3月3000");
            assertEquals("可合并行权5张", String.valueOf(((EditText) legs.findViewById(R.id.et_num)).getHint()));
            type(legs, R.id.et_num, "3");
            legs.findViewById(R.id.btn_ok).performClick();
            confirm(combined);
            assertTrue(StartApp.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："), Duration.ofSeconds(20)));
            assertTrue(StartApp.runUntil(() -> "可合并行权2张".equals(String.valueOf(((EditText) legs.findViewById(R.id.et_num)).getHint())), Duration.ofSeconds(20)));

            // rbtn_2 adds the orders page. The one order is tapped by name and cancelled through
            // iv_right with a confirm, and its row then reads 已撤单.
            combined.findViewById(R.id.rbtn_2).performClick();
            ListView orders = list(shown(combined, 1));
            assertTrue(StartApp.runUntil(() -> orders.getChildCount() == 1, Duration.ofSeconds(20)));
            orders.getChildAt(0).findViewById(R.id.tv_name).performClick();
            orders.getChildAt(0).findViewById(R.id.iv_right).performClick();
            confirm(combined);
            assertTrue(StartApp.runUntil(() -> orders.getChildCount() == 1 && texts(orders.getChildAt(0)).contains("已撤单"), Duration.ofSeconds(20)));
        } finally {
            // The original config is written back even when an assertion fails, so later tests do
            // not run with the edited qsdm.
            app.getMIniFile().setData(config);
        }
    }
}
