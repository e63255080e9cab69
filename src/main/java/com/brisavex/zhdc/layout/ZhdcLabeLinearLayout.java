package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

/**
 * The column header of the hedge portfolio's positions: the labels of the trade config's
 * [opt_构建组合持仓] cN ("label,field id") in order, each column's field id added to the list the
 * rows are read by.
 */
public class ZhdcLabeLinearLayout extends LinearLayout {
    public ZhdcLabeLinearLayout(Context context) {
        super(context);
    }

    public ZhdcLabeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadLabels(MIniFile ini, ArrayList<Integer> columns) {
        removeAllViews();
        columns.clear();
        int count = ini.ReadInt("opt_构建组合持仓", "cn", 0);
        for (int i = 0; i < count; i++) {
            String item = ini.ReadString("opt_构建组合持仓", "c" + (i + 1), "");
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText(STD.getValue(item, 1, ','));
            label.setTextColor(getResources().getColor(R.color.ql_text_gray));
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            columns.add(STD.getValueInt(item, 2, ','));
        }
    }
}
