/*
 * A strategy menu screen with two parts: a sectioned list of title rows and two-button rows whose
 * labels come from the "policy" section of the trade config, and an entry row showing the quote of
 * the selected underlying. initAdapter builds the rows, binds them through setupList and wires the
 * entry row in initBase. Tapping the entry opens QLPolicyTitleActivity; its returned position is
 * stored in onActivityResult, and onResume then calls requestQuote, whose reply arrives in
 * onMessage and is drawn by showStockInfo. Each button carries a label index and opens either the
 * stock-account login or the trade screen.
 */
package com.brisavex.policy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.policy.activity.QLPolicyTitleActivity;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolicySelectFragment extends BaseFragment {
    private static final String TAG = PolicySelectFragment.class.getSimpleName();
    private TextView titleView, backView;
    private LinearLayout entryLayout;
    private TextView nameView;
    private TextView nowPriceView, changeView, changePercentView;
    private ListView policyList;

    /**
     * selectedIndex indexes menus, and it is only valid because menus is ordered the same way as
     * the picker's list.
     */
    private int selectedIndex = 0;//选择标的索引
    private List<TypeTmenu> menus = new ArrayList<TypeTmenu>();
    private ArrayList<ItemPolicy> items = new ArrayList<>();
    /**
     * selectedMenu stays null until requestQuote succeeds, and the buttons pass it along as
     * "sub_index".
     */
    private TypeTmenu selectedMenu = null;
    /**
     * When hasStock is true, the first section is left out, and every row position below shifts up
     * by two.
     */
    private boolean hasStock = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_policy_select;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        if(app.isSdk){
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() instanceof QLMainActivity){
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                    getActivity().finish();
                }
            });
        }else{
            backView.setVisibility(View.GONE);
        }
        entryLayout = (LinearLayout) rootView.findViewById(R.id.ll_entry);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(R.id.tv_zd);
        changePercentView = (TextView) rootView.findViewById(R.id.tv_fd);
        policyList = (ListView) rootView.findViewById(R.id.lv_policy);
    }

    @Override
    public void initAdapter() {
        titleView.setText("策略交易");
        MIniFile tradMIniFile = app.getTradeCfg();
        int size = tradMIniFile.ReadInt("policy", "num", 0);
        if(app.getMIniFile().ReadInt("HaveStock", "isHave", 0) == 1){
            hasStock = true;
        }
        // Despite its name, colorList holds button labels: field 1 of each "filedN" entry. The
        // rows read indexes 0 to 13, so the config must supply at least 14 entries, or get throws.
        List<String> colorList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            colorList.add(STD.getValue(tradMIniFile.ReadString("policy", "filed" + (i + 1), ""), 1, ','));
        }
        menus.clear();
        menus.addAll(sortMenus(app.mTMenu.menuList));
        // Without stock the positions are: 0 title, 1 content, 2 title, 3 and 4 content, 5 title,
        // 6 to 9 content. With stock they are: 0 title, 1 and 2 content, 3 title, 4 to 7 content.
        // setupList's position checks depend on this exact layout.
        if(!hasStock){
            items.add(new ItemPolicy(true, "期现策略", "",""));
            items.add(new ItemPolicy(false, "", colorList.get(0),colorList.get(1)));
        }
        items.add(new ItemPolicy(true, "投机策略", "",""));
        items.add(new ItemPolicy(false, "", colorList.get(2),colorList.get(3)));
        items.add(new ItemPolicy(false, "", colorList.get(4),colorList.get(5)));

        items.add(new ItemPolicy(true, "套利策略", "",""));
        items.add(new ItemPolicy(false, "", colorList.get(6),colorList.get(7)));
        items.add(new ItemPolicy(false, "", colorList.get(8),colorList.get(9)));
        items.add(new ItemPolicy(false, "", colorList.get(10),colorList.get(11)));
        items.add(new ItemPolicy(false, "", colorList.get(12),colorList.get(13)));

        setupList();
        initBase();
    }

    /**
     * This is the same four-bucket ordering that QLPolicyTitleActivity uses. The two must stay
     * identical, because the picker's returned position is used as an index into this list.
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> tmenus){
        List<TypeTmenu> menus = new ArrayList<>();
        TypeTmenu typeTmenu1=null;
        TypeTmenu typeTmenu2=null;
        List<TypeTmenu> list1 = new ArrayList<>();
        List<TypeTmenu> list2 = new ArrayList<>();
        List<TypeTmenu> list3 = new ArrayList<>();
        List<TypeTmenu> list4 = new ArrayList<>();
        if(tmenus!=null && tmenus.size()>0){
            for (TypeTmenu menu : tmenus) {
                if (menu == null || StringUtils.isEmpty(menu.name)) {
                    continue;
                }
                if (menu.zqlb == 5) {
                    if (menu.market == 1) {
                        list1.add(menu);
                        if ("510300".equals(menu.code)) {
                            typeTmenu1 = menu;
                        }
                    } else {
                        if ("159919".equals(menu.code)) {
                            typeTmenu2 = menu;
                        } else {
                            list2.add(menu);
                        }
                    }
                } else {
                    if (menu.market == 1) {
                        list3.add(menu);
                    } else {
                        list4.add(menu);
                    }
                }
            }
        }
        Collections.sort(list1);
        if (typeTmenu2 != null) {
            if (typeTmenu1 != null) {
                int index = -1;
                for (int i = 0; i < list1.size(); i++) {
                    TypeTmenu menu = list1.get(i);
                    if (menu != null && !StringUtils.isEmpty(menu.code)) {
                        if (TextUtils.equals("510300", menu.code)) {
                            index = i;
                        }
                    }
                }
                if (index != -1) {
                    if (index == list1.size() - 1) {
                        list1.add(typeTmenu2);
                    } else {
                        list1.add(index + 1, typeTmenu2);
                    }
                }
            } else {
                list2.add(typeTmenu2);
            }
        }
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);

        if (list1.size() > 0) {
            menus.addAll(list1);
        }
        if (list2.size() > 0) {
            menus.addAll(list2);
        }
        if (list3.size() > 0) {
            menus.addAll(list3);
        }
        if (list4.size() > 0) {
            menus.addAll(list4);
        }
        return menus;
    }

    private void setupList(){
        MultiItemTypeSupport<ItemPolicy> multiItemTypeSupport = new MultiItemTypeSupport<ItemPolicy>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemPolicy itemPolicy) {
                // Title rows get view type 1 and content rows type 2, so the two layouts are never
                // recycled into each other.
                if(itemPolicy.isTitle){
                    return 1;
                }else{
                    return 2;
                }
            }

            @Override
            public int getLayoutId(int viewType, ItemPolicy itemPolicy) {
                if(itemPolicy.isTitle){
                    return R.layout.ql_item_listview_policy_title;
                }else{
                    return R.layout.ql_item_listview_policy_content;
                }
            }
        };
        QuickAdapter<ItemPolicy> adapter = new QuickAdapter<ItemPolicy>(getContext(), items, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemPolicy item) {
                int layoutId = helper.layoutId;
                if(layoutId == R.layout.ql_item_listview_policy_title){
                    helper.setText(R.id.tv_title, item.title);
                }else if(layoutId == R.layout.ql_item_listview_policy_content){
                    Button bt_red = (Button) helper.getView(R.id.btn_red);
                    bt_red.setText(item.leftLabel);
                    int pos = helper.getPosition();
                    LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_content);
                    int padding = (int) DensityUtils.dp2px(PolicySelectFragment.this.context, 10);
                    // Only the last content row of each section gets bottom padding: positions 2
                    // and 7 with stock, and 1, 4 and 9 without. Every other content row has zero
                    // bottom padding, which keeps the rows inside a section tight.
                    if(hasStock){
                        if(pos == 2 || pos == 7){
                            linearLayout.setPadding(padding,padding,padding,padding);
                        }else{
                            linearLayout.setPadding(padding,padding,padding,0);
                        }
                    }else{
                        if(pos == 1 || pos == 4 || pos== 9){
                            linearLayout.setPadding(padding,padding,padding,padding);
                        }else{
                            linearLayout.setPadding(padding,padding,padding,0);
                        }
                    }
                    Button bt_green = (Button) helper.getView(R.id.btn_green);
                    bt_green.setText(item.rightLabel);

                    // Each position is mapped back to the colorList pair that the row was built
                    // from, so a button's index equals its label's index. For example, with stock
                    // position 4 is the first arbitrage row, built from get(6) and get(7), and it
                    // maps to 6 and 7. The default 0/1 applies only where no case matches.
                    int leftIndex = 0,rightIndex = 1;
                    if(hasStock){
                        switch (pos){
                            case 1:
                                leftIndex = 2;
                                rightIndex = 3;
                                break;
                            case 2:
                                leftIndex = 4;
                                rightIndex = 5;
                                break;
                            case 4:
                                leftIndex = 6;
                                rightIndex = 7;
                                break;
                            case 5:
                                leftIndex = 8;
                                rightIndex = 9;
                                break;
                            case 6:
                                leftIndex = 10;
                                rightIndex = 11;
                                break;
                            case 7:
                                leftIndex = 12;
                                rightIndex = 13;
                                break;
                        }
                    }else{
                        switch (pos){
                            case 1:
                                leftIndex = 0;
                                rightIndex = 1;
                                break;
                            case 3:
                                leftIndex = 2;
                                rightIndex = 3;
                                break;
                            case 4:
                                leftIndex = 4;
                                rightIndex = 5;
                                break;
                            case 6:
                                leftIndex = 6;
                                rightIndex = 7;
                                break;
                            case 7:
                                leftIndex = 8;
                                rightIndex = 9;
                                break;
                            case 8:
                                leftIndex = 10;
                                rightIndex = 11;
                                break;
                            case 9:
                                leftIndex = 12;
                                rightIndex = 13;
                                break;
                        }
                    }
                    bt_red.setOnClickListener(new PolicySelectListener(leftIndex));
                    bt_green.setOnClickListener(new PolicySelectListener(rightIndex));
                }
            }
        };
        policyList.setAdapter(adapter);
    }

    /**
     * Each listener holds the colorList index of its button's label, and that index is sent to the
     * next screen as "visible_index".
     */
    private class PolicySelectListener implements View.OnClickListener {
        private int visibleIndex = 0;//对应的visible索引

        public PolicySelectListener(int i) {
            this.visibleIndex = i;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", visibleIndex);
            intent.putExtra("sub_index", selectedMenu);
            //分离账户
            if ((visibleIndex == 0 || visibleIndex == 1) ) {
                if(!TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.NAME) &&
                        !TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME,app.gpAccountInfo.mBasicInfo.NAME)){
                    app.isGpLogin = false;
                    app.mTradegpNet.closeConnect();
                }
            }
            // The login route gets the same index and menu as the trade screen would, and
            // from_which_page is set to 18. Every other index goes straight to
            // QLPolicyTradeActivity.
            if ((visibleIndex == 0 || visibleIndex == 1) && !app.isGpLogin) {
                //未登录登录股票账户
                Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                postcard.withInt("visible_index",visibleIndex);
                postcard.withSerializable("sub_index",selectedMenu);
                postcard.withInt("from_which_page",18);
                postcard.navigation();
            } else {
                intent.setClass(getContext(), QLPolicyTradeActivity.class);
                startActivity(intent);
            }
        }
    }

    protected void initBase() {
        entryLayout.setOnClickListener(entryClickListener);
    }

    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(),QLPolicyTitleActivity.class);
            // Because the fragment's own startActivityForResult is used, request code 100 comes
            // back to this fragment's onActivityResult. No "code" extra is sent, so the picker
            // highlights no row.
            startActivityForResult(intent,100);
        }
    };

    private void requestQuote(){
        // An empty menus list leaves the entry row untouched. If selectedIndex is out of range,
        // get throws before selectedMenu is assigned, so the previous menu and name stay on screen
        // and the error is only logged.
        if(menus == null || menus.size() == 0){
            return;
        }
        try {
            selectedMenu = menus.get(selectedIndex);
            nameView.setText(selectedMenu.name);
            byte marketId = selectedMenu.market;
            String stockCode = selectedMenu.code;
            if (app == null || app.mHqNet == null) return;
            // The handler is set on the shared quote connection before the request is sent, so the
            // reply is delivered to this fragment's handler.
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet,marketId,stockCode);
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    private void showStockInfo(StockInfo stockinfo) {
        // The price text and its colour come from comparing now with yesterday at priceTimes
        // decimals. The change uses the same precision, while the percentage always uses 2
        // decimals and has "%" appended.
        StockItemData stockData = STD.getStockItemByPrice(context, stockinfo.now, stockinfo.yesterday, stockinfo.priceTimes, stockinfo.priceTimes);
        nowPriceView.setText(stockData.stockItem);
        nowPriceView.setTextColor(stockData.colorId);
        stockData = STD.getStockItemByPrice_QQ(stockinfo.zd, stockinfo.priceTimes, stockinfo.priceTimes, true);
        changeView.setText(stockData.stockItem);
        changeView.setTextColor(stockData.colorId);
        stockData = STD.getStockItemByPrice_QQ(stockinfo.zf, (byte) 2, (byte) 2, true);
        changePercentView.setText(stockData.stockItem + "%");
        changePercentView.setTextColor(stockData.colorId);
    }

    @Override
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Message types 100 and 101 are handled identically, and only when arg1 is 10 and
                // obj is a StockInfo; any other message is ignored.
                if (msg.arg1 != 10 || !(msg.obj instanceof StockInfo)) {
                    return;
                }
                StockInfo stockinfo = (StockInfo) msg.obj;
                showStockInfo(stockinfo);
                break;
            case 101:
                if (msg.arg1 != 10 || !(msg.obj instanceof StockInfo)) {
                    return;
                }
                StockInfo stockinfo1 = (StockInfo) msg.obj;
                showStockInfo(stockinfo1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's row; onResume, which follows, requests its quote.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra falls back to row 0. No quote is requested here because onResume
            // runs after this and reads selectedIndex.
            selectedIndex = data.getIntExtra("position", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment sends no quote request, so it does not take over the connection's
        // handler.
        if(!isHidden()) {
            requestQuote();
        }
    }

    /**
     * A title row uses only title; a content row uses only the two button labels.
     */
    private class ItemPolicy{
        private boolean isTitle;
        private String title;
        private String leftLabel,rightLabel;

        public ItemPolicy(boolean isTitle, String title, String leftLabel, String rightLabel) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftLabel = leftLabel;
            this.rightLabel = rightLabel;
        }
    }
}
