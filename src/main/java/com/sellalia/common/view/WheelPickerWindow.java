package com.sellalia.common.view;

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

import com.sellalia.R;

/**
 * A wheel of names at the bottom of the screen under a title; OK reports the index at the wheel
 * (onChosen), OK and Cancel close the window.
 */
public abstract class WheelPickerWindow extends PopupWindow {
    protected final NumberPicker wheel;

    protected WheelPickerWindow(Activity activity, String title, String[] names) {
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
        wheel.setDisplayedValues(names);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setWrapSelectorWheel(false);
        content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.btnOk).setOnClickListener(v -> {
            onChosen(wheel.getValue());
            dismiss();
        });
    }

    /** OK was pressed with the wheel at index. */
    protected abstract void onChosen(int index);

    public void show(LinearLayout anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
