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

import java.util.List;

/**
 * A setting of EntrustSetActivity chosen from a list: the chosen entry is stored under its key and
 * returned to EntrustSetActivity with the page's result code and the same extra.
 */
public abstract class EntrustChoiceActivity extends BaseActivity {
    private final String title;
    private final List<String> choices;
    private final String key;
    private final int resultCode;
    private TextView titleView;
    private ListView listView;

    protected EntrustChoiceActivity(String title, List<String> choices, String key, int resultCode) {
        this.title = title;
        this.choices = choices;
        this.key = key;
        this.resultCode = resultCode;
    }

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
        titleView.setText(title);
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
            qlMobileApp.spUtils.putString(key, choices.get(position));
            setResult(resultCode, new Intent().putExtra(key, choices.get(position)));
            finish();
        });
    }

    @Override
    public void onMessage(Message msg) {
    }
}
