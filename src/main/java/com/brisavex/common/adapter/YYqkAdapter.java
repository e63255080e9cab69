/*
 * Shows order-query rows: a numbered name cell marked by market, followed by columns built from a
 * list of field ids. setOrders replaces the list by reference and ignores null. For a new row,
 * getView builds one 40dp TextView per field id and registers the row's scroll view only when the
 * fragment is an AdvanceTransferFragment. It then fills each column from the order's FiledList
 * using the id at the same index.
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

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.brisavex.views.HScrollViewYYZZ;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class YYqkAdapter extends BaseAdapter {

    Context context;
    protected List<OrderQueryInfo> orders = new ArrayList<>();
    private int itemWidth = 0;
    private List<Integer> fieldIds;
    private Fragment fragment;

    public YYqkAdapter(Context context, int itemWidth, List<Integer> fieldIds,Fragment fragment) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.fieldIds = fieldIds;
        this.fragment = fragment;
    }


    /**
     * A null argument leaves the current rows and skips the refresh; otherwise the caller's list
     * is used directly rather than copied.
     */
    public void setOrders(List<OrderQueryInfo> orders) {
        if (orders == null) {
            return;
        }
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed index rather than the order, so callers that need the OrderQueryInfo
        // have to read it from orders.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // The order is fetched before inflation, so i must be below getCount.
        OrderQueryInfo orderInfo = orders.get(i);

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_yyzz, viewGroup, false);
            holder = new ViewHolder();

            LinearLayout llMain = convertView.findViewById(R.id.ll_main);

            holder.scrollView = convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                // Only an AdvanceTransferFragment receives the scroll view; any other fragment
                // type leaves the row unregistered.
                if(fragment instanceof AdvanceTransferFragment){
                    AdvanceTransferFragment parent = (AdvanceTransferFragment) fragment;
                    parent.addScrollView(holder.scrollView);
                }
            }
            holder.groupLayout = convertView.findViewById(R.id.ll_group);
            holder.nameView = convertView.findViewById(R.id.tv_name);

            // One column per field id, each a quarter of itemWidth wide and 40dp tall. The text
            // colour is set once here because it does not vary between orders.
            for (int j = 0, leg = fieldIds.size(); j < leg; j++) {

                TextView fieldView = new TextView(context);
                fieldView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth / 4, (int) DensityUtils.dp2px(context, 40)));
                fieldView.setGravity(Gravity.CENTER);
                fieldView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.groupLayout.addView(fieldView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the row number counting from one, so index 0 displays "1".
        holder.nameView.setText(String.valueOf(i + 1));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
        holder.nameView.setSingleLine(false);
        holder.nameView.setMaxLines(2);
        TextSizeUtils.setTextSize(holder.nameView, context, R.dimen.page_center_list_control_size);


        // The market drawable is set on every bind so a reused row shows the current order's
        // market.
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, orderInfo.market);
        // The loop runs over this row's child count, so fieldIds must have at least as many
        // entries as the columns built for this row.
        for (int j = 0; j < holder.groupLayout.getChildCount(); j++) {
            View child = holder.groupLayout.getChildAt(j);

            if (child instanceof TextView) {
                TextView view = (TextView) child;
                int fileId = fieldIds.get(j);
                view.setText(orders.get(i).FiledList.get(fileId));
            }
        }

        return convertView;
    }


    public final class ViewHolder {
        public LinearLayout groupLayout;
        public TextView nameView;
        public HScrollViewYYZZ scrollView;
    }
}
