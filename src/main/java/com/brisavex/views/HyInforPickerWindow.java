/*
 * Shows a bottom popup with a three-row wheel for picking one stock from a list, and reports the
 * pick through OnSelectStockListener. The constructor inflates the layout, wires the OK and Cancel
 * buttons and fills the wheel. updateStockNames builds two parallel lists, so a wheel position
 * maps straight to a stock. onChanged keeps selectedIndex in step with the wheel, and onClick
 * hands the stock at that index to the listener. Callers get the window through getInstance, show
 * or hide it with toggleShowing, and must call clearInstance before a new window with other stocks
 * or another title can be built.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.wheel.adapters.AbstractWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class HyInforPickerWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private Context context;
    private WheelView wheelView;
    private int selectedIndex = 0;

    private StockTextAdapter adapter;

    /**
     * Holds the caller's list itself, not a copy, but it is read only once, when the wheel is
     * filled, so later changes to it do not reach the wheel.
     */
    private List<ZxStockInfo> stocks = new ArrayList<>();
    private ArrayList<String> stockNames = new ArrayList<>();
    /**
     * Kept in step with stockNames: entry i of both lists comes from the same stock, which is what
     * lets the wheel index pick the right object.
     */
    private final List<ZxStockInfo> shownStocks = new ArrayList<>();

    private OnSelectStockListener listener;
    private View contentView;

    /**
     * Single shared window; the context, stocks and title of the first getInstance call stay in
     * use until clearInstance resets this.
     */
    private static HyInforPickerWindow instance = null;

    private HyInforPickerWindow(Context context, List<ZxStockInfo> stocks, String title) {
        this.context = context;
        this.stocks = stocks;
        //根据布局文件，生成视图对象
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);


        this.setContentView(contentView);
        //设置窗口尺寸
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置为可获得焦点
        this.setFocusable(true);
        this.setOutsideTouchable(true); //设置外部可点击
        this.setBackgroundDrawable(new ColorDrawable(0xff888888));
        this.setAnimationStyle(android.R.style.Animation_Dialog);  //设置窗口进入动画
        this.update();

        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this::onClick);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(StringUtils.isEmpty(title) ? "" : title);

        //视图对象生成后，进行相应配置，普通视图和滚轮视图
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);
        // Must run after wheelView is found, because it sets the adapter on the wheel.
        updateStockNames();
        wheelView.setVisibleItems(3);

        wheelView.setCurrentItem(0);

        wheelView.addChangingListener(this);
    }

    /**
     * Later calls ignore their arguments and return the existing window; for example, a second
     * call with a new list still shows the first list.
     */
    public static HyInforPickerWindow getInstance(Context context, List<ZxStockInfo> stocks, String title) {
        if (instance == null) {
            instance = new HyInforPickerWindow(context, stocks, title);
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            if (listener != null) {
                // Expects a non-empty stocks list. selectedIndex starts at 0, and get(0) on an
                // empty list throws IndexOutOfBoundsException. The wheel's index counts the
                // stocks shown, which leave out those without a name.
                listener.onSelectStock(shownStocks.get(selectedIndex));
            }
        }
        // Runs for both buttons, so OK and Cancel both close the window; OK first notifies the
        // listener.
        this.dismiss();
    }

    /**
     * Skips null stocks and those with an empty name; for example, stocks [A, null, C] give names
     * [A, C], and wheel index 1 then picks C.
     */
    private void updateStockNames() {
        stockNames.clear();
        shownStocks.clear();
        for (ZxStockInfo info : stocks) {
            if (info != null && !StringUtils.isEmpty(info.name)) {
                stockNames.add(info.name.trim());
                shownStocks.add(info);
            }
        }
        // The adapter starts at item 0 to match the wheel's starting position; 20 and 16 are
        // passed as maxsize and minsize.
        adapter = new StockTextAdapter(this.context, stockNames, 0, 20, 16);

        wheelView.setViewAdapter(adapter);
    }


    public void toggleShowing(View anchor) {
        if (!this.isShowing()) {
            // On API level 21 the popup is raised by the navigation bar height; on other levels it
            // sits at the very bottom of the anchor's window.
            if (Build.VERSION.SDK_INT == 21) {
                this.showAtLocation(anchor, Gravity.BOTTOM, 0,
                        DensityUtils.getNavigationBarHeight(context));
            } else {
                this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            this.dismiss();
        }
    }

    public void setOnSelectStockListener(OnSelectStockListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item and passes the same index to the adapter, which then
        // knows the selected row.
        selectedIndex = wheel.getCurrentItem();
        L.d("cur:"+selectedIndex+"new:"+newValue);
        adapter.setCurrentItem(selectedIndex);
    }

    /**
     * 滚轮适配器
     */
    private class StockTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<String> items;

        protected StockTextAdapter(Context context, ArrayList<String> items, int currentItem,
                                   int maxsize, int minsize) {
            super(context, R.layout.ql_item_textview, 0, currentItem, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenation turns the stored name into a CharSequence; the names were trimmed when
            // the list was built.
            return "" + items.get(index);
        }
    }

    public interface OnSelectStockListener {

        void onSelectStock(ZxStockInfo stock);
    }
}
