/*
 * Binds a list of BeakQueryInfo rows to list items, each showing a name view plus a horizontally
 * scrolling group of text cells. The first entry of columnIndexes picks the FiledList field shown
 * as the name, and each later entry picks the field for one cell, in order. Each newly inflated
 * row passes its LinkageHScrollView to the fragment through addScrollView. setItems swaps in a new
 * list and asks the list to redraw, and getView then rebuilds the cells of every row it binds.
 */
package com.brisavex.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class BankQueryAdapter1 extends BaseAdapter {
    private Context context;
    /**
     * Each cell is one fifth of this width. For example, 1000 px gives 200 px cells.
     */
    private int columnWidth = 0;
    private List<Integer> columnIndexes;
    private BankQueryFragment1 fragment;
    /**
     * Reused across getView calls, so it only ever holds the holder of the row bound most
     * recently.
     */
    private ViewHolder holder;

    private List<BeakQueryInfo> items = new ArrayList<>();
    private BeakQueryInfo currentInfo;

    private int textColor;

    public BankQueryAdapter1(Context context, int columnWidth, List<Integer> columnIndexes, BankQueryFragment1 fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIndexes = columnIndexes;
        this.fragment = fragment;

        // Resolved once when the adapter is built, then applied to the name and every cell of all
        // rows bound later.
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    /**
     * Keeps the caller's list by reference. A null list is accepted and shows as zero rows through
     * getCount.
     */
    public void setItems(List<BeakQueryInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentInfo = items.get(position);
        if (convertView == null) {
            // Inflated with attachToRoot false, because the ListView adds the returned view
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_bankquery, parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.view_bank_list_item);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only freshly inflated rows are handed to the fragment. Recycled rows keep the scroll
            // view that was registered when they were created.
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the cells of its previous item, so they are removed
            // before new ones are added for this item.
            holder.groupLayout.removeAllViews();
        }
        if (currentInfo.FiledList != null) {
            if (columnIndexes.get(0) != null) {
                holder.nameView.setText(currentInfo.FiledList.get(columnIndexes.get(0)));
                TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.dimen_10);
            }
        } else {
            // With no FiledList, the name is blanked so a recycled row does not keep the previous
            // item's name.
            holder.nameView.setText("");
        }
        holder.nameView.setTextColor(textColor);
        // The first column index is the name column; the remaining ones become cells
        int count = columnIndexes.size();
        // With columnIndexes [3, 5, 7], the name comes from field 3 and two cells are built from
        // fields 5 and 7.
        for (int index = 1; index < count; index++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40.0F)));
            tv.setGravity(Gravity.CENTER);
            int columnIndex = columnIndexes.get(index);
            String cellValue = "";
            // The cell shows an empty string when the row has no FiledList or the chosen field is
            // null.
            if (currentInfo.FiledList != null && currentInfo.FiledList.get(columnIndex) != null) {
                cellValue = currentInfo.FiledList.get(columnIndex);
            }
            tv.setText(cellValue);
            tv.setTextColor(textColor);
            tv.setOnClickListener(new MyItemClickListener(position));
            TextSizeUtils.setTextSize(tv, context, R.dimen.dimen_10);
            holder.groupLayout.addView(tv);
        }
        // The tag is set on both paths, so the next time this view is recycled getTag returns its
        // holder.
        convertView.setTag(holder);

        return convertView;
    }

    private class MyItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }

        private MyItemClickListener(int position) {

        }
    }

    public final class ViewHolder {
        public View rootView;
        public TextView nameView;
        public LinearLayout groupLayout;
        public LinkageHScrollView scrollView;
    }
}
