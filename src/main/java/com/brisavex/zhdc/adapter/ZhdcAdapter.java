/*
 * Adapts two kinds of list rows, chosen by mode. Modes 0 and 1 draw a row of cell TextViews built
 * from cellRows in fieldIds order, and modes 2 and 3 draw a single quote line with sell and buy
 * check boxes from stockItems. setData and setStockItems replace the backing lists and trigger a
 * redraw. getView inflates the constructor's layout once per recycled view, then hands it to the
 * binder for the current mode. Every row shares one click listener, which can tell rows apart by
 * tag: a StockInfo on cell rows, an Integer position on check boxes.
 */
package com.brisavex.zhdc.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhdcAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Column order for cell rows. Only the four-argument constructor sets it, and both cell
     * binders iterate over it.
     */
    private List<Integer> fieldIds;
    /**
     * Indexed in step with cellRows: row n is tagged with entry n of this list, so it needs at
     * least as many entries as cellRows.
     */
    private List<StockInfo> stockInfos = new ArrayList<>();
    private CopyOnWriteArrayList<StockItemData> stockItems = new CopyOnWriteArrayList<>();
    /**
     * Read on every getCount, getItem and getView call; a value outside 0 to 3 gives an empty
     * list.
     */
    public int mode;

    /**
     * One SparseArray per row, keyed by field id, so a cell is looked up by its id rather than by
     * a column index.
     */
    private CopyOnWriteArrayList<SparseArray<StockItemData>> cellRows = new CopyOnWriteArrayList<>();
    private int layoutId = 0; //布局文件id

    private int columnWidth;
    private View.OnClickListener clickListener;
    public ZhdcAdapter(Activity activity, int mode, List<Integer> fieldIds, View.OnClickListener clickListener) {
        this.mode = mode;
        this.fieldIds = fieldIds;
        this.activity = activity;
        layoutId = R.layout.trade_zhdc_trade_content_item;
        // Each column is a fifth of the screen width. For example, 1080 px gives 216 px cells, so
        // five columns fill the screen and any more run past it.
        columnWidth = ScreenUtils.getScreenWidth(activity) / 5;
        this.clickListener = clickListener;
    }

    public ZhdcAdapter(Activity activity, int mode, View.OnClickListener clickListener) {
        this.mode = mode;
        this.activity = activity;
        layoutId = R.layout.trade_zhdc_trade_zxj_item;
        columnWidth = ScreenUtils.getScreenWidth(activity) / 5;
        this.clickListener = clickListener;
    }

    /**
     * Binds a mode 1 row: clears the recycled container and rebuilds one cell per field id, left
     * to right in fieldIds order.
     */
    private void bindAddViews(int posintion, final View view) {
        LinearLayout lltAddVIew = (LinearLayout)ViewHolderUtils.get(view, R.id.llyt_add_view);
        SparseArray<StockItemData> cellRow = cellRows.get(posintion);
        // Clearing first keeps a recycled row from piling new cells onto the ones left from its
        // previous position.
        lltAddVIew.removeAllViews();
        lltAddVIew.getChildCount();
        lltAddVIew.removeAllViews();
        for (Integer fieldId : fieldIds) {
            StockItemData cell = cellRow.get(fieldId);
            addCell(cell, lltAddVIew, columnWidth);
        }
        // The StockInfo tag lets the shared listener find which stock was clicked from the view
        // alone.
        lltAddVIew.setTag(stockInfos.get(posintion));
        lltAddVIew.setOnClickListener(clickListener);
    }

    /**
     * Binds a mode 2 or 3 quote row from stockItems, taking the background and text colors
     * straight from the item.
     */
    private void bindQuoteRow(int posintion, final View view) {
        StockItemData stockItemData = stockItems.get(posintion);
        LinearLayout lltAddVIew = (LinearLayout)ViewHolderUtils.get(view, R.id.lt_zxj);
        TextView tvZxj = (TextView)ViewHolderUtils.get(view, R.id.tv_zxj);
        lltAddVIew.setBackgroundColor(stockItemData.bgColorId);
        tvZxj.setText(stockItemData.stockItem);
        tvZxj.setTextColor(stockItemData.colorId);
        CheckBox cbClickSell = (CheckBox) ViewHolderUtils.get(view, R.id.cb_click_sell);
        CheckBox cbClickBuy = (CheckBox) ViewHolderUtils.get(view, R.id.cb_rg_click_buy);
        // Mode 2 hides the sell box and mode 3 shows both. Any other mode leaves the layout's
        // visibility unchanged.
        if (mode == 2) {
            cbClickSell.setVisibility(View.GONE);
        } else if (mode == 3) {
            cbClickSell.setVisibility(View.VISIBLE);
            cbClickBuy.setVisibility(View.VISIBLE);
        }
        // Both boxes mirror the item's isDefaultSelection flag, which setSelectedRow sets for one
        // row at a time.
        cbClickSell.setChecked(stockItemData.isDefaultSelection);
        cbClickBuy.setChecked(stockItemData.isDefaultSelection);
        // An Integer tag here, unlike the StockInfo tag on cell rows, gives the listener the row
        // index.
        cbClickSell.setTag(posintion);
        cbClickBuy.setTag(posintion);
        cbClickSell.setOnClickListener(clickListener);
        cbClickBuy.setOnClickListener(clickListener);
    }


    @Override
    public int getCount() {
        // Cell modes count cellRows, not stockInfos, so stockInfos needs at least as many entries
        // or binding reads past its end.
        if (mode == 0 || mode == 1) {
            return cellRows.size();
        } else if (mode == 2 || mode == 3) {
            return stockItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mode == 0 || mode == 1) {
            return stockInfos.get(i);
        } else if (mode == 2 || mode == 3) {
            return stockItems.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflate only when no view is recycled. layoutId was fixed by the constructor, so every
        // row uses the same layout.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false);
        }
        // Modes 0 and 1 differ only in column order: mode 0 lays the fields out in reverse.
        switch (mode) {
            case 0:
                bindCellRow(i, view);
                break;
            case 1:
                bindAddViews(i, view);
                break;
            case 2:
            case 3:
                bindQuoteRow(i, view);
                break;
        }
        return view;
    }

    /**
     * 设置数据
     */
    public void setData(List<StockInfo> codeList, CopyOnWriteArrayList<SparseArray<StockItemData>> curDatas) {
        // Both lists are cleared before copying, so a null argument leaves that list empty. The
        // SparseArrays themselves are shared with the caller, not copied.
        stockInfos.clear();
        cellRows.clear();
        if (codeList != null) stockInfos.addAll(codeList);
        if (curDatas != null) cellRows.addAll(curDatas);
        notifyDataSetChanged();
    }


    /**
     * Follows the same replace-and-redraw rule as setData, for the quote rows of modes 2 and 3.
     */
    public void setStockItems(CopyOnWriteArrayList<StockItemData> stockItems) {
        this.stockItems.clear();
        if (stockItems != null) {
            this.stockItems.addAll(stockItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 绑定一行数据
     */
    private void bindCellRow(int position, final View view) {
        // Binds a mode 0 row, walking fieldIds from last to first. With ids [a, b, c] the cells
        // read c, b, a from the left, the same order setRenGourightLabelBar gives its labels.
        LinearLayout lltAddVIew = (LinearLayout)ViewHolderUtils.get(view, R.id.llyt_add_view);
        SparseArray<StockItemData> cellRow = cellRows.get(position);
        lltAddVIew.getChildCount();
        lltAddVIew.removeAllViews();
        for (int i = fieldIds.size() - 1; i >= 0; i--) {
            Integer fieldId = fieldIds.get(i);
            StockItemData cell = cellRow.get(fieldId);
            addCell(cell, lltAddVIew, columnWidth);
        }
        lltAddVIew.setTag(stockInfos.get(position));
        lltAddVIew.setOnClickListener(clickListener);
    }

    /**
     * Creates one fixed-width, centered cell. A field id missing from the row gives a null cell
     * whose dereference throws; the catch then shows ---- in the default text color.
     */
    private void addCell(StockItemData cell, LinearLayout linearLayout, int cellWidth) {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        try {
            textView.setText(cell.stockItem);
            textView.setTextColor(cell.colorId);
        } catch (Exception e) {
            textView.setText("----");
        }
        //根据像素密度调整字体尺寸
        TextSizeUtils.setTextSize(textView, activity, R.dimen.page_center_list_control_size);
        linearLayout.addView(textView);
    }

    /**
     * Marks only the item at posintion as selected and clears the rest, so an out-of-range index
     * such as -1 clears every item. With four items and posintion 2, only the third is set. The
     * flags live on the StockItemData objects, which are shared with the list passed to
     * setStockItems.
     */
    public void setSelectedRow(int posintion) {
        int position = 0;
        for (StockItemData stockItemData : stockItems) {
            if (position == posintion) {
                stockItemData.isDefaultSelection = true;
            } else {
                stockItemData.isDefaultSelection = false;
            }
            position++;
        }
        notifyDataSetChanged();
    }
}
