package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.sellalia.R;

/**
 * 日期选择: a date picker at the bottom of the screen, set to the given date (month 1-12). 确定
 * closes it and reports the date picked (month 1-12); 取消 or a touch outside only closes it.
 */
public class DatePickerWindow extends PopupWindow {
    public DatePickerWindow(Context context, int year, int month, int day, OnSelectDateListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.ql_popup_date_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        DatePicker picker = view.findViewById(R.id.dp_date);
        picker.updateDate(year, month - 1, day);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.ql_white)));
        setOutsideTouchable(true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dismiss();
            listener.onSelectDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        });
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectDateListener {
        void onSelectDate(int year, int month, int day);
    }
}
