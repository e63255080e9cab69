/*
 * Lists option contracts as rows, each with a colored name and a horizontally scrolling strip of
 * quote cells, and lets the user pick one. setStocks has to run before any row is drawn. It stores
 * the stocks and builds the parallel lists names and rowData, which getView reads by the same
 * position, and it flags the stock whose code matches the contract saved under "hyinfo". Tapping a
 * row writes that contract to "hyinfo" as JSON. When showSelection is set, the tap posts a
 * SELECT_CONTRACT event and recomputes the highlight. Otherwise it opens OrderActivity or sets
 * result 989, and may finish the activity.
 */
package com.brisavex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseMineContractFragmentAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private int columnWidth = 0;
    private List<Integer> columnIndexes;
    private List<StockInfo> stocks;
    /**
     * One SparseArray per stock, keyed by column index and kept in the same order as stocks and
     * names.
     */
    private List<SparseArray<StockItemData>> rowData = new ArrayList<>();
    /**
     * The row count comes from this list, so the adapter shows nothing until setStocks fills it.
     */
    private List<String> names = new ArrayList<>();

    public DialogUtils dialog;
    private ChooseMineContractFragment fragment;
    private ZxStockInfo selectedInfo;
    /**
     * Decides both whether the chosen row is highlighted and what a tap does: mark it in place, or
     * leave for ordering.
     */
    private boolean showSelection = false;

    /**
     * Only checked for null before the selection event is posted. The interface declares no
     * methods.
     */
    public OnChooseMineContraceLisener listener;

    public interface OnChooseMineContraceLisener {
    }

    public ChooseMineContractFragmentAdapter(Context context, Activity activity, int columnWidth, List<Integer> columnIndexes,
                                             ChooseMineContractFragment fragment, boolean showSelection,
                                             OnChooseMineContraceLisener listener) {
        this.context = context;
        this.activity = activity;
        this.columnWidth = columnWidth;
        this.columnIndexes = columnIndexes;
        this.fragment = fragment;
        this.showSelection = showSelection;
        this.listener = listener;
    }

    /**
     * Does not redraw by itself. The new value shows on the next getView and on the next tap.
     */
    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the stock at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // getCount is zero until setStocks has filled names, so the list never reaches this line
        // while stocks is unset.
        final StockInfo info = stocks.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_zx, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // One cell per column is created only when a view is inflated. Recycled rows keep
            // their cells and only their text and color change.
            int columnCount = columnIndexes.size();
            for (int index = 0; index < columnCount; index++) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40.0F)));
                tv.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(tv);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The isCurrentSelect flag comes from setStocks. It only shows when selection display is
        // on.
        if (showSelection && info != null && info.isCurrentSelect) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_divider));
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        holder.nameView.setText(names.get(position));
        if (info != null) {
            HqUtil.showBDMarketDrawableLeft(context, holder.nameView, info.market);
        }
        // Both layouts get new listeners on every bind, so a recycled view acts on the position it
        // now shows.
        holder.rootLayout.setOnClickListener(new MyItemClickListener(position));
        holder.rootLayout.setOnLongClickListener(new MyItemLongClickListener(position));
        holder.groupLayout.setOnClickListener(new MyItemClickListener(position));
        holder.groupLayout.setOnLongClickListener(new MyItemLongClickListener(position));
        for (int index = 0; index < holder.groupLayout.getChildCount(); index++) {
            View view = holder.groupLayout.getChildAt(index);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // Child i shows the entry keyed by columnIndexes.get(i) in this row's SparseArray.
                // A missing entry leaves the cell blank.
                int columnIndex = columnIndexes.get(index);

                StockItemData stockItemData = null;
                if (rowData.get(position) != null) {
                    stockItemData = rowData.get(position).get(columnIndex);
                }
                if (stockItemData != null) {
                    tv.setText(stockItemData.stockItem);
                    tv.setTextColor(stockItemData.colorId);
                } else {
                    tv.setText("");
                }
            }
        }

        return convertView;
    }

    private class MyItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        private MyItemLongClickListener(int position) {
        }
    }

    /**
     * Builds a DialogUtils with the given title and message, and both of its buttons simply
     * dismiss it. Any exception while creating or showing it is logged, not thrown.
     */
    public void showDialog(String title, String message) {
        try {
            dialog = new DialogUtils(activity, title, message, null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        @Override
        public void onClick(View view) {
            StockInfo info = stocks.get(position);

            // Codes shorter than 7 characters are underlying stocks, not option contracts
            if (info.zqdm.length() < 7) {
                showDialog("提示", "不能选择股票标的下单。");
                return;
            }
            // Copies the fields of the tapped stock. hytype becomes "C" when stockType is 0 and
            // "P" for any other value.
            ZxStockInfo selectedInfo = new ZxStockInfo();
            selectedInfo.name = info.zqmc_qq;
            selectedInfo.market = info.market;
            selectedInfo.zqdm = info.zqdm;
            selectedInfo.hytype = info.stockType == 0 ? "C" : "P";
            selectedInfo.priceTimes = info.priceTimes;
            selectedInfo.zqlb = info.zqlb;
            // Saved as JSON under "hyinfo". setStocks later compares its zqdm with each stock's
            // code to set the highlight.
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(selectedInfo));
            if (showSelection) {
                if (listener != null) {
                    // The event carries a null payload and is only posted when a listener was
                    // passed in.
                    EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SELECT_CONTRACT, null));
                }
                // Every flag is cleared first. setStocks then re-derives each flag from the saved
                // "hyinfo" through loadSelectedInfo and triggers a redraw.
                for (StockInfo s : stocks) {
                    s.isCurrentSelect = false;
                }
                setStocks(stocks);
            } else {
                // A config flag decides between opening OrderActivity and returning result code
                // 989 to the activity's caller.
                if (QlMobileApp.getInstance().mConfigInfo.isOrderActivityEnabled()) {
                    Intent intent = new Intent(context, OrderActivity.class);
                    context.startActivity(intent);
                } else {
                    activity.setResult(989);
                }
                // The activity is finished for every QSID except 9. With 9, it stays open after
                // the tap.
                if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 9) {
                    activity.finish();
                }
            }
        }

        private MyItemClickListener(int position) {
            this.position = position;
        }
    }

    public void setStocks(List<StockInfo> stocks) {
        // Reloaded even when stocks is null, in which case the lists and the current stocks stay
        // as they were.
        this.selectedInfo = loadSelectedInfo();
        if (stocks == null) {
            return;
        }
        names.clear();
        rowData.clear();
        this.stocks = stocks;
        for (StockInfo info : stocks) {
            // A stock is selected only if both codes are non-empty and equal. When no contract is
            // saved, every flag ends up false.
            info.isCurrentSelect = selectedInfo != null && !StringUtils.isEmpty(selectedInfo.zqdm) &&
                    !StringUtils.isEmpty(info.zqdm) &&
                    StringUtils.isEqual(selectedInfo.zqdm, info.zqdm);
            names.add(info.zqmc_qq);
            // Builds the column values for this stock from columnIndexes. getView looks them up by
            // the same column indexes.
            rowData.add(HqFiledToObject.byKeyGetValue(context, info, columnIndexes));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is stored under "hyinfo". Otherwise it parses the JSON back into a
     * ZxStockInfo with Gson.
     */
    public ZxStockInfo loadSelectedInfo() {
        String json = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return new Gson().fromJson(json, ZxStockInfo.class);
    }

    public static final class ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public LinearLayout groupLayout;
        public HScrollViewZx scrollView;
    }

}
