package com.brisavex.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.options.R;

/**
 * 到期日选择: a wheel at the bottom of the screen with the expiry choices of a contract list,
 * 全部 当月 下月 下季 隔季 at wheel index 0..4, which are the expiry index (HybjBean.date) -1..3
 * plus one. OK reports the choice with its expiry index; OK and Cancel close the window. One
 * window is kept and shown again until setNeedInit(true) asks for a new one.
 */
public class DueDataPoupWindow extends PopupWindow {
    private static final String[] DATES = {"全部", "当月", "下月", "下季", "隔季"};
    private static DueDataPoupWindow current;
    private static boolean needInit = true;
    private final NumberPicker wheel;
    private OnSelectDueDateListener listener;

    private DueDataPoupWindow(Activity activity, String title) {
        View content = LayoutInflater.from(activity).inflate(R.layout.ql_view_wheel_picker, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff888888));
        setAnimationStyle(android.R.style.Animation_Dialog);
        ((TextView) content.findViewById(R.id.tv_title)).setText(title);
        wheel = content.findViewById(R.id.np_wheel);
        wheel.setDisplayedValues(DATES);
        wheel.setMinValue(0);
        wheel.setMaxValue(DATES.length - 1);
        wheel.setWrapSelectorWheel(false);
        content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.btnOk).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectDueDate(DATES[wheel.getValue()], wheel.getValue() - 1);
            }
            dismiss();
        });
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

    public void show(LinearLayout anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectDueDateListener {
        /** date: the choice shown; index: its expiry index, -1 for 全部. */
        void onSelectDueDate(String date, int index);
    }
}
