/*
 * Drives a trading screen whose sell and buy price panels follow a row picked across three list
 * views, with the left and right horizontal scrollers kept as mirror images of each other. On
 * first layout, initViews scrolls the left side to its right end and stores that distance in
 * scrollOffset, which scrollListener then uses to move the opposite side. click dispatches on view
 * id: a row tick sets selectedIndex and fills both panels, the plus and minus buttons step a price
 * by 0.0001, a price text opens a popup and the order button asks for confirmation.
 * refreshListView pushes new data into all three adapters and redraws both panels for the row
 * still selected.
 */
package com.brisavex.zhdc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.zhdc.adapter.ZhdcAdapter;
import com.brisavex.zhdc.layout.ZhdcListView;
import com.brisavex.zhdc.layout.ZhdcMLinkageHScrollView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen with three linked lists and two price panels. The left list uses buyAdapter, the centre
 * list uses thirdAdapter and the right list uses sellAdapter. Both price panels follow the row
 * picked in the centre list.
 */
public class ZhdcTradeKTActivity extends BaseZhdcActivity {
    private ZhdcMLinkageHScrollView leftLabelScroll;                // 左侧标签view
    private ZhdcMLinkageHScrollView leftContentScroll;              // 左侧内容
    private TextView sellReduceView;                                    // 卖出价 -
    private TextView sellPlusView;                                     // 卖出价 +
    private TextView buyReduceView;                                    // 买入价 -
    private TextView buyPlusView;                                     // 买入价 +
    private ZhdcListView leftListView;
    private ZhdcListView rightListView;
    private ZhdcListView centreListView;//中间部分listView
    /**
     * Largest horizontal scroll of the left label scroller, its child's width minus its own width;
     * it stays 0 until a layout pass finds a child. The mirrored scroll treats it as the far end.
     */
    private int scrollOffset;
    private ZhdcMLinkageHScrollView rightLabelScroll;
    private ZhdcMLinkageHScrollView rightContentScroll;

    /**
     * A scroller moving drives only the two scrollers on the opposite side; this listener never
     * moves a scroller on the side that fired.
     */
    private ZhdcMLinkageHScrollView.OnScrollViewListener scrollListener = new ZhdcMLinkageHScrollView.OnScrollViewListener() {
        @Override
        public void onScrolled(HorizontalScrollView scrollView, int offsetX, int offsetY) {
            if (scrollView == leftLabelScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, offsetX, offsetY);
            } else if (scrollView == leftContentScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, offsetX, offsetY);
            } else if (scrollView == rightLabelScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, offsetX, offsetY);
            } else if (scrollView == rightContentScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, offsetX, offsetY);
            }
        }
    };

    // 左右两侧反向联动滚动
    private void syncScroll(HorizontalScrollView label, HorizontalScrollView content, int offsetX, int offsetY) {
        // Mirrors the offset so one side's left end matches the other side's right end. With
        // scrollOffset 300, the left side at 120 puts the right side at 180, and the right side at
        // 180 maps back to 120, so the two callbacks agree. offsetY passes through unchanged.
        int realOffset = scrollOffset - offsetX;
        label.scrollTo(realOffset, offsetY);
        content.scrollTo(realOffset, offsetY);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_kt_activity);
    }

    @Override
    public void click(View view) {
        int i = view.getId();
        if (i == R.id.cb_click_sell || i == R.id.cb_rg_click_buy) {        // 点击 买/卖哪个选择框
            // The tick's tag must hold an Integer row index. The same index is used for all three
            // adapters, so their rows must line up.
            selectedIndex = (int) view.getTag();
            thirdAdapter.setSelectedRow(selectedIndex);

            // The sell panel reads from buyAdapter and the buy panel reads from sellAdapter. This
            // matches refreshListView, which loads sellStockList into buyAdapter and buyStockList
            // into sellAdapter.
            StockInfo sellItem = (StockInfo) buyAdapter.getItem(selectedIndex);             // 卖出面板点击item
            StockInfo buyItem = (StockInfo) sellAdapter.getItem(selectedIndex);             // 买入面板点击item

            fillPriceTexts(sellPriceType, sellItem, sellPriceView, sellLabelView);
            fillPriceTexts(buyPriceType, buyItem, buyPriceView, buyLabelView);
            refreshVolumes();
        } else if (i == R.id.tv_sell_reduce) {          // 减
            try {
                if (StringUtils.isNumeric(sellPriceView.getText().toString().trim())) {
                    String buyPrice = sellPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    // The 0.0001 step is done in BigDecimal so the subtraction is exact, then the
                    // result goes through double and Locale.US formatting, which always writes a
                    // dot decimal point that BigDecimal can parse on the next click. Example:
                    // 1.2500 becomes 1.2499, while 0.0001 becomes 0.0, which is not above zero, so
                    // the text is clamped to 0.0000.
                    buyPrice = sub.subtract(BigDecimal.valueOf(0.0001)).doubleValue() + "";
                    if (Double.parseDouble(buyPrice) > 0) {
                        sellPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                    } else {
                        sellPriceView.setText("0.0000");
                    }
                }
            } catch (Exception e) {
                // A parse or format failure is only logged, and the price text keeps its old
                // value.
                L.e(e.getMessage());
            }
        } else if (i == R.id.tv_sell_plus) {             // +
            try {
                if (StringUtils.isNumeric(sellPriceView.getText().toString().trim())) {
                    String buyPrice = sellPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    // The plus step has no upper limit: 0.9999 becomes 1.0000.
                    buyPrice = sub.add(BigDecimal.valueOf(0.0001)).doubleValue() + "";

                    sellPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (i == R.id.tv_buy_reduce) {          // 减
            try {
                // Uses the same step and the same clamp at zero as the sell minus button, applied
                // to the buy price text.
                if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                    String buyPrice = buyPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    buyPrice = sub.subtract(BigDecimal.valueOf(0.0001)).doubleValue() + "";
                    if (Double.parseDouble(buyPrice) > 0) {
                        buyPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                    } else {
                        buyPriceView.setText("0.0000");
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (i == R.id.tv_buy_plus) {           // +
            try {
                if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                    String buyPrice = buyPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    buyPrice = sub.add(BigDecimal.valueOf(0.0001)).doubleValue() + "";

                    buyPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (i == R.id.tv_sell_price) {             // 卖出价 点击弹框
            // A value of -1 means no row is picked, so the popup opens only for a chosen row. It
            // reads sellStockList, the list behind buyAdapter, so the popup matches the sell
            // panel.
            if (selectedIndex != -1) {
                List items = sellStockList;
                StockInfo stockInfo = (StockInfo) items.get(selectedIndex);
                showPricePopup(stockInfo, sellPriceView, sellContainer, sellPriceType);
            }
        } else if (i == R.id.tv_buy_price) {            // 买入价 点击弹框
            if (selectedIndex != -1) {
                // Reads buyStockList, the list loaded into sellAdapter, in line with the buy
                // panel.
                List items = buyStockList;
                StockInfo stockInfo = (StockInfo) items.get(selectedIndex);
                showPricePopup(stockInfo, buyPriceView, buyContainer, buyPriceType);
            }
        } else if (i == R.id.btn_click_order) {            // 点击下单
            showOrderConfirm();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Created after super.initViews and attached to the centre list at the end of this method.
        thirdAdapter = new ZhdcAdapter(this, 3, clickListener);

        leftLabelScroll = findViewById(R.id.hsv_left_label);
        leftContentScroll = findViewById(R.id.hsv_left_content);
        leftListView = findViewById(R.id.lv_left_content);
        // Runs on each layout pass until the label scroller has a child, then records scrollOffset
        // and scrolls to it, which shows the right end of the labels. Example: a 900 px child in a
        // 600 px scroller gives scrollOffset 300. The listener then removes itself so later
        // layouts do not reset the user's scroll.
        leftLabelScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View scrollChild = leftLabelScroll.getChildAt(0);
                if (null != scrollChild) {
                    int measuredWidth = leftLabelScroll.getMeasuredWidth();
                    scrollOffset = scrollChild.getMeasuredWidth() - measuredWidth;
                    leftLabelScroll.scrollTo(scrollOffset, 0);

                    leftLabelScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    L.i(TAG, "mScrollX=" + scrollOffset + "measuredWidth=" + measuredWidth + "measuredWidthChildAt(=" + scrollChild.getMeasuredWidth());
                }
            }
        });
        leftContentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits until the list has rows, then moves the content to scrollOffset so it
                // lines up with the labels. It removes itself only once that has happened.
                if (leftListView.getChildCount() > 0) {
                    leftContentScroll.scrollTo(scrollOffset, 0);

                    leftContentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        centreListView = findViewById(R.id.lv_centre_content);

        rightLabelScroll = findViewById(R.id.hsv_right_label);
        rightContentScroll = findViewById(R.id.hsv_right_content);
        rightListView = findViewById(R.id.lv_right_content);

        // All four scrollers share one listener, which tells them apart by object identity.
        leftLabelScroll.setOnScrollViewListener(scrollListener);
        leftContentScroll.setOnScrollViewListener(scrollListener);
        rightLabelScroll.setOnScrollViewListener(scrollListener);
        rightContentScroll.setOnScrollViewListener(scrollListener);

        leftLabelScroll.setHorizontalScrollView(leftContentScroll);
        leftContentScroll.setHorizontalScrollView(leftLabelScroll);
        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);

        sellLabelView = findViewById(R.id.tv_sell_hyName);
        sellReduceView = findViewById(R.id.tv_sell_reduce);
        sellPriceView = findViewById(R.id.tv_sell_price);
        sellPlusView = findViewById(R.id.tv_sell_plus);
        sellVolumeView = findViewById(R.id.tv_sell_zhangshu);

        buyLabelView = findViewById(R.id.tv_buy_hyName);
        buyReduceView = findViewById(R.id.tv_buy_reduce);
        buyPriceView = findViewById(R.id.tv_buy_price);
        buyPlusView = findViewById(R.id.tv_buy_plus);
        buyVolumeView = findViewById(R.id.tv_buy_zhangshu);

        buyContainer = findViewById(R.id.llyt_buy);
        sellContainer = findViewById(R.id.llyt_sell);

        centreListView.setAdapter(thirdAdapter);
        leftListView.setAdapter(buyAdapter);
        rightListView.setAdapter(sellAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Each control that click handles by id gets the shared clickListener here; the row ticks
        // are not among them.
        sellReduceView.setOnClickListener(clickListener);
        sellPlusView.setOnClickListener(clickListener);
        buyReduceView.setOnClickListener(clickListener);
        buyPlusView.setOnClickListener(clickListener);

        sellPriceView.setOnClickListener(clickListener);
        buyPriceView.setOnClickListener(clickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(clickListener);
    }

    @Override
    public void loadData() {
        // Both label scrollers get the same field list, so the two mirrored headers show the same
        // fields.
        leftLabelScroll.setRenGourightLabelBar(txbjFieldList);
        rightLabelScroll.setRenGurightLabelBar(txbjFieldList);
    }

    // 刷新买卖数据和价格
    @Override
    public void refreshListView() {
        buyAdapter.setData(sellStockList, stockDataList);
        sellAdapter.setData(buyStockList, sparseDataList);
        thirdAdapter.setStockItems(stockItemList);

        // Redraws both panels for the selected row from the new lists, so selectedIndex must still
        // be a valid index in both lists. Unlike click, this does not call refreshVolumes.
        if (selectedIndex != -1) {
            ArrayList buys = new ArrayList();
            ArrayList sells = new ArrayList();
            buys.addAll(sellStockList);
            sells.addAll(buyStockList);

            StockInfo sell = (StockInfo) buys.get(selectedIndex);
            StockInfo buy = (StockInfo) sells.get(selectedIndex);

            fillPriceTexts(sellPriceType, sell, sellPriceView, sellLabelView);
            fillPriceTexts(buyPriceType, buy, buyPriceView, buyLabelView);
        }
        // Runs whether or not a row is selected. It gets the left list view together with
        // stockItemList, the list behind thirdAdapter in the centre.
        scrollToLightItem(leftListView, stockItemList);
    }
}
