/*
 * Lists grouped positions as rows whose columns are built at runtime from a list of field ids.
 * When a row is first inflated it gets one TextView per id, and on each bind the view at index j
 * shows the group's FiledList value for the id at index j. New rows register their
 * LinkageHScrollView with the SeparateFragment. Taps on a row or its column strip go through
 * RxViewUtil to the listener set by setOnItemClickListener. The adapter owns its group list, which
 * setGroups fills by copying and clear empties.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.SeparateFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SeparateAdapter extends BaseAdapter {

    private Context context;
    private List<GroupPositionInfo> groups;
    private int itemWidth = 0;
    private List<Integer> fieldIds;
    private SeparateFragment fragment;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(GroupPositionInfo info);
    }

    /**
     * fieldIds is kept by reference and read on every bind. Reused rows keep the column count they
     * were built with, and if the list grows, getChildAt returns null for the extra indices, which
     * the instanceof check then skips.
     */
    public SeparateAdapter(Context context, int itemWidth, List<Integer> fieldIds, SeparateFragment fragment) {
        this.groups = new ArrayList<>();
        this.context = context;
        this.itemWidth = itemWidth;
        this.fieldIds = fieldIds;
        this.fragment = fragment;
    }

    /**
     * The groups are copied into the adapter's own list, so later changes to the caller's list
     * have no effect here; a null argument makes addAll throw.
     */
    public void setGroups(List<GroupPositionInfo> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_separate, parent, false);
            holder = new ViewHolder();
            holder.scrollView = convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // Columns are created in fieldIds order, so child j of groupLayout matches
            // fieldIds.get(j) when the row is bound.
            for (Integer fieldId : fieldIds) {
                TextView fieldView = new TextView(context);
                // these two fields get horizontal padding
                if(fieldId == 1729 ||
                        fieldId == 1734 ){
                    fieldView.setPadding(5,0,5,0);
                }
                // Each column is a quarter of itemWidth wide (integer division) and 50dp tall; for
                // example, an itemWidth of 1080 gives 270px columns. Text is capped at two lines
                // and ends with an ellipsis.
                fieldView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth / 4, (int) DensityUtils.dp2px(context, 50)));
                fieldView.setGravity(Gravity.CENTER);
                fieldView.setMaxLines(2);
                fieldView.setEllipsize(TextUtils.TruncateAt.END);
                holder.groupLayout.addView(fieldView);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupPositionInfo groupInfo = groups.get(i);
        holder.nameView.setText(String.valueOf(groupInfo.xuhao));
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

        // Colour and text size are reapplied on every bind, so reused rows follow the current skin
        // colour and size setting.
        for (int j = 0, len = fieldIds.size(); j < len; j++) {
            View child = holder.groupLayout.getChildAt(j);

            if (child instanceof TextView) {
                TextView view = (TextView) child;
                int fileId = fieldIds.get(j);
                view.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                TextSizeUtils.setTextSize(view, context, R.dimen.page_center_caption_size);
                view.setText(groupInfo.FiledList.get(fileId));
            }
        }
        // Click handling is rebound on every bind so the lambda captures this row's current group.
        // The listener is read at click time, so one set after binding still receives clicks, and
        // a null listener makes clicks do nothing.
        RxViewUtil.clicks(1000, () -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(groupInfo);
            }
        }, convertView, holder.groupLayout);

        return convertView;
    }

    public void clear() {
        this.groups.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public final class ViewHolder {
        public LinearLayout groupLayout;
        public TextView nameView;
        public LinkageHScrollView scrollView;
    }

}
