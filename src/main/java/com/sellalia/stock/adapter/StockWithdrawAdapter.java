package com.sellalia.stock.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockWithdrawFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the cancel list (股票撤单): the name, then one cell per configured column (the
 * fragment's columns c2.. of tra_股票撤单信息, in the order it parses them: 委托类别, 价格, 数量, 成交数量,
 * 撤单数量, 状态, 日期, 时间, 编号, 股东账号, 市场) that scroll sideways with the header. A tapped row
 * asks the fragment to confirm its cancel.
 */
public class StockWithdrawAdapter extends BaseAdapter {
    private final Context context;
    private final int screenWidth;
    private final List<Integer> columns;
    private final StockWithdrawFragment fragment;
    private final List<OrderQueryInfo> orders = new ArrayList<>();

    public StockWithdrawAdapter(Context context, int screenWidth, List<Integer> columns, StockWithdrawFragment fragment) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.columns = columns;
        this.fragment = fragment;
    }

    public void setData(List<OrderQueryInfo> list) {
        orders.clear();
        orders.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public OrderQueryInfo getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The text of column index (0-based among the configured columns) of an order. */
    private static String cell(OrderQueryInfo order, int index) {
        switch (index) {
            case 0: return order.mmmc;
            case 1: return order.wtPrice;
            case 2: return order.wtNum;
            case 3: return order.cjNum;
            case 4: return String.valueOf(order.cdsl);
            case 5: return order.wtztname;
            case 6: return order.wtDate;
            case 7: return order.wtTime;
            case 8: return order.wtbh;
            case 9: return order.gdzh;
            case 10: return order.scmc;
            default: return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LinearLayout cells;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.ql_item_stock_withdraw, parent, false);
            cells = row.findViewById(R.id.ll_group);
            for (int i = 0; i < columns.size(); i++) {
                TextView cell = new TextView(context);
                cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                cell.setGravity(Gravity.CENTER);
                cells.addView(cell);
            }
            fragment.registerScrollView(row.findViewById(R.id.lhsv));
        }
        cells = row.findViewById(R.id.ll_group);
        OrderQueryInfo order = orders.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(order.zqlbName);
        for (int i = 0; i < cells.getChildCount(); i++) {
            ((TextView) cells.getChildAt(i)).setText(cell(order, i));
        }
        row.setOnClickListener(v -> fragment.showCancelDialog(order));
        cells.setOnClickListener(v -> fragment.showCancelDialog(order));
        return row;
    }
}
