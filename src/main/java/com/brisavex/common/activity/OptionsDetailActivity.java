/*
 * Shows an option's details as label/value rows passed in the intent. When the config enables
 * Greeks, it also subscribes to live quote data and appends Delta, Gamma, Vega, Theta and Rho
 * rows. initIntentData builds keyValues and parses positionInfo. initData binds the adapter and
 * sends the quote request after pointing the shared mHqNet at quoteHandler. quoteHandler copies
 * matching quote values into positionInfo and calls addGreekRows, which rebuilds the displayed
 * list. initData uses listView, which initViews assigns, so initViews must run first.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权详情
 *
 */
public class OptionsDetailActivity extends BaseActivity {

    private ListView listView;
    private QuickAdapter<KeyValue> adapter;
    /**
     * Holds only the rows from the intent; addGreekRows copies it and never adds to it, so Greek
     * rows are not duplicated across repeated quote updates.
     */
    private List<KeyValue> keyValues = new ArrayList<KeyValue>();
    /**含有希腊值的期权信息*/
    private PositionInfo positionInfo;
    /**页面id*/
    private int pageId = 96;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_detail);
    }

    @Override
    protected void initIntentData() {

        if(null == getIntent()){
            return ;
        }
        try {
            // Labels and values are parallel lists paired by index.
            ArrayList<String> keyArray= getIntent().getStringArrayListExtra("options_detail_label");
            ArrayList<String> valueArray= getIntent().getStringArrayListExtra("options_detail_value");

            // 获取期权信息
            try {
                // Parsed in its own try block so a bad JSON extra leaves positionInfo null but
                // still lets the rows be built. A null positionInfo later suppresses the Greeks
                // request.
                Gson gson = new Gson();
                positionInfo = gson.fromJson(getIntent().getStringExtra("mPositionInfo"), PositionInfo.class);
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            // 组装展示的kv
            int i = 0;
            KeyValue kv;
            // If valueArray is shorter than keyArray, get throws; the outer catch logs it and
            // keeps the rows added so far. A null keyArray yields no rows, and extra values are
            // ignored. Example: labels [A, B] with values [x, null] give rows (A, x) and (B, "").
            for(String key : keyArray){
                String value = valueArray.get(i);
                if(TextUtils.isEmpty(value)){
                    value = "";
                }
                kv = new KeyValue(key,value);
                keyValues.add(kv);
                i++;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {

        adapter = new QuickAdapter<KeyValue>(this,R.layout.ql_item_listview_optionsdetail) {
            @Override
            protected void convert(BaseAdapterHelper helper, KeyValue item) {
                helper.setText(R.id.tv_key,item.key);
                helper.setText(R.id.tv_value,item.value);
            }
        };
        listView.setAdapter(adapter);
        adapter.replaceAll(keyValues);

        // 是否显示
        boolean isShowGreeks = qlMobileApp.mConfigInfo.isShowGreeks();
        // The request goes out only when the config flag is on and positionInfo parsed; otherwise
        // only the intent rows are shown.
        if (isShowGreeks) {
            if (null != positionInfo) {
                // 创建股票信息
                List<StockInfo> stockInfos = new ArrayList<>();
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = positionInfo.hydm;
                // tradeMarket 1 or 18 maps to market 18; any other value, including 0, maps to 19.
                byte market = positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18 ? (byte) 18 : (byte) 19;
                stockInfo.market = market;
                stockInfos.add(stockInfo);

                // 订阅Greeks客户端指标
                List<Integer> reqTypes = new ArrayList<>();
                // The last five codes, 172 to 176, are the same ones addGreekRows passes to
                // ToolUtil.getXiNaZiMuValue.
                reqTypes.add(10);
                reqTypes.add(32);
                reqTypes.add(19);
                reqTypes.add(188);
                reqTypes.add(5);
                reqTypes.add(72);
                reqTypes.add(73);
                reqTypes.add(163);
                reqTypes.add(160);
                reqTypes.add(189);
                reqTypes.add(172);
                reqTypes.add(173);
                reqTypes.add(174);
                reqTypes.add(175);
                reqTypes.add(176);

                // 注册监听
                if(null != qlMobileApp){
                    // Without mHqNet nothing is sent, and the Greek rows never appear.
                    if(null != qlMobileApp.mHqNet) {
                        qlMobileApp.mHqNet.setHandler(quoteHandler);
                        // 发送请求
                        HqNetProcess.requestQuotes(qlMobileApp.mHqNet, stockInfos, reqTypes, pageId);
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("详情");

        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Acts only on messages with what 100 and arg1 36. The stock list in obj is unchecked-cast to
     * List<StockInfo>.
     */
    private Handler quoteHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 100) {

                switch (msg.arg1) {
                    case 36:
                        List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                        if(null != stocks && stocks.size() > 0){
                            StockInfo stock = stocks.get(0);
                            if(null != stock){
                                // Only the first stock's pageId is checked; the whole list is
                                // assumed to answer this page's request.
                                if(stock.pageId == pageId){
                                    // 更新Grekks指标
                                    for(StockInfo s : stocks){
                                        // An entry is applied only when its non-empty zqdm equals
                                        // positionInfo.hydm. The numeric Greeks are stored as
                                        // strings in positionInfo.
                                        if(null != s && null != positionInfo && !StringUtils.isEmpty(positionInfo.hydm) && !StringUtils.isEmpty(s.zqdm) && TextUtils.equals(positionInfo.hydm, s.zqdm)){
                                            // 更新展示对象
                                            positionInfo.delta = String.valueOf(s.Delta);
                                            positionInfo.gamma = String.valueOf(s.Gamma);
                                            positionInfo.vega = String.valueOf(s.Vega);
                                            positionInfo.theta = String.valueOf(s.Theta);
                                            positionInfo.rho = String.valueOf(s.Rho);
                                            positionInfo.unit = s.VOLUNIT;
                                        }
                                    }

                                    // 添加Greeks指标
                                    addGreekRows(positionInfo);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * description ： 添加Greeks固定行
     */
    private void addGreekRows(PositionInfo positionInfo){

        // The five Greek rows (the position's values) follow the intent rows, in place of those
        // of the previous quote, and the whole list is passed to the adapter again.
        List<KeyValue> rows = new ArrayList<>(keyValues);
        KeyValue keyValue = new KeyValue("DELTA",ToolUtil.getXiNaZiMuValue(172, positionInfo));
        rows.add(keyValue);
        keyValue = new KeyValue("GAMMA",ToolUtil.getXiNaZiMuValue(173, positionInfo));
        rows.add(keyValue);
        keyValue = new KeyValue("VEGA",ToolUtil.getXiNaZiMuValue(174, positionInfo));
        rows.add(keyValue);
        keyValue = new KeyValue("THETA",ToolUtil.getXiNaZiMuValue(175, positionInfo));
        rows.add(keyValue);
        keyValue = new KeyValue("RHO",ToolUtil.getXiNaZiMuValue(176, positionInfo));
        rows.add(keyValue);
        adapter.replaceAll(rows);
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Plain holder for one displayed row. Its fields are read directly by the adapter's convert
     * method.
     */
    private class KeyValue{
        public String key;
        public String value;

        public KeyValue(String k, String v) {
            key = k;
            value = v;
        }
    }
}
