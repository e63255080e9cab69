/*
 * Shows one quote row per StockItemData as direct children of this layout, reusing the rows from
 * the previous call instead of inflating new ones each time. setZXJleftContent snapshots rowViews
 * as the reuse pool and rebinds text, colors and check boxes for each item. It attaches only rows
 * that are new and detaches rows left over when the data shrinks. rowViews and the two check box
 * lists are rebuilt in data order on each call, so they describe the last pass.
 */
package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhdcListViewLinearLayout extends LinearLayout {

    static final String TAG = ZhdcListViewLinearLayout.class.getSimpleName();
    /**
     * Refilled in row order on each call, with index i holding row i's box.
     */
    private List<CheckBox> buyCheckBoxes = new ArrayList<>();
    private List<CheckBox> sellCheckBoxes = new ArrayList<>();
    /**
     * Rows currently attached, in data order; these form the reuse pool for the next call.
     */
    private List<View> rowViews = new ArrayList<>();
    private Context context;

    public ZhdcListViewLinearLayout(Context context) {
        super(context);
        initContext(context);
    }

    public ZhdcListViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public ZhdcListViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    //复用已有的行视图，按数据刷新每行的内容与勾选状态
    public void setZXJleftContent(CopyOnWriteArrayList<StockItemData> data, View.OnClickListener onCickListener,
                                  int mode, int position) {
        try {
            View view = null;
            // The old rows are copied before the fields are cleared, because rowViews is rebuilt
            // below.
            ArrayList<View> tempViews = new ArrayList();
            tempViews.addAll(rowViews);
            buyCheckBoxes.clear();
            sellCheckBoxes.clear();
            rowViews.clear();
            int i = 0;
            // With empty data the loop never runs; any rows beyond the data count are detached
            // after the loop.
            for (StockItemData value : data) {
                // Picks the view for row i. When the old pool is larger, the first iterations also
                // detach surplus rows from the end: with 5 old rows and 3 items, i = 0 removes row
                // 4 and i = 1 removes row 3.
                if (tempViews.size() == data.size()) {
                    // 重用
                    view = tempViews.get(i);
                } else if (tempViews.size() > data.size()) {
                    // 重用
                    view = tempViews.get(i);
                    if (tempViews.size() - data.size() > i) {
                        removeView(tempViews.get(tempViews.size() - 1 - i));
                    }
                } else if (tempViews.size() < data.size()) {
                    if (i < tempViews.size()) {
                        // 重用
                        view = tempViews.get(i);
                    } else {
                        // Inflated without a parent; it is attached further down, because i lies
                        // beyond the old row count.
                        view = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_zxj_item, null, false);
                    }
                }
                LinearLayout ltZxj = (LinearLayout) view.findViewById(R.id.lt_zxj);
                TextView tvZxj = (TextView) view.findViewById(R.id.tv_zxj);
                ltZxj.setBackgroundColor(value.bgColorId);
                tvZxj.setText(value.stockItem);
                tvZxj.setTextColor(value.colorId);
                L.i(TAG, value.stockItem);
                CheckBox cbClickSell = (CheckBox) view.findViewById(R.id.cb_click_sell);
                CheckBox cbClickBuy = (CheckBox) view.findViewById(R.id.cb_rg_click_buy);
                // Modes here are 1 (sell box hidden) and 2 (both shown), one lower than the
                // adapter's 2 and 3.
                if (mode == 1) {
                    cbClickSell.setVisibility(View.GONE);
                } else if (mode == 2) {
                    cbClickSell.setVisibility(View.VISIBLE);
                    cbClickBuy.setVisibility(View.VISIBLE);
                }
                sellCheckBoxes.add(cbClickSell);
                buyCheckBoxes.add(cbClickBuy);
                // A position of -1 keeps each item's own flag. Any other value checks only the row
                // at that position, so an out-of-range value unchecks every row.
                if (position == -1) {
                    boolean isDefaultSelection = value.isDefaultSelection;
                    cbClickSell.setChecked(value.isDefaultSelection);
                    cbClickBuy.setChecked(value.isDefaultSelection);
                } else {
                    if (i == position) {
                        cbClickSell.setChecked(true);
                        cbClickBuy.setChecked(true);
                    } else {
                        cbClickSell.setChecked(false);
                        cbClickBuy.setChecked(false);
                    }
                }
                // The row index tag lets the shared listener tell which row's box was clicked.
                cbClickSell.setTag(i);
                cbClickBuy.setTag(i);
                cbClickSell.setOnClickListener(onCickListener);
                cbClickBuy.setOnClickListener(onCickListener);
                // Reused rows are already children. Only rows beyond the old count, or every row
                // on the first call, are attached.
                if (tempViews.size() == 0) {
                    addView(view);
                } else if (tempViews.size() < data.size()) {
                    if (i >= tempViews.size()) {
                        addView(view);
                    }
                }
                rowViews.add(view);
                i++;
            }
            // Detaches any old rows past the new data count, covering surplus rows the loop did
            // not reach.
            for (int k = data.size(); k < tempViews.size(); k++) {
                removeView(tempViews.get(k));
            }
        } catch (Exception ex) {
            // A failure is only logged, and the rows bound so far stay in place.
            L.e(ex.getMessage());
        }
    }
}
