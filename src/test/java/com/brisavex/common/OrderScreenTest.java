/*
 * Robolectric tests drive the options order screen that OrderActivity hosts in fl_container. Each
 * test sets order preferences in app.spUtils and stores a contract as JSON under "hyinfo", builds
 * the activity, and keeps the fragment's root view in the shared field screen. The helpers depend
 * on that field: text reads from it, and press fills price and quantity, taps a button and waits
 * for the titled dialog that answers. confirm taps that dialog's OK and returns either the success
 * toast or the title of the refusal dialog. Every test runs inside an OptionsSession that
 * try-with-resources closes.
 */
package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.fragment.OrderQqFragment;
import com.brisavex.common.fragment.PositionsFragment;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.main.activity.DefaultPositionFilterActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DialogUtils;
import com.valvaria.StartApp;

import static com.valvaria.StartApp.texts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Job 4: the order screen of OrderActivity checks price and quantity, sends confirmed orders, shows
 * the server's refusal, and its positions close quickly.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    /**
     * Application singleton; the order screen reads the preferences that the tests write through
     * its spUtils.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Root view of the order fragment; text and press read from it, so a test must set it before
     * calling either.
     */
    private View screen;

    private String text(int id) {
        // An EditText is a TextView, so this reads input fields as well as labels; an id missing
        // from screen gives a NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A second between taps, as a person takes (buttons take one tap a second). */
    static void pause() throws InterruptedException {
        // The condition never holds, so the wait ends only at its one-second limit while the app
        // keeps running.
        StartApp.runUntil(() -> false, Duration.ofSeconds(1));
    }

    /** Presses the button with price and quantity; the titled dialog it shows (not a progress one). */
    private Dialog press(int button, String price, String num) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_num)).setText(num);
        // Forgets earlier dialogs, so titled finds only what this tap opens and not the previous
        // message.
        ShadowDialog.reset();
        pause();
        screen.findViewById(button).performClick();
        // A progress dialog shown meanwhile has no tv_title and is passed over; if nothing titled
        // appears within 2 s, press returns null.
        StartApp.runUntil(() -> titled() != null, Duration.ofSeconds(2));
        return titled();
    }

    /** The last dialog shown that has a title (a message or an order sheet). */
    private static Dialog titled() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the most recent titled dialog wins over any still open
        // beneath it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.tv_title) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Confirms the order dialog; the toast of its order numbers, or the refusal shown. */
    private static String confirm(Dialog dialog) throws InterruptedException {
        // Both are reset so a toast or dialog left over from an earlier order is not taken as this
        // one's answer.
        ShadowDialog.reset();
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_ok).performClick();
        // A toast means the orders went through; a DialogUtils dialog means the server refused
        // them. Whichever comes first ends the wait, up to 5 s.
        StartApp.runUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof DialogUtils,
                Duration.ofSeconds(5));
        // The toast takes precedence; without one, the refusal dialog's title is returned, and if
        // neither came, getLatestDialog is null and title throws.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : title(ShadowDialog.getLatestDialog());
    }

    /**
     * The test goes from price checks through plain and split orders to closing the contract from
     * the positions list and filtering it out after it is closed.
     */
    @Test
    public void ordersAreCheckedConfirmedAndRefusedAsTheServerSays() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            // 委托设置: orders confirmed, not split, closed positions kept the day
            app.spUtils.putBoolean("is_order_confirm", true);
            app.spUtils.putBoolean("dp_is_xj_divide", false);
            app.spUtils.putString("POSITION_FILTER_SETTINGS", "保留一天");
            ZxStockInfo contract = new ZxStockInfo();
            contract.zqdm = "10006005";
            contract.name = "50ETF购6月2500";
            contract.market = 18;
            // OrderActivity opens on the contract stored here; tv_contract shows its name and
            // code.
            app.spUtils.putString("hyinfo", new Gson().toJson(contract));
            OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
            OrderQqFragment fragment = (OrderQqFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            screen = fragment.getView();
            // Price, maximum buy and available funds arrive from the server, so the asserts below
            // wait until all three are filled.
            StartApp.runUntil(() -> text(R.id.et_price).length() > 0 && text(R.id.tv_max_buy).length() > 0
                    && text(R.id.tv_available).length() > 0, Duration.ofSeconds(5));
            assertEquals("50ETF购6月2500 10006005", text(R.id.tv_contract));
            assertEquals("0.0690", text(R.id.et_price));
            // the funds available buy as many as 690 a contract pays for
            double available = Double.parseDouble(text(R.id.tv_available).replace("可用资金 ", ""));
            assertEquals("最大可买 " + (int) (available / 690), text(R.id.tv_max_buy));
            // One tick of plus moves 0.0690 to 0.0691.
            screen.findViewById(R.id.tv_price_add).performClick();
            assertEquals("0.0691", text(R.id.et_price));

            ((EditText) screen.findViewById(R.id.et_price)).setText("0.0001");
            // At 0.0001 the minus leaves the price unchanged, so it never goes to zero or below.
            screen.findViewById(R.id.tv_price_del).performClick();
            assertEquals("0.0001", text(R.id.et_price));

            // Each invalid entry (empty price, price beyond the limits, zero quantity) is answered
            // by a message whose title names the problem, and no order sheet is shown.
            assertEquals("请输入正确的委托价格!", title(press(R.id.btn_buy, "", "1")));
            assertEquals("委托价格已超出涨跌停", title(press(R.id.btn_buy, "9.9999", "1")));
            assertEquals("请输入正确的委托数量!", title(press(R.id.btn_buy, "0.0690", "0")));
            Dialog confirmation = press(R.id.btn_buy, "0.0690", "2");
            assertEquals("买入开仓", title(confirmation));
            assertTrue(confirm(confirmation).startsWith("委托成功,委托编号:"));
            // The refusal comes back as a DialogUtils dialog, so confirm returns its title.
            assertEquals("可用资金不足", confirm(press(R.id.btn_buy, "0.0690", "5000")));
            // with limit orders split (委托设置), 7 go as 3, 3 and 1
            app.spUtils.putBoolean("dp_is_xj_divide", true);
            // With 3 a part, 7 contracts make ceil(7 / 3) = 3 orders: 3, 3 and 1.
            app.spUtils.putString("dp_xj_divide_number_hushi", "3");
            confirmation = press(R.id.btn_buy, "0.0690", "7");
            ViewGroup lines = confirmation.findViewById(R.id.ll_content);
            // The split summary is the last line the order sheet adds to ll_content.
            assertEquals("将分成3笔委托,前2笔每笔3张,最后1笔1张", ((TextView) lines.getChildAt(lines.getChildCount() - 1)).getText().toString());
            // The toast lists the order numbers after the colon, separated by commas; three parts
            // give three numbers.
            assertEquals(3, confirm(confirmation).split(":")[1].split(",").length);

            // closing: the most a sell can close is the position, 5 + 2 + 7
            screen.findViewById(R.id.rb_close).performClick();
            // The maximum sell is loaded asynchronously, so the test waits for the expected value
            // before asserting it.
            StartApp.runUntil(() -> text(R.id.tv_max_sell).equals("最大可卖 14"), Duration.ofSeconds(5));
            assertEquals("最大可卖 14", text(R.id.tv_max_sell));

            // the positions below: the contract's row is selected and shows its quick close, which
            // closes the 14 in parts of 3
            PositionsFragment positions = (PositionsFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fl_positions);
            ListView list = positions.getView().findViewById(R.id.listview);
            StartApp.runUntil(() -> list.getAdapter().getCount() > 0, Duration.ofSeconds(5));
            // The row count before the close is kept so it can be compared after refreshing.
            int held = list.getAdapter().getCount();
            int row = 0;
            // The search has no bound; if the contract is missing, getItem runs past the end and
            // throws.
            while (!"10006005".equals(((PositionInfo) list.getAdapter().getItem(row)).hydm)) {
                row++;
            }
            ((EditText) screen.findViewById(R.id.et_price)).setText("0.0690");
            // A new row view is taken from the adapter, so it reflects the current selection; the
            // selected row shows its menu ll_menu.
            View item = list.getAdapter().getView(row, null, list);
            assertEquals(View.VISIBLE, item.findViewById(R.id.ll_menu).getVisibility());
            ShadowDialog.reset();
            pause();
            // tv_pc is the row's quick close; its order sheet is confirmed like any other.
            item.findViewById(R.id.tv_pc).performClick();
            StartApp.runUntil(() -> titled() != null, Duration.ofSeconds(2));
            assertTrue(confirm(titled()).startsWith("委托成功,委托编号:"));
            // 刷新 (the positions query at most once a second)
            pause();
            activity.findViewById(R.id.iv_refresh).performClick();
            // 持仓过滤条件 保留一天 keeps the closed position the day with none held, 不显示 hides it
            int closed = row;
            // After the refresh, the same row reports 0 held, and the count stays the same because
            // the filter keeps it for the day.
            StartApp.runUntil(() -> "0".equals(((PositionInfo) list.getAdapter().getItem(closed)).sjcc), Duration.ofSeconds(5));
            assertEquals(held, list.getAdapter().getCount());
            ListView filters = Robolectric.buildActivity(DefaultPositionFilterActivity.class).setup().get().findViewById(R.id.listview);
            // Clicks position 1 of the filter list (the view passed is null); that choice hides
            // closed positions, so the next refresh drops one row.
            filters.performItemClick(null, 1, 1);
            pause();
            activity.findViewById(R.id.iv_refresh).performClick();
            StartApp.runUntil(() -> list.getAdapter().getCount() == held - 1, Duration.ofSeconds(5));
            assertEquals(held - 1, list.getAdapter().getCount());
        }
    }

    /**
     * Picking a button style changes which order buttons the screen offers; each button must
     * produce the order its label names.
     */
    @Test
    public void theButtonsAreThoseOfTheStyleChosenEachSendingWhatItNames() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            // 委托设置: orders confirmed; 委托风格: 风格一
            app.spUtils.putBoolean("is_order_confirm", true);
            EntrustBtnStyleActivity styles = Robolectric.buildActivity(EntrustBtnStyleActivity.class).setup().get();
            ((View) styles.findViewById(R.id.iv_selected).getParent()).performClick();
            ZxStockInfo contract = new ZxStockInfo();
            contract.zqdm = "10006005";
            contract.market = 18;
            app.spUtils.putString("hyinfo", new Gson().toJson(contract));
            OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
            screen = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
            // The three buttons share btn_buy's parent, and texts returns their labels in order.
            assertEquals(List.of("买入", "卖出", "平仓"), texts((View) screen.findViewById(R.id.btn_buy).getParent()));
            assertEquals(View.GONE, screen.findViewById(R.id.rg_kp).getVisibility());
            ListView list = screen.findViewById(R.id.listview);
            StartApp.runUntil(() -> text(R.id.et_price).length() > 0 && list.getAdapter().getCount() > 0, Duration.ofSeconds(5));
            // A sell in this style opens a position, so its sheet is titled 卖出开仓; the sheet is
            // cancelled without sending.
            Dialog confirmation = press(R.id.btn_sell, text(R.id.et_price), "1");
            assertEquals("卖出开仓", title(confirmation));
            confirmation.findViewById(R.id.tv_cancel).performClick();
            // 平仓 of the short put chosen below buys it back
            int row = 0;
            while (!"10006006".equals(((PositionInfo) list.getAdapter().getItem(row)).hydm)) {
                row++;
            }
            // Tapping a position row loads that contract into the order screen, which refills the
            // price; the test waits for it before pressing 平仓.
            list.getAdapter().getView(row, null, list).findViewById(R.id.ll_item_content).performClick();
            StartApp.runUntil(() -> text(R.id.et_price).length() > 0, Duration.ofSeconds(5));
            confirmation = press(R.id.btn_close, text(R.id.et_price), "2");
            // Closing a short position buys it back, so the sheet reads 买入平仓.
            assertEquals("买入平仓", title(confirmation));
            assertTrue(confirm(confirmation).startsWith("委托成功,委托编号:"));
        }
    }
}
