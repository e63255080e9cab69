/*
 * Binds a list of GroupDepositInfo records to ListView rows. Each row shows a 1-based index, a
 * name, an optional top and bottom PositionInfo leg split into left and right column groups, and a
 * shared text between the legs. setItems swaps the list and invalidates the view. getView then
 * inflates or reuses a row through a cached ViewHolder, hands each newly inflated horizontal
 * scroll view to the CombinationFragment, and fills every text with a "- - -" fallback, colouring
 * each leg by the sign of its parsed fdyk. Clicks on the index text or main layout reach the
 * AdapterItemClickListener with the item at that row's position.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.List;

public class ZuHeShengBaoAdapter extends BaseAdapter {
    /**
     * Null until setItems is called, and held by reference, so later changes to the caller's list
     * show up on the next getView.
     */
    List<GroupDepositInfo> items;
    Context context;
    private LayoutInflater inflater;
    private AdapterItemClickListener itemClickListener;
    /**
     * May be null; rows then still bind but their scroll views are never registered with a
     * fragment.
     */
    private CombinationFragment fragment;

    public ZuHeShengBaoAdapter(Context context, CombinationFragment fragment,
                               AdapterItemClickListener itemClickListener) {
        this.context = context;
        this.fragment = fragment;
        this.itemClickListener = itemClickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views before setItems runs.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across a list swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows take the holder
        // back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.lin_content, parent, false);
            holder.mainLayout = view.findViewById(R.id.ll_main);
            holder.scrollView = view.findViewById(R.id.hsvc);
            holder.indexText = view.findViewById(R.id.tv_xuhao);
            holder.nameText = view.findViewById(R.id.tv_celuename);
            holder.topLeftLayout = view.findViewById(R.id.ll_top_left);
            holder.topHyText = view.findViewById(R.id.top_tv_hymc);
            holder.topQqText = view.findViewById(R.id.top_tv_qqlb);
            holder.topCcText = view.findViewById(R.id.top_tv_cclb);
            holder.topKyText = view.findViewById(R.id.top_tv_kysl);
            holder.topSjText = view.findViewById(R.id.top_tv_sjcc);
            holder.topZhText = view.findViewById(R.id.top_tv_zhdjsl);
            holder.bottomLeftLayout = view.findViewById(R.id.ll_bottom_left);
            holder.bottomHyText = view.findViewById(R.id.bottom_tv_hymc);
            holder.bottomQqText = view.findViewById(R.id.bottom_tv_qqlb);
            holder.bottomCcText = view.findViewById(R.id.bottom_tv_cclb);
            holder.bottomKyText = view.findViewById(R.id.bottom_tv_kysl);
            holder.bottomSjText = view.findViewById(R.id.bottom_tv_sjcc);
            holder.bottomZhText = view.findViewById(R.id.bottom_tv_zhdjsl);
            holder.pledgeText = view.findViewById(R.id.tv_sfbzj);
            holder.topRightLayout = view.findViewById(R.id.ll_top_right);
            holder.topPriceText = view.findViewById(R.id.top_tv_zxj);
            holder.topCostText = view.findViewById(R.id.top_tv_cbj);
            holder.topFloatPlText = view.findViewById(R.id.top_tv_fdyk);
            holder.topMarginText = view.findViewById(R.id.top_tv_ywczybzj);
            holder.bottomRightLayout = view.findViewById(R.id.ll_bottom_right);
            holder.bottomPriceText = view.findViewById(R.id.bottom_tv_zxj);
            holder.bottomCostText = view.findViewById(R.id.bottom_tv_cbj);
            holder.bottomFloatPlText = view.findViewById(R.id.bottom_tv_fdyk);
            holder.bottomMarginText = view.findViewById(R.id.bottom_tv_ywczybzj);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Registration happens once per inflated row view, not per bind, so the fragment gets
            // one entry per distinct row view the ListView creates.
            if (fragment != null){
                fragment.addScrollView(holder.scrollView);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Visibility is reset on every bind because a recycled row may still have layouts hidden
        // by an earlier item whose leg was null.
        holder.topZhText.setVisibility(View.VISIBLE);
        holder.bottomZhText.setVisibility(View.VISIBLE);
        holder.topLeftLayout.setVisibility(View.VISIBLE);
        holder.bottomLeftLayout.setVisibility(View.VISIBLE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.bottomRightLayout.setVisibility(View.VISIBLE);

        GroupDepositInfo combinationDepositInfo = items.get(position);
        if (null != combinationDepositInfo) {
            // Position 0 shows "1", position 4 shows "5".
            holder.indexText.setText(String.valueOf(position + 1));
            holder.nameText.setText(StringUtils.isEmpty(combinationDepositInfo.clmc) ? "- - -" : combinationDepositInfo.clmc);

            PositionInfo topCcDetailInfo = combinationDepositInfo.topValues;
            if (null != topCcDetailInfo) {
                holder.topHyText.setText(StringUtils.isEmpty(topCcDetailInfo.hyName) ? "- - -" : topCcDetailInfo.hyName);

                // Only "C" and "P" set one of the two fixed labels; an empty or null hyType shows
                // "- - -".
                if (!StringUtils.isEmpty(topCcDetailInfo.hyType)) {
                    if (TextUtils.equals(topCcDetailInfo.hyType, "C")) {
                        holder.topQqText.setText("认购");
                    } else if (TextUtils.equals(topCcDetailInfo.hyType, "P")) {
                        holder.topQqText.setText("认沽");
                    }
                } else {
                    holder.topQqText.setText("- - -");
                }

                // type 0 and type 1 each pick a fixed side label.
                if (topCcDetailInfo.type == 0) {
                    holder.topCcText.setText("权利方");
                } else if (topCcDetailInfo.type == 1) {
                    holder.topCcText.setText("义务方");
                }
                // kysl is read from the group record, not the leg, so the top and bottom rows show
                // the same value.
                holder.topKyText.setText(StringUtils.isEmpty(combinationDepositInfo.kysl) ? "- - -" : combinationDepositInfo.kysl);
                holder.topSjText.setText(StringUtils.isEmpty(topCcDetailInfo.sjcc) ? "- - -" : topCcDetailInfo.sjcc);
                // comboAmount is printed as a number, with no "- - -" fallback.
                holder.topZhText.setText(String.valueOf(topCcDetailInfo.comboAmount));
                holder.topPriceText.setText(StringUtils.isEmpty(topCcDetailInfo.nowPrice) ? "- - -" : topCcDetailInfo.nowPrice);
                holder.topCostText.setText(StringUtils.isEmpty(topCcDetailInfo.CBJ) ? "- - -" : topCcDetailInfo.CBJ);
                holder.topFloatPlText.setText(StringUtils.isEmpty(topCcDetailInfo.fdyk) ? "- - -" : topCcDetailInfo.fdyk);
                holder.topMarginText.setText(StringUtils.isEmpty(topCcDetailInfo.bzj) ? "- - -" : topCcDetailInfo.bzj);

                // A null or non-numeric fdyk makes parseDouble throw, which is swallowed and
                // leaves 0, so the leg keeps the main text colour. For example, "12.5" gives
                // ql_price_up, "-3" gives text_blue_1, and "- - -" or null gives ql_text_main.
                double fdy = 0;
                try {
                    fdy = Double.parseDouble(topCcDetailInfo.fdyk);
                } catch (Exception ignored) {
                }
                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdy > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdy < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }
                // All ten texts of the leg share one colour, chosen from that leg's own fdyk.
                holder.topHyText.setTextColor(color);
                holder.topQqText.setTextColor(color);
                holder.topCcText.setTextColor(color);
                holder.topKyText.setTextColor(color);
                holder.topSjText.setTextColor(color);
                holder.topZhText.setTextColor(color);
                holder.topPriceText.setTextColor(color);
                holder.topCostText.setTextColor(color);
                holder.topFloatPlText.setTextColor(color);
                holder.topMarginText.setTextColor(color);
            } else {
                // A missing top leg hides both its left and right column groups; the reset above
                // shows them again for the next item.
                holder.topLeftLayout.setVisibility(View.GONE);
                holder.topRightLayout.setVisibility(View.GONE);
            }

            // An empty bzjsf shows a fixed placeholder text instead of "- - -".
            holder.pledgeText.setText(StringUtils.isEmpty(combinationDepositInfo.bzjsf) ? "无仓位" : combinationDepositInfo.bzjsf);

            // The bottom leg is bound exactly like the top leg, including its own colour from
            // bottomCcDetailInfo.fdyk.
            PositionInfo bottomCcDetailInfo = combinationDepositInfo.bottomValues;
            if (null != bottomCcDetailInfo) {
                holder.bottomHyText.setText(StringUtils.isEmpty(bottomCcDetailInfo.hyName) ? "- - -" : bottomCcDetailInfo.hyName);

                if (!StringUtils.isEmpty(bottomCcDetailInfo.hyType)) {
                    if (TextUtils.equals(bottomCcDetailInfo.hyType, "C")) {
                        holder.bottomQqText.setText("认购");
                    } else if (TextUtils.equals(bottomCcDetailInfo.hyType, "P")) {
                        holder.bottomQqText.setText("认沽");
                    }
                } else {
                    holder.bottomQqText.setText("- - -");
                }

                if (bottomCcDetailInfo.type == 0) {
                    holder.bottomCcText.setText("权利方");
                } else if (bottomCcDetailInfo.type == 1){
                    holder.bottomCcText.setText("义务方");
                }
                holder.bottomKyText.setText(StringUtils.isEmpty(combinationDepositInfo.kysl) ? "- - -" : combinationDepositInfo.kysl);
                holder.bottomSjText.setText(StringUtils.isEmpty(bottomCcDetailInfo.sjcc) ? "- - -" : bottomCcDetailInfo.sjcc);
                holder.bottomZhText.setText(String.valueOf(bottomCcDetailInfo.comboAmount));
                holder.bottomPriceText.setText(StringUtils.isEmpty(bottomCcDetailInfo.nowPrice) ? "- - -" : bottomCcDetailInfo.nowPrice);
                holder.bottomCostText.setText(StringUtils.isEmpty(bottomCcDetailInfo.CBJ) ? "- - -" : bottomCcDetailInfo.CBJ);
                holder.bottomFloatPlText.setText(StringUtils.isEmpty(bottomCcDetailInfo.fdyk) ? "- - -" : bottomCcDetailInfo.fdyk);
                holder.bottomMarginText.setText(StringUtils.isEmpty(bottomCcDetailInfo.bzj) ? "- - -" : bottomCcDetailInfo.bzj);

                double fdy = 0;
                try {
                    fdy = Double.parseDouble(bottomCcDetailInfo.fdyk);
                } catch (Exception ignored) {
                }

                int color = context.getResources().getColor(R.color.ql_text_main);
                if (fdy > 0) {
                    color = context.getResources().getColor(R.color.ql_price_up);
                } else if (fdy < 0) {
                    color = context.getResources().getColor(R.color.text_blue_1);
                }
                holder.bottomHyText.setTextColor(color);
                holder.bottomQqText.setTextColor(color);
                holder.bottomCcText.setTextColor(color);
                holder.bottomKyText.setTextColor(color);
                holder.bottomSjText.setTextColor(color);
                holder.bottomZhText.setTextColor(color);
                holder.bottomPriceText.setTextColor(color);
                holder.bottomCostText.setTextColor(color);
                holder.bottomFloatPlText.setTextColor(color);
                holder.bottomMarginText.setTextColor(color);
            } else {
                holder.bottomLeftLayout.setVisibility(View.GONE);
                holder.bottomRightLayout.setVisibility(View.GONE);
            }
        }

        // A new listener carrying the current position is attached on every bind, so a recycled
        // row reports its new item, not the one it was first inflated for.
        RxViewUtil.clicks(1000L, (new MyItemClickListener(position))::onClick, new View[]{holder.indexText, holder.mainLayout});

        return view;
    }

    /**
     * Replaces the list reference, then notifyDataSetInvalidated makes the ListView rebuild its
     * rows from the new data.
     */
    public void setItems(List<GroupDepositInfo> items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    /**
     * Caches the row's views, grouped as top and bottom left columns, the shared text, and top and
     * bottom right columns, so findViewById runs only on inflation.
     */
    private static class ViewHolder {
        HScrollViewZHSB scrollView;
        LinearLayout mainLayout;
        TextView indexText;
        TextView nameText;

        LinearLayout topLeftLayout;
        TextView topHyText;
        TextView topQqText;
        TextView topCcText;
        TextView topKyText;
        TextView topSjText;
        TextView topZhText;

        LinearLayout bottomLeftLayout;
        TextView bottomHyText;
        TextView bottomQqText;
        TextView bottomCcText;
        TextView bottomKyText;
        TextView bottomSjText;
        TextView bottomZhText;

        TextView pledgeText;

        LinearLayout topRightLayout;
        TextView topPriceText;
        TextView topCostText;
        TextView topFloatPlText;
        TextView topMarginText;

        LinearLayout bottomRightLayout;
        TextView bottomPriceText;
        TextView bottomCostText;
        TextView bottomFloatPlText;
        TextView bottomMarginText;
    }

    /**
     * Receives the clicked record, its position and the clicked view, which is either the index
     * text or the main layout.
     */
    public interface AdapterItemClickListener {
        void onItemClick2(GroupDepositInfo combinationDepositInfo, int pos, View view);
    }

    private class MyItemClickListener implements View.OnClickListener {
        private final int position;

        private MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The item is looked up at click time, so if the list was replaced in between, the
                // record at that index in the current list is passed.
                itemClickListener.onItemClick2(items.get(position), position, v);
            }
        }
    }
}
