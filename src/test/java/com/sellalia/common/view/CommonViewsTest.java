/*
 * Checks two shared views hosted in an AccountManageActivity under Robolectric. The first test
 * fills the stock account's holder list with two market-1 holders and one market-2 holder and
 * shows an OrderConfirmDialog for market 1. It then follows a tap on the holder line through the
 * picker, the confirm button and, on a second sheet, the cancel button, recording each listener
 * call in order. The second test builds a PullToRefreshScrollView in DISABLED and BOTH modes and
 * drags it down with synthetic touches. It expects one refresh, from BOTH, reported as
 * PULL_FROM_START.
 */
package com.sellalia.common.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.AccountManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    @Test
    public void orderSheetOffersTheHoldersOfItsMarketAndReportsThePickTheConfirmAndTheDrop() {
        List<AccountInfo.StockHolderInfo> holders = QlMobileApp.getInstance().gpAccountInfo.gdzhList;
        // Cleared so that only the three holders below exist.
        holders.clear();
        for (String[] h : new String[][]{{"A111", "1"}, {"A222", "1"}, {"0333", "2"}}) {
            AccountInfo.StockHolderInfo info = new AccountInfo.StockHolderInfo();
            info.gdzh = h[0];
            info.jysc = Integer.parseInt(h[1]);
            holders.add(info);
        }
        AccountManageActivity host = Robolectric.setupActivity(AccountManageActivity.class);
        List<String> events = new ArrayList<>();
        OrderConfirmDialog sheet = show(host, events);
        // Child 1 of ll_content is the row that starts as 股东账号：A111 and is later expected to read
        // 股东账号：A222.
        TextView holderLine = (TextView) ((ViewGroup) sheet.getDialog().findViewById(R.id.ll_content)).getChildAt(1);
        holderLine.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sheet's market is 1, so the picker lists only A111 and A222; 0333 (market 2) is left
        // out.
        assertEquals(Arrays.asList("A111", "A222"), Arrays.asList(shadowOf(picker).getItems()));
        // Picking item 1 calls onGdAccountChanged with A222, which records it and passes it to
        // setGdAccount, and that updates the line.
        shadowOf(picker).clickOnItem(1);
        assertEquals("股东账号：A222", holderLine.getText().toString());
        sheet.getDialog().findViewById(R.id.tv_ok).performClick();
        // Runs the main looper's pending work so that the confirm callback has landed before the
        // event list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("A222", "confirm"), events);

        events.clear();
        // Cancelling a fresh sheet is expected to report only onGdAccountCleared, with no confirm.
        show(host, events).getDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(Arrays.asList("cleared"), events);
    }

    private static OrderConfirmDialog show(AccountManageActivity host, List<String> events) {
        Bundle args = new Bundle();
        args.putString("order_name", "委托下单");
        args.putStringArrayList("order_content", new ArrayList<>(Arrays.asList("资金账号：660001", "股东账号：A111")));
        args.putBoolean("gp", true);
        OrderConfirmDialog sheet = OrderConfirmDialog.newInstance(args);
        // Market 1 selects the holders whose jysc is 1.
        sheet.setMarket((byte) 1);
        sheet.setOrderConfirmListener(() -> events.add("confirm"));
        sheet.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onGdAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                events.add(holderInfo.gdzh);
                sheet.setGdAccount(holderInfo.gdzh, holderInfo.jysc);
            }

            @Override
            public void onGdAccountCleared() {
                events.add("cleared");
            }
        });
        sheet.show(host.getSupportFragmentManager(), "order");
        // Idling the looper lets the dialog be created, so callers can use getDialog right away.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void pullingDownFromTheTopRefreshesOnlyWhereTheModeAllowsIt() {
        AccountManageActivity host = Robolectric.setupActivity(AccountManageActivity.class);
        List<PullToRefreshBase.Mode> refreshes = new ArrayList<>();
        for (PullToRefreshBase.Mode mode : new PullToRefreshBase.Mode[]{PullToRefreshBase.Mode.DISABLED, PullToRefreshBase.Mode.BOTH}) {
            PullToRefreshScrollView view = new PullToRefreshScrollView(host, null);
            TextView content = new TextView(host);
            content.setText("rows");
            view.addView(content);
            // addView places the content inside the view's inner ScrollView, not directly in the
            // view.
            assertTrue(content.getParent() instanceof ScrollView);
            view.setMode(mode);
            view.setOnRefreshListener(v -> refreshes.add(v.getCurrentMode()));
            host.setContentView(view);
            // Lays out the view before the touches are sent.
            shadowOf(Looper.getMainLooper()).idle();
            long t = SystemClock.uptimeMillis();
            // Touches at x 50 going from y 10 through 60 to 400 and then up: a 390-pixel drag
            // downward from the top. All events share one timestamp.
            int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
            for (int[] move : moves) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 50, move[1], 0));
            }
            // Ends any refresh in progress before the next mode is tried.
            view.onRefreshComplete();
        }
        // DISABLED adds nothing, and BOTH pulled from the top reports PULL_FROM_START once.
        assertEquals(Arrays.asList(PullToRefreshBase.Mode.PULL_FROM_START), refreshes);
    }
}
