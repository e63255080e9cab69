/*
 * Shows a list of banks on a wheel in a popup at the bottom of a screen and hands the chosen entry
 * to a listener. Callers go through getInstance, which closes and forgets the earlier window in
 * the static showing field before building a new one; they then set the wheel position and
 * listener and call show. show does nothing until setCanShow(true) has been called, because
 * canShow is one static flag shared by every window. The wheel reads the same list the window
 * holds, so wheel item i is banks.get(i).
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.options.R;

import java.util.List;

/**
 * Bottom wheel for picking one of the account's banks. One window is open at a time; the pages
 * allow it (setCanShow) once they are built. OK reports the bank at the wheel, and OK and
 * cancel both dismiss.
 */
public class BankPickerWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The last window from getInstance, or null after dismissShowing; a window closed by its own
     * buttons stays here until the next getInstance or dismissShowing.
     */
    private static BankPickerWindow showing;
    /**
     * Static and false by default, so nothing shows until a page calls setCanShow(true), and one
     * call gates the current window and every later one.
     */
    private static boolean canShow;
    private final List<BankDataInfo> banks;
    private final WheelView wheelView;
    private OnSelectStockListener listener;

    public interface OnSelectStockListener {
        void onSelect(BankDataInfo bank);
    }

    private BankPickerWindow(Context context, List<BankDataInfo> banks, String title) {
        this.banks = banks;
        View view = LayoutInflater.from(context).inflate(R.layout.ql_view_market_picker, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        wheelView = view.findViewById(R.id.wheel);
        wheelView.setViewAdapter(new AbstractWheelTextAdapter(context, R.layout.ql_item_textview, R.id.tvContent, 0, 20, 16) {
            @Override
            public int getItemsCount() {
                return banks.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return banks.get(index).yhname;
            }
        });
        wheelView.setVisibleItems(3);
    }

    public static void setCanShow(boolean show) {
        canShow = show;
    }

    /** A new window for the banks, the one open before closed. */
    public static BankPickerWindow getInstance(Context context, List<BankDataInfo> banks, String title) {
        // Closing first keeps at most one window from getInstance on screen, even when the caller
        // never dismissed the last.
        dismissShowing();
        showing = new BankPickerWindow(context, banks, title);
        return showing;
    }

    public static void dismissShowing() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
        showing = null;
    }

    /** Puts the wheel on the bank of that name. */
    public void setSelectedBank(String name) {
        // The loop does not stop at a match, so with duplicate names the last match wins; a name
        // matching none leaves the wheel where it was.
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).yhname.equals(name)) {
                wheelView.setCurrentItem(i);
            }
        }
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.listener = listener;
    }

    public void show(LinearLayout anchor) {
        // canShow keeps the window hidden until the page allows it, and the isShowing check avoids
        // a second showAtLocation on a window already up.
        if (canShow && !isShowing()) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel, a missing listener or an empty list only closes the window; the isEmpty check
        // keeps banks.get off an empty list.
        if (v.getId() == R.id.btnOk && listener != null && !banks.isEmpty()) {
            listener.onSelect(banks.get(wheelView.getCurrentItem()));
        }
        // Runs after the listener, for OK and Cancel alike.
        dismiss();
    }
}
