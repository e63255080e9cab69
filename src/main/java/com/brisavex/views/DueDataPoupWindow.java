package com.brisavex.views;

import android.app.Activity;

import com.sellalia.common.view.WheelPickerWindow;

/**
 * 到期日选择: a wheel at the bottom of the screen with the expiry choices of a contract list,
 * 全部 当月 下月 下季 隔季 at wheel index 0..4, which are the expiry index (HybjBean.date) -1..3
 * plus one. OK reports the choice with its expiry index; OK and Cancel close the window. One
 * window is kept and shown again until setNeedInit(true) asks for a new one.
 */
public class DueDataPoupWindow extends WheelPickerWindow {
    private static final String[] DATES = {"全部", "当月", "下月", "下季", "隔季"};
    private static DueDataPoupWindow current;
    private static boolean needInit = true;
    private OnSelectDueDateListener listener;

    private DueDataPoupWindow(Activity activity, String title) {
        super(activity, title, DATES);
    }

    @Override
    protected void onChosen(int index) {
        if (listener != null) {
            listener.onSelectDueDate(DATES[index], index - 1);
        }
    }

    public static DueDataPoupWindow create(Activity activity, String title) {
        if (current == null || needInit) {
            current = new DueDataPoupWindow(activity, title);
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
        DueDataPoupWindow.needInit = needInit;
    }

    /** Wheel index 0..4; out of range keeps the current one. */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < DATES.length) {
            wheel.setValue(index);
        }
    }

    public void setOnSelectDueDateListener(OnSelectDueDateListener listener) {
        this.listener = listener;
    }

    public interface OnSelectDueDateListener {
        /** date: the choice shown; index: its expiry index, -1 for 全部. */
        void onSelectDueDate(String date, int index);
    }
}
