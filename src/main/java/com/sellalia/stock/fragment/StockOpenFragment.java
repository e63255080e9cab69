/*
 * Shows the stock-position screen. On each resume or unhide it queries the trading connection for
 * holdings. onMessage parses the packet reply into StockPosition objects, using column numbers
 * read from the trade config, and showPositions lists them with one expandable row per holding.
 * The row click listener and the adapter's convert share positionList, selectedIndex and each
 * item's isSelected flag; every tap triggers a rebind. The buy, sell and quote buttons save the
 * holding as JSON, then post a PageEvent or start an activity depending on the page_type given to
 * newInstance. Above the list, a ViewPager holds three child fragments, with dot indicators that
 * follow the selected page.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StockOpenFragment extends BaseFragment {

    /**
     * Sent as the market field of every position query built in requestPositions.
     */
    private static int market;
    /**
     * Packet column numbers for eight position fields. They are loaded once in initViews and read
     * by onMessage at slots 0 to 7. The field stays non-null across view recreation, so the config
     * is not read again.
     */
    private int[] columnIndexes;
    private QuickAdapter<PositionInfo> positionAdapter;
    /**
     * Backing list handed to positionAdapter. showPositions refills it, and
     * ItemPotionClickListener flips isSelected on its items before asking the adapter to redraw.
     */
    private List<PositionInfo> positionList = new ArrayList<>();
    private ImageView indicatorDot;
    private ImageView[] indicatorDots;
    private ListView stockListView;
    private ViewPager viewPager;
    private ViewGroup indicatorGroup;
    private MIniFile tradeCfg;
    /**
     * Position of the expanded row, or -1 when no row is open. It is reset on resume and whenever
     * a new list is shown, so it never points into a replaced list.
     */
    private int selectedIndex = -1;
    /**
     * Taken from the page_type argument. With 0 the row buttons post PageEvents; with 1 they start
     * activities. With any other value only the routed quote action navigates.
     */
    private int pageType = 0;

    /**
     * The three child pages in pager order. Each one is matched by index with a dot in
     * indicatorDots.
     */
    List<Fragment> fragmentList;

    /*
     * loads column indexes from config
     */
    private int[] loadColumnIndexes() {
        // The config is fetched lazily from the application singleton, so this works even if
        // tradeCfg was never set.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // get config
        int columnCount = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] indexes = new int[columnCount];
        // get indexes
        int column = 0;
        // The counter is incremented before use, so keys c1 to cN are read and stored in slots 0
        // to N-1. From each value, comma field 3 is taken, split on ':', and its first part parsed
        // as the packet column number. For example, with cn at 8 the loop reads c1 through c8 into
        // indexes[0] through indexes[7].
        while (column < columnCount) {
            ++column;
            String c = tradeCfg.ReadString("tra_股票持仓列表", "c" + column, "");
            String extracted3th = STD.getValue(c, 3, ',');
            int resultIndex = STD.getValueInt(extracted3th, 1, ':');
            indexes[column - 1] = resultIndex;
        }

        return indexes;
    }

    /*
     * sends position query
     */
    private void requestPositions() {
        L.e("StockOpenActivity", "[146,10] 查询股票持仓");
        // Within this class, dismissProgress is called only from the what 100 branch of onMessage.
        showProgress("请求数据,请稍后...");
        // Each query asks for 50 records starting at offset 0, using the account number and
        // password from the stock account's basic info. No further pages are requested here.
        StockPos query = new StockPos();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        query.zjzh = basicInfo.ZJZH;
        query.Pwd = basicInfo.PassWord;
        query.start = 0;
        query.market = market;
        query.num = 50;
        if (app != null && app.mTradegpNet != null) {
            // The handler is set before sending, so the reply is delivered through mainHandler.
            // onMessage treats what 100 with arg1 10 as the position packet.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockPosQuery(query);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not trigger onResume, so the re-query and the title reset
        // are repeated here.
        if (!hidden) {
            requestPositions();
            initBase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is cleared before re-querying, because the reply replaces every row and an
        // old index would point at the wrong holding.
        selectedIndex = -1;
        requestPositions();
        initBase();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_open;
    }

    @Override
    public void initAdapter() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // getInt returns 0 when the key is missing, so a fragment created without newInstance
            // behaves as page type 0.
            pageType = bundle.getInt("page_type");
        }
        // The insertion order fixes the pager order, and that order must match the three indicator
        // dots built below.
        fragmentList = new ArrayList<>();
        StockRmbFragment rmbFragment = StockRmbFragment.initBase();
        StockUsFragment usFragment = StockUsFragment.newInstance();
        StockHkFragment hkFragment = StockHkFragment.initBase();
        fragmentList.add(rmbFragment);
        fragmentList.add(usFragment);
        fragmentList.add(hkFragment);

        //初始化通知点集合
        indicatorDots = new ImageView[3];
        for (int i = 0; i < indicatorDots.length; i++) {
            // Each dot is 15 by 15 pixels with a 15-pixel right margin. Only dot 0 starts
            // selected, matching the pager's initial page.
            LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams(15, 15);
            pointParam.setMargins(0, 0, 15, 0);
            indicatorDot = new ImageView(getContext());
            indicatorDot.setLayoutParams(pointParam);

            //设置默认状态
            indicatorDots[i] = indicatorDot;
            if (i == 0) {
                indicatorDots[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                indicatorDots[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }

            // This relies on initViews having already found indicatorGroup and viewPager;
            // otherwise these calls hit null views.
            indicatorGroup.addView(indicatorDots[i]);
        }

        // The child fragment manager ties the three pages to this fragment's lifecycle rather than
        // the activity's.
        viewPager.setAdapter(new MyAdapter(fragmentList, getChildFragmentManager()));
        // 添加ViewPager页面切换监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectcPoint) {
                // Each pass marks the chosen dot selected and resets every other dot, so after the
                // loop exactly one dot shows as selected. For example, selecting page 2 leaves
                // dots 0 and 1 normal.
                for (int i = 0; i < indicatorDots.length; i++) {
                    indicatorDots[selectcPoint].setBackgroundResource(R.mipmap.label_circle_select);
                    if (selectcPoint != i) {
                        indicatorDots[i].setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initViews() {
        stockListView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
        viewPager = (ViewPager) rootView.findViewById(R.id.myPager);
        indicatorGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);

        // The indexes are loaded only while the field is still null, so recreated views reuse the
        // first result.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }

        if (app.mConfigInfo.isShowWaterMark() && app.environmentName == 1) {
            FrameLayout flMain = (FrameLayout) rootView.findViewById(R.id.fl_main);
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark, flMain);
        }
    }

    /**
     * The host title is set only when the host is SubMainActivity; under any other activity this
     * does nothing.
     */
    public void initBase() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setPageTitle("股票持仓", false);
        }
    }

    /**
     * The type is stored as page_type and read back in initAdapter; pageType describes what each
     * value changes.
     */
    public static StockOpenFragment newInstance(int type) {
        StockOpenFragment fragment = new StockOpenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    /*
     * called when position info received
     */
    public void showPositions(List<StockPosition> list) {
        // An empty list clears the rows shown. A new adapter is built on every call.
        positionList.clear();
        selectedIndex = -1;
        // Each StockPosition becomes one row. Kyye maps to Balance, Zxj to xj, Cbj to CBJ, Zqdm to
        // hydm and Scdm to tradeMarket. The last two are what the row buttons pass on as the stock
        // code and market.
        for (int i = 0; i < list.size(); i++) {
            PositionInfo str = new PositionInfo();
            str.cjsz = list.get(i).cjsz;
            str.hyName = list.get(i).Name;
            str.totalloss = list.get(i).totalloss;
            str.totallbl = list.get(i).totallbl;
            str.HaveNum = list.get(i).HaveNum;
            str.Balance = list.get(i).Kyye;
            str.xj = list.get(i).Zxj;
            str.CBJ = list.get(i).Cbj;
            str.hydm = list.get(i).Zqdm;
            str.tradeMarket = list.get(i).Scdm;
            positionList.add(str);
        }
        // The adapter is built over positionList, the same list whose flags the row click listener
        // edits.
        positionAdapter = new QuickAdapter<PositionInfo>(getContext(), R.layout.ql_item_listview_stock_position_content, positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, final PositionInfo item) {
                int itemTextColor;
                // A loss string containing '-' anywhere selects text_blue. Anything else,
                // including an empty string, selects permanent_geranium_lake.
                if (item.totalloss.contains("-")) {
                    itemTextColor = getResources().getColor(R.color.text_blue);
                } else {
                    itemTextColor = getResources().getColor(R.color.permanent_geranium_lake);
                }
                helper.setText(R.id.tv_name, item.hyName);
                helper.setText(R.id.tv_name1, item.cjsz);
                helper.setText(R.id.tv_use, NumConverter.removeDecimalPoint(item.HaveNum + ""));
                helper.setText(R.id.tv_use1, NumConverter.removeDecimalPoint(item.Balance + ""));
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.xj);
                helper.setText(R.id.tv_type, item.totalloss);
                helper.setText(R.id.tv_type1, item.totallbl);
                // -1 is the int value of opaque white (0xFFFFFFFF), so a selected row gets white
                // text on the ql_page_theme_color background.
                int itemColor = item.isSelected ? -1 : itemTextColor;
                setItemTextColor(helper, itemColor);
                int backColor = item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT;
                helper.getView(R.id.ll_group).setBackgroundColor(backColor);
                // This reads the selection flag of the item being bound, so every rebind shows the
                // same state. The replaceAll in ItemPotionClickListener triggers this rebind.
                if (selectedIndex == helper.getPosition()) {
                    // For the expanded row this repeats the selected styling and also opens
                    // ll_show_stock. If the flag is false, it restores the transparent background,
                    // the collapsed panel and the sign-based text color.
                    if (item.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        setItemTextColor(helper, Color.WHITE);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setItemTextColor(helper, itemTextColor);
                    }
                } else {
                    // Inside this branch the row is never selectedIndex, so the expression always
                    // gives GONE. This closes the panel on every other row, including recycled
                    // views.
                    int visibility = selectedIndex == helper.getPosition() ? View.VISIBLE : View.GONE;
                    helper.getView(R.id.ll_show_stock).setVisibility(visibility);
                }

                // Listeners are rebuilt on every bind, so a recycled view always acts on the row
                // currently bound to it.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new ItemClickListener(item, 0));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new ItemClickListener(item, 1));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new ItemClickListener(item, 2));
            }
        };
        stockListView.setAdapter(positionAdapter);
    }

    /*
     * sets text color for all columns in an item
     */
    private void setItemTextColor(BaseAdapterHelper helper, int color) {
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        // Only a visible fragment reacts. Event type 9 re-runs onResume, which clears the
        // selection, re-queries positions and resets the title.
        if (!isHidden()) {
            if (event.getType() == 9) {
                onResume();
            }
        }
    }

    /*
     * 持仓项买入、卖出、行情按钮的监听
     */
    private class ItemClickListener implements View.OnClickListener {

        private int actionType;//0 ：买入  1：卖出 2：行情
        private PositionInfo positionInfo;

        public ItemClickListener(PositionInfo positionInfo, int actionType) {
            this.positionInfo = positionInfo;
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) {
            Intent buyIntent = null;
            Intent sellIntent = null;
            Intent hqIntent = null;
            PageEvent pageEvent = null;
            // The holding's name, code, market and type are packed into a ZxStockInfo and saved as
            // JSON under hyinfo before any navigation happens.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = positionInfo.hyName;
            zxStockInfo.market = (byte) positionInfo.tradeMarket;
            zxStockInfo.zqdm = positionInfo.hydm;
            zxStockInfo.hytype = positionInfo.hyType;
            // Market codes 3 and 4 are rewritten to 1 and 2 before saving; any other code passes
            // through unchanged.
            if (zxStockInfo.market == 3) zxStockInfo.market = 1;
            else if (zxStockInfo.market == 4) zxStockInfo.market = 2;
            String hyinfo = new Gson().toJson(zxStockInfo);
            SPUtils.getInstance(context).putString("hyinfo", hyinfo);
            if (actionType == 0) {
                // Buy sets app.isPurchase to true and sell sets it to false; both set app.isMarket
                // to true. The quote action leaves both flags as they were.
                app.isPurchase = true;
                app.isMarket = true;
                // With the order activity enabled, the intent targets OrderActivity and carries
                // only second_sub_index. Otherwise it targets SubMainActivity and also carries
                // sub_index 4.
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    buyIntent = new Intent(getContext(), OrderActivity.class);
                    buyIntent.putExtra("second_sub_index", 0);
                } else {
                    buyIntent = new Intent(getContext(), SubMainActivity.class);
                    buyIntent.putExtra("sub_index", 4);
                    buyIntent.putExtra("second_sub_index", 0);
                }
                pageEvent = new PageEvent(4, 0);
            } else if (actionType == 1) {
                app.isPurchase = false;
                app.isMarket = true;
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    sellIntent = new Intent(getContext(), OrderActivity.class);
                    sellIntent.putExtra("second_sub_index", 1);
                } else {
                    sellIntent = new Intent(getContext(), SubMainActivity.class);
                    sellIntent.putExtra("sub_index", 4);
                    sellIntent.putExtra("second_sub_index", 1);
                }
                pageEvent = new PageEvent(4, 1);
            } else if (actionType == 2) {
                // With the order activity enabled, the quote action navigates at once, whatever
                // pageType is. It builds no PageEvent or intent, so the dispatch below does
                // nothing for it.
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                } else {
                    hqIntent = new Intent(getContext(), SubMainActivity.class);
                    hqIntent.putExtra("sub_index", 2);
                    pageEvent = new PageEvent(2, 2);
                }
            }
            // Page type 0 only posts the event and leaves any built intent unused. Type 1 only
            // starts the intent. Each action builds at most one intent, so one click starts at
            // most one activity.
            if (pageType == 0) {
                if (pageEvent != null)
                    EventBus.getDefault().post(pageEvent);
            } else if (pageType == 1) {
                if (buyIntent != null)
                    startActivity(buyIntent);
                if (null != sellIntent) {
                    startActivity(sellIntent);
                }
                if (null != hqIntent) {
                    startActivity(hqIntent);
                }
            }
        }
    }

    /**
     * Toggles row expansion so that at most one row is open. The row position is captured when the
     * row is bound.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already-selected row clears it, and selectedIndex returns to -1.
            boolean expand = !positionList.get(position).isSelected;
            // expand is read before the old selection is cleared; reading it afterwards would turn
            // a second tap on the open row into a re-open. For example, with row 2 open, tapping
            // row 5 clears row 2 and sets selectedIndex to 5. Tapping row 5 again clears it and
            // sets selectedIndex to -1.
            if (selectedIndex != -1) {
                positionList.get(selectedIndex).isSelected = false;
            }
            positionList.get(position).isSelected = expand;
            selectedIndex = expand ? position : -1;
            positionAdapter.replaceAll(positionList);
        }
    }

    @Override
    public void onMessage(Message msg) {
        L.e("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // process received data packet
                dismissProgress();
                // arg1 10 marks the position reply. Any other arg1 under what 100 only dismisses
                // the progress.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof MDBF) {
                        MDBF packet = (MDBF) msg.obj;
                        int totalCount = packet.getRecordCount();
                        List<StockPosition> positions = new ArrayList<StockPosition>();
                        for (int i = 0; i < totalCount; ++i) {
                            StockPosition position = new StockPosition();
                            // moveToRecord selects record i before its fields are read, so the
                            // getters below read from that record.
                            packet.moveToRecord(i);
                            // Account, Ccjj, Scdm and Zqdm come from fixed column numbers. The
                            // other eight fields use the configured columnIndexes slots.
                            position.Account = packet.getString(1);
                            // map fields using indexes
                            position.Name = packet.getString(columnIndexes[0]);
                            position.HaveNum = packet.getInt(columnIndexes[4]);
                            position.Zxj = packet.getString(columnIndexes[7]);
                            position.Ccjj = packet.getString(23);
                            // scdm (market code)
                            position.Scdm = packet.getInt(7);
                            position.Zqdm = packet.getString(8);
                            position.cjsz = packet.getString(columnIndexes[1]);
                            position.totalloss = packet.getString(columnIndexes[2]);
                            position.totallbl = packet.getString(columnIndexes[3]);
                            position.Cbj = packet.getString(columnIndexes[6]);
                            position.Kyye = packet.getInt(columnIndexes[5]);
                            positions.add(position);
                        }
                        // Stored and shown even when empty, which clears the displayed rows.
                        app.lstStock = positions;
                        showPositions(app.lstStock);
                    }
                }
                break;
            // For what -100, obj must be a String, because it is cast without a check. For what
            // 102 the type is checked first.
            case -100:
                showMessageDialog((String) msg.obj);
                break;
            case 102:
                if (msg.obj instanceof String)
                    showMessageDialog((String) msg.obj);
                break;
        }
    }

    /**
     * Serves the prebuilt fragment instances in list order. The count is the list size, which is
     * three as built in initAdapter.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> fraymentList;

        public MyAdapter(List<Fragment> fraymentList, FragmentManager f) {
            super(f);
            this.fraymentList = fraymentList;
        }

        @Override
        public int getCount() {
            return fraymentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fraymentList.get(position);
        }
    }
}
