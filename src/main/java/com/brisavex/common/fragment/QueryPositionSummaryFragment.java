/*
 * Shows a table built from a query defined in the trade config. initAdapter reads the config
 * section named in the arguments, parses the function ids and the column list, draws an empty
 * table, then requests the first rows. onMessage keeps only replies for those function ids and
 * stores each record's column fields plus field 183. showRows redraws the table from those stored
 * rows each time a reply arrives or setStock changes the filter.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓汇总: the rows of the query that the trade config's section query_type names (func1 main,sub;
 * c_title the screen's title; cN title,,field), the first 100 of them, as a table with a column
 * per field. setStock keeps the rows of one underlying (field 183); 全部, whose code is "", keeps
 * them all.
 */
public class QueryPositionSummaryFragment extends BaseFragment {
    /**
     * Rows are requested starting at record 1, so at most this many are shown.
     */
    private static final int ROWS = 100;
    /** The underlying whose rows are shown; "" all. */
    protected String stockCode = "";
    /**
     * Parsed from func1 and also used to match replies: arg2 must equal funcId and arg1 must equal
     * subFuncId.
     */
    private int funcId, subFuncId;
    /**
     * Parallel with titles: entry i holds the field number of column i.
     */
    private final List<Integer> fields = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Each row maps a field number to its text and always includes 183, so setStock can filter on
     * it even when 183 is not a column.
     */
    private final List<SparseArray<String>> rows = new ArrayList<>();
    private LinearLayout table;
    private TextView resultText;

    public static QueryPositionSummaryFragment newInstance(Bundle args) {
        QueryPositionSummaryFragment fragment = new QueryPositionSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStock(TypeTmenu stock) {
        // A null stock or a null code means "", which shows every row. Before initViews, table is
        // null and the code is only stored for the first showRows.
        stockCode = stock == null || stock.code == null ? "" : stock.code;
        if (table != null) {
            showRows();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_query_summary;
    }

    @Override
    public void initViews() {
        table = rootView.findViewById(R.id.ll_table);
        resultText = rootView.findViewById(R.id.tv_result);
    }

    @Override
    public void initAdapter() {
        String section = getArguments() == null ? "" : getArguments().getString("query_type");
        iniFile = app.getTradeCfg();
        String func1 = iniFile.ReadString(section, "func1", "");
        // Both parts of func1 come from the comma list, for example "5,7" gives funcId 5 and
        // subFuncId 7.
        funcId = STD.getValueInt(func1, 1, ',');
        subFuncId = STD.getValueInt(func1, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(iniFile.ReadString(section, "c_title", ""));
        }
        fields.clear();
        titles.clear();
        // For each cN entry, the title is the first comma part and the field is the number before
        // the first ':' of the third part, so "数量,,206" gives title 数量 and field 206.
        for (int i = 1; i <= iniFile.ReadInt(section, "cn", 0); i++) {
            String column = iniFile.ReadString(section, "c" + i, "");
            titles.add(STD.getValue(column, 1, ','));
            fields.add(STD.getValueInt(STD.getValue(column, 3, ','), 1, ':'));
        }
        // Draws the header and the empty text before any reply arrives.
        showRows();
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.start = 1;
        bean.requesNum = ROWS;
        bean.type = section;
        app.mTradeqqNet.setHandler(mainHandler);
        // The progress stays up until a reply with the matching function ids arrives.
        showProgress(getString(R.string.loading_query));
        TradeNetProcess.sendTradeBeanRequest(app.mTradeqqNet, bean, funcId, subFuncId);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.arg2 != funcId || msg.arg1 != subFuncId) {
            return;
        }
        dismissProgress();
        // The rows are cleared even when the reply failed, so a failed query shows the header with
        // the empty text.
        rows.clear();
        if (msg.what == 100 && msg.obj instanceof MDBFNew) {
            MDBFNew reply = (MDBFNew) msg.obj;
            for (int i = 0; i < reply.getRecordCount(); i++) {
                reply.moveToRecord(i);
                SparseArray<String> row = new SparseArray<>();
                row.put(183, reply.getString(183));
                for (int field : fields) {
                    row.put(field, reply.getString(field));
                }
                rows.add(row);
            }
        }
        showRows();
    }

    /** The header, then the rows of the chosen underlying; the empty text when there are none. */
    private void showRows() {
        // Rebuilt from scratch each time, so no stale rows remain after a filter change.
        table.removeAllViews();
        table.addView(line(titles));
        int shown = 0;
        for (SparseArray<String> row : rows) {
            // With stockCode "X", only rows whose field 183 equals "X" are drawn; with "" every
            // row is drawn.
            if (stockCode.isEmpty() || stockCode.equals(row.get(183))) {
                List<String> values = new ArrayList<>();
                for (int field : fields) {
                    values.add(row.get(field));
                }
                table.addView(line(values));
                shown++;
            }
        }
        // The empty text appears only when no row passed the filter, including when no reply has
        // arrived yet.
        resultText.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    private LinearLayout line(List<String> texts) {
        LinearLayout line = new LinearLayout(context);
        for (String text : texts) {
            TextView cell = new TextView(context);
            // Each cell is a quarter of the screen wide, so four columns fill the width and any
            // further columns run past it.
            cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 15, 0, 15);
            cell.setText(text);
            line.addView(cell);
        }
        return line;
    }
}
