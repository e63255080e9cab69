/*
 * Shows trade query results for the logged-in account as a paged, two-pane table: a frozen first
 * column in one list and the remaining columns in a horizontally scrolling list linked to the
 * header. initAdapter reads the query type and date range from the arguments. It loads column
 * codes, titles and function ids from the trade config section named by the query type, then sends
 * the first request over the shared trade connection. Replies arrive in onMessage, which rebuilds
 * resultList from the packet, updates the page labels from the total count and refreshes both
 * adapters, which read the same list. Page buttons, pull-to-refresh and refreshQuery each change
 * startPosition and resend the request, and tapping a row opens a dialog listing every column as
 * title and value.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns are driven by config: columnCodes holds the packet field codes in display order, with
 * index 0 shown in the left frozen list and the rest in the right list.
 */
public final class QueryFragment2 extends BaseFragment {
    //存储查询的结果
    private List<OrderQueryInfo> resultList = new ArrayList<>();
    //保存字段信息
    private List<Integer> columnCodes = new ArrayList<>();
    //保存标题
    private SparseArray<String> columnTitles;

    /**
     * Main and sub function ids sent with every request, set from the func1 config entry in
     * initColumns; onMessage only accepts replies whose arg1 equals subFuncId.
     */
    private int funcId = 0, subFuncId = 0;
    private String queryType = "";
    /**
     * startPosition is the 1-based index of the first record requested, so with pageSize 20, page
     * 3 starts at record 41.
     */
    private int pageSize = 20, startPosition = 1;
    private ScrollListView leftListView, rightListView;
    private MLinkageHScrollView titleScrollView, contentScrollView;
    private MQueryAdapter leftAdapter, rightAdapter;
    private PullToRefreshScrollView pullRefreshView;
    private TextView tvTitle;
    private LinearLayout llTitle;
    private String startDate, endDate;
    private RelativeLayout bufferLayout;
    private TextView resultText;
    private ProgressBar progressBar;
    private int totalCount;
    /**
     * Used to fill missing names by matching an entry's code against field 183 of a row; checked
     * for null before each use.
     */
    private TMenu menu = null;
    private boolean loadingMore;
    private int dividerColor;

    private TextView lastPageView, nextPageView;
    /**
     * currentPage is 1-based; totalPages starts at 0 and is only recomputed when a reply carries a
     * non-zero total.
     */
    private int currentPage = 1, totalPages;

    @Override
    public void onMessage(Message msg) {
        // The progress dialog opened by the page buttons is dismissed for every message, including
        // replies for other function ids.
        dismissProgress();
        switch (msg.what) {
            // Codes 102 and 106 end a request without rows: the overlay switches to its empty text
            // and any refresh animation stops.
            case 102:
            case 106:
                showLoadingState(false, true);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                pullRefreshView.onRefreshComplete();
                break;
            case 100:
                // 处理交易返回包
                if (msg.arg1 == subFuncId) {
                    if (msg.obj instanceof MDBFNew) {
                        // handleResult clears resultList before parsing, so each reply replaces
                        // the rows shown rather than appending to them.
                        handleResult((MDBFNew) msg.obj);
                        // 返回数据总条数
                        totalCount = ((MDBFNew) msg.obj).getInt(1831);
                        // A zero total leaves totalPages and both page labels as the previous
                        // reply set them.
                        if (totalCount != 0) {
                            // 计算总页数
                            totalPages = totalCount % pageSize > 0 ? totalCount / pageSize + 1 : totalCount / pageSize;
                            // 配置上页按钮显示内容
                            if (currentPage == 1) {
                                lastPageView.setText(String.format("首页(第%d页)", currentPage));
                            } else {
                                lastPageView.setText(String.format("上一页(第%d页)", currentPage));
                            }
                            // 配置下页按钮显示内容
                            if (currentPage == totalPages) {
                                nextPageView.setText(String.format("末页(共%d页)", totalPages));
                            } else {
                                nextPageView.setText(String.format("下一页(共%d页)", totalPages));
                            }
                        }
                        // An empty page keeps the overlay visible with its empty text; otherwise
                        // the overlay is hidden.
                        if (resultList == null || resultList.size() == 0) {
                            showLoadingState(false, true);
                        } else {
                            showLoadingState(false, false);
                        }
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        // A failure in onRefreshComplete is only logged, so the handler still
                        // finishes.
                        try {
                            pullRefreshView.onRefreshComplete();
                        } catch (Exception ex) {
                            L.e(ex.getMessage());
                        }
                    }
                }
                break;
        }
    }

    /**
     * true shows the overlay with the spinner; false shows the overlay with the result text when
     * empty, or hides the whole overlay when rows exist, leaving the spinner VISIBLE inside the
     * hidden layout.
     */
    private void showLoadingState(boolean loadingState, boolean empty) {
        if (loadingState) {
            // 半透明浮层显示
            bufferLayout.setVisibility(View.VISIBLE);
            // 加载中UI状态
            progressBar.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else {
            if (empty) {
                // UI 空
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
            } else {
                // 半透明浮层隐藏
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the fragment is detached, nothing is parsed and the previous rows stay in resultList.
     */
    private void handleResult(MDBFNew keyValuePacket) {
        if (getActivity() != null) {
            resultList.clear();
            parseResult(keyValuePacket);
        }
    }

    private void parseResult(MDBFNew pck) {
        // This function pair returns quota rows that need filtering and a derived market column,
        // so they go to a separate parser.
        if (subFuncId == 0x40 && funcId == 0x10) {
            parseCapitalResult(pck);
            return;
        }
        // Each packet record becomes one OrderQueryInfo; market (field 22) and zqdm (field 183)
        // are kept for the market icon and menu lookup, and every configured code is stored in
        // FiledList.
        for (int i = 0; i < pck.getRecordCount(); i++) {
            pck.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.market = pck.getInt(22);
            info.zqdm = pck.getString(183);
            info.FiledList.clear();
            for (int j = 0; j < columnCodes.size(); j++) {
                int code = columnCodes.get(j);
                String colNum = pck.getString(code);
                info.FiledList.put(code, colNum);
                // Status column: if its text contains neither 开仓 nor 平仓, a suffix is appended,
                // taken from field 1998 or, when that is empty, derived from the flag in field
                // 1750.
                if (code == 220) {//委托状态
                    if (!colNum.contains("开仓") && !colNum.contains("平仓")) {
                        // 委托状态为空时根据标志位补全
                        String weiTuoState = pck.getString(1998);
                        if (StringUtils.isEmpty(weiTuoState)) {
                            String gflag = pck.getString(1750);
                            // Flag mapping: "1" gives 开仓, "2" gives 平仓, and "G" clears the status
                            // text so only 合约持仓调整 shows; any other flag leaves the suffix empty.
                            if ("1".equals(gflag)) {
                                gflag = "开仓";
                            } else if ("2".equals(gflag)) {
                                gflag = "平仓";
                            } else if ("G".equals(gflag)) {
                                colNum = "";
                                gflag = "合约持仓调整";
                            } else {
                                gflag = weiTuoState;
                            }
                            weiTuoState = gflag;
                        }
                        // Overwrites the plain value stored above; a status X with empty field
                        // 1998 and flag "1" becomes X开仓.
                        info.FiledList.put(code, colNum + weiTuoState);
                    }
                }
                // A blank name column is filled from the menu by matching field 183; the loop does
                // not stop at the first hit, so the last matching entry wins.
                if (code == 737 && (TextUtils.isEmpty(colNum) || TextUtils.isEmpty(colNum.trim()))) {
                    if (menu != null && menu.menuList.size() > 0) {
                        for (TypeTmenu typeTmenu : menu.menuList) {
                            if (typeTmenu.code.equals(pck.getString(183))) {
                                info.hyName = typeTmenu.name;
                                info.FiledList.put(737, typeTmenu.name);
                            }
                        }
                    }
                }
            }
            resultList.add(info);
        }
    }

    /**
     * Keeps a record only if at least one of fields 2178, 2180 and 2182 contains its expected
     * quota label; a record where all three fail is skipped.
     */
    private void parseCapitalResult(MDBFNew pck) {
        for (int i = 0; i < pck.getRecordCount(); i++) {
            pck.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.FiledList.clear();
            String buyFund = pck.getString(2178);
            String useBuyFund = pck.getString(2180);
            String leftBuyFund = pck.getString(2182);
            if (StringUtils.isEmpty(buyFund) || !buyFund.contains("买入额度")) {
                if (StringUtils.isEmpty(useBuyFund) || !useBuyFund.contains("占用买入额度")) {
                    if (StringUtils.isEmpty(leftBuyFund) || !leftBuyFund.contains("剩余买入额度")) {
                        continue;
                    }
                }
            }
            for (int j = 0; j < columnCodes.size(); j++) {
                int code = columnCodes.get(j);
                String market = "";
                // Column 24 is derived from the quota labels instead of being read from the
                // packet: any label containing 沪 gives 上海, otherwise any containing 深 gives 深证,
                // otherwise an empty string.
                if (code == 24) {
                    if (!StringUtils.isEmpty(buyFund) && buyFund.contains("沪") ||
                            !StringUtils.isEmpty(useBuyFund) && useBuyFund.contains("沪") ||
                            !StringUtils.isEmpty(leftBuyFund) && leftBuyFund.contains("沪")
                            ) {
                        market = "上海";
                    } else if (!StringUtils.isEmpty(buyFund) && buyFund.contains("深") ||
                            !StringUtils.isEmpty(useBuyFund) && useBuyFund.contains("深") ||
                            !StringUtils.isEmpty(leftBuyFund) && leftBuyFund.contains("深")
                                    ) {
                        market = "深证";
                    }
                    info.FiledList.put(code, market);
                } else {
                    String colNum = pck.getString(code);
                    info.FiledList.put(code, colNum);
                }
            }
            resultList.add(info);
        }
    }

    /**
     * Stores the new range in the fields before sending, so later page turns and refreshes through
     * requestData reuse it.
     */
    private void queryByDate(String start, String end) {
        this.startDate = start;
        this.endDate = end;
        if (mainHandler == null) {
            initMainHandler();
        }
        // Points the shared trade connection at this fragment's handler so the reply reaches
        // onMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean baseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        baseBean.zjzh = basicInfo.ZJZH;
        baseBean.tradePwd = basicInfo.PassWord;
        baseBean.start = startPosition;
        baseBean.requesNum = pageSize;
        baseBean.dataStart = start;
        baseBean.dataStop = end;
        L.d("dataStart==" + start + ",dataStop==" + end);
        baseBean.type = queryType;
        TradeNetProcess.sendTradeBeanRequest(app.mTradeqqNet, baseBean, funcId, subFuncId);
    }

    //从配置文件读item 的 title ID
    private void initColumns(String itemTag) {
        iniFile = app.getTradeCfg();
        columnTitles = new SparseArray<>();

        // The section named by itemTag (the query type) supplies cn as the column count, func1
        // with the function ids and c_title for the host activity's title.
        int cn = iniFile.ReadInt(itemTag, "cn", 0);
        String func1 = iniFile.ReadString(itemTag, "func1", "");
        String title = iniFile.ReadString(itemTag, "c_title", "");

        // funcId and subFuncId are items 1 and 2 of the comma-separated func1 value.
        funcId = STD.getValueInt(func1, 1, ',');
        subFuncId = STD.getValueInt(func1, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity) {
            OptionsQueryManageActivity activity = (OptionsQueryManageActivity) getActivity();
            activity.titleView.setText(title);
        }
        // Each cN entry is comma-separated: item 1 is the header text, and the field code is item
        // 1 of item 3 split on ':'. Codes are appended in config order, and a repeated code
        // overwrites its title in columnTitles.
        for (int i = 0; i < cn; i++) {
            String colNam = "c" + (i + 1);
            String value = iniFile.ReadString(itemTag, colNam, "");
            // 本地显示的字段名
            String tmpName = STD.getValue(value, 1, ',');
            // 返回字段代码
            String tmpCodeCvrt = STD.getValue(value, 3, ',');
            int colCode = STD.getValueInt(tmpCodeCvrt, 1, ':');
            columnCodes.add(colCode);
            columnTitles.put(colCode, tmpName);
        }

        // Column 0 becomes the fixed header above the left list. The others get header cells one
        // fifth of the screen wide, the same width MQueryAdapter type 0 gives its cells, so
        // headers and rows line up.
        for (int x = 0; x < columnCodes.size(); x++) {
            if (x == 0) {
                tvTitle.setText(columnTitles.get(columnCodes.get(x)));
                tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
                tvTitle.setBackgroundColor(dividerColor);
                TextSizeUtils.setTextSize(tvTitle, context, R.dimen.page_center_list_control_size);
            } else {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(columnTitles.get(columnCodes.get(x)));
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setPadding(0, 15, 0, 15);
                TextSizeUtils.setTextSize(tv, context, R.dimen.page_center_list_control_size);
                tv.setBackgroundColor(dividerColor);
                llTitle.addView(tv);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    /**
     * Order matters: initBase sets queryType and the dates, initColumns needs queryType and sets
     * the function ids, and the adapters and menu must exist before requestData's reply reaches
     * onMessage.
     */
    @Override
    public void initAdapter() {
        initBase();
        initColumns(queryType);
        leftAdapter = new MQueryAdapter(1);
        rightAdapter = new MQueryAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // Falls back to the menu stored as JSON under txbj_menu when the in-memory menu has no
        // entries.
        if (app.mTMenu.menuList.size() <= 0) {
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menu = app.mTMenu;
        }
        requestData();
        setupPullToRefresh();
    }

    @Override
    public void initViews() {
        leftListView = rootView.findViewById(R.id.lv_Left);
        rightListView = rootView.findViewById(R.id.lv_right);
        titleScrollView = rootView.findViewById(R.id.lhsv_title);
        contentScrollView = rootView.findViewById(R.id.lhsv_Content);
        pullRefreshView = rootView.findViewById(R.id.contentScrollView);
        tvTitle = rootView.findViewById(R.id.tv_title);
        llTitle = rootView.findViewById(R.id.ll_title);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        resultText = rootView.findViewById(R.id.tv_result);
        progressBar = rootView.findViewById(R.id.pb);
        lastPageView = rootView.findViewById(R.id.tv_last_page);
        nextPageView = rootView.findViewById(R.id.tv_next_page);

        // Linking the two horizontal scroll views to each other keeps the header and body columns
        // scrolled together.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        bindPageButtons();
    }

    private void bindPageButtons() {
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous page: from page 3 with 20 per page, page = 2 and startPosition =
                // 2*20+1-20 = 21. On page 1, page is 0, so the else branch reloads page 1 from
                // record 1.
                int page = currentPage - 1;
                if (page >= 1) {
                    startPosition = page * pageSize + 1 - pageSize;
                    currentPage = page;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                } else if (currentPage == 1) {
                    // 首页
                    startPosition = 1;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });

        rootView.findViewById(R.id.tv_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next page: from page 2, startPosition = 2*20+1 = 41 and currentPage becomes 3.
                // Nothing happens on the last page, or before any total is known, while totalPages
                // is still 0.
                int page = currentPage + 1;
                if (page <= totalPages) {
                    startPosition = currentPage * pageSize + 1;
                    currentPage = page;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });
    }

    /**
     * Sends the page at startPosition using the stored date range and query type; the reply
     * arrives later through mainHandler.
     */
    private void requestData() {
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean baseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        baseBean.zjzh = basicInfo.ZJZH;
        baseBean.tradePwd = basicInfo.PassWord;
        baseBean.start = startPosition;
        baseBean.requesNum = pageSize;
        baseBean.dataStart = startDate;
        baseBean.dataStop = endDate;
        L.d("dataStart==" + startDate + ",dataStop==" + endDate);
        baseBean.type = queryType;
        TradeNetProcess.sendTradeBeanRequest(app.mTradeqqNet, baseBean, funcId, subFuncId);
    }

    /**
     * Without arguments, queryType stays empty and both dates stay null.
     */
    private void initBase() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            // For this QSID the range comes from DateUtils and is pushed to the host activity's
            // fields and date labels instead of being read from the arguments. Under any other
            // host, the dates stay unset.
            if (app.getQSIDFromMIniFile() == 0x0B) {
                if (getActivity() instanceof OptionsQueryManageActivity) {
                    startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
                    endDate = DateUtils.getCurDate();
                    OptionsQueryManageActivity activity = (OptionsQueryManageActivity) getActivity();
                    activity.startDate = startDate;
                    activity.endDate = endDate;
                    activity.startDateView.setText(DateUtils.convertorDate(startDate, "yyyyMMdd", "yyyy年MM月dd日"));
                    activity.endDateView.setText(DateUtils.convertorDate(endDate, "yyyyMMdd", "yyyy年MM月dd日"));
                }
            } else {
                startDate = getArguments().getString("startdate");
                endDate = getArguments().getString("enddate");
            }
        }
    }

    private void setupPullToRefresh() {
        // 刷新模式设置
        pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshView.setOnRefreshListener(onRefreshListener);
        leftListView.setOnItemClickListener(itemClickListener);
        rightListView.setOnItemClickListener(itemClickListener);
        // 顶部的设置(Pull to Refresh)文本设置
        ILoadingLayout startLabels = pullRefreshView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 松开刷新

        startLabels.setLoadingDrawable(null);

        startLabels = pullRefreshView
                .getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        startLabels.setRefreshingLabel("好嘞! 正在加载...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 松开加载

        startLabels.setLoadingDrawable(null);
    }

    public QueryFragment2() {
    }

    /**
     * initBase reads query_type from these arguments and, outside the 0x0B QSID case, also
     * startdate and enddate.
     */
    public static QueryFragment2 newInstance(Bundle data) {
        QueryFragment2 fragment = new QueryFragment2();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Resets to page 1 and shows the loading overlay before sending. If both dates are empty, the
     * stored range is reused; otherwise queryByDate stores the given pair, even when one of them
     * is empty.
     */
    public void refreshQuery(String startDate, String endDate) {
        showLoadingState(true, true);
        resultList.clear();
        startPosition = 1;
        currentPage = 1;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            requestData();
        } else {
            queryByDate(startDate, endDate);
        }
    }

    /**
     * One adapter class serves both panes over the shared resultList: type 1 renders column 0 in
     * the left list, and type 0 renders columns 1 onward in the right list.
     */
    class MQueryAdapter extends BaseAdapter {
        int type;

        public MQueryAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            if (resultList == null) {
                return 0;
            }
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            if (resultList == null) {
                return null;
            }
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            OrderQueryInfo pData = resultList.get(position);
            // Cells are created only when a row view is first inflated and are reused after that,
            // so the column count must not change after initColumns; type 0 creates
            // columnCodes.size() - 1 cells.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.container = view.findViewById(R.id.ll_itme);
                if (type == 0) {
                    for (int i = 0; i < columnCodes.size() - 1; i++) {
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                        tv.setGravity(Gravity.CENTER);
                        tv.setMaxLines(2);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        TextSizeUtils.setTextSize(tv, context, R.dimen.dimen_11);
                        holder.container.addView(tv);
                    }
                } else if (type == 1) {
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    tv.setGravity(Gravity.CENTER);
                    tv.setMaxLines(2);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    TextSizeUtils.setTextSize(tv, getContext(), R.dimen.dimen_11);
                    holder.container.addView(tv);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Child i - 1 holds column i, because column 0 lives in the left list.
            if (type == 0) {
                for (int i = 1; i < columnCodes.size(); i++) {
                    TextView textView = (TextView) holder.container.getChildAt(i - 1);
                    int code = columnCodes.get(i);
                    String text = pData.FiledList.get(code);
                    textView.setText(text);
                    // 设置股票市场
                    if (columnCodes.get(i) == 22 || columnCodes.get(i) == 737) {
                        HqUtil.showBDMarketDrawableLeft(context, textView, pData.market);
                    }
                }
            } else if (type == 1) {
                TextView tv = (TextView) holder.container.getChildAt(0);
                int code = columnCodes.get(0);
                // When StringUtils.a rejects the first column, the name comes from the menu entry
                // whose code equals the row's zqdm (field 183).
                if (StringUtils.isEmpty(pData.FiledList.get(code))) {
                    tv.setText("");
                    // This loop stops at the first matching menu entry, unlike parseResult, which
                    // keeps the last match.
                    if (menu != null) {
                        for (TypeTmenu typeTmenu : menu.menuList) {
                            if (typeTmenu.code.equals(resultList.get(position).zqdm)) {
                                tv.setText(typeTmenu.name);
                                break;
                            }
                        }
                    }
                } else {
                    tv.setText(resultList.get(position).FiledList.get(code));
                }

                if (columnCodes.get(0) == 22 || columnCodes.get(0) == 737) {
                    HqUtil.showBDMarketDrawableLeft(context, tv, pData.market);
                }
            }
            return view;
        }

        class ViewHolder {
            LinearLayout container;
        }
    }

    /**
     * Builds one title:value line per column in config order, looping columnTitles.size() times
     * over columnCodes; the two sizes match when codes are distinct. Both adapters share
     * resultList, so the row is the same whichever list was tapped.
     */
    private void showDetail(int position) {
        Bundle data = new Bundle();
        List<String> content = new ArrayList<>();
        SparseArray<String> info = ((OrderQueryInfo) rightAdapter.getItem(position)).FiledList;
        for (int i = 0; i < columnTitles.size(); i++) {
            int key = columnCodes.get(i);
            content.add(String.format("%s:%s", columnTitles.get(key), info.get(key)));
        }
        data.putString("order_name", "详情");
        data.putStringArrayList("order_content", (ArrayList<String>) content);
        OrderConfirmDialog.newInstance(data).show(getFragmentManager(), QueryFragment2.class.getSimpleName());
    }

    /**
     * Pulling from the start resets to record 1 and enables both directions. Pulling from the end
     * advances startPosition by one page while fewer rows are held than totalCount; otherwise it
     * shows a toast and allows only pulling from the start.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener =
            new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
                    if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                        pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                        loadingMore = false;
                        startPosition = 1;
                        requestData();
                    } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                        // resultList holds only the latest page after each reply, so this compares
                        // one page's row count with the overall total.
                        if (resultList.size() < totalCount) {
                            loadingMore = true;
                            startPosition += pageSize;
                            requestData();
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                            pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            pullRefreshView.onRefreshComplete();
                        }
                    }
                }
            };

    //列表的item点击事件
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showDetail(position);
        }
    };
}
