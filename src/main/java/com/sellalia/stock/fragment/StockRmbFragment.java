/*
 * Shows the RMB account fund summary: six values from a StockPosition stored as JSON under
 * TradeStock_Stock, with labels read from the trade config. refreshFunds runs on resume while
 * visible and on each RefreshZijinEvent. The subscription is sticky, so the latest event posted
 * with postSticky is also delivered when the subscriber registers. cachedPosition is static, so
 * the last parsed funds are shared by all instances and still shown when the stored string is
 * empty. initViews must run before initAdapter and refreshFunds, because both write to the views
 * it finds.
 */
package com.sellalia.stock.fragment;

import android.os.Message;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.event.RefreshZijinEvent;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockRmbFragment extends BaseFragment {
    private static final String TAG = StockRmbFragment.class.getSimpleName();
    private MIniFile tradeCfg = null;
    private ArrayList<String> columnTitles;
    private ArrayList<Integer> columnKeys;
    private TextView totalAssetsView;
    private TextView floatProfitView;
    private TextView marketValueView;
    private TextView withdrawableView;
    private TextView availableView;
    private TextView profitView;
    private TextView totalAssetsLabel;
    private TextView floatProfitLabel;
    private TextView marketValueLabel;
    private TextView withdrawableLabel;
    private TextView availableLabel;
    private TextView profitLabel;
    private TextView rmbTitleView;
    /**
     * Static, so the last parsed funds outlive this instance and are reused when the stored JSON
     * is missing or empty.
     */
    private static StockPosition cachedPosition;

    /**
     * Factory with no arguments, called by StockOpenFragment when it builds its pager.
     */
    public static StockRmbFragment initBase() {
        return new StockRmbFragment();
    }

    private void refreshFunds() {
        String json = SPUtils.getInstance(getContext()).getString("TradeStock_Stock");
        // The stored JSON replaces cachedPosition only when it is not empty.
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new Gson();
            cachedPosition = gson.fromJson(json, StockPosition.class);
        }
        // Nothing is shown until a non-empty JSON has been parsed at least once.
        if (cachedPosition != null) {
            StockPosition position = cachedPosition;
            // Each empty string is shown as 0.0 instead of a blank value.
            totalAssetsView.setText("".equals(cachedPosition.zzc) ? "0.0" : cachedPosition.zzc);
            floatProfitView.setText("".equals(position.zyk) ? "0.0" : position.zyk);
            // The color follows the sign of zyk: a leading '-' gives text_blue; anything else
            // gives permanent_geranium_lake.
            if (cachedPosition.zyk.startsWith("-")) {
                floatProfitView.setTextColor(getResources().getColor(R.color.text_blue));
            } else {
                floatProfitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            }
            marketValueView.setText("".equals(position.zsz) ? "0.0" : position.zsz);
            withdrawableView.setText("".equals(position.kqzj) ? "0.0" : position.kqzj);
            availableView.setText("".equals(position.kyzj) ? "0.0" : position.kyzj);
            profitView.setText("".equals(position.fdyk) ? "0.0" : position.fdyk);
        }
    }

    private void loadColumns() {
        if (this.tradeCfg == null) this.tradeCfg = app.getTradeCfg();
        // The count defaults to 0, which leaves both lists empty and the labels as defined in the
        // layout.
        int columnCount = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        columnKeys = new ArrayList<>();
        columnTitles = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            String key = "c" + (i + 1);
            String raw = tradeCfg.ReadString("tra_股票持仓资金", key, "");
            // Comma field 1 is the label. Comma field 3 is split on ':' and its first part parsed
            // as the key.
            String title = STD.getValue(raw, 1, ',');
            String fieldInfo = STD.getValue(raw, 3, ',');
            int filedKey = STD.getValueInt(fieldInfo, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            columnKeys.add(filedKey);
            columnTitles.add(title);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override
    public void initAdapter() {
        loadColumns();

        // Once any title exists, indexes 0 to 5 are read, so the configured count must be either 0
        // or at least 6.
        if (columnTitles.size() > 0) {
            totalAssetsLabel.setText(columnTitles.get(0));
            floatProfitLabel.setText(columnTitles.get(1));
            marketValueLabel.setText(columnTitles.get(2));
            withdrawableLabel.setText(columnTitles.get(3));
            availableLabel.setText(columnTitles.get(4));
            profitLabel.setText(columnTitles.get(5));
        }
    }

    @Override
    public void initViews() {
        rmbTitleView = (TextView) rootView.findViewById(R.id.tv_rmb);
        rmbTitleView.setText("  人民币账户");
        totalAssetsView = (TextView) rootView.findViewById(R.id.tv_zzc);
        floatProfitView = (TextView) rootView.findViewById(R.id.tv_fdyk);
        marketValueView = (TextView) rootView.findViewById(R.id.tv_zsz);
        withdrawableView = (TextView) rootView.findViewById(R.id.tv_kqzj);
        availableView = (TextView) rootView.findViewById(R.id.tv_kyzj);
        profitView = (TextView) rootView.findViewById(R.id.tv_yk);

        totalAssetsLabel = (TextView) rootView.findViewById(R.id.tv_zzc_text);
        floatProfitLabel = (TextView) rootView.findViewById(R.id.tv_fdyk_text);
        marketValueLabel = (TextView) rootView.findViewById(R.id.tv_zsz_text);
        withdrawableLabel = (TextView) rootView.findViewById(R.id.tv_kqzj_text);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_kyzj_text);
        profitLabel = (TextView) rootView.findViewById(R.id.tv_yk_text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RefreshZijinEvent event) {
        refreshFunds();
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden instance is not refreshed here; it is refreshed when the sticky event is
        // delivered instead.
        if (!isHidden()) {
            refreshFunds();
        }
    }
}
