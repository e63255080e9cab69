/*
 * Strategy picker screen: the top bar shows a quote for the selected underlying, and a sectioned
 * list offers pairs of strategy buttons that open the trade screen. initData reads the button
 * labels from the trade config, sorts the available underlyings and builds title and content rows;
 * the "taogou" flag drops the first section and so shifts every later row up. onResume requests a
 * quote for menuList[selectedIndex], onMessage draws the answer, and tapping the top bar opens a
 * picker whose result sets selectedIndex. Each button carries a strategy index equal to the config
 * field index of its own label; a click passes that index and the selected underlying to
 * QLPolicyTradeActivity, with an account check first for indices 0 and 1.
 */
package com.brisavex.policy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 策略选择页面
 */
public class QLPolicySelectActivity extends BaseActivity {
    private static final String TAG = QLPolicySelectActivity.class.getSimpleName();

    //{ 顶部
    private LinearLayout entryLayout;//点击切换标的
    private TextView nameView, nowPriceView, zdView, fdView;
    //}

    private ListView listView;//策略列表
    /**
     * Index into menuList. It is set from the picker result in onActivityResult and read by
     * refreshQuote on the next onResume.
     */
    private int selectedIndex = 0;

    private final List<TypeTmenu> menuList = new ArrayList<>();
    private final ArrayList<ItemPolicy> itemPolicies = new ArrayList<>();
    /**
     * Set by refreshQuote. A strategy button sends it as "sub_index", and the top bar ignores taps
     * while it is null.
     */
    private TypeTmenu selectedMenu = null;
    /**
     * True when the HaveStock/isHave setting is 1. The first section (one title row and the
     * buttons for indices 0 and 1) is then left out, so every later row sits two positions
     * earlier.
     */
    private boolean taogou = false;

    @Override
    public void onMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Only what 100 or 101 with arg1 10 and a StockInfo object updates the quote; every other
        // message is only logged.
        switch (message.what) {
            case 100:      // 行情接受更新
            case 101:
                if (message.arg1 == 10) {
                    if (message.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) message.obj;
                        showQuote(info);
                    }
                }
                break;
        }
    }

    private void setupAdapter() {
        MultiItemTypeSupport<ItemPolicy> multiItemTypeSupport = new MultiItemTypeSupport<ItemPolicy>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemPolicy itemPolicy) {
                // Titles use view type 1 and content rows use 2, which stays within the two types
                // declared by getViewTypeCount.
                return itemPolicy.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int position, ItemPolicy itemPolicy) {
                return itemPolicy.isTitle ? R.layout.ql_item_listview_policy_title : R.layout.ql_item_listview_policy_content;
            }
        };

        QuickAdapter<ItemPolicy> quickAdapter = new QuickAdapter<ItemPolicy>(this, itemPolicies, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemPolicy itemPolicy) {
                int view_id = helper.layoutId;
                if (view_id == R.layout.ql_item_listview_policy_title) {
                    helper.setText(R.id.tv_title, itemPolicy.title);
                }
                else if (view_id == R.layout.ql_item_listview_policy_content) {
                    Button btnRed = (Button) helper.getView(R.id.btn_red);
                    btnRed.setText(itemPolicy.leftText);
                    int position = helper.getPosition();
                    LinearLayout llContent = (LinearLayout) helper.getView(R.id.ll_content);
                    int padding = (int) DensityUtils.dp2px(QLPolicySelectActivity.this.context, 10);
                    // The full bottom padding goes on the last content row of each section.
                    // Without taogou these are rows 1, 4 and 9; with taogou they are rows 2 and 7,
                    // because the first section is gone.
                    if (!taogou) {
                        if (position == 1 || position == 4 || position == 9) {
                            llContent.setPadding(padding, padding, padding, padding);
                        }
                        else {
                            llContent.setPadding(padding, padding, padding, 0);
                        }
                    }
                    else {
                        if (position == 2 || position == 7) {
                            llContent.setPadding(padding, padding, padding, padding);
                        }
                        else {
                            llContent.setPadding(padding, padding, padding, 0);
                        }
                    }
                    Button btnGreen = (Button) helper.getView(R.id.btn_green);
                    btnGreen.setText(itemPolicy.rightText);
                    int leftType = 0, rightType = 0;
                    // Each position maps to the pair of filedList indices whose labels initData
                    // placed on that row, so a button's type is also its label's index. For
                    // example, without taogou row 6 is built from filedList 6 and 7 and gets types
                    // 6 and 7; with taogou the same row sits at position 4. Title positions never
                    // reach this branch.
                    if (!taogou) {
                        switch (position) {
                            case 1:
                                leftType = 0;
                                rightType = 1;
                                break;
                            case 3:
                                leftType = 2;
                                rightType = 3;
                                break;
                            case 4:
                                leftType = 4;
                                rightType = 5;
                                break;
                            case 6:
                                leftType = 6;
                                rightType = 7;
                                break;
                            case 7:
                                leftType = 8;
                                rightType = 9;
                                break;
                            case 8:
                                leftType = 10;
                                rightType = 11;
                                break;
                            case 9:
                                leftType = 12;
                                rightType = 13;
                                break;
                            default:
                                leftType = 0;
                                rightType = 1;
                                break;
                        }
                    }
                    else {
                        switch (position) {
                            case 1:
                                leftType = 2;
                                rightType = 3;
                                break;
                            case 2:
                                leftType = 4;
                                rightType = 5;
                                break;
                            case 4:
                                leftType = 6;
                                rightType = 7;
                                break;
                            case 5:
                                leftType = 8;
                                rightType = 9;
                                break;
                            case 6:
                                leftType = 10;
                                rightType = 11;
                                break;
                            case 7:
                                leftType = 12;
                                rightType = 13;
                                break;
                            default:
                                leftType = 0;
                                rightType = 1;
                                break;
                        }
                    }
                    PolicySelectListener leftListener = new PolicySelectListener(leftType);
                    PolicySelectListener rightListener = new PolicySelectListener(rightType);
                    btnRed.setOnClickListener(leftListener);
                    btnGreen.setOnClickListener(rightListener);
                }
            }
        };
        listView.setAdapter(quickAdapter);
    }

    /**
     * 刷新行情
     */
    private void refreshQuote() {
        // Nothing is requested before initData has filled the menus.
        if (menuList == null || menuList.size() == 0) {
            return;
        }
        try {
            // A selectedIndex outside the list, or any other failure here, ends in the catch
            // below, which only logs it.
            selectedMenu = menuList.get(selectedIndex);
            nameView.setText(selectedMenu.name);
            byte market = selectedMenu.market;
            String code = selectedMenu.code;
            if (qlMobileApp != null && qlMobileApp.mHqNet != null) {
                // The handler is attached before the request so that the reply is delivered to
                // onMessage.
                qlMobileApp.mHqNet.setHandler(mHandler);
                HqNetProcess.requestStockInfo(qlMobileApp.mHqNet, market, code);
            }
        }
        catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    @Override
    protected void initData() {
        MIniFile mIniFile = qlMobileApp.getTradeCfg();
        // policy/num sets how many filedN entries are read (N counts from 1). Each entry is
        // reduced by STD.getValue with ',' as the separator, and the result becomes a button
        // label.
        int num = mIniFile.ReadInt("policy", "num", 0);
        MIniFile myFile = qlMobileApp.getMIniFile();
        int haveStock = myFile.ReadInt("HaveStock", "isHave", 0);
        if (haveStock == 1) {
            taogou = true;
        }
        List<String> filedList = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            String stgElement = mIniFile.ReadString("policy", "filed" + (i + 1), "");
            String stgItem = STD.getValue(stgElement, 1, ',');
            filedList.add(stgItem);
        }

        menuList.clear();
        // The underlyings are replaced, not appended, and kept in the order that sortMenus
        // returns.
        menuList.addAll(sortMenus(qlMobileApp.mTMenu.menuList));
        if (!taogou) {
            itemPolicies.add(new ItemPolicy(true, "期现策略", "", ""));
            // Rows need filedList indices 0 to 13 (2 to 13 with taogou). Fewer configured entries
            // make get throw an IndexOutOfBoundsException.
            itemPolicies.add(new ItemPolicy(false, "", filedList.get(0), filedList.get(1)));
        }
        itemPolicies.add(new ItemPolicy(true, "投机策略", "", ""));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(2), filedList.get(3)));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(4), filedList.get(5)));
        itemPolicies.add(new ItemPolicy(true, "套利策略", "", ""));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(6), filedList.get(7)));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(8), filedList.get(9)));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(10), filedList.get(11)));
        itemPolicies.add(new ItemPolicy(false, "", filedList.get(12), filedList.get(13)));
        // This uses listView, which initViews assigns.
        setupAdapter();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("策略选择");
        //{ 顶部
        entryLayout = findViewById(R.id.ll_entry);
        nameView = findViewById(R.id.tv_name);
        nowPriceView = findViewById(R.id.tv_nowPrice);
        zdView = findViewById(R.id.tv_zd);
        fdView = findViewById(R.id.tv_fd);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        //}
        listView = findViewById(R.id.lv_policy);
    }

    @Override
    protected void initListeners() {
        entryLayout.setOnClickListener(v -> {
            if (selectedMenu == null) {
                return;
            }
            // 点击切换标的
            QLPolicyTitleActivity.start(this, selectedMenu.code, 100);
        });
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_select);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshQuote();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A missing "position" extra falls back to 0. The new index takes effect when onResume
            // calls refreshQuote.
            selectedIndex = data.getIntExtra("position", 0);
        }
    }

    /**
     * The field named position holds a strategy index (0 to 13), not a list row.
     */
    private class PolicySelectListener implements View.OnClickListener {

        private int position;

        public PolicySelectListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", position);
            intent.putExtra("sub_index", selectedMenu);
            // Strategies 0 and 1 need two checks first. If the GP account has a name that differs
            // from the QQ account name, only a toast is shown. Otherwise the trade screen opens
            // when isGpLogin is true, and if not, the GP login route is opened with the same
            // extras plus from_which_page 18.
            if (position == 0 || position == 1) {
                if (!TextUtils.isEmpty(qlMobileApp.gpAccountInfo.mBasicInfo.NAME) && !TextUtils.equals(qlMobileApp.qqAccountInfo.mBasicInfo.NAME, qlMobileApp.gpAccountInfo.mBasicInfo.NAME)) {
                    showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                    return;
                }
                if (qlMobileApp.isGpLogin) {
                    intent.setClass(QLPolicySelectActivity.this,
                            QLPolicyTradeActivity.class);
                    startActivity(intent);
                }
                else {
                    ARouter.getInstance()
                            .build("/hsstock/activity/LoginForGPActivity")
                            .withInt("visible_index", position)
                            .withSerializable("sub_index", selectedMenu)
                            .withInt("from_which_page", 18)
                            .navigation();
                }
                // This return keeps the shared path below from opening the trade screen a second
                // time.
                return;
            }
            intent.setClass(QLPolicySelectActivity.this,
                    QLPolicyTradeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The last price and the change use the quote's priceTimes for both precision arguments. The
     * change percent uses a fixed 2 for both, and the "%" sign is appended here.
     */
    private void showQuote(StockInfo stockInfo) {
        // 最新价
        StockItemData stockItemData = STD.getStockItemByPrice(context,
                stockInfo.now, stockInfo.yesterday,
                stockInfo.priceTimes,
                stockInfo.priceTimes);
        nowPriceView.setText(stockItemData.stockItem);
        nowPriceView.setTextColor(stockItemData.colorId);
        // 涨跌
        stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes,
                stockInfo.priceTimes, true);
        zdView.setText(stockItemData.stockItem);
        zdView.setTextColor(stockItemData.colorId);
        // 涨幅
        stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zf, 2,
                2, true);
        fdView.setText(stockItemData.stockItem + "%");
        fdView.setTextColor(stockItemData.colorId);
    }

    /**
     * A single list row: title rows use only title, and content rows use only the two button
     * labels.
     */
    private class ItemPolicy {
        private boolean isTitle;
        private String title;
        private String leftText;
        private String rightText;

        public ItemPolicy(boolean isTitle, String title, String leftText, String rightText) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }

    /**
     * Orders the underlyings in four groups: market-1 ETFs (zqlb 5), other ETFs, market-1
     * non-ETFs, then all others. Each group uses the natural ordering of TypeTmenu. Code 159919 is
     * kept out of the other-ETF group and placed right after 510300 in the first group.
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> menus) {
        List<TypeTmenu> resultList = new ArrayList<>();
        TypeTmenu h1Menu = null;
        TypeTmenu h2Menu = null;
        List<TypeTmenu> mList2 = new ArrayList<>();//ETF 上证
        List<TypeTmenu> mList3 = new ArrayList<>();//ETF 其他
        List<TypeTmenu> mList4 = new ArrayList<>();//上证
        List<TypeTmenu> mList5 = new ArrayList<>();//其他

        if (menus != null && menus.size() > 0) {
            for (TypeTmenu mMenu : menus) {
                // Null entries, and entries for which StringUtils.isEmpty(name) is true, are skipped.
                if (mMenu == null || StringUtils.isEmpty(mMenu.name)) continue;
                if (mMenu.zqlb == 5) {
                    if (mMenu.market == 1) {//ETF 上证
                        mList2.add(mMenu);

                        // 510300 stays in mList2; it is also remembered so that 159919 can be
                        // placed after it.
                        if ("510300".equals(mMenu.code)) {
                            h1Menu = mMenu;
                        }
                    } else {//ETF 其他
                        // 159919 is held back here so that it can be placed outside its own group.
                        if ("159919".equals(mMenu.code)) {
                            h2Menu = mMenu;
                        } else {
                            mList3.add(mMenu);
                        }
                    }
                } else {
                    if (mMenu.market == 1) {//上证
                        mList4.add(mMenu);
                    } else {//其他
                        mList5.add(mMenu);
                    }
                }
            }
        }

        // mList2 is sorted before the insert and not after it, so 159919 stays right behind
        // 510300. For example, [A, 510300, B] becomes [A, 510300, 159919, B].
        Collections.sort(mList2);

        if (h2Menu != null) {
            if (h1Menu != null) {
                int index = -1;
                for (int i = 0; i < mList2.size(); i++) {
                    TypeTmenu mMenu = mList2.get(i);
                    if (mMenu == null || StringUtils.isEmpty(mMenu.code)) continue;
                    if (TextUtils.equals("510300", mMenu.code)) {
                        // This is the last match; when 510300 is the final item, the insert
                        // becomes an append.
                        index = i;
                    }
                }
                if (index != -1) {
                    if (index == mList2.size() - 1) {
                        mList2.add(h2Menu);
                    } else {
                        mList2.add(index + 1, h2Menu);
                    }
                }
            } else {
                // Without 510300, the held-back 159919 returns to the other-ETF group and is
                // sorted with it.
                mList3.add(h2Menu);
            }
        }

        Collections.sort(mList4);
        Collections.sort(mList3);
        Collections.sort(mList5);

        // The groups are joined in a fixed order, and empty groups add nothing.
        if (mList2.size() > 0) resultList.addAll(mList2);
        if (mList3.size() > 0) resultList.addAll(mList3);
        if (mList4.size() > 0) resultList.addAll(mList4);
        if (mList5.size() > 0) resultList.addAll(mList5);
        return resultList;
    }
}
