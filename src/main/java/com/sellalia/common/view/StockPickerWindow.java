package com.sellalia.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.sellalia.common.bean.TypeTmenu;

import java.util.List;

/**
 * 标的选择: a wheel at the bottom of the screen with the names of the underlyings given; OK
 * reports the one at the wheel, OK and Cancel close the window. One window is kept and shown
 * again until setNeedInit(true) asks for a new one (the list changed).
 */
public class StockPickerWindow extends WheelPickerWindow {
    private static StockPickerWindow current;
    private static boolean needInit = true;
    private final List<TypeTmenu> stocks;
    private OnSelectStockListener listener;

    private StockPickerWindow(Activity activity, List<TypeTmenu> stocks, String title) {
        super(activity, title, names(stocks));
        this.stocks = stocks;
    }

    private static String[] names(List<TypeTmenu> stocks) {
        String[] names = new String[stocks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stocks.get(i).name;
        }
        return names;
    }

    @Override
    protected void onChosen(int index) {
        if (listener != null) {
            listener.onSelectStock(stocks.get(index));
        }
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

    public interface OnSelectStockListener {
        void onSelectStock(TypeTmenu stock);
    }
}
