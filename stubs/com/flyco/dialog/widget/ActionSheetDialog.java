/*
 * Stand-in for FlycoDialog's ActionSheetDialog (com.flyco.dialog), which no registry here serves.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

/**
 * Stands in for FlycoDialog's ActionSheetDialog (the library is not served here), with the members
 * the app calls: a sheet at the bottom with a title over a list of items; a tap goes to the
 * OnOperItemClickL.
 */
public class ActionSheetDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        titleView.setTextColor(Color.GRAY);
        layout.addView(titleView);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        layout.addView(listView);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        listView.setOnItemClickListener(listener::onOperItemClick);
    }
}
