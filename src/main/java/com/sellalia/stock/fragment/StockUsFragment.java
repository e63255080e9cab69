/*
 * Shows a US-dollar account's fund summary in six label/value pairs. initAdapter reads the
 * captions from the trade config, and loadPosition reads a JSON snapshot saved in shared
 * preferences under "TradeStock_Stock_US" and fills the value views. Both write to views that
 * initViews looks up, so they depend on it having run first. The values are reloaded in onResume
 * while the fragment is visible, and whenever a sticky RefreshZijinEvent is delivered on the main
 * thread.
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

/**
 * 美元账户
 */
public class StockUsFragment extends BaseFragment {

    private static final String logTag = StockUsFragment.class.getSimpleName();
    private TextView rmbLabel;
    private TextView zzcView;
    private TextView fdykView;
    private TextView zszView;
    private TextView kqzjView;
    private TextView kyzjView;
    private TextView ykView;
    private TextView zzcTextView;
    private TextView fdykTextView;
    private TextView zszTextView;
    private TextView kqzjTextView;
    private TextView kyzjTextView;
    private TextView ykTextView;

    /**
     * Parallel lists: index i holds the numeric field key and the caption of config entry c(i+1);
     * both are rebuilt on every loadColumnConfig call.
     */
    private ArrayList<Integer> fileKeys;
    private ArrayList<String> columnNames;

    private MIniFile tradeCfg = null;

    public static StockUsFragment newInstance() {
        return new StockUsFragment();
    }

    /**
     * Static, so one parsed snapshot is shared by every instance and outlives any single fragment.
     */
    private static StockPosition position;

    @Override
    public void initAdapter() {
        this.loadColumnConfig();
        int size = this.columnNames.size();
        // Only an empty list is guarded; any non-empty list is read at indices 0 to 5, so the
        // config must define at least six columns.
        if (size > 0) {
            zzcTextView.setText(columnNames.get(0));
            fdykTextView.setText(columnNames.get(1));
            zszTextView.setText(columnNames.get(2));
            kqzjTextView.setText(columnNames.get(3));
            kyzjTextView.setText(columnNames.get(4));
            ykTextView.setText(columnNames.get(5));
        }
    }

    private void loadPosition() {
        String positionString = SPUtils.getInstance(getContext()).getString("TradeStock_Stock_US");
        // An empty or missing preference string leaves the previously parsed static position in
        // place, and that older data is shown again.
        if(!StringUtils.isEmpty(positionString)) {
            Gson gson = new Gson();
            position = gson.fromJson(positionString, StockPosition.class);
        }
        if(position != null) {
            // An empty string from the snapshot is shown as "0.0" instead of blank text.
            zzcView.setText("".equals(position.zzc) ? "0.0" : position.zzc);
            fdykView.setText("".equals(position.zyk) ? "0.0" : position.zyk);
            // The sign of zyk picks the color: any minus sign shows text_blue, otherwise
            // permanent_geranium_lake.
            if(position.zyk.indexOf("-") != -1) {
                fdykView.setTextColor(this.getResources().getColor(R.color.text_blue));
            }
            else{
                fdykView.setTextColor(this.getResources().getColor(R.color.permanent_geranium_lake));
            }
            zszView.setText("".equals(position.zsz) ? "0.0" : position.zsz);
            kqzjView.setText("".equals(position.kqzj) ? "0.0" : position.kqzj);
            kyzjView.setText("".equals(position.kyzj) ? "0.0" : position.kyzj);
            ykView.setText("".equals(position.fdyk) ? "0.0" : position.fdyk);
        }
    }

    private void loadColumnConfig() {
        if(tradeCfg == null)
            tradeCfg = this.app.getTradeCfg();
        // Entry "cn" gives the column count; the default 0 leaves both lists empty, so initAdapter
        // keeps the layout's own captions.
        int columnNum = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        fileKeys = new ArrayList();
        columnNames = new ArrayList();

        for(int i = 0; i < columnNum; ++i) {
            String key = "c" + (i + 1);
            String value = this.tradeCfg.ReadString("tra_股票持仓资金", key, "");
            // Each entry is a comma-separated string: field 1 is the caption, and field 3, split
            // again at ':', yields the numeric field key.
            String colName = STD.getValue(value, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(logTag, "filedKey:" + filedKey);
            this.fileKeys.add(filedKey);
            this.columnNames.add(colName);
        }
    }

    /**
     * Because the subscription is sticky, the last posted event is also delivered when the
     * fragment registers, so it refreshes even if the event came earlier.
     */
    @Subscribe( sticky = true, threadMode = ThreadMode.MAIN )
    public void onEvent(RefreshZijinEvent self) {
        loadPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden()) {
            loadPosition();
        }
    }

    @Override public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override public void initViews() {
        rmbLabel = (TextView) rootView.findViewById(R.id.tv_rmb);
        // The layout is shared with the RMB account screen; only its heading text is replaced
        // here.
        rmbLabel.setText("  美元账户");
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

    @Override public void onMessage(Message msg) {

    }
}
