/*
 * Shows a funds summary for the Hong Kong dollar account as six value views and six label views.
 * Values come from a StockPosition parsed from the JSON stored under "TradeStock_Stock_HK". That
 * JSON is re-read in onResume when the fragment is not hidden, and on each sticky
 * RefreshZijinEvent delivered on the main thread. Labels come from the trade config section read
 * by loadFundData when initAdapter runs.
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

public class StockHkFragment extends BaseFragment {
    private static final String TAG = StockHkFragment.class.getSimpleName();

    private TextView rmbView;
    private TextView zzcView;
    private TextView fdykView;
    private TextView zszView;
    private TextView kqzjView;
    private TextView kyzjView;
    private TextView ykView;
    /**
     * Static, so it is shared by every instance. It keeps the last parsed value when the stored
     * JSON is empty.
     */
    private static StockPosition position;
    private TextView zzcTextView;
    private TextView fdykTextView;
    private TextView zszTextView;
    private TextView kqzjTextView;
    private TextView kyzjTextView;
    private TextView ykTextView;

    public static StockHkFragment initBase() {
        return new StockHkFragment();
    }

    private void updateView() {
        // If nothing is stored and no earlier parse set position, the views keep their layout
        // text.
        String position_json = SPUtils.getInstance(getContext()).getString("TradeStock_Stock_HK");
        if (!StringUtils.isEmpty(position_json)) {
            position = new Gson().fromJson(position_json, StockPosition.class);
        }

        if (position != null) {
            // An empty string shows as "0.0". Note that fdykView shows zyk, while ykView shows
            // fdyk.
            zzcView.setText("".equals(position.zzc) ? "0.0" : position.zzc);
            fdykView.setText("".equals(position.zyk) ? "0.0" : position.zyk);
            // The colour follows whether zyk contains a minus sign: text_blue if it does,
            // permanent_geranium_lake if it does not.
            if(position.zyk.indexOf("-") != -1) {
                fdykView.setTextColor(getResources().getColor(R.color.text_blue));
            } else {
                fdykView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            }
            zszView.setText("".equals(position.zsz) ? "0.0" : position.zsz);
            kqzjView.setText("".equals(position.kqzj) ? "0.0" : position.kqzj);
            kyzjView.setText("".equals(position.kyzj) ? "0.0" : position.kyzj);
            ykView.setText("".equals(position.fdyk) ? "0.0" : position.fdyk);
        }
    }

    private MIniFile tradeCfg = null;
    private ArrayList<String> fundLabels;
    private ArrayList<Integer> fundKeys;

    /**
     * tradeCfg is fetched from app once and then reused. Both lists are rebuilt on every call, so
     * repeated initAdapter calls do not add duplicate entries.
     */
    private void loadFundData() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // The entry count comes from key "cn" with a default of 0. With 0 the lists stay empty,
        // and initAdapter leaves the label views unchanged.
        int cn = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        fundKeys = new ArrayList<Integer>();
        fundLabels = new ArrayList<String>();
        for (int i = 0; i < cn; i++) {
            // Entries are numbered from one, as c1 to cn.
            String key = "c" + (i + 1);
            String cvalue = tradeCfg.ReadString("tra_股票持仓资金", key, "");
            // Each entry is comma-separated. Field 1 is the label, and field 1 of the
            // colon-separated field 3 is the integer key.
            String label = STD.getValue(cvalue, 1, ',');
            String val3 = STD.getValue(cvalue, 3, ',');
            int filedKey = STD.getValueInt(val3, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            fundKeys.add(Integer.valueOf(filedKey));
            fundLabels.add(label);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshZijinEvent event) {
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            updateView();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override
    public void initAdapter() {
        loadFundData();
        if (fundLabels.size() > 0) {
            // Labels are applied in config order to zzc, fdyk, zsz, kqzj, kyzj and yk.
            zzcTextView.setText(fundLabels.get(0));
            fdykTextView.setText(fundLabels.get(1));
            zszTextView.setText(fundLabels.get(2));
            kqzjTextView.setText(fundLabels.get(3));
            kyzjTextView.setText(fundLabels.get(4));
            ykTextView.setText(fundLabels.get(5));
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void initViews() {
        rmbView = (TextView) rootView.findViewById(R.id.tv_rmb);
        // The header text is set in code rather than in the layout, which is named for an RMB
        // account.
        rmbView.setText("  港币账户");

        zzcView = (TextView) rootView.findViewById(R.id.tv_zzc);
        fdykView = (TextView) rootView.findViewById(R.id.tv_fdyk);
        zszView = (TextView) rootView.findViewById(R.id.tv_zsz);
        kqzjView = (TextView) rootView.findViewById(R.id.tv_kqzj);
        kyzjView = (TextView) rootView.findViewById(R.id.tv_kyzj);
        ykView = (TextView) rootView.findViewById(R.id.tv_yk);

        zzcTextView = (TextView) rootView.findViewById(R.id.tv_zzc_text);
        fdykTextView = (TextView) rootView.findViewById(R.id.tv_fdyk_text);
        zszTextView = (TextView) rootView.findViewById(R.id.tv_zsz_text);
        kqzjTextView = (TextView) rootView.findViewById(R.id.tv_kqzj_text);
        kyzjTextView = (TextView) rootView.findViewById(R.id.tv_kyzj_text);
        ykTextView = (TextView) rootView.findViewById(R.id.tv_yk_text);
    }

}
