/*
 * Shows combination position groups as selectable rows: the group's xuhao in the name view, plus
 * one two-line cell per column spec. A column spec is either a single FiledList index or a
 * "|"-separated spec naming two fields. setGroups copies the groups into the adapter's own list,
 * and clear empties it. Tapping a row or its cell strip marks only that group as selected, redraws
 * so it gets the gray background, and passes the group to the listener registered with
 * setOnItemClickListener.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class CombinationPositionsAdapter extends BaseAdapter {
    private Context context;
    private int columnWidth = 0;
    /**
     * Column specs as strings, parsed on every bind. A plain one is a field index, and one
     * containing "|" gives two field indexes.
     */
    private List<String> columnNames;
    /**
     * Owned by the adapter. setGroups and clear change its contents but never replace the list
     * itself.
     */
    private List<GroupPositionInfo> groups = new ArrayList<>();
    private OnItemClickListener listener;

    private CombinationPositionsFragment fragment;

    public CombinationPositionsAdapter(Context context, int columnWidth, List<String> columnNames, CombinationPositionsFragment fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnNames = columnNames;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_combinationposition, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // One two-line cell per spec is inflated only when the row view is new. Each cell is a
            // quarter of columnWidth wide and 60 dp tall, so 800 px gives 200 px cells.
            for (String name : columnNames) {
                View columnView = LayoutInflater.from(context).inflate(R.layout.ql_item_two_text, null);
                columnView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 4, (int) DensityUtils.dp2px(context, 60.0F)));
                holder.groupLayout.addView(columnView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click handlers below can pass this exact group to the listener.
        final GroupPositionInfo info = groups.get(position);
        // isSelected is set only by the click handlers here, which keep exactly one group flagged
        // after a tap.
        if (info.isSelected) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        }
        holder.nameView.setText(String.valueOf(info.xuhao));
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        // Any failure while filling a cell is logged, and the remaining cells of that row are left
        // blank. Causes include a spec that is not a number, a missing field or a null
        // FiledList.
        for (int index = 0; index < holder.groupLayout.getChildCount(); index++) {
            // Blanking every cell before filling is what keeps the cells after a failure empty,
            // instead of showing a recycled row's old values.
            View cell = holder.groupLayout.getChildAt(index);
            ((TextView) cell.findViewById(R.id.tv_item_1)).setText("");
            ((TextView) cell.findViewById(R.id.tv_item_2)).setText("");
        }
        try {
            int columnCount = columnNames.size();
            for (int index = 0; index < columnCount; index++) {
                View view = holder.groupLayout.getChildAt(index);
                if (view instanceof View) {
                    TextView tv_10 = (TextView) view.findViewById(R.id.tv_item_1);
                    TextView tv_9 = (TextView) view.findViewById(R.id.tv_item_2);
                    int textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
                    tv_10.setTextColor(textColor);
                    tv_9.setTextColor(textColor);

                    // A column spec "x|a|b" shows two fields, otherwise a single field index
                    String columnName = columnNames.get(index);
                    if (columnName.contains("|")) {
                        int name1 = STD.getValueInt(columnName, 1, '|');
                        int name2 = STD.getValueInt(columnName, 2, '|');
                        tv_10.setText(info.FiledList.get(name1));
                        tv_9.setText(info.FiledList.get(name2));
                    } else {
                        // A plain spec such as "5" shows field 5 in the first line and leaves the
                        // second line empty. A non-numeric spec throws and lands in the catch
                        // below.
                        tv_10.setText(info.FiledList.get(Integer.parseInt(columnName)));
                        tv_9.setText("");
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Registered again on every bind so the handler acts on the row's current position. It
        // flags only that group, redraws, and then notifies the listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < groups.size(); i++) {
                    if (position == i) {
                        groups.get(i).isSelected = true;
                    } else {
                        groups.get(i).isSelected = false;
                    }
                }

                notifyDataSetChanged();

                if (listener != null) {
                    listener.onItemClick(info);
                }
            }
        });

        // Same handler on the cell strip, so a tap there selects the row exactly as a tap on the
        // rest of the row does.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < groups.size(); i++) {
                    if (position == i) {
                        groups.get(i).isSelected = true;
                    } else {
                        groups.get(i).isSelected = false;
                    }
                }

                notifyDataSetChanged();

                if (listener != null){
                    listener.onItemClick(info);
                }
            }
        });

        return convertView;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not change the rows shown.
     */
    public void setGroups(List<GroupPositionInfo> newGroups) {
        groups.clear();
        groups.addAll(newGroups);
        notifyDataSetChanged();
    }

    public void clear() {
        groups.clear();
        notifyDataSetChanged();
    }


    public final class ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public LinearLayout groupLayout;
        public LinkageHScrollView scrollView;
    }


    /**
     * Receives the group that was just tapped, after its selection has been applied and a redraw
     * requested.
     */
    public interface OnItemClickListener {
        void onItemClick(GroupPositionInfo groupInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
