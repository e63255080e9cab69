package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.fragment.QLTrendKLineFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 行情: the quote screen (QLTrendKLineFragment) of the code the opening screen saved under hyinfo,
 * titled with its name and code. The pages under the chart follow the code through the sticky
 * StockChangeEvent posted here.
 */
public class QLTrendKlineActivity extends BaseActivity {

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trendkline);
    }

    @Override
    protected void initViews() {
        String value = qlMobileApp.spUtils.getString("hyinfo");
        ZxStockInfo info = TextUtils.isEmpty(value) ? new ZxStockInfo() : new Gson().fromJson(value, ZxStockInfo.class);
        ((TextView) findViewById(R.id.tv_title)).setText(info.name == null ? info.zqdm : info.name + " " + info.zqdm);
        EventBus.getDefault().postSticky(new StockChangeEvent(info.zqdm, info.market, info.name));
    }

    @Override
    protected void initData() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, QLTrendKLineFragment.newInstance(0)).commit();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onMessage(Message msg) {
    }
}
