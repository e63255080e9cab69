/*
 * Shows one page of a configured history query as a two-part table: a fixed first column on the
 * left and the remaining columns in a horizontally scrolling area on the right. initAdapter reads
 * the query type from the arguments, loads the column layout and request codes from the trade
 * config, then sends the first request. Replies arrive in onMessage, which rebuilds orderList and
 * recomputes the page count. Both adapters read the shared orderList and columnKeys, so
 * loadColumns must run before any row is drawn. The page buttons, pull-to-refresh and onQuery all
 * change pageStart/currentPage and then reissue the same request.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class HistoryQueryFragment extends BaseFragment implements StockHistoryQueryActivity.OnQueryClickListener {

    protected ScrollListView leftListView;
    protected ScrollListView rightListView;
    protected LinearLayout titleLayout = null;
    protected TextView titleView = null;
    protected MLinkageHScrollView titleScrollView = null;
    protected MLinkageHScrollView contentHScrollView = null;
    protected RelativeLayout bufferLayout;
    protected PullToRefreshScrollView pullRefreshScrollView;

    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    protected MQueryAdapter leftAdapter;
    protected MQueryAdapter rightAdapter;
    /**
     * Field ids of the configured columns, in config order; index 0 feeds the left list and
     * indexes 1..n-1 feed the right list.
     */
    protected List<Integer> columnKeys = new ArrayList<>();
    private SparseArray<String> columnNames;
    private MIniFile tradeCfg;
    private TextView lastPageView;
    private TextView nextPageView;

    /**
     * Request codes read from the config's func1 entry; subFunc is also used to accept only
     * replies whose arg1 matches.
     */
    private int mainFunc = 0, subFunc = 0;
    private boolean isLoadingMore;

    private String queryType = "", startDate, endDate;
    /**
     * pageStart is the 1-based index of the first record requested, so page p starts at
     * (p-1)*pageSize+1; totalCount and totalPages come from the latest reply.
     */
    private int pageSize = 10, pageStart = 1, currentPage = 1, totalCount, totalPages;
    private int dividerColor;
    private int textColor;

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    @Override
    public void initViews() {
        leftListView = rootView.findViewById(R.id.lv_Left);
        rightListView = rootView.findViewById(R.id.lv_right);
        titleScrollView = rootView.findViewById(R.id.lhsv_title);
        contentHScrollView = rootView.findViewById(R.id.lhsv_Content);
        pullRefreshScrollView = rootView.findViewById(R.id.contentScrollView);
        titleView = rootView.findViewById(R.id.tv_title);
        titleLayout = rootView.findViewById(R.id.ll_title);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        lastPageView = rootView.findViewById(R.id.tv_last_page);
        nextPageView = rootView.findViewById(R.id.tv_next_page);

        // Linking the scroll views both ways keeps the header columns aligned with the row columns
        // when either is scrolled sideways.
        titleScrollView.setLinkageScrollView(contentHScrollView);
        contentHScrollView.setLinkageScrollView(titleScrollView);

        pullRefreshScrollView.setOnRefreshListener(refreshListener);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        setupPageButtons();
    }

    @Override
    public void initAdapter() {
        if (getActivity() instanceof StockHistoryQueryActivity) {
            ((StockHistoryQueryActivity) getActivity()).setOnQueryClickListener(this);
        }
        // initBase must run first because loadColumns uses queryType as the config section name.
        initBase();

        loadColumns(queryType);

        // 设置适配器
        leftAdapter = new MQueryAdapter(1);
        // Type 1 draws only column 0 for the left list; type 0 draws columns 1..n-1 for the right
        // list.
        rightAdapter = new MQueryAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        queryOrders();
        setupRefreshLabels();
    }

    protected void initBase() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    protected void queryOrders() {
        // Registers this fragment's handler on the shared trade connection so that the reply
        // reaches this fragment's mainHandler.
        app.mTradegpNet.setHandler(mainHandler);

        StockPosition position = new StockPosition();
        position.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        position.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        position.start = pageStart;
        position.requesNum = pageSize;
        position.dataStart = startDate;
        position.dataStop = endDate;
        position.type = queryType;
        // Account id and password come from the app's logged-in account, and the paging and date
        // fields from this fragment's current state.
        TradeNetProcess.sendPositionRequest(app.mTradegpNet, position, mainFunc, subFunc);
    }

    protected void setupPageButtons() {
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = HistoryQueryFragment.this.currentPage - 1;
                if (currentPage >= 1) {
                    // Example: going from page 3 to page 2 with pageSize 10 gives 2*10+1-10 = 11,
                    // the first record of page 2.
                    pageStart = (currentPage * pageSize) + 1 - pageSize;
                    HistoryQueryFragment.this.currentPage = currentPage;
                    showProgress(getString(R.string.loading_query));
                    queryOrders();
                } else {
                    // On page 1 the previous button reloads page 1 from record 1.
                    if (HistoryQueryFragment.this.currentPage == 1) {
                        pageStart = 1;
                        showProgress(getString(R.string.loading_query));
                        queryOrders();
                    }
                }

            }
        });
        rootView.findViewById(R.id.tv_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = HistoryQueryFragment.this.currentPage + 1;
                if (currentPage <= totalPages) {
                    // Uses the old page number: moving from page 1 to 2 with pageSize 10 gives
                    // 1*10+1 = 11.
                    pageStart = (HistoryQueryFragment.this.currentPage * pageSize) + 1;
                    HistoryQueryFragment.this.currentPage = currentPage;
                    showProgress(getString(R.string.loading_query));
                    queryOrders();
                }
            }
        });
    }

    /**
     * Stores the new dates so that later paging and refresh requests keep using this range.
     */
    protected void queryOrdersByDate(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;

        app.mTradegpNet.setHandler(mainHandler);

        StockPosition position = new StockPosition();
        position.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        position.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        position.start = pageStart;
        position.requesNum = pageSize;
        position.dataStart = startDate;
        position.dataStop = endDate;
        position.type = queryType;
        TradeNetProcess.sendPositionRequest(app.mTradegpNet, position, mainFunc, subFunc);
    }

    public static HistoryQueryFragment newInstance(Bundle bundle) {
        HistoryQueryFragment fragment = new HistoryQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMessage(Message msg) {
        // The progress dialog is closed for every message, including ones ignored below.
        dismissProgress();
        switch (msg.what) {
            case 100:
                // Ignores replies for other sub-functions that share the same connection handler.
                if (msg.arg1 == subFunc) {
                    if (msg.obj instanceof MDBFNew) {
                        fillOrderList((MDBFNew) msg.obj);
                        totalCount = ((MDBFNew) msg.obj).getInt(1831);
                        if (totalCount != 0) {
                            // Rounds up: 25 records at 10 per page give 25%10=5>0, so 25/10+1 = 3
                            // pages, while 20 records give exactly 2.
                            totalPages = (totalCount % pageSize) > 0 ? (totalCount / pageSize + 1) : (totalCount / pageSize);

                            // The left button reads as first page on page 1 and as previous page
                            // otherwise, and both show the current page number.
                            if (currentPage == 1) {
                                lastPageView.setText(String.format("首页(第%d页)", currentPage));
                            } else {
                                lastPageView.setText(String.format("上一页(第%d页)", currentPage));
                            }

                            if (currentPage == totalPages) {
                                nextPageView.setText(String.format("末页(共%d页)", totalPages));
                            } else {
                                nextPageView.setText(String.format("下一页(共%d页)", totalPages));
                            }
                        }

                        // Hides the loading overlay that onQuery shows and redraws both lists from
                        // the new orderList.
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        pullRefreshScrollView.onRefreshComplete();
                    }
                }
                break;
            case 102:
            // Both codes only end the loading state and redraw, leaving orderList as it was.
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                pullRefreshScrollView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void fillOrderList(MDBFNew packet) {
        // Skips the update when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        // Each reply replaces the list with just the records it carries.
        orderList.clear();
        final int size = packet.getRecordCount();
        for (int i = 0; i < size; ++i) {
            packet.moveToRecord(i);

            final OrderQueryInfo qinfo = new OrderQueryInfo();
            qinfo.FiledList.clear();
            // Only the configured column fields are copied, each as a string keyed by its field
            // id, so an adapter lookup by columnKeys always finds its entry.
            for (int j = 0; j < columnKeys.size(); ++j) {
                final int field = columnKeys.get(j);
                qinfo.FiledList.put(field, packet.getString(field));
            }

            orderList.add(qinfo);
        }
    }

    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling from the top reloads from record 1 and re-enables both pull directions.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                isLoadingMore = false;
                pageStart = 1;
                queryOrders();
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // Pulling from the bottom advances pageStart by one page while fewer rows are
                // shown than the server's total; otherwise it shows a no-more-data toast and
                // limits pulling to the top.
                if (orderList.size() < totalCount) {
                    isLoadingMore = true;
                    pageStart = pageStart + pageSize;
                    queryOrders();
                } else {
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                    pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullRefreshScrollView.onRefreshComplete();
                }
            }
        }
    };

    /**
     * 切换日期
     */
    @Override
    public void onQuery(String startTime, String endTime) {
        // Clears the old rows and resets paging to page 1 before sending the new request, so the
        // table doesn't show stale data while it waits.
        bufferLayout.setVisibility(View.VISIBLE);
        orderList.clear();
        pageStart = 1;
        currentPage = 1;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        // If either date is empty, it queries with the previously stored dates instead.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            queryOrders();
        else
            queryOrdersByDate(startTime, endTime);
    }

    /**
     * Both instances read the fragment's shared orderList, so one notifyDataSetChanged per adapter
     * is needed after each change.
     */
    class MQueryAdapter extends BaseAdapter {

        int adapterType;

        public MQueryAdapter(int type) {
            adapterType = type;
        }

        @Override
        public int getCount() {
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList == null ? null : orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // 使用ViewHolder优化
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.itemLayout = convertView.findViewById(R.id.ll_itme);

                //不同的适配器使用不同的布局
                switch (adapterType) {
                    case 0:
                        // The right row gets one cell per column except the first, for example 3
                        // cells for 4 configured columns, each a third of the screen wide to match
                        // the header cells.
                        for (int i = 0; i < columnKeys.size() - 1; i++) {
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                            textView.setTextSize(11f);
                            holder.itemLayout.addView(textView);
                        }
                        break;
                    case 1:
                        // The left row holds a single full-width cell for column 0.
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        textView.setTextSize(11f);
                        holder.itemLayout.addView(textView);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //不同的适配器绑定不同的数据，这里由于两种LinearLayout的顺序和索引和数据的索引是不一样的，所以这里不复杂但是需要注意
            switch (adapterType) {
                case 0:
                    // Child i-1 shows columnKeys[i] because the first column lives in the left
                    // list: with 4 columns, child 0 shows the key at index 1.
                    for (int i = 1; i < columnKeys.size(); i++) {
                        TextView textView = (TextView) holder.itemLayout.getChildAt(i - 1);
                        int field = columnKeys.get(i);
                        textView.setText(orderList.get(position).FiledList.get(field));
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.itemLayout.getChildAt(0);
                    int field = columnKeys.get(0);
                    textView.setText(orderList.get(position).FiledList.get(field));
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout itemLayout;
        }
    }

    /**
     * Reads the section's column count "cn", the request codes from positions 1 and 2 of the
     * comma-separated "func1", and for each "cN" entry the header text from comma field 1 and the
     * field id from the part before ':' in comma field 3.
     */
    private void loadColumns(String section) {
        // 加载表头
        tradeCfg = app.getTradeCfg();

        columnNames = new SparseArray<>();
        int columns = tradeCfg.ReadInt(section, "cn", 0);
        String func = tradeCfg.ReadString(section, "func1", "");
        mainFunc = STD.getValueInt(func, 1, ',');
        subFunc = STD.getValueInt(func, 2, ',');
        for (int i = 0; i < columns; ++i) {
            String key = "c" + (i + 1);
            String info = tradeCfg.ReadString(section, key, "");
            String text = STD.getValue(info, 1, ',');
            String wide = STD.getValue(info, 3, ',');
            int field = STD.getValueInt(wide, 1, ':');

            // A field id repeated in two columns is added twice to columnKeys, but its name in
            // columnNames is overwritten by the later entry.
            columnKeys.add(field);
            columnNames.put(field, text);
        }

        // Column 0 fills the fixed title view above the left list, and each other column adds a
        // header cell to the scrolling title row.
        for (int k = 0; k < columnKeys.size(); k++) {
            if (k == 0) {
                titleView.setText(columnNames.get(columnKeys.get(k)));
                titleView.setTextColor(textColor);
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView mTextView = new TextView(context);
                mTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setText(columnNames.get(columnKeys.get(k)));
                mTextView.setTextColor(textColor);
                mTextView.setPadding(0, 15, 0, 15);
                mTextView.setTextSize(14);
                mTextView.setBackgroundColor(dividerColor);
                titleLayout.addView(mTextView);
            }
        }
    }

    private void setupRefreshLabels() {
        // Pull-to-refresh starts disabled; the refresh listener sets the mode again once a refresh
        // is triggered.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 设置下拉刷新的标签
        ILoadingLayout startLabels = pullRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下拉达到一定距离时，显示的提示
        startLabels.setLoadingDrawable(null);
        // 设置上拉加载的标签
        ILoadingLayout endLabels = pullRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("好嘞! 正在加载...");// 加载时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);
    }
}
