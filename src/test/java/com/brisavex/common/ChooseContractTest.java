/*
 * Checks that picking a contract in ChooseContractActivity, from the full list or from the watch
 * list tab, stores it under "hyinfo" in app.spUtils as JSON and starts OrderActivity. The first
 * pick also has the order screen add the contract to the watch list, which the second pick then
 * relies on. Everything runs inside one OptionsSession, closed by try-with-resources at the end.
 */
package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.ChooseContractActivity;
import com.google.gson.Gson;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.main.activity.OrderActivity;
import com.valvaria.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 3: choosing a contract from the T-quote list and from the watch list opens the order screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseContractTest {
    private final QlMobileApp app = QlMobileApp.getInstance();

    private ZxStockInfo hyinfo() {
        // Reads back the contract the chooser stored as JSON.
        return new Gson().fromJson(app.spUtils.getString("hyinfo"), ZxStockInfo.class);
    }

    @Test
    public void aContractOfEitherListOpensTheOrderScreen() throws Exception {
        try (OptionsSession session = new OptionsSession()) {
            ChooseContractActivity choose = Robolectric.buildActivity(ChooseContractActivity.class).setup().get();
            ListView all = choose.findViewById(R.id.listview);
            // Rows arrive asynchronously, so the test waits for them for at most five seconds.
            StartApp.runUntil(() -> all.getAdapter().getCount() > 0, Duration.ofSeconds(5));
            // 全部 underlyings, this month, calls
            StockInfo first = (StockInfo) all.getAdapter().getItem(0);
            assertEquals("50ETF购6月2300", first.zqmc_qq);
            shadowOf(all).performItemClick(0);
            Intent order = shadowOf(choose).getNextStartedActivity();
            assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
            // The chooser closes itself once a contract is picked.
            assertTrue(choose.isFinishing());
            assertEquals("10006001", hyinfo().zqdm);

            // the order screen adds the contract to the watch list (自选)
            OrderActivity orderActivity = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
            assertEquals("50ETF购6月2300", ((TextView) orderActivity.findViewById(R.id.tv_title)).getText().toString());
            orderActivity.findViewById(R.id.iv_zx).performClick();
            // Checks the app's shared watch list directly rather than the screen.
            assertTrue(app.mZxStockInfos.stream().anyMatch(info -> "10006001".equals(info.zqdm)));

            ChooseContractActivity again = Robolectric.buildActivity(ChooseContractActivity.class).setup().get();
            ViewGroup tabs = again.findViewById(R.id.tabs);
            // The second tab is the watch list.
            tabs.getChildAt(1).performClick();
            ListView mine = again.findViewById(R.id.lv_zx);
            StartApp.runUntil(() -> mine.getAdapter().getCount() > 0, Duration.ofSeconds(5));
            ViewGroup row = null;
            // Builds rows from index 0 until one shows the contract's name; row starts as null, so
            // the first pass always builds row 0.
            for (int i = 0; row == null || !"50ETF购6月2300".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()); i++) {
                row = (ViewGroup) mine.getAdapter().getView(i, null, mine);
            }
            // Cleared so that the check after the tap can only pass if this tap writes the
            // contract again.
            app.spUtils.putString("hyinfo", "");
            row.findViewById(R.id.ll_main).performClick();
            assertEquals(OrderActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            assertEquals("10006001", hyinfo().zqdm);
        }
    }
}
