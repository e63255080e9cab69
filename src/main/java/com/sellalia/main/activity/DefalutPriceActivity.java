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
 * 默认价格: the price an order starts with (the ones the order screens resolve from the book). The chosen entry is stored under "dp_name" and returned to EntrustSetActivity
 * with result code 101 and the same extra.
 */
public class DefalutPriceActivity extends BaseActivity {
    private final List<String> choices = Arrays.asList("对手价", "挂单价", "涨停价", "跌停价");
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
        titleView.setText("默认价格");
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
            qlMobileApp.spUtils.putString("dp_name", choices.get(position));
            setResult(101, new Intent().putExtra("dp_name", choices.get(position)));
            finish();
        });
    }

    @Override
    public void onMessage(Message msg) {
    }
}
