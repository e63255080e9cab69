/*
 * Drives a trading screen with one buy price panel that follows the row ticked in the left list.
 * initViews finds the views, pairs the right label and content scrollers, and attaches
 * thirdAdapter and sellAdapter. click then sets selectedIndex from a row tick, steps the buy price
 * by 0.0001, opens the price popup or asks for order confirmation. refreshListView reloads both
 * adapters and redraws the panel for the row still selected.
 */
package com.brisavex.zhdc.activity;

import android.os.Bundle;
import android.view.View;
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
 * Variant with only a buy price panel. The left list uses thirdAdapter and the right list uses
 * sellAdapter. There is no mirrored scroll and no scrollOffset.
 */
public class ZhdcTradeRenGuActivity extends BaseZhdcActivity {
    private ZhdcMLinkageHScrollView rightLabelScroll;
    private ZhdcMLinkageHScrollView rightContentScroll;

    private TextView reduceView;    //  减号
    private TextView plusView;      //  +号

    private ZhdcListView leftListView;
    private ZhdcListView rightListView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_rengu_activity);

    }

    @Override
    public void click(View view) {
        int id = view.getId();
        if (id == R.id.cb_click_sell || id == R.id.cb_rg_click_buy) {        // 点击 买/卖哪个选择框
            // The tick's tag must hold an Integer row index. That index picks the row in
            // sellAdapter, which refreshListView fills from buyStockList.
            selectedIndex = (int) view.getTag();
            thirdAdapter.setSelectedRow(selectedIndex);
            StockInfo buyItem = (StockInfo) sellAdapter.getItem(selectedIndex);     // 点击item
            fillPriceTexts(buyPriceType, buyItem, buyPriceView, buyLabelView);
            refreshVolumes();
        } else if (id == R.id.tv_reduce) {          // 减
            try {
                if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                    String buyPrice = buyPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    // BigDecimal keeps the 0.0001 step exact, and Locale.US formatting keeps a dot
                    // decimal point for the next parse. Example: 0.0003 becomes 0.0002, while
                    // 0.0001 gives 0.0 and is clamped to 0.0000.
                    buyPrice = sub.subtract(BigDecimal.valueOf(0.0001)).doubleValue() + "";

                    if (Double.parseDouble(buyPrice) > 0) {
                        buyPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                    } else {
                        buyPriceView.setText("0.0000");
                    }
                }
            } catch (Exception e) {
                // A failure is only logged, and the text keeps its old value.
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_plus) {            // +
            try {
                if (StringUtils.isNumeric(buyPriceView.getText().toString().trim())) {
                    String buyPrice = buyPriceView.getText().toString().trim();
                    BigDecimal sub = new BigDecimal(buyPrice);
                    // The plus step has no upper clamp: 0.9999 becomes 1.0000.
                    buyPrice = sub.add(BigDecimal.valueOf(0.0001)).doubleValue() + "";

                    buyPriceView.setText(String.format(Locale.US, "%.4f", Double.parseDouble(buyPrice)));
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_buy_price) {            // 买入价 点击弹框
            // A value of -1 means no row is picked. The popup reads buyStockList, the same list
            // that backs the buy panel through sellAdapter.
            if (selectedIndex != -1) {
                List items = buyStockList;
                StockInfo stockInfo = (StockInfo) items.get(selectedIndex);
                showPricePopup(stockInfo, buyPriceView, buyContainer, buyPriceType);
            }
        } else if (id == R.id.btn_click_order) {            // 点击下单
            showOrderConfirm();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        thirdAdapter = new ZhdcAdapter(this, 2, clickListener);

        rightLabelScroll = findViewById(R.id.hsv_right_label);
        rightContentScroll = findViewById(R.id.hsv_right_content);
        // The right label and content scrollers are handed each other. The left list has no
        // horizontal scroller in this screen.
        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);
        leftListView = findViewById(R.id.lv_left_content);
        rightListView = findViewById(R.id.lv_right_content);

        buyLabelView = findViewById(R.id.tv_hyName);
        plusView = findViewById(R.id.tv_plus);
        buyPriceView = findViewById(R.id.tv_buy_price);
        reduceView = findViewById(R.id.tv_reduce);
        buyVolumeView = findViewById(R.id.tv_zhangshu);

        buyContainer = findViewById(R.id.llyt_buy);

        leftListView.setAdapter(thirdAdapter);
        rightListView.setAdapter(sellAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        reduceView.setOnClickListener(clickListener);
        plusView.setOnClickListener(clickListener);

        buyPriceView.setOnClickListener(clickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(clickListener);
    }

    @Override
    public void loadData() {
        // Only the right header receives the field list.
        rightLabelScroll.setRenGurightLabelBar(txbjFieldList);
    }


    // 刷新买卖数据和价格
    @Override
    public void refreshListView() {
        sellAdapter.setData(buyStockList, sparseDataList);
        thirdAdapter.setStockItems(stockItemList);

        // selectedIndex must still be within buyStockList after the reload, because the copied
        // list is read only for that one row. Unlike click, this does not call refreshVolumes.
        if (selectedIndex != -1) {
            ArrayList sells = new ArrayList();
            sells.addAll(buyStockList);

            StockInfo buy = (StockInfo) sells.get(selectedIndex);
            fillPriceTexts(buyPriceType, buy, buyPriceView, buyLabelView);
        }
        // Called with leftListView, which in this screen holds thirdAdapter and therefore
        // stockItemList.
        scrollToLightItem(leftListView, stockItemList);
    }
}
