package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

import java.util.Arrays;
import java.util.List;

/**
 * 登录保持时间: how long a trade login is kept. The chosen entry is stored under "SETTING_LOGIN_TIME" and returned to EntrustSetActivity
 * with result code 103 and the same extra.
 */
public class DefaultLoginTimeActivity extends BaseActivity {
    private final List<String> choices = Arrays.asList("15分钟", "30分钟", "60分钟", "120分钟");
    private TextView titleView;
    private ListView listView;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        titleView.setText("登录保持时间");
        listView.setAdapter(new QuickAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, choices) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name, item);
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            qlMobileApp.spUtils.putString("SETTING_LOGIN_TIME", choices.get(position));
            setResult(103, new Intent().putExtra("SETTING_LOGIN_TIME", choices.get(position)));
            finish();
        });
    }

    @Override
    public void onMessage(Message msg) {
    }
}
