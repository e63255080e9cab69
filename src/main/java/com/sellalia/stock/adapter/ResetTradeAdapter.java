/*
 * Each row takes its label from LEVELS by position and gets fixed dashes in both number cells, so
 * the list always has ten rows and never changes.
 */
package com.sellalia.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalia.hstrade.R;

/**
 * The five-level book of the order screens before a quote arrives: the ten rows 卖五..卖一,
 * 买一..买五 with no price or volume, a divider under 卖一.
 */
public class ResetTradeAdapter extends BaseAdapter {
    /**
     * The sell levels come first, from 卖五 down, so index 4 is 卖一, the last sell row.
     */
    private static final String[] LEVELS = {"卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"};
    private final Context context;

    public ResetTradeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return LEVELS.length;
    }

    @Override
    public Object getItem(int position) {
        return LEVELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list hands back; every call resets all three texts and the divider,
        // so a reused row keeps nothing from another position.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.ql_item_subject_lst_new, parent, false);
        ((TextView) row.findViewById(R.id.tv_item_sub_sell)).setText(LEVELS[position]);
        ((TextView) row.findViewById(R.id.tv_item_sub_num)).setText("- - - -");
        ((TextView) row.findViewById(R.id.tv_item_sub_dj)).setText("----");
        // Only index 4 (卖一) shows the divider, which separates the sell half from the buy half;
        // the other rows use GONE, so the divider takes no space.
        row.findViewById(R.id.divider_line).setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        return row;
    }
}
