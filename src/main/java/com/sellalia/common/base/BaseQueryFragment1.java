package com.sellalia.common.base;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A query list whose columns a subclass reads from the trade config: the name column (nameKey)
 * fixed at the left, then one cell per field of columnKeys, all rows scrolled together. A tapped
 * row goes to onItemSelected; rows with isSelected are highlighted. The keys of the columns the
 * exercise screens compute with are kept by their titles (availableKey, floatProfitKey,
 * exerciseProfitKey).
 */
public abstract class BaseQueryFragment1 extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    protected ListView listView;
    protected QuickAdapter<OrderQueryInfo> adapter;
    protected LinearLayout groupLayout;
    protected TextView nameText;
    protected View layoutBuffer;
    protected final List<Integer> columnKeys = new ArrayList<>();
    protected int nameKey;
    protected int availableKey;
    protected int floatProfitKey;
    protected int exerciseProfitKey;
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initViews() {
        nameText = rootView.findViewById(R.id.tv_name);
        groupLayout = rootView.findViewById(R.id.ll_group);
        bindScrollView(rootView.findViewById(R.id.lhsv));
        listView = rootView.findViewById(R.id.lv_query);
        layoutBuffer = rootView.findViewById(R.id.rl_buffer);
        rootView.findViewById(R.id.pb).setVisibility(View.GONE);
    }

    @Override
    public void initAdapter() {
        adapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_base_orderquery) {
            @Override
            public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                helper.setText(R.id.tv_name, item.hyName);
                LinearLayout cells = (LinearLayout) helper.getView(R.id.ll_group);
                cells.removeAllViews();
                for (int key : columnKeys) {
                    TextView cell = new TextView(context);
                    cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    cell.setText(item.FiledList.get(key));
                    cells.addView(cell);
                }
                bindScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
                helper.getView(R.id.rl_show).setVisibility(View.GONE);
                helper.getView(R.id.llItemContent).setBackgroundColor(SkinManager.getInstance().getColor(
                        item.isSelected ? R.color.ql_positions_item_selected_color : R.color.ql_page_bg));
                int position = helper.getPosition();
                View.OnClickListener select = v -> onItemSelected(position);
                helper.getView(R.id.llItemContent).setOnClickListener(select);
                cells.setOnClickListener(select);
                bindItemView(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Reads the columns of a trade-config section (cn, then cN = title,,field): the first is the
     * name column, each other gets a header cell and a place in columnKeys.
     */
    protected void readColumns(String section) {
        MIniFile cfg = app.getTradeCfg();
        int num = cfg.ReadInt(section, "cn", 0);
        for (int i = 0; i < num; i++) {
            String value = cfg.ReadString(section, "c" + (i + 1), "");
            String name = STD.getValue(value, 1, ',');
            int key = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            if (i == 0) {
                nameKey = key;
                nameText.setText(name);
                continue;
            }
            TextView title = new TextView(context);
            title.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            title.setGravity(Gravity.CENTER);
            title.setText(name);
            title.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_gray));
            groupLayout.addView(title);
            columnKeys.add(key);
            if (name.contains("可用")) {
                availableKey = key;
            } else if ("浮动盈亏".equals(name)) {
                floatProfitKey = key;
            } else if ("行权盈亏".equals(name)) {
                exerciseProfitKey = key;
            }
        }
    }

    /** The rows of a reply, each with its name and the values of the columns. */
    protected List<OrderQueryInfo> parseRows(MDBFNew packet) {
        List<OrderQueryInfo> list = new ArrayList<>();
        for (int i = 0; i < packet.getRecordCount(); i++) {
            packet.moveToRecord(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = packet.getString(nameKey);
            for (int key : columnKeys) {
                info.FiledList.put(key, packet.getString(key));
            }
            list.add(info);
        }
        layoutBuffer.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        return list;
    }

    /** A row was tapped. */
    protected void onItemSelected(int position) {
    }

    public abstract void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item);

    @Override
    public void onMessage(Message msg) {
    }

    private void bindScrollView(LinkageHScrollView view) {
        if (!scrollViews.contains(view)) {
            view.setOnScrollViewListener(this);
            scrollViews.add(view);
        }
    }

    @Override
    public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldX, int oldY) {
        for (LinkageHScrollView other : scrollViews) {
            if (other != view) {
                other.scrollTo(x, y);
            }
        }
    }

    /**
     * 行权盈亏 of a row at the underlying's price: (price − strike) for a call, (strike − price) for a
     * put, less the premium paid (cjjPrice), times the contract unit and the quantity.
     */
    protected String calcExerciseProfit(OrderQueryInfo info, float strike, float underlyingPrice, short unit) {
        float intrinsic = "C".equals(info.hyType) ? underlyingPrice - strike : strike - underlyingPrice;
        return String.format(Locale.US, "%.2f", (intrinsic - info.cjjPrice) * unit * info.hynum);
    }
}
