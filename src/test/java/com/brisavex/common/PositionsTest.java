/*
 * Robolectric tests cover the options positions screen. It is reached by ARouter path, by building
 * OptionsOpenActivity directly, or through OrderActivity's menu. The static helpers read the list
 * through its adapter: row builds a row view, number parses a field, rowOf finds a contract's row
 * or fails, and listed tests for one without failing, which suits runUntil conditions. text comes
 * from OptionsHomeTest and pause from OrderScreenTest, which spaces out repeated taps.
 */
package com.brisavex.common;

import static com.brisavex.common.OptionsHomeTest.text;
import static com.brisavex.common.OrderScreenTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.OptionsDetailActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 5: the positions screen with its greeks, sorting, a row's detail and order, and batch close. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    /**
     * No view is passed for reuse, so each call asks the adapter for a new row showing the data as
     * it is at that moment.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static double number(View view, int id) {
        // A field that is not numeric throws NumberFormatException and fails the test.
        return Double.parseDouble(text(view, id));
    }

    private static int rowOf(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((PositionInfo) list.getAdapter().getItem(i)).hydm)) {
                return i;
            }
        }
        // Failing with the missing code makes the cause plain, unlike an index error.
        throw new AssertionError(code + " not listed");
    }

    private static boolean listed(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((PositionInfo) list.getAdapter().getItem(i)).hydm)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void positionsShowGreeksSortAndLeadToDetailAndOrder() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            // ARouter starts the activity from the application context, so the started intent is
            // read from the application's shadow and opened by StartApp.open.
            ARouter.getInstance().build("/options/activity/OptionsOpenActivity").navigation();
            Activity screen = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            ListView list = screen.findViewById(R.id.listview);
            // The test waits until there are at least two rows and the funds field is filled.
            StartApp.runUntil(() -> list.getAdapter().getCount() > 1 && text(screen.getWindow().getDecorView(), R.id.tv_kyzj).length() > 0,
                    Duration.ofSeconds(5));
            View page = screen.getWindow().getDecorView();
            assertEquals("可用资金", text(page, R.id.tv_money_label5));
            assertTrue(number(page, R.id.tv_kyzj) > 0);
            // The row count is taken once; sorting below reorders rows without changing their
            // number.
            int rows = list.getAdapter().getCount();

            // greeks of the position: a long call's delta is positive, a short put's too, its gamma
            // negative; the summary adds them up
            View call = row(list, rowOf(list, "10006005"));
            View put = row(list, rowOf(list, "10006006"));
            assertEquals("50ETF购6月2500", text(call, R.id.tv_filed1));
            assertEquals("义", text(put, R.id.tv_ccfx));
            assertTrue(number(call, R.id.tv_filed7_delta) > 0 && number(put, R.id.tv_filed7_delta) > 0);
            assertTrue(number(put, R.id.tv_filed8_gamma) < 0);
            double delta = 0;
            for (int i = 0; i < rows; i++) {
                delta += number(row(list, i), R.id.tv_filed7_delta);
            }
            // The summary delta must equal the sum of the rows within 0.001. For example, rows of
            // 0.52 and 0.31 give 0.83.
            assertEquals(delta, number(page, R.id.tv_hz_filed7_delta), 0.001);

            // sorting by 浮动盈亏 (the fourth header): descending, then ascending
            ViewGroup headers = screen.findViewById(R.id.ll_title_group);
            // The first click on this header sorts tv_filed6 from high to low; the loop checks
            // each neighbouring pair.
            headers.getChildAt(2).findViewById(R.id.tv_name).performClick();
            for (int i = 1; i < rows; i++) {
                assertTrue(number(row(list, i - 1), R.id.tv_filed6) >= number(row(list, i), R.id.tv_filed6));
            }
            // The second tap must come a second after the first, or it is not taken.
            pause();
            headers.getChildAt(2).findViewById(R.id.tv_name).performClick();
            for (int i = 1; i < rows; i++) {
                assertTrue(number(row(list, i - 1), R.id.tv_filed6) <= number(row(list, i), R.id.tv_filed6));
            }

            // a row opens its detail, with the position's greeks, and its order screen
            int callRow = rowOf(list, "10006005");
            row(list, callRow).findViewById(R.id.ll_group).performClick();
            // The row view is fetched again after the click because the earlier view does not show
            // the expanded part ll_show.
            View opened = row(list, callRow);
            assertEquals(View.VISIBLE, opened.findViewById(R.id.ll_show).getVisibility());
            opened.findViewById(R.id.tv_detail).performClick();
            Activity detail = StartApp.open(shadowOf(screen).getNextStartedActivity());
            assertTrue(detail instanceof OptionsDetailActivity);
            ListView details = detail.findViewById(R.id.listview);
            // The detail list is filled asynchronously; 14 rows mean it is complete. Row 0 holds
            // the contract code and row 9 the delta.
            StartApp.runUntil(() -> details.getAdapter().getCount() == 14, Duration.ofSeconds(5));
            assertEquals("合约代码 10006005", text(row(details, 0), R.id.tv_key) + " " + text(row(details, 0), R.id.tv_value));
            // The delta in the detail must equal the text of the position row's delta.
            assertEquals("DELTA " + text(opened, R.id.tv_filed7_delta), text(row(details, 9), R.id.tv_key) + " " + text(row(details, 9), R.id.tv_value));
            pause();
            opened.findViewById(R.id.tv_order).performClick();
            assertEquals(OrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Before OrderActivity is started, the row's contract is stored under "hyinfo", and
            // the order screen opens on it.
            assertEquals("10006005", new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class).zqdm);
        }
    }

    /**
     * Batch close sends each position's available quantity in parts whose size depends on its
     * exchange, and it lists one result line per order.
     */
    @Test
    public void batchCloseFromTheOrderMenuSplitsEachPositionByItsExchangeNumber() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            app.spUtils.putBoolean("dp_is_xj_divide", true);
            // Shanghai positions split in parts of 4; the 30 used below for Shenzhen is not set
            // here.
            app.spUtils.putString("dp_xj_divide_number_hushi", "4");
            app.spUtils.putString("POSITION_FILTER_SETTINGS", "保留一天");
            ZxStockInfo contract = new ZxStockInfo();
            contract.zqdm = "10006005";
            contract.market = 18;
            app.spUtils.putString("hyinfo", new Gson().toJson(contract));
            OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
            ListView menu = order.findViewById(R.id.lv_menu);
            int item = 0;
            // The menu item is found by its label and not by position; the search has no bound.
            while (!"批量平仓".equals(menu.getAdapter().getItem(item))) {
                item++;
            }
            shadowOf(menu).performItemClick(item);
            Activity screen = StartApp.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            TextView button = screen.findViewById(R.id.tv_pc);
            ListView list = screen.findViewById(R.id.listview);
            // The button's text changes to 确认平仓 once the screen is in batch mode.
            StartApp.runUntil(() -> "确认平仓".equals(button.getText().toString()) && list.getAdapter().getCount() > 1, Duration.ofSeconds(5));
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ck_name).getVisibility());
            // each position's available quantity in parts of its exchange's number: Shanghai 4, Shenzhen 30
            int parts = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                PositionInfo position = (PositionInfo) list.getAdapter().getItem(i);
                // The sum is a ceiling division, (kysl + n − 1) / n. For example, 10 at n = 4
                // gives 13 / 4 = 3 parts (4, 4, 2), and 45 at n = 30 gives 74 / 30 = 2.
                parts += (Integer.parseInt(position.kysl) + (position.tradeMarket == 1 ? 3 : 29)) / (position.tradeMarket == 1 ? 4 : 30);
            }
            ShadowDialog.reset();
            pause();
            button.performClick();
            // The results dialog comes only after all the orders have been answered, so the wait
            // allows up to 10 s.
            StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils, Duration.ofSeconds(10));
            Dialog result = ShadowDialog.getLatestDialog();
            assertEquals("批量平仓结果", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
            // one line an order: its number, or why it was refused; 10 of 10004001 went as 4, 4 and 2
            String[] lines = ((TextView) result.findViewById(R.id.tv_message)).getText().toString().trim().split("\n");
            assertEquals(parts, lines.length);
            assertTrue(lines[0].startsWith("委托编号:"));
            // closed, it stays the day (保留一天) with none held
            StartApp.runUntil(() -> listed(list, "10004001") && "0".equals(((PositionInfo) list.getAdapter().getItem(rowOf(list, "10004001"))).sjcc), Duration.ofSeconds(10));
            assertEquals("0", ((PositionInfo) list.getAdapter().getItem(rowOf(list, "10004001"))).sjcc);
        }
    }

    @Test
    public void anEmptyPositionReplyBeforeTheFundsShowsZeros() {
        Activity screen = Robolectric.buildActivity(OptionsOpenActivity.class).setup().get();
        EventBus.getDefault().post(new ResponseEvent(1, 100, 146, 218, new MDBF(), null));
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.tv_kyzj));
    }
}
