/*
 * Backs a list of option positions, one row per PositionInfo. setPositions swaps in a new list and
 * invalidates the view, and getCount reports its size, or zero before any list is set. getView
 * inflates a row or reuses one, caching its label and eleven text fields in a ViewHolder stored as
 * the row's tag, and then fills them from the entry at that index. Only on first inflation is each
 * row's horizontal scroll view passed to the owning OptionsOpenActivity through bindScrollView.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.OptionsOpenActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.options.R;
import com.sellalia.utils.NumConverter;

import java.util.List;

/**
 * desc   : 持仓列表
 */
public class PositionsAdapter extends BaseAdapter {

    Context context;
    List<PositionInfo> positions;
    private OptionsOpenActivity activity;

    public interface AdapterItemClickListener{ }

    /**
     * The context is used to inflate rows and to resolve colours; activity may be null, in which
     * case rows are never bound to it.
     */
    public PositionsAdapter(Context context, OptionsOpenActivity activity, AdapterItemClickListener listener) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * The list is held by reference rather than copied, so the adapter reads whatever it holds at
     * the next redraw; null is allowed and makes getCount return zero.
     */
    public void setPositions(List<PositionInfo> positions){
        this.positions = positions;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if(positions == null)return 0;
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null guard here, so only indices below getCount are valid, and getCount is
        // zero while positions is null.
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids name slots rather than particular positions and
        // shift when setPositions replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the root layout parameters from the XML are not applied, and the
            // ListView supplies its defaults instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_optionsopen_new, null, false);
            holder = new ViewHolder();
            LinearLayout llMain = convertView.findViewById(R.id.ll_main);
            holder.ccfxView = convertView.findViewById(R.id.tv_ccfx);
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.filed1View = convertView.findViewById(R.id.tv_filed1);
            holder.filed2View = convertView.findViewById(R.id.tv_filed2);
            holder.filed3View = convertView.findViewById(R.id.tv_filed3);
            holder.filed4View = convertView.findViewById(R.id.tv_filed4);
            holder.filed5View = convertView.findViewById(R.id.tv_filed5);
            holder.filed6View = convertView.findViewById(R.id.tv_filed6);
            holder.filed7View = convertView.findViewById(R.id.tv_filed7);
            holder.filed8View = convertView.findViewById(R.id.tv_filed8);
            holder.filed9View = convertView.findViewById(R.id.tv_filed9);
            holder.filed10View = convertView.findViewById(R.id.tv_filed10);
            holder.filed11View = convertView.findViewById(R.id.tv_filed11);
            TextView dqDateView = convertView.findViewById(R.id.tv_dqDate);
            TextView dqDaysView = convertView.findViewById(R.id.tv_dqDays);
            LinearLayout llShow = convertView.findViewById(R.id.ll_show);
            TextView tvOrder = convertView.findViewById(R.id.tv_order);
            TextView tvHq = convertView.findViewById(R.id.tv_hq);
            TextView tvDetail = convertView.findViewById(R.id.tv_detail);
            TextView tvQp = convertView.findViewById(R.id.tv_qp);

            // Over-scroll is turned off and the binding happens only here, so each row view is
            // handed to the activity once, however many positions it is later reused for.
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (activity != null) {
                activity.bindScrollView(holder.scrollView);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so a reused row keeps the text and colours of whatever
        // item it last showed.
        PositionInfo positionInfo = positions.get(position);
        if (positionInfo != null) {

            holder.ccfxView.setVisibility(View.VISIBLE);
            // Covered status takes priority: bdFlag 1 gives 备兑 in yellow whatever the type.
            // Otherwise type 0 gives 权利 with the up colour and a red background, and any other
            // type gives 义务 with the down colour and a green background. For example, bdFlag 0 and
            // type 1 give 义务 in green.
            holder.ccfxView.setText(positionInfo.bdFlag == 1 ? "备兑" : positionInfo.type == 0 ? "权利" : "义务");
            holder.ccfxView.setTextColor(context.getResources().getColor(
                    positionInfo.bdFlag == 1 ? R.color.ql_yellow :
                            positionInfo.type == 0 ? R.color.ql_price_up : R.color.ql_price_down));
            holder.ccfxView.setBackgroundResource(positionInfo.bdFlag == 1 ?
                    R.drawable.bg_rectangle_yellow : positionInfo.type == 0 ?
                    R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green);

            // Each field is written on every bind, with a blank string when the value is empty, so
            // reused rows never show the previous item's text.
            holder.filed1View.setText(StringUtils.isEmpty(positionInfo.hyName) ? "" : positionInfo.hyName);
            // The two quantity fields go through NumConverter.removeDecimalPoint; the other fields
            // are shown exactly as stored.
            holder.filed2View.setText(StringUtils.isEmpty(positionInfo.sjcc) ? "" : NumConverter.removeDecimalPoint(positionInfo.sjcc));
            holder.filed3View.setText(StringUtils.isEmpty(positionInfo.kysl) ? "" : NumConverter.removeDecimalPoint(positionInfo.kysl));
            holder.filed4View.setText(StringUtils.isEmpty(positionInfo.CBJ) ? "" : positionInfo.CBJ);
            holder.filed5View.setText(StringUtils.isEmpty(positionInfo.xj) ? "" : positionInfo.xj);
            holder.filed6View.setText(StringUtils.isEmpty(positionInfo.fdyk) ? "" : positionInfo.fdyk);
            holder.filed7View.setText(StringUtils.isEmpty(positionInfo.delta) ? "" : positionInfo.delta);
            holder.filed8View.setText(StringUtils.isEmpty(positionInfo.gamma) ? "" : positionInfo.gamma);
            holder.filed9View.setText(StringUtils.isEmpty(positionInfo.vega) ? "" : positionInfo.vega);
            holder.filed10View.setText(StringUtils.isEmpty(positionInfo.theta) ? "" : positionInfo.theta);
            holder.filed11View.setText(StringUtils.isEmpty(positionInfo.rho) ? "" : positionInfo.rho);

        }
        return convertView;
    }

    private class ViewHolder {
        TextView ccfxView, filed1View, filed2View, filed3View,
                filed4View, filed5View, filed6View, filed7View,
                filed8View, filed9View, filed10View, filed11View;
        HScrollViewZx scrollView;
    }
}
