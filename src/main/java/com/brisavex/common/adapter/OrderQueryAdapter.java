/*
 * Renders OrderQueryInfo rows as a contract name with a market drawable, plus a horizontally
 * scrolling strip with one text cell per entry of columnIndexes. Each newly inflated row passes
 * its scroll view to BaseOrderQueryFragment.bindScrollView. Taps on the row or on its cell strip
 * are routed through RxViewUtil.clicks to the listener given at construction, with the row's item
 * and position. setItems replaces the list by reference and redraws, and getItems returns that
 * same list.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryAdapter extends BaseAdapter {
    private Context context;
    private int columnWidth = 0;
    private List<Integer> columnIndexes;
    private BaseOrderQueryFragment fragment;
    private OnItemClickListener listener;

    /**
     * Replaced by reference in setItems. A null list shows as zero rows.
     */
    private List<OrderQueryInfo> items = new ArrayList<>();

    public OrderQueryAdapter(Context context, int columnWidth, List<Integer> columnIndexes, BaseOrderQueryFragment fragment, OnItemClickListener listener) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIndexes = columnIndexes;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setItems(List<OrderQueryInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public List<OrderQueryInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public OrderQueryInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_orderquery, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.bindScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // The index values are not used here: this loop only creates one cell per column, each
            // one fifth of columnWidth wide and 40 dp tall.
            for (Integer index : columnIndexes) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40.0F)));
                tv.setGravity(Gravity.CENTER);
                TextSizeUtils.setTextSize(tv, context, R.dimen.dimen_11);
                holder.groupLayout.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read after the view is obtained. The text, icon and click target all come from this
        // item, so recycled views show the current row.
        final OrderQueryInfo info = items.get(position);
        holder.nameView.setText(info.hyName);
        TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.dimen_11);
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, info.market);
        // Throttled click handling on both the cell group and the row
        RxViewUtil.clicks(1000L, () -> {
            // The lambda captures this row's info and position. It is registered again on every
            // bind, so a recycled view reports the row it now shows.
            if (listener != null) {
                listener.onItemClick(info, position);
            }
        }, holder.groupLayout, holder.rootLayout);

        int childIndex = 0;
        // Cell i shows FiledList.get(columnIndexes[i]). For example, [2, 6] puts field 2 in the
        // first cell and field 6 in the second.
        for (Integer index : columnIndexes) {
            View v = holder.groupLayout.getChildAt(childIndex);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                tv.setText(info.FiledList.get(index));
            }
            // Advances even when a child is not a TextView, so later cells stay aligned with their
            // column indexes.
            childIndex++;
        }

        return convertView;
    }


    public final class ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public LinearLayout groupLayout;
        public LinkageHScrollView scrollView;

    }

    /**
     * Receives the tapped order item and its position in the adapter's current list.
     */
    public interface OnItemClickListener {
        void onItemClick(OrderQueryInfo item, int position);
    }

}
