package com.sellalia.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.TypeTmenu;

import java.util.List;

/**
 * 标的选择: a wheel at the bottom of the screen with the names of the underlyings given; OK
 * reports the one at the wheel, OK and Cancel close the window. One window is kept and shown
 * again until setNeedInit(true) asks for a new one (the list changed).
 */
public class StockPickerWindow extends PopupWindow {
    private static StockPickerWindow current;
    private static boolean needInit = true;
    private final List<TypeTmenu> stocks;
    private final NumberPicker wheel;
    private OnSelectStockListener listener;

    private StockPickerWindow(Activity activity, List<TypeTmenu> stocks, String title) {
        this.stocks = stocks;
        View content = LayoutInflater.from(activity).inflate(R.layout.ql_view_wheel_picker, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setAnimationStyle(android.R.style.Animation_Dialog);
        ((TextView) content.findViewById(R.id.tv_title)).setText(title);
        String[] names = new String[stocks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stocks.get(i).name;
        }
        wheel = content.findViewById(R.id.np_wheel);
        wheel.setDisplayedValues(names);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setWrapSelectorWheel(false);
        content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.btnOk).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectStock(stocks.get(wheel.getValue()));
            }
            dismiss();
        });
    }

    public static StockPickerWindow create(Activity activity, List<TypeTmenu> stocks, String title) {
        if (current == null || needInit) {
            current = new StockPickerWindow(activity, stocks, title);
            needInit = false;
        }
        return current;
    }

    public static void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

    public static void setNeedInit(boolean needInit) {
        StockPickerWindow.needInit = needInit;
    }

    /** Turns the wheel to the first underlying of that name. */
    public void setSelectedName(String name) {
        for (int i = 0; i < stocks.size(); i++) {
            if (TextUtils.equals(name, stocks.get(i).name)) {
                wheel.setValue(i);
                return;
            }
        }
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.listener = listener;
    }

    public void show(LinearLayout anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectStockListener {
        void onSelectStock(TypeTmenu stock);
    }
}
