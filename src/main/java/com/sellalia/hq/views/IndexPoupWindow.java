/*
 * Holds its index list, redraws every row from it with fill(), and gets quotes through an
 * HqPresenter for quote replies. refresh() sends the request tagged PAGE, and onQuotes merges
 * matching replies back into the list by code. The caller sets the data, calls refresh for prices
 * and calls show to open the window under an anchor. The lifecycle, when given, dismisses the
 * window on destroy, and release() stops the presenter. selected marks the highlighted row and
 * changes on each show and each pick.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * The index picker under the index strip: each index of the hq config with its last price and
 * change, quoted when refreshed (page 103); picking one reports its position and closes.
 */
public class IndexPoupWindow extends PopupWindow implements LifecycleEventObserver {
    private static final int PAGE = 103;
    private final Context context;
    private final LinearLayout list;
    private final List<StockInfo> indexes = new ArrayList<>();
    private final HqPresenter<IndexPoupWindow> quotes;
    private OnItemSelectListener onItemSelectListener;
    /**
     * Position of the highlighted row, set by show() and by a pick.
     */
    private int selected;

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public IndexPoupWindow(Context context, Lifecycle lifecycle) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background. Together with the focusable and outside-touchable flags below,
        // the window closes on a touch outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        // Without a lifecycle, the window is not dismissed on destroy.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
        quotes = new HqPresenter<IndexPoupWindow>(this, lifecycle, HqFields.QUOTES) {
            @Override
            protected void onReply(int what, int subType, Object data) {
                onQuotes(data);
            }
        };
        // The presenter is started here and stays active until release().
        quotes.init();
    }

    public void setData(List<StockInfo> data) {
        indexes.clear();
        // The given items are copied into this list, so quote replies replace entries here only.
        indexes.addAll(data);
        fill();
    }

    /** Asks for the indexes' quotes; the rows follow the reply. */
    public void refresh() {
        // Quotes for all the indexes are asked for on the app's shared connection. The rows change
        // only when the reply arrives.
        HqNetProcess.requestQuotes(QlMobileApp.getInstance().mHqNet, indexes, null, PAGE);
    }

    public void show(View anchor, int position) {
        selected = position;
        fill();
        showAsDropDown(anchor);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /** Stops listening for quotes. */
    public void release() {
        quotes.release();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Dismissing on destroy keeps the window from outliving its screen.
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private void onQuotes(Object data) {
        if (!(data instanceof List)) {
            return;
        }
        for (StockInfo quote : (List<StockInfo>) data) {
            // The first quote of another page ends the whole reply with no redraw.
            if (quote.pageId != PAGE) {
                return;
            }
            for (int i = 0; i < indexes.size(); i++) {
                // Matched by code. Every entry with that code is replaced by the quote, which
                // keeps the configured name rather than the reply's.
                if (indexes.get(i).zqdm.equals(quote.zqdm)) {
                    quote.zqmc = indexes.get(i).zqmc;
                    indexes.set(i, quote);
                }
            }
        }
        fill();
    }

    private void fill() {
        list.removeAllViews();
        for (int i = 0; i < indexes.size(); i++) {
            StockInfo index = indexes.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(24, 16, 24, 16);
            TextView name = new TextView(context);
            name.setText(index.zqmc);
            // The selected row's name uses the theme colour, and the others the main text colour.
            name.setTextColor(context.getResources().getColor(i == selected ? R.color.ql_page_theme_color : R.color.ql_text_main));
            TextView now = new TextView(context);
            TextView zf = new TextView(context);
            // A zero price counts as no quote yet, so price and change stay blank.
            if (index.now != 0) {
                // zf is formatted to 2 decimals. Price and change share the colour of this one
                // result.
                StockItemData change = STD.getStockItemByPrice_QQ(index.zf, 2, 2, true);
                now.setText(NumConverter.Int2Decimal((float) index.now, index.priceTimes, index.priceTimes));
                now.setTextColor(change.colorId);
                zf.setText(change.stockItem + "%");
                zf.setTextColor(change.colorId);
            }
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(now, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(zf, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            final int position = i;
            // A pick highlights the row, reports its position if a listener is set, then closes
            // the window.
            row.setOnClickListener(v -> {
                selected = position;
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(position);
                }
                dismiss();
            });
            list.addView(row);
        }
    }
}
