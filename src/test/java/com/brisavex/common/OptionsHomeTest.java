/*
 * Robolectric tests that drive the options trade home inside the main screen's trade tab, each
 * inside an OptionsSession that the try-with-resources block closes even when an assertion fails.
 * The static home() switches the main screen to its second tab and takes the TradeOptionsFragment
 * out of the nested fragment managers. text() and tapMenu() then read and tap the home's views by
 * id or label. Replies arrive asynchronously, so each test polls a condition with
 * StartApp.runUntil up to a timeout and asserts the result of that wait. The three tests cover the
 * start's notices and reminders, fund figures checked against the detail screen, the menu, logout,
 * the risk questionnaire, and the routed service's fund refresh.
 */
package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.sdx.SdxTests;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.brisavex.router.OptionsTradeServiceImp;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.OptionsTradeService;
import com.valvaria.StartApp;
import com.valvaria.TradeServiceConsumer;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The options trade home in the trade tab, after the options login, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class OptionsHomeTest {
    /**
     * The app singleton; the logout steps read its login flag and options connection straight
     * after the click.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();

    /**
     * Casts the view with that id to TextView. findViewById returns null for an id missing from
     * root, so the call then throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The trade tab of a new main screen, and its options home (the first). */
    static TradeOptionsFragment home(QLMainActivity main) throws InterruptedException {
        // Index 1 selects the trade tab. The runUntil below has a condition that is never true, so
        // it only runs the main looper for 200 ms while the tab's fragments attach; its false
        // result is ignored.
        main.switchTab(1);
        StartApp.runUntil(() -> false, Duration.ofMillis(200));
        // Relies on the trade tab being the second fragment of the main screen's manager and the
        // options home being the first child of that tab.
        TradeFragment tradeTab = (TradeFragment) main.getSupportFragmentManager().getFragments().get(1);
        return (TradeOptionsFragment) tradeTab.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Covers the whole path of one session: stored notices, the reminder dialog, the header, the
     * four fund figures checked against the detail screen, two menu targets, then logout.
     */
    @Test
    public void homeShowsTheAccountAndFundsOpensItsScreensAndLogsOut() throws Exception {
        // The store outlives a test in this JVM: drop the rows an earlier test's start saved, so only this start's count.
        DataSupport.deleteAll(Notice.class);
        // The session is closed at the end of the block whether or not the assertions pass.
        try (OptionsSession session = new OptionsSession()) {
            // The start's notices (29) are stored: the seed suspends a contract the account holds.
            assertTrue(StartApp.runUntil(() -> SqliteOperation.getInstance(RuntimeEnvironment.getApplication()).getNoticeItems().stream()
                    .anyMatch(item -> item.label.contains("300ETF购6月4000")), Duration.ofSeconds(10)));
            // setupActivity takes the main screen through create, start and resume, so it is live
            // before the home is looked up.
            QLMainActivity main = Robolectric.setupActivity(QLMainActivity.class);
            View view = home(main).getView();
            // An empty tv_zzc means no funds reply has been drawn yet; the test waits for the
            // first one.
            assertTrue(StartApp.runUntil(() -> !text(view, R.id.tv_zzc).isEmpty(), Duration.ofSeconds(10)));
            // The reminders of the positions, once their contracts' details came.
            assertTrue(StartApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
            // The reminder rows are built through the adapter because the dialog's ListView may
            // not have laid out its children.
            ListView remindList = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            List<String> reminders = new ArrayList<>();
            // Passing null as the convert view makes getView build a new row for each position,
            // and all of that row's texts are collected in order.
            for (int i = 0; i < remindList.getAdapter().getCount(); i++) {
                reminders.addAll(StartApp.texts(remindList.getAdapter().getView(i, null, remindList)));
            }
            // subList(0, 1).toString() wraps the first text in brackets, so the header must be
            // exactly 停牌期权: and nothing more.
            assertEquals("[停牌期权:]", reminders.subList(0, 1).toString());
            assertTrue(reminders.toString(), reminders.get(1).contains("300ETF购6月4000"));
            // The reminder dialog is confirmed before the header beneath it is read.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm).performClick();
            assertEquals("欢迎您,期权客户 账号:880001", text(view, R.id.tv_customer) + " " + text(view, R.id.tv_account));
            // [opt_首页]: the (146,217) reply's equity, float P/L, margin and risk; the same as 资金详情 shows.
            List<String> shown = StartApp.texts(view.findViewById(R.id.ll_zjxq));
            // ll_zjxq holds pairs of labels and values. Indices 0, 1, 4 and 5 are the labels, and
            // the value texts 2, 3, 6 and 7 are compared with the detail screen below.
            assertEquals("[总资产, 浮动盈亏, 占用保证金, 实时风险度]", List.of(shown.get(0), shown.get(1), shown.get(4), shown.get(5)).toString());
            view.findViewById(R.id.ll_zjxq).performClick();
            // getNextStartedActivity returns the intent the fund block's click recorded on the
            // main screen and removes it from the record.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("opt_银衍资金表", intent.getStringExtra("query_type"));
            // The detail screen is built from the recorded intent, so it gets the same query_type
            // extra.
            Activity detail = Robolectric.buildActivity(MoneyDetailActivity.class, intent).setup().get();
            // funds is a helper from OptionsCancelQueryFundsTest. The test waits for at least 8
            // rows because index 7 is read below.
            assertTrue(StartApp.runUntil(() -> OptionsCancelQueryFundsTest.funds(detail).size() >= 8, Duration.ofSeconds(10)));
            List<String> rows = OptionsCancelQueryFundsTest.funds(detail);
            // The detail screen orders its rows differently: margin at 2, equity at 4, float P/L
            // at 6, risk at 7. The home's risk carries a % sign, which is removed because the
            // detail label already holds it.
            assertEquals(List.of("总权益 " + shown.get(2), "浮动盈亏 " + shown.get(3), "占用保证金 " + shown.get(6), "风险度(%) " + shown.get(7).replace("%", "")),
                    List.of(rows.get(4), rows.get(6), rows.get(2), rows.get(7)));

            // The menu of [opt_期权首页菜单], each title opening its screen; 下单 the contract list.
            ViewGroup menu = view.findViewById(R.id.ll_content);
            // The first menu row is checked by its label, and the fifth row (index 4) is expected
            // to start EntrustSetActivity.
            assertEquals("银衍转账", text(menu.getChildAt(0), R.id.tv_name));
            menu.getChildAt(4).findViewById(R.id.rl_item).performClick();
            assertEquals(EntrustSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // tv_order is the home's order button, separate from the menu rows.
            view.findViewById(R.id.tv_order).performClick();
            assertEquals(ChooseContractActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // 退出登录 closes the options connection and goes back to the first tab.
            view.findViewById(R.id.btn_unLogin).performClick();
            // Both checks come right after the click with no wait, so logout clears the flag and
            // closes the connection before performClick returns.
            assertFalse(app.isTradeLogin);
            assertFalse(app.mTradeqqNet.isConnected());
            // The switch back to the first tab is posted, so the looper runs for 100 ms before the
            // ViewPager is read.
            StartApp.runUntil(() -> false, Duration.ofMillis(100));
            assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
            // The trade tab holds the home no more and leads to the login again.
            main.switchTab(1);
            StartApp.runUntil(() -> false, Duration.ofMillis(100));
            // An empty child list in the trade tab means the home fragment was removed. Selecting
            // the tab again then starts the options login screen instead.
            assertTrue(((TradeFragment) main.getSupportFragmentManager().getFragments().get(1)).getChildFragmentManager().getFragments().isEmpty());
            assertEquals(LoginForQQActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Taps the row of the home's menu titled title. */
    static void tapMenu(View home, String title) {
        // Scans the menu rows in order and taps rl_item of the first row whose tv_name equals
        // title exactly.
        ViewGroup menu = home.findViewById(R.id.ll_content);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(text(menu.getChildAt(i), R.id.tv_name))) {
                menu.getChildAt(i).findViewById(R.id.rl_item).performClick();
                return;
            }
        }
        // A title that is not found fails the test rather than passing without a tap.
        throw new AssertionError("no " + title);
    }

    /** The dialog fragment the screen shows last. */
    private static View shownDialog(FragmentActivity activity) {
        // Takes the last fragment in the manager's list. If that fragment is not a DialogFragment
        // the cast throws, and if it has no dialog getDialog() returns null.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /**
     * The 3000dp height lets the RecyclerView lay out all five questionnaire items at once, since
     * getChildCount only counts the children it created for the visible area.
     */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void riskTestLoadsTheFirmsPaperAndClosesOnceTheLevelIsConfirmed() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            // The controller is kept so the main screen can be paused as it would be when the
            // questionnaire covers it.
            ActivityController<QLMainActivity> controller = Robolectric.buildActivity(QLMainActivity.class).setup();
            QLMainActivity main = controller.get();
            tapMenu(home(main).getView(), "风险测评");
            // The questionnaire covers the main screen, which pauses and stops its 15 s fund polling.
            controller.pause();
            // The main screen starts an intermediate activity, which then starts the paper for a
            // result; both are opened by hand because Robolectric does not launch started
            // activities.
            Activity dispatcher = StartApp.open(shadowOf(main).getNextStartedActivity());
            // The recorded intent is used twice: to open the paper and, at the end, to match the
            // result delivered back.
            ShadowActivity.IntentForResult started = shadowOf(dispatcher).getNextStartedActivityForResult();
            FragmentActivity paper = StartApp.open(started.intent);
            // The paper of (1,36), (1,37) and (1,39): each question's options, then the submit button.
            RecyclerView list = paper.findViewById(R.id.recyclerView);
            // The test waits for the adapter and its five children, which are each question's
            // options followed by the submit button.
            assertTrue(StartApp.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 5, Duration.ofSeconds(10)));
            assertEquals("返回 投资者风险承受能力评估问卷", text(paper.getWindow().getDecorView(), R.id.tv_back) + " " + text(paper.getWindow().getDecorView(), R.id.tv_title));
            // In every RadioGroup that has options, the second option (index 1) is chosen.
            for (RadioGroup group : SdxTests.find(list, RadioGroup.class, g -> g.getChildCount() > 0)) {
                ((RadioButton) group.getChildAt(1)).performClick();
            }
            // The check box is found by its tag's text, "2", not by its position.
            SdxTests.find(list, CheckBox.class, b -> "2".equals(String.valueOf(b.getTag()))).get(0).performClick();
            SdxTests.find(list, Button.class, b -> b.getId() == R.id.button_submit).get(0).performClick();
            // 8 + 4 + 4 + 5; 确认 confirms the level (1,6), whose prompt closes the questionnaire and then the dispatcher.
            assertTrue(StartApp.runUntil(() -> paper.getSupportFragmentManager().getFragments().size() > 0, Duration.ofSeconds(10)));
            assertTrue(StartApp.texts(shownDialog(paper)).contains("您的风险测评得分为21分，风险承受能力等级为C3 稳健型"));
            SdxTests.tap(shownDialog(paper), "确认");
            assertTrue(StartApp.runUntil(() -> StartApp.texts(shownDialog(paper)).contains("风险等级C3 稳健型确认成功"), Duration.ofSeconds(10)));
            SdxTests.tap(shownDialog(paper), "确认");
            // After the second 确认 the paper is finishing, but Robolectric does not deliver its
            // result, so receiveResult passes the paper's result code to the intermediate
            // activity. That activity then finishes too.
            assertTrue(paper.isFinishing());
            shadowOf(dispatcher).receiveResult(started.intent, shadowOf(paper).getResultCode(), null);
            assertTrue(dispatcher.isFinishing());
        }
    }

    /**
     * Checks that the service the app routes to is the options implementation and that its fund
     * query redraws the home's margin after a fill.
     */
    @Test
    public void theRoutedServiceOfTheStartRefreshesTheHomesFunds() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            // What the start hands to TradeServiceConsumer (its push registration) is the options trade service.
            OptionsTradeService service = ARouterUtils.getOptionsTradeService();
            // ARouterUtils is expected to resolve the routed interface to OptionsTradeServiceImp.
            assertTrue(service instanceof OptionsTradeServiceImp);
            // Hands the service to the consumer as the app's start would, before the home is
            // created.
            TradeServiceConsumer.instance.accept(service);
            TradeOptionsFragment home = home(Robolectric.setupActivity(QLMainActivity.class));
            View view = home.getView();
            // tv_yzybzj is the margin the test watches. The first reading is kept for the
            // comparison below.
            assertTrue(StartApp.runUntil(() -> !text(view, R.id.tv_yzybzj).isEmpty(), Duration.ofSeconds(10)));
            String margin = text(view, R.id.tv_yzybzj);
            // A sell to open fills on the server: its margin is held. The service asks the home for its funds again.
            OptionsSession.order(2, "0.0010", 1);
            // The runUntil with a condition that is never true gives the server 500 ms to settle
            // the order before funds are asked for again.
            StartApp.runUntil(() -> false, Duration.ofMillis(500));
            // The home is passed as the target the service refreshes. Before the reply arrives, a
            // loading dialog with the message below is showing.
            service.queryFundAccount(home);
            assertEquals("请求数据,请稍后...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
            assertTrue(StartApp.runUntil(() -> !text(view, R.id.tv_yzybzj).equals(margin), Duration.ofSeconds(10)));
            // The new margin must equal the old one plus 4000, formatted with two decimals. For
            // example, 1234.50 becomes 5234.50. String.format uses the default locale.
            assertEquals(String.format("%.2f", Double.parseDouble(margin) + 4000), text(view, R.id.tv_yzybzj));
        }
    }
}
