/*
 * Hosts one options query screen and picks which result fragment to show by testing the
 * "query_type" intent extra for substrings. Position-summary and limited-warehouse queries get a
 * stock picker: the list is filled from the app's menu list, reordered by sortStocks, and each
 * pick is pushed into the fragment. History, statement and pending-settlement queries get a date
 * bar with a default range; dates picked there are checked in queryByDate before QueryFragment2 is
 * refreshed. fragmentArgs is created in initViews and filled in initData, so initViews must run
 * first. Each popup dims the window while it is open and restores it when dismissed.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.fragment.LimitedWarehouseQueryFragment;
import com.brisavex.common.fragment.QueryFragment2;
import com.brisavex.common.fragment.QueryPositionSummaryFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();

    public TextView titleView;//标题
    public TextView backView;//返回键
    public TextView queryView;//查询
    public TextView stockView;//选择标的
    /**
     * Raw "query_type" extra; initData tests it with substring checks, so one value can match only
     * the first branch that contains its text.
     */
    private String queryType;//查询类型
    public TextView startDateView; //开始日期
    public TextView endDateView; //结束日期
    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    private BaseFragment contentFragment;
    /**
     * Arguments handed to whichever fragment initData creates; it carries the query type and, for
     * dated queries, "startdate" and "enddate".
     */
    private Bundle fragmentArgs;
    /**
     * Kept as yyyyMMdd for queries, while startDateView shows the same day as yyyy年MM月dd日; both
     * are rewritten together by the date picker.
     */
    public String startDate; //开始日期
    public String endDate; //结束日期
    /**
     * The entry the stock picker highlights and the one last passed to a stock-aware fragment.
     */
    private TypeTmenu selectedStock;
    /**
     * Picker entries; stays empty for query types without a stock selector, which makes
     * showStockPicker return at once.
     */
    private final List<TypeTmenu> stockList = new ArrayList<TypeTmenu>();

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void initIntentData() {
        try {
            // On failure the exception is only logged and queryType keeps its previous value.
            this.queryType = getIntent().getStringExtra("query_type");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query_manage);
    }

    @Override
    protected void initData() {
        fragmentArgs.putString("query_type", queryType);
        int i = qsdm;
        // Position summary: the list starts with a "全部" entry with an empty code and market 0,
        // which is also the default selection, followed by the sorted menu list.
        if (queryType.contains("持仓汇总")) {
            contentFragment = QueryPositionSummaryFragment.newInstance(fragmentArgs);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, contentFragment);
            fragmentTransaction.commit();
            stockView.setVisibility(View.VISIBLE);
            StockPickerWindow.setNeedInit(true);
            stockList.clear();
            TypeTmenu typeTmenu = new TypeTmenu();
            typeTmenu.name = "全部";
            typeTmenu.code = "";
            typeTmenu.market = 0;
            stockList.add(typeTmenu);
            selectedStock = typeTmenu;
            List<TypeTmenu> mTmenuList = sortStocks(qlMobileApp.mTMenu.menuList);
            stockList.addAll(mTmenuList);
        } else if (queryType.contains("客户限仓信息查询") && i == 11) {
            contentFragment = LimitedWarehouseQueryFragment.newInstance(fragmentArgs);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, contentFragment);
            fragmentTransaction.commit();
            stockView.setVisibility(View.VISIBLE);
            StockPickerWindow.setNeedInit(true);
            stockList.clear();
            TypeTmenu typeTmenu = new TypeTmenu();
            typeTmenu.name = "50ETF";
            typeTmenu.code = "510050";
            typeTmenu.market = 1;
            selectedStock = typeTmenu;
            List<TypeTmenu> mTmenuList = sortStocks(qlMobileApp.mTMenu.menuList);
            stockList.addAll(mTmenuList);
            stockView.setText(selectedStock != null ? selectedStock.name : "");
        } else if (queryType.contains("历史") || queryType.contains("对账单资金流水") || queryType.contains("待交收查询")) {//查询历史信息显示日期选择条
            if (qlMobileApp.getQSIDFromMIniFile() == 11) {
                // The display text is built from the same yyyyMMdd values that are stored below,
                // converted to the yyyy年MM月dd日 form the picker later parses.
                startDateView.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
                endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            } else {
                if (queryType.contains("待交收查询")) {
                    startDateView.setText(DateUtils.convertorDate(DateUtils.getLastDayDate(7, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
                } else {
                    startDateView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
                }
                endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
            }
            if (qlMobileApp.getQSIDFromMIniFile() == 11) {
                startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
            } else {
                if (queryType.contains("待交收查询")) {
                    startDate = DateUtils.getLastDayDate(7, "yyyyMMdd");
                } else {
                    startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
                }
            }
            endDate = DateUtils.getCurDate();
            // The default range goes into the arguments before the fragment is created, so the
            // first load uses it.
            fragmentArgs.putString("startdate", startDate);
            fragmentArgs.putString("enddate", endDate);
            dateLayout.setVisibility(View.VISIBLE);
            contentFragment = QueryFragment2.newInstance(fragmentArgs);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, contentFragment);
            fragmentTransaction.commit();
        } else {//其他信息隐藏日期选择条
            contentFragment = QueryFragment2.newInstance(fragmentArgs);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_content, contentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        stockView = (TextView) findViewById(R.id.tv_bd);
        startDateView = (TextView) findViewById(R.id.tv_start);
        endDateView = (TextView) findViewById(R.id.tv_end);
        queryView = (TextView) findViewById(R.id.tv_query);
        // Only search_btn is wired here; the other clickable views are wired in initListeners.
        findViewById(R.id.search_btn).setOnClickListener(this);
        fragmentArgs = new Bundle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            // Both dates empty means a non-dated query, so the fragment is refreshed with the null
            // dates instead of being validated.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {//日期选择器为空，查询当日的
                if (contentFragment instanceof QueryFragment2) {
                    ((QueryFragment2) contentFragment).refreshQuery(startDate, endDate);
                }
            } else {
                queryByDate();
            }

        } else if (v.getId() == R.id.tv_start) {// 显示日期选择框
            showDatePicker(startDateView.getText().toString().trim(), startDateView);
        } else if (v.getId() == R.id.tv_end) {// 显示日期选择框
            showDatePicker(endDateView.getText().toString().trim(), endDateView);
        } else if (v.getId() == R.id.tv_query) {// 查询按钮点击事件
            queryByDate();
        } else if (v.getId() == R.id.tv_bd) {
            showStockPicker();
        }
    }

    /**
     * Validates the stored yyyyMMdd range before refreshing a QueryFragment2; a range over 60 days
     * shows the max-days dialog and stops there.
     */
    private void queryByDate() {
        if (DateUtils.daysBetween(endDate, startDate) > 60) {
            showMessageDialog(getResources().getString(R.string.query_maxday_tip));
        } else {
            long curDate = DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
            long selectDate = DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
            // The millisecond difference is end minus start; the same day gives 0 and passes,
            // while an end one day before the start gives about -86,400,000 and is rejected.
            if (selectDate - curDate < -1000) {//毫秒差<-1000，表示结束日期小于开始日期
                Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            } else {
                if (contentFragment instanceof QueryFragment2) {
                    ((QueryFragment2) contentFragment).refreshQuery(startDate, endDate);
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
        stockView.setOnClickListener(this);
    }

    /**
     * Opens the stock list with the current choice highlighted; a pick updates the label and, for
     * the two stock-aware fragments, forwards the selection.
     */
    private void showStockPicker() {
        if (stockList.size() == 0) {
            return;
        }
        // Set before create on every open, as initData also does when it fills the list.
        StockPickerWindow.setNeedInit(true);
        StockPickerWindow stockPickerMenu = StockPickerWindow.create(this, stockList, "请选择标的");
        stockPickerMenu.setSelectedName(selectedStock.name);
        stockPickerMenu.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelectStock(TypeTmenu stock) {
                selectedStock = stock;
                stockView.setText(stock == null ? "" : stock.name);
                if (contentFragment instanceof QueryPositionSummaryFragment) {
                    ((QueryPositionSummaryFragment) contentFragment).setStock(selectedStock);
                } else if (contentFragment instanceof LimitedWarehouseQueryFragment) {
                    ((LimitedWarehouseQueryFragment) contentFragment).setStock(selectedStock);
                }
            }
        });
        // The listener is attached before dimming and showing, so every way of closing the popup
        // restores full opacity.
        stockPickerMenu.setOnDismissListener(() -> setDimmed(false));
        setDimmed(true);
        stockPickerMenu.show(rootLayout);
    }

    private void showDatePicker(String date, final TextView dateView) {
        // The text being parsed is the display form written by initData or by this picker, so both
        // must keep the yyyy年MM月dd日 pattern.
        Calendar curDate = DateUtils.convertorCalendar(date, "yyyy年MM月dd日");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // Calendar.MONTH counts from 0, hence the +1; the callback's month is written straight
        // into the dates, so the picker works with months counted from 1.
        DatePickerWindow datePickerWindow = new DatePickerWindow(
                this,
                curDate.get(Calendar.YEAR),
                curDate.get(Calendar.MONTH) + 1,
                curDate.get(Calendar.DAY_OF_MONTH),
                new DatePickerWindow.OnSelectDateListener() {
                    @Override
                    public void onSelectDate(int year, int month, int day) {
                        // Updates the label and the matching yyyyMMdd field together; unitFormat
                        // is applied to month and day in both strings, so the label and the stored
                        // date stay in step.
                        dateView.setText(year + "年" + DateUtils.unitFormat(month) + "月" + DateUtils.unitFormat(day) + "日");
                        if (dateView.getId() == R.id.tv_start) {//开始日期
                            startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                            L.e(TAG, startDate);
                        } else {//结束日期
                            endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                            L.e(TAG, endDate);
                        }
                    }
                }
        );
        datePickerWindow.show(rootLayout);
        // Full opacity comes back only through this listener, which is set after show.
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1.0f;
            getWindow().setAttributes(lp1);
        });
    }

    /**
     * Shared by the stock picker: 0.7 while a popup is open, 1.0 after it closes.
     */
    private void setDimmed(boolean dimmed) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (dimmed) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1.0f;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * 重排选择标的列表（沪市ETF->深市ETF->沪市股票->深市股票），"159919"排在"510300"之后
     */
    private List<TypeTmenu> sortStocks(List<TypeTmenu> rawStocks) {
        TypeTmenu sz159919 = null;
        TypeTmenu sh510300 = null;
        List<TypeTmenu> finalStocks = new ArrayList<TypeTmenu>();
        List<TypeTmenu> shEtfs = new ArrayList<TypeTmenu>();
        List<TypeTmenu> shStocks = new ArrayList<TypeTmenu>();
        List<TypeTmenu> szEtfs = new ArrayList<TypeTmenu>();
        List<TypeTmenu> szStocks = new ArrayList<TypeTmenu>();

        // Null entries and entries with empty names are skipped. Entries with zqlb 5 are split
        // into ETF groups and the rest into stock groups, each by market 1 versus any other
        // market.
        if (rawStocks != null && rawStocks.size() > 0) {
            for (TypeTmenu stock : rawStocks) {
                if (stock == null || StringUtils.isEmpty(stock.name)) {
                    continue;
                }

                if (stock.zqlb == 5) {
                    if (stock.market == 1) {
                        shEtfs.add(stock);
                        if ("510300".equals(stock.code)) {
                            sh510300 = stock;
                        }
                    } else {
                        // 159919 is held apart from the other-market ETF group so it can be placed
                        // next to 510300 later.
                        if ("159919".equals(stock.code)) {
                            sz159919 = stock;
                        } else {
                            szEtfs.add(stock);
                        }
                    }
                } else {
                    if (stock.market == 1) {
                        shStocks.add(stock);
                    } else {
                        szStocks.add(stock);
                    }
                }
            }
        }

        // shEtfs is sorted by TypeTmenu's natural ordering before 159919 is inserted, so the
        // insertion position is final and is not disturbed by a later sort.
        Collections.sort(shEtfs);


        // Example: a sorted shEtfs of [A, 510300, B] becomes [A, 510300, 159919, B]. Because
        // sh510300 is only set for an entry added to shEtfs, the search below always finds it when
        // sh510300 is not null.
        if (sz159919 != null) { //如果存在"159919"
            if (sh510300 != null) {
                //把"159919"插到沪市ETF列表中"510300"之后
                int posOfSh50 = -1;
                for (int i = 0; i < shEtfs.size(); i++) {
                    TypeTmenu stock = shEtfs.get(i);
                    if (stock == null || StringUtils.isEmpty(stock.code)) {
                        continue;
                    }
                    if (TextUtils.equals("510300", stock.code)) {
                        posOfSh50 = i;
                    }
                }
                if (posOfSh50 != -1) { //如果上证ETF列表中存在代码为"510300"
                    if (posOfSh50 == (shEtfs.size() - 1)) {
                        shEtfs.add(sz159919);
                    } else {
                        shEtfs.add(posOfSh50 + 1, sz159919);
                    }
                }
            } else { //不存在"510300"时，把"159919"加入深市ETF列表
                // With no 510300, 159919 joins the other ETFs and is placed by the sort below.
                szEtfs.add(sz159919);
            }
        }
        Collections.sort(shStocks);
        Collections.sort(szEtfs);
        Collections.sort(szStocks);

        // Final order is Shanghai ETFs, other-market ETFs, Shanghai stocks, then other-market
        // stocks; empty groups add nothing.
        if (shEtfs.size() > 0) {
            finalStocks.addAll(shEtfs);
        }

        if (szEtfs.size() > 0) {
            finalStocks.addAll(szEtfs);
        }

        if (shStocks.size() > 0) {
            finalStocks.addAll(shStocks);
        }

        if (szStocks.size() > 0) {
            finalStocks.addAll(szStocks);
        }

        return finalStocks;
    }
}
