package com.sellalia.widgetmodle.scorllpicker.provider;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the rows of a ScrollPickerView: one centred line of text per item, the text a subclass
 * gives for it; the row in the middle (the selected one) is larger and darker.
 */
public abstract class ADefaultItemViewProvider<T> {

    public abstract String getItemText(T item);

    public TextView createView(ViewGroup parent, int height) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void bindView(TextView view, T item, boolean selected) {
        view.setText(getItemText(item));
        view.setTextSize(selected ? 18 : 15);
        view.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
    }
}
