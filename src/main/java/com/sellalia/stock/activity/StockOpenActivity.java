/*
 * Shows the stock account's positions as a selectable list, above a three-page pager of currency
 * fragments. queryPositions sends a position query through the shared trade network object with
 * this activity's handler. onMessage turns the MDBF reply into StockPosition records, stores them
 * on the application object and passes them to fillPositions, which rebuilds the PositionInfo rows
 * and their adapter. Most field columns come from the trade config via readColumnIndexes, which
 * initViews loads, so initViews must run before any reply is parsed. Tapping a row toggles its
 * detail strip through selectedIndex, and the buy, sell and quote buttons save the row as JSON
 * under "hyinfo" and then open the next screen.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stock.fragment.StockHkFragment;
import com.sellalia.stock.fragment.StockRmbFragment;
import com.sellalia.stock.fragment.StockUsFragment;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票持仓
 */
public final class StockOpenActivity extends BaseActivity {
    /**
     * Replaced by a new instance on every fillPositions call; the row click listener reads this
     * field, so it always redraws the current adapter.
     */
    private QuickAdapter<PositionInfo> positionAdapter;
    /**
     * The same list object is cleared and refilled on each reply, and the row selection flags live
     * on its elements.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    private List<Fragment> fragments;
    private MIniFile tradeConfig;
    /**
     * onMessage reads entries 0 to 7, so the config section must yield at least eight column
     * numbers.
     */
    private int[] columnIndexes;
    /**
     * Position of the row whose detail strip is open, or -1 when no row is open.
     */
    private int selectedIndex = -1;

    /**
     * One dot per pager page; onPageSelected indexes this array by page position, so its length
     * must match the fragment count.
     */
    private ImageView[] indicatorViews;
    private ImageView indicatorView;
    private ViewPager viewPager;
    private ListView listView;
    private ViewGroup indicatorContainer;


    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_open);

    }

    @Override
    protected void initData() {
        // Sends a position query; the reply arrives later in onMessage, which fills the list.
        queryPositions();
        fragments = new ArrayList<>();
        // Page order follows the add order: page 0 is the Rmb fragment, page 1 the Us fragment and
        // page 2 the Hk fragment.
        StockRmbFragment stockRmbFragment = StockRmbFragment.initBase();
        StockUsFragment stockUsFragment = StockUsFragment.newInstance();
        StockHkFragment stockHkFragment = StockHkFragment.initBase();
        fragments.add(stockRmbFragment);
        fragments.add(stockUsFragment);
        fragments.add(stockHkFragment);
        // Three dots, matching the three fragments added above.
        indicatorViews = new ImageView[3];
        for (int i = 0; i < indicatorViews.length; i++) {
            LinearLayout.LayoutParams lp;
            // LinearLayout.LayoutParams takes pixel values, so each dot is 15x15 px with a 15 px
            // gap to its right.
            lp = new LinearLayout.LayoutParams(15, 15);
            lp.setMargins(0, 0, 15, 0);
            indicatorView = new ImageView(this);
            indicatorView.setLayoutParams(lp);
            indicatorViews[i] = indicatorView;
            // Page 0 is shown first, so its dot starts selected.
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                indicatorViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }
            // Needs indicatorContainer, which initViews assigns.
            indicatorContainer.addView(indicatorViews[i]);
        }
        MyAdapter adapter = new MyAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts; it marks the chosen page's dot and resets the others.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each pass marks the selected dot again and resets dot i when i is not the
                // selected page, so after the loop one dot shows the select image. For example,
                // selecting page 2 leaves dots 0 and 1 normal.
                for (int i = 0; i < indicatorViews.length; i++) {
                    indicatorViews[position].setBackgroundResource(R.mipmap.label_circle_select);
                    if (position != i) {
                        indicatorViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before querying again, because the reply replaces every row, so an old index
        // would point into a rebuilt list.
        selectedIndex = -1;
        queryPositions();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("股票持仓");
        listView = findViewById(R.id.lv_stock_grid);
        viewPager = findViewById(R.id.myPager);
        indicatorContainer = findViewById(R.id.viewGroup);
        // The null check keeps an array that is already loaded, so the config is read once per
        // activity instance.
        if (columnIndexes == null)
            columnIndexes = readColumnIndexes();
    }

    @Override
    public void onMessage(Message msg) {
        L.e("StockOpenActivity","what:"+msg.what+" arg1:"+msg.arg1);
        switch (msg.what) {
            // -100 carries a String to show in a dialog; the cast expects obj to be a String.
            case -100:
                String str = (String) msg.obj;
                showMessageDialog(str);
                break;
            // 100 is a data reply, which also ends the progress dialog started by queryPositions;
            // only arg1 10, the position reply, is parsed.
            case 100: {// 收到数据
                dismissProgress();
                switch (msg.arg1) {
                    case 10: {

                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            // Builds one StockPosition per record, so a reply of 3 records yields
                            // 3 rows.
                            int rowCount = mdbf.getRecordCount();
                            List<StockPosition> tempList = new ArrayList<>();
                            for (int i = 0; i < rowCount; i++) {
                                StockPosition stockInfo = new StockPosition();
                                mdbf.moveToRecord(i);
                                // Account, market code, security code and average price come from
                                // the fixed columns 1, 7, 8 and 23, while the other fields use the
                                // config-driven columnIndexes.
                                stockInfo.Account = mdbf.getString(1);
                                stockInfo.Name = mdbf.getString(columnIndexes[0]);
                                stockInfo.HaveNum = mdbf.getInt(columnIndexes[4]);//:持仓数量
                                stockInfo.Zxj = mdbf.getString(columnIndexes[7]);//最新价
                                stockInfo.Ccjj = mdbf.getString(23);//:持仓均价
                                stockInfo.Scdm = mdbf.getInt(7);//:市场代码
                                stockInfo.Zqdm = mdbf.getString(8);//:证券代码
                                stockInfo.cjsz = mdbf.getString(columnIndexes[1]);
                                stockInfo.totalloss = mdbf.getString(columnIndexes[2]);//:浮动盈亏
                                stockInfo.totallbl = mdbf.getString(columnIndexes[3]);//:盈亏比例
                                stockInfo.Cbj = mdbf.getString(columnIndexes[6]);//:成本价
                                stockInfo.Kyye = mdbf.getInt(columnIndexes[5]);//:可用余额
                                tempList.add(stockInfo);
                            }
                            // Replaces the previous list held on the shared application object.
                            qlMobileApp.lstStock = tempList;
                            // An empty reply clears the rows from the previous fill.
                            //填充数据
                            fillPositions(qlMobileApp.lstStock);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // 102 shows a String message in a dialog; a payload of any other type is ignored.
            case 102:
                if (msg.obj instanceof String) {
                    showMessageDialog((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求数据,返回持仓
     */
    private void queryPositions() {
        L.e("StockOpenActivity","[146,10] 查询股票持仓");
        // The dialog stays up until a 100 reply calls dismissProgress.
        showProgress("请求数据,请稍后...");
        StockPos positionQueryInfo = new StockPos();
        // The account number and fund password come from gpAccountInfo on the application object.
        AccountInfo.BasicInfo mBasicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
        positionQueryInfo.zjzh = mBasicInfo.ZJZH;
        positionQueryInfo.Pwd = mBasicInfo.PassWord;//资金密码
        // Start 0, market 0 and num 50 are sent as fixed values on every query.
        positionQueryInfo.start = 0;
        positionQueryInfo.market = 0;
        positionQueryInfo.num = 50;
        if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
            // The handler is set before the query is sent, so the reply is posted to this
            // activity's handler and reaches onMessage.
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            qlMobileApp.mTradegpNet.sendStockPosQuery(positionQueryInfo);
        }
    }

    /**
     * Copies each StockPosition into a PositionInfo row, with Zqdm going to hydm, Scdm to
     * tradeMarket and Kyye to Balance, and then binds a new adapter over positionList.
     */
    private void fillPositions(List<StockPosition> stockPositionList) {
        // Clearing first keeps rows from an earlier reply out of the new list.
        positionList.clear();
        for (int i = 0; i < stockPositionList.size(); i++) {
            PositionInfo grid = new PositionInfo();
            grid.cjsz = stockPositionList.get(i).cjsz;
            grid.hyName = stockPositionList.get(i).Name;
            grid.totalloss = stockPositionList.get(i).totalloss;
            grid.totallbl = stockPositionList.get(i).totallbl;
            grid.HaveNum = stockPositionList.get(i).HaveNum;
            grid.Balance = stockPositionList.get(i).Kyye;
            grid.xj = stockPositionList.get(i).Zxj;
            grid.CBJ = stockPositionList.get(i).Cbj;
            grid.hydm = stockPositionList.get(i).Zqdm;
            grid.tradeMarket = stockPositionList.get(i).Scdm;
            positionList.add(grid);
        }
        positionAdapter = new QuickAdapter<PositionInfo>(StockOpenActivity.this, R.layout.ql_item_listview_stock_position_content, positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo posi) {
                // Rows whose floating P/L text contains a minus sign use text_blue and all others
                // use permanent_geranium_lake, so "-12.50" shows blue and "8.30" does not.
                int color = posi.totalloss.contains("-") ?
                        getResources().getColor(R.color.text_blue) :
                        getResources().getColor(R.color.permanent_geranium_lake);
                helper.setText(R.id.tv_name, posi.hyName);
                helper.setText(R.id.tv_name1, posi.cjsz);
                // The integer counts are made into strings and passed through
                // NumConverter.removeDecimalPoint before display.
                helper.setText(R.id.tv_use, NumConverter.removeDecimalPoint(posi.HaveNum + ""));
                helper.setText(R.id.tv_use1, NumConverter.removeDecimalPoint(posi.Balance + ""));
                helper.setText(R.id.tv_fdyk, posi.CBJ);
                helper.setText(R.id.tv_fdyk1, posi.xj);

                helper.setText(R.id.tv_type, posi.totalloss);
                helper.setText(R.id.tv_type1, posi.totallbl);

                // A selected row gets white text on the theme color; any other row keeps its P/L
                // color on a transparent background.
                setTextColors(helper, posi.isSelected ? Color.WHITE : color);
                helper.getView(R.id.ll_group).setBackgroundColor(posi.isSelected ?
                        getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT);

                // On the selected row the detail strip follows the row's selection flag, so every
                // redraw shows the same state.
                if (selectedIndex == helper.getPosition()) {
                    if (posi.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        setTextColors(helper, Color.WHITE);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setTextColors(helper, getResources().getColor(R.color.permanent_geranium_lake));
                    }
                } else {
                    // In this branch selectedIndex differs from the row position, so the strip is
                    // always hidden here.
                    helper.getView(R.id.ll_show_stock).setVisibility(selectedIndex == helper.getPosition() ? View.VISIBLE : View.GONE);
                }
                // The listener keeps the row position from bind time and uses it to index
                // positionList when tapped.
                helper.getView(R.id.ll_group).setOnClickListener(
                        new ItemPotionClickListener(helper.getPosition()));
                // The buy, sell and quote buttons each capture this row's PositionInfo.
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(
                        new ItemMrclickListener(posi));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(
                        new ItemMcclickListener(posi));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(
                        new ItemXqclickListener(posi));

            }
        };
        listView.setAdapter(positionAdapter);
    }

    /**
     * Reads section tra_股票持仓列表 of the trade config. Key cn gives the column count, 8 when absent,
     * and keys c1..cN each hold a field spec. STD.getValue takes comma field 3 of the spec, and
     * STD.getValueInt reads colon field 1 of that as the column number.
     */
    private int[] readColumnIndexes() {
        // The config object is fetched on first use and kept for later calls.
        if (tradeConfig == null)
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        int countsColumns = tradeConfig.ReadInt("tra_股票持仓列表",
                "cn", 8);
        int[] columnNum = new int[countsColumns];//实际的列号
        for (int i = 0; i < countsColumns; i++) {


            String columnNo = tradeConfig.ReadString("tra_股票持仓列表",
                    "c" + (i + 1), "");//字段编号
            String nowNum = STD.getValue(columnNo, 3, ',');
            columnNum[i] = STD.getValueInt(nowNum, 1, ':');
        }
        return columnNum;
    }

    // 点击列表项
    private class ItemPotionClickListener implements View.OnClickListener {
        /**
         * Row index captured when the row was bound.
         */
        private int position = 0;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected row again clears it, and selectedIndex returns to -1.
            boolean expand = !positionList.get(position).isSelected;
            // The old row is unflagged first, so at most one row stays selected. For example, with
            // row 2 open, a tap on row 5 unflags row 2, flags row 5 and sets selectedIndex to 5.
            if (selectedIndex != -1) {
                positionList.get(selectedIndex).isSelected = false;
            }
            positionList.get(position).isSelected = expand;
            selectedIndex = expand ? position : -1;
            // replaceAll redraws the list, so convert applies the new flags and the strip
            // visibility.
            positionAdapter.replaceAll(positionList);

        }
    }

    //买入
    private class ItemMrclickListener implements View.OnClickListener {
        private PositionInfo grid;

        public ItemMrclickListener(PositionInfo grid) {
            this.grid = grid;
        }

        @Override
        public void onClick(View v) {
            // Builds the instrument record from the row. Market codes 3 and 4 are rewritten to 1
            // and 2, and any other code passes through unchanged.
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = grid.hyName;
            stockInfo.market = (byte) grid.tradeMarket;
            stockInfo.zqdm = grid.hydm;
            stockInfo.hytype = grid.hyType;
            if ((byte) grid.tradeMarket == 3) {
                stockInfo.market = 1;
            } else if ((byte) grid.tradeMarket == 4) {
                stockInfo.market = 2;
            }
            // The record is saved as JSON under hyinfo before navigating.
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
            // isPurchase set to true marks a buy, and the sell listener sets it to false; both
            // listeners set isMarket to true.
            qlMobileApp.isPurchase = true;
            qlMobileApp.isMarket = true;
            // With the order screen enabled this opens OrderActivity; otherwise it opens
            // SubMainActivity at sub_index 4.
            if (qlMobileApp.mConfigInfo.isOrderActivityEnabled()) {
                Intent intent = new Intent(StockOpenActivity.this, OrderActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }
        }
    }

    //卖出
    private class ItemMcclickListener implements View.OnClickListener {
        private PositionInfo grid;

        public ItemMcclickListener(PositionInfo entity) {
            this.grid = entity;
        }

        @Override
        public void onClick(View v) {
            // Same record building and market remapping as the buy listener.
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = grid.hyName;
            stockInfo.market = (byte) grid.tradeMarket;
            stockInfo.zqdm = grid.hydm;
            stockInfo.hytype = grid.hyType;
            if ((byte) grid.tradeMarket == 3) {
                stockInfo.market = 1;
            } else if ((byte) grid.tradeMarket == 4) {
                stockInfo.market = 2;
            }
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
            // The only flag that differs from the buy listener: false marks a sell.
            qlMobileApp.isPurchase = false;
            qlMobileApp.isMarket = true;
            if (qlMobileApp.mConfigInfo.isOrderActivityEnabled()) {
                Intent intent = new Intent(StockOpenActivity.this, OrderActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }
        }
    }

    //行情
    private class ItemXqclickListener implements View.OnClickListener {
        private PositionInfo grid;

        public ItemXqclickListener(PositionInfo entity) {
            this.grid = entity;
        }

        @Override
        public void onClick(View v) {
            // Same record building and market remapping as the trade listeners, but isPurchase and
            // isMarket are left unchanged.
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = grid.hyName;
            stockInfo.market = (byte) grid.tradeMarket;
            stockInfo.zqdm = grid.hydm;
            stockInfo.hytype = grid.hyType;
            if ((byte) grid.tradeMarket == 3) {
                stockInfo.market = 1;
            } else if ((byte) grid.tradeMarket == 4) {
                stockInfo.market = 2;
            }
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));

            // With the order screen enabled this opens the trend/K-line screen by router path;
            // otherwise it opens SubMainActivity at sub_index 2.
            if (qlMobileApp.mConfigInfo.isOrderActivityEnabled()) {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * Applies one color to all eight value text views of a row.
     */
    private void setTextColors(BaseAdapterHelper helper, int color) {
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    /**
     * Pager adapter over the fixed fragment list; the page count is the list size, which is three
     * here.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public MyAdapter(List<Fragment> fragments, FragmentManager sfm) {
            super(sfm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

    }
}
