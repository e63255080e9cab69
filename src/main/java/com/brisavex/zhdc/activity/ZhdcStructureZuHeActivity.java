/*
 * Shows the account's held positions as a checkable list under a row of summary values, and passes
 * the checked rows to ZhdcSettingActivity. On resume it empties the list and selection, sends a
 * position request and an account request through the shared trade network object with this
 * activity's handler, and starts a timer that resends the position request every 10 seconds until
 * pause. Replies arrive in onMessage: summary packets fill the asset and market-value labels, and
 * position packets are parsed into StockPosition records, stored in qlMobileApp.lstStock and
 * turned into rows by updatePositions. initViews must run before initData, because loadConfig
 * labels the views collected there and reads its column indexes from the trade config.
 */
package com.brisavex.zhdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.zhdc.layout.ZhdcLabeLinearLayout;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 结构组合
 */

public class ZhdcStructureZuHeActivity extends BaseActivity {

    private static final String TAG = ZhdcStructureZuHeActivity.class.getSimpleName();

    private TextView assetsKeyText;
    private TextView assetsValueText;
    private TextView ykKeyText;
    private TextView ykValueText;
    private TextView szKeyText;
    private TextView szValueText;

    /**
     * Filled in initViews in the order assets, P&L, market value, so config entry c1 labels the
     * assets field, c2 the P&L field and c3 the market-value field.
     */
    public ArrayList<TextView> keyTextViews = new ArrayList<>();
    public ArrayList<TextView> valueTextViews = new ArrayList<>();
    /**
     * showSummary reads positions 0, 1 and 2 of this list, so the config must supply at least
     * three entries before a summary reply arrives.
     */
    public ArrayList<Integer> summaryColumns = new ArrayList<>();//资金数据列
    /**
     * Handed to labelBar.loadLabels; onMessage reads positions 0 to 7 as name, market value, held
     * quantity, available quantity, cost price, last price, P&L and P&L ratio.
     */
    public ArrayList<Integer> positionColumns = new ArrayList<>();//持仓信息列

    private ZhdcLabeLinearLayout labelBar;
    private ListView listView;
    private CheckBox selectAllBox;
    private QuickAdapter<PositionInfo> adapter;
    /**
     * A new Timer is built on every resume and cancelled on pause, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    private Timer refreshTimer;
    private StockPosition accountSummary;
    /**
     * Keyed by the row's index in the adapter data; the order button sends the values, and
     * updatePositions carries a flag over by the same index when rows are rebuilt.
     */
    private HashMap<Integer, PositionInfo> selectedItems = new HashMap<>();//已选择的条目

    /**
     * The TimerTask runs on the Timer's own background thread, so requestPositions is called off
     * the UI thread; its replies still come back through mHandler to onMessage.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();

        TimerTask task = new TimerTask() {
            public void run() {
                requestPositions();
                L.d(TAG, "run: send_refresh");
            }
        };

        // A delay of 0 sends a request at once, in addition to the one onResume has already sent;
        // later requests follow every 10000 ms.
        refreshTimer.schedule(task, 0, 10000);
    }

    /**
     * Reads section opt_构建组合资金: key cn gives the entry count (0 when absent, leaving the labels
     * untouched), and each entry c1, c2, and so on holds a comma-separated label text and column
     * index.
     */
    private void loadConfig() {
        ScreenUtils.getScreenWidth(this);

        MIniFile pIni = qlMobileApp.getTradeCfg();

        int count = pIni.ReadInt("opt_构建组合资金", "cn", 0);
        for(int i=0; i<count ; ++i) {
            // For i = 0 this reads key c1, sets the text of keyTextViews.get(0), the assets label,
            // and appends that entry's column index as summaryColumns[0].
            String item = pIni.ReadString("opt_构建组合资金", String.format("c%d", i+1), "");
            String name = STD.getValue(item, 1, ',');
            int index = STD.getValueInt(item, 2, ',');
            TextView tv = keyTextViews.get(i);
            tv.setText(name);
            summaryColumns.add(index);
        }

        labelBar.loadLabels(pIni, positionColumns);
    }

    private void initAdapter() {
        // Each bind creates a fresh click listener holding the current item and position, so a
        // recycled row view never keeps acting on the item it showed before.
        adapter = new QuickAdapter<PositionInfo>(this, R.layout.trade_zhdc_structure_zuhe_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                MyCheckBoxOnClickListener listener = new MyCheckBoxOnClickListener(item, helper.getPosition());
                checkBox.setOnClickListener(listener);

                // The whole row takes one color: text_blue when totalloss contains a minus sign,
                // e.g. "-12.50", otherwise permanent_geranium_lake.
                int textColor = ZhdcStructureZuHeActivity.this.getResources().getColor(R.color.text_blue);
                if(item.totalloss.indexOf("-") != -1){
                    textColor = ZhdcStructureZuHeActivity.this.getResources().getColor(R.color.text_blue);
                }else {
                    textColor = ZhdcStructureZuHeActivity.this.getResources().getColor(R.color.permanent_geranium_lake);
                }
                helper.setText(R.id.tv_heyue_value,emptyToZero(item.hyName));
                helper.setTextColor(R.id.tv_heyue_value,textColor);
                helper.setText(R.id.tv_shiZhi,emptyToZero(item.cjsz));
                helper.setTextColor(R.id.tv_shiZhi,textColor);
                helper.setText(R.id.tv_chicang_value,String.valueOf(item.HaveNum));
                helper.setTextColor(R.id.tv_chicang_value,textColor);
                helper.setText(R.id.tv_keyong_value,String.valueOf(item.Balance));
                helper.setTextColor(R.id.tv_keyong_value,textColor);
                helper.setText(R.id.tv_keyong_value,String.valueOf(item.Balance));
                helper.setTextColor(R.id.tv_keyong_value,textColor);
                helper.setText(R.id.tv_junjia_value,emptyToZero(item.CBJ));
                helper.setTextColor(R.id.tv_junjia_value,textColor);
                helper.setText(R.id.tv_xianjia_value,emptyToZero(item.xj));
                helper.setTextColor(R.id.tv_xianjia_value,textColor);
                helper.setText(R.id.tv_xianjia_value,emptyToZero(item.xj));
                helper.setTextColor(R.id.tv_xianjia_value,textColor);
                helper.setText(R.id.tv_yk_value,emptyToZero(item.totalloss));
                helper.setTextColor(R.id.tv_yk_value,textColor);
                helper.setText(R.id.tv_bl_value,emptyToZero(item.totallbl));
                helper.setTextColor(R.id.tv_bl_value,textColor);
                // setChecked does not fire the OnClickListener, so restoring the box from
                // isSelected here leaves selectedItems unchanged.
                checkBox.setChecked(item.isSelected);

            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Dropping the rows also drops their isSelected flags, because the flags live on the
     * PositionInfo objects themselves.
     */
    private void resetSelection() {
        adapter.clear();
        selectedItems.clear();
        selectAllBox.setChecked(false);
    }

    /**
     * Uses the same account number and password as requestPositions; setting the handler first
     * routes the reply to this activity's onMessage.
     */
    private void requestAccountInfo(){
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            StockBaseBean req = new StockBaseBean();
            req.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            req.Pwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendStockRequest2(qlMobileApp.mTradegpNet, req, "1");
    }
    /**
     * Keeps item.isSelected and selectedItems in step with one row's checkbox, then derives the
     * select-all box from the rows' flags.
     */
    private class MyCheckBoxOnClickListener implements View.OnClickListener {
        private PositionInfo info;
        private int position;

        public MyCheckBoxOnClickListener(PositionInfo info, int position) {
            this.info = info;
            this.position = position;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            info.isSelected = checkBox.isChecked();
            if (checkBox.isChecked()) {
                selectedItems.put(position, info);
            } else {
                selectedItems.remove(position);
            }

            List<PositionInfo> datas = adapter.getData();

            // Counting flags over the whole data set decides select-all: with 3 rows, 3 flagged
            // checks the box and 2 flagged clears it.
            int selectedCount = 0;
            for (PositionInfo pi : datas) {
                if (pi.isSelected) {
                    selectedCount++;
                }
            }

            if (selectedCount == datas.size()) {
                selectAllBox.setChecked(true);
            } else {
                selectAllBox.setChecked(false);
            }

            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns "0" for null, empty or whitespace-only text; any other value comes back untrimmed,
     * so " 5 " stays " 5 ".
     */
    public String emptyToZero(String str){
    if(TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())){
        str = "0";
    }
    return str;
}
    @Override
    protected void initData() {
        // loadConfig comes before initAdapter, and both need the views already found in initViews.
        loadConfig();
        initAdapter();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("构建组合");

        assetsKeyText = (TextView) findViewById(R.id.tv_assets_key);
        assetsValueText = (TextView) findViewById(R.id.tv_assets_value);
        szKeyText = (TextView) findViewById(R.id.tv_sz_key);
        szValueText = (TextView) findViewById(R.id.tv_sz_value);
        ykKeyText = (TextView) findViewById(R.id.tv_yk_key);
        ykValueText = (TextView) findViewById(R.id.tv_yk_value);

        keyTextViews.add(assetsKeyText);
        keyTextViews.add(ykKeyText);
        keyTextViews.add(szKeyText);

        valueTextViews.add(assetsValueText);
        valueTextViews.add(ykValueText);
        valueTextViews.add(szValueText);

        labelBar = (ZhdcLabeLinearLayout) findViewById(R.id.llyt_add_label_bar);
        listView = (ListView) findViewById(R.id.listview);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel stops future runs only; a request already sent can still reach onMessage after
        // pause.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first means no row or selection from before the pause survives; rows come back
        // only when the next position reply arrives.
        resetSelection();
        requestPositions();
        requestAccountInfo();
        startRefreshTimer();

    }

    @Override
    protected void initListeners() {

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt from scratch using list indexes, the same keys the row
                // listeners use, so unchecking select-all leaves it empty.
                selectedItems.clear();
                int i = 0;
                for (PositionInfo pi : adapter.getData()) {
                    pi.isSelected = selectAllBox.isChecked();
                    if (pi.isSelected) {
                        selectedItems.put(i, pi);
                    }
                    i++;
                }

                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PositionInfo> results = new ArrayList<PositionInfo>();

                // Nothing happens when no row is selected.
                if (selectedItems.size() > 0) {

                    // HashMap iteration order is unspecified, so the list handed on may not follow
                    // the on-screen row order.
                    for (Map.Entry<Integer, PositionInfo> entry : selectedItems.entrySet()) {
                        results.add(entry.getValue());
                    }

                    Intent intent = new Intent(ZhdcStructureZuHeActivity.this, ZhdcSettingActivity.class);
                    intent.putExtra("CHI_CANG_DATA", results);
                    startActivity(intent);

                }
            }
        });
    }
    @Override
    protected void initIntentData() {

    }
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_structure_zuhe_activity);
    }
    /**
     * Called from onResume on the UI thread and from the refresh timer's thread.
     */
    public void requestPositions() {
        qlMobileApp.mTradegpNet.setHandler(mHandler);
        StockBaseBean req = new StockBaseBean();
        req.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        req.Pwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendStockRequest1(qlMobileApp.mTradegpNet, req);
    }
    /**
     * Builds fresh PositionInfo rows from the records, carries selection flags over by index, and
     * sums each row's totalloss into the P&L label.
     */
    public void updatePositions(List<StockPosition> list) {
        ArrayList<PositionInfo> datas = new ArrayList<>();
        double zfdy = 0;
        for (int i = 0; i < list.size(); i++) {
            PositionInfo pi = new PositionInfo();
            // Putting an existing key during entrySet iteration is not a structural change, so no
            // ConcurrentModificationException occurs; the map entry is repointed to the new row
            // object.
            for (Map.Entry<Integer, PositionInfo> entry : selectedItems.entrySet()) {
                if (entry.getKey() == i) {
                    pi.isSelected = entry.getValue().isSelected;
                    selectedItems.put(i, pi);
                }
            }

            pi.cjsz = list.get(i).cjsz;
            pi.hyName = list.get(i).Name;
            pi.totalloss = list.get(i).totalloss;
            pi.totallbl = list.get(i).totallbl;
            pi.HaveNum = list.get(i).HaveNum;
            pi.Balance = list.get(i).Kyye;
            pi.xj = list.get(i).Zxj;
            pi.CBJ = list.get(i).Cbj;
            pi.hydm = list.get(i).Zqdm;
            pi.tradeMarket = list.get(i).Scdm;
            datas.add(pi);
            try {
                double fdy;
                String strPl;
                // A minus sign is handled by parsing the text after it and negating: "-12.50"
                // splits into "" and "12.50", giving -12.5.
                if (pi.totalloss.contains("-")) {
                    strPl = pi.totalloss;
                    BigDecimal bd = new BigDecimal(strPl.split("-")[1]);
                    fdy = -bd.doubleValue();
                } else {
                    strPl = pi.totalloss;
                    BigDecimal bd = new BigDecimal(strPl);
                    fdy = bd.doubleValue();
                }

                // For totalloss values "-12.50" and "30", zfdy ends at 17.5 and the label shows
                // "17.50"; a value that fails to parse is logged and left out of the sum.
                zfdy += fdy;
            }catch(Exception e) {
                L.e(e.getMessage());
            }
        }
        ykValueText.setText(String.format("%.2f", zfdy));

        // Replacing the whole data set means rows missing from the new reply disappear.
        adapter.clear();
        adapter.addAll(datas);
    }
    @Override
    public void onMessage(Message msg) {

        // Codes 102 and 106 show msg.obj as dialog text; code 100 carries a data packet, handled
        // only when arg2 is 5.
        switch (msg.what) {

            case 102:
            case 106:
                showMessageDialog("" + msg.obj);
                break;

            case 100:

                L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

                // arg1 2 is treated as the account summary and arg1 1 as the position list; other
                // combinations are ignored.
                if (msg.arg1 == 2 && msg.arg2 == 5) {

                    MDBFNew pPacket = (MDBFNew) msg.obj;
                    showSummary(pPacket);
                } else if (msg.arg1 == 1 && msg.arg2 == 5) {

                    MDBFNew pPacket = (MDBFNew) msg.obj;
                    if (pPacket != null) {
                        final int nCnt = pPacket.getRecordCount();

                        List<StockPosition> list = new ArrayList<>();
                        for (int i = 0; i < nCnt; i++) {

                            StockPosition temp = new StockPosition();
                            // The cursor must be moved to record i before any getString or getInt
                            // call reads that record's fields.
                            pPacket.moveToRecord(i);

                            // These four fields use fixed column indexes, independent of the
                            // configured positionColumns.
                            temp.Account = pPacket.getString(148);
                            temp.Ccjj = pPacket.getString(263);
                            temp.Scdm = pPacket.getInt(22);
                            temp.Zqdm = pPacket.getString(183);

                            // Each configured column is read in its own try block, so a missing
                            // index or bad field leaves only that field at its default and is
                            // logged.
                            try {
                                temp.Name = pPacket.getString(positionColumns.get(0));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }


                            try {
                                temp.cjsz = pPacket.getString(positionColumns.get(1));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.HaveNum  = pPacket.getInt(positionColumns.get(2));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.Kyye  = pPacket.getInt(positionColumns.get(3));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.Cbj = pPacket.getString(positionColumns.get(4));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.Zxj  = pPacket.getString(positionColumns.get(5));
                                list.add(temp);
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.totalloss = pPacket.getString(positionColumns.get(6));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }

                            try {
                                temp.totallbl = pPacket.getString(positionColumns.get(7));
                            } catch (Exception  e) {
                                L.e(e.getMessage());
                            }



                        }

                        // The shared list is replaced, not merged, so other readers of lstStock
                        // see only this reply's records.
                        qlMobileApp.lstStock = list;
                    }

                    // A null packet leaves app.lstStock as it was. Rows are replaced whenever a
                    // packet arrives, even one with no positions.
                    if (pPacket != null) {
                        updatePositions(qlMobileApp.lstStock);
                    }
                }
                break;
        }

    }



    /**
     * Only the total-assets and market-value values are displayed here; the P&L label is filled by
     * updatePositions from the summed row values instead of zyk.
     */
    private void showSummary(MDBFNew pPacket) {

        accountSummary = new StockPosition();

        accountSummary.zzc = pPacket.getString(summaryColumns.get(0));
        accountSummary.zyk = pPacket.getString(summaryColumns.get(1));
        accountSummary.zsz = pPacket.getString(summaryColumns.get(2));

        assetsValueText.setText(accountSummary.zzc);
        szValueText.setText(accountSummary.zsz);


    }
}
