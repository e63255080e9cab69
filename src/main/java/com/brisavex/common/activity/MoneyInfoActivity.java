/*
 * Shows account fund details as a list of label and value rows, with both the queries to run and
 * the label for each field code taken from the "opt_银衍资金表" section of the trade config. initData
 * sets up the adapter and calls processFuncList, which reads each funcN entry into mainType and
 * childType and sends the matching query: queryTrade217 for [146,217] or queryTrade7 for [16,7].
 * Replies arrive in onMessage, which, depending on the configured pair, either parses them with
 * parseLegacyFunds or parseFunds or sends the other query. Both parsers rebuild descValues from
 * the code-to-label map made by loadFieldNames and then replace the adapter's rows.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = MoneyInfoActivity.class.getSimpleName();
    private ListView listView;
    private TextView titleView;
    private TextView backView;
    private QuickAdapter<DescValue> adapter;
    private int textColor;
    /**
     * Loaded on first use by either loadFieldNames or processFuncList and reused afterwards.
     */
    private MIniFile tradeCfg = null;
    private List<DescValue> descValues = new ArrayList<>();
    /**
     * Field code to label; insertion order follows c1..cN, so rows are listed in config order. A
     * repeated code keeps its first position but takes the later label.
     */
    private LinkedHashMap<Integer, String> fieldNames = new LinkedHashMap<>();

    /**
     * After processFuncList these hold the pair from the last funcN entry, and onMessage compares
     * every reply against that pair.
     */
    int mainType, childType;

    @Override
    protected void initData() {
        titleView.setText("资金信息详情");
        // Both columns use textColor, which initViews reads from the skin, so initViews has to run
        // before this adapter is created.
        adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);
        processFuncList();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // Result code 578 is returned to the caller when the back view is tapped.
            setResult(578);
            finish();
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    public void onMessage(Message msg) {
        // arg2 carries the reply's main type and arg1 its child type, matching the [main,child]
        // pairs in the config.
        if (msg.what == 100) {
            switch (msg.arg2) {
                case 146:
                    switch (msg.arg1) {
                        case 217:
                            if (msg.obj instanceof MDBF) {
                                MDBF mdbf = (MDBF) msg.obj;
                                // A [146,217] reply while the configured pair is [16,7] is not
                                // parsed; it sends the [16,7] query instead, and the branch at 551
                                // does the reverse. Example: with funcnum=1 and func1 giving 16,7,
                                // a [146,217] reply triggers queryFundInfoNew, and the [16,7]
                                // reply that follows is parsed by parseFunds.
                                if (mainType == 16 && childType == 7) {
                                    queryFundInfoNew();
                                } else {
                                    if (mainType == 146 && childType == 217) {
                                        parseLegacyFunds(mdbf);
                                    }
                                }
                            }
                            break;
                    }
                    break;
                case 16:
                    switch (msg.arg1) {
                        case 7:
                            if(msg.obj instanceof MDBFNew) {
                                MDBFNew mdbf = (MDBFNew) msg.obj;
                                if (mainType == 16 && childType == 7) {
                                    parseFunds(mdbf);
                                } else {
                                    if (mainType == 146 && childType == 217) {
                                        queryFundInfo();
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void initIntentData() {

    }

    private void parseFunds(MDBFNew mdbf) {
        ToastUtils.showToast(this, "样例机构资金新解析");
        loadFieldNames();
        descValues.clear();
        // Every record is visited, and for each one every configured field code is read in config
        // order; empty values are skipped, so blank rows never appear. Rows from all records go
        // into one list, record by record. Example: 2 records and 3 configured codes give at most
        // 6 rows, fewer for each empty value.
        mdbf.moveFirst();
        int num = mdbf.getRecordCount();
        L.i(TAG, "[16,7]--->num:" + num);
        for (int i = 0; i < num; i++) {
            mdbf.moveToRecord(i);
            Set<Integer> keys = fieldNames.keySet();
            for (int key : keys) {
                String value = mdbf.getString(key);
                // Only in this parser, and only when qsdm is 63, the value for code 1748 comes
                // from TradeUtil.getBzj on the whole record instead of the raw field.
                if (key == 1748 && qsdm == 63) {
                    value = TradeUtil.getBzj(mdbf);
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                DescValue descValue = new DescValue();
                descValue.value = value;
                descValue.desc = fieldNames.get(key);
                L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                descValues.add(descValue);
            }
        }
        adapter.replaceAll(descValues);
    }

    private void parseLegacyFunds(MDBF mdbf) {
        L.d(TAG, "样例机构资金旧解析");
        // Same steps as parseFunds, but every value is taken straight from its field with no
        // substitution.
        loadFieldNames();
        descValues.clear();
        mdbf.moveFirst();
        int num = mdbf.getRecordCount();
        L.i(TAG, "[146,217]--->num:" + num);
        for (int i = 0; i < num; i++) {
            mdbf.moveToRecord(i);
            Set<Integer> keys = fieldNames.keySet();
            for (int key : keys) {
                String value = mdbf.getString(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                DescValue descValue = new DescValue();
                descValue.value = value;
                descValue.desc = fieldNames.get(key);
                L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                descValues.add(descValue);
            }
        }
        adapter.replaceAll(descValues);
    }

    private void loadFieldNames() {
        if (tradeCfg == null) {
            tradeCfg = qlMobileApp.getTradeCfg();
        }
        // "cn" gives the number of entries c1..cN. Each entry is split at commas: the piece at
        // position 1 becomes the label, and the piece at position 3, split again at ':' and taken
        // at position 1, becomes the field code.
        int fields = tradeCfg.ReadInt("opt_银衍资金表", "cn", 0);
        // Cleared on every call, so each parse uses only the labels currently in the config.
        fieldNames.clear();
        for (int i = 0; i < fields; i++) {
            int key = i + 1;
            String itemName = "c" + key;
            String titles = tradeCfg.ReadString("opt_银衍资金表", itemName, "");
            String filedName = STD.getValue(titles, 1, ',');
            String filedKeyStr = STD.getValue(titles, 3, ',');
            int filedKey = STD.getValueInt(filedKeyStr, 1, ':');
            L.i(TAG, "filedName:" + filedName + " filedKey:" + filedKey);
            fieldNames.put(filedKey, filedName);
        }
        Log.e(TAG, "loadMoneyInfoFiled: " + formatMap(fieldNames));
    }

    private void processFuncList() {
        if (tradeCfg == null) {
            tradeCfg = qlMobileApp.getTradeCfg();
        }
        // "funcnum" gives the number of entries func1..funcN, each split at commas into a main
        // type (position 1) and child type (position 2). A query is sent right after each entry is
        // read; pairs other than [146,217] and [16,7] send nothing.
        int funcNum = tradeCfg.ReadInt("opt_银衍资金表", "funcnum", 0);
        for (int i = 0; i < funcNum; i++) {
            int key = i + 1;
            String itemName = "func" + key;
            String titles = tradeCfg.ReadString("opt_银衍资金表", itemName, "");
            mainType = STD.getValueInt(titles, 1, ',');
            childType = STD.getValueInt(titles, 2, ',');
            L.i(TAG, "mainType:" + mainType + " childType:" + childType);
            dispatchQuery();
        }
    }

    private void dispatchQuery() {
        if (mainType == 146 && childType == 217) {
            queryFundInfo();
        } else if (mainType == 16 && childType == 7) {
            queryFundInfoNew();
        }
    }

    /**
     * Both query methods send the same cached account number and password of the qq account and
     * differ only in queryTrade217 versus queryTrade7; when mTradeqqNet is null, no query is sent
     * and the list stays empty.
     */
    private void queryFundInfo() {
        L.i(TAG, "个股期权资金查询[146,217]");
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryTrade217(baseBean);
        }
    }

    private void queryFundInfoNew() {
        L.i(TAG, "个股期权资金查询[146,217]");
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
        if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            qlMobileApp.mTradeqqNet.queryTrade7(baseBean);
        }
    }

    /**
     * One list row: desc is the label from the config and value is the text read from the reply.
     */
    private class DescValue {
        public String desc;
        public String value;
    }

    /**
     * Builds one "key<TAB>label" line per entry, in the map's iteration order. Example: a map
     * holding 1748 to "A" gives "1748\tA\n"; an empty map gives "".
     */
    public static String formatMap(Map<Integer, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        if (map.size() > 0) {
            for (Integer key : map.keySet()) {
                stringBuilder.append(key)
                        .append("\t").append(map.get(key))
                        .append("\n");
            }
        }
        return stringBuilder.toString();
    }
}
