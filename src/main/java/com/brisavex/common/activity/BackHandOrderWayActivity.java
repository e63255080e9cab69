/*
 * Shows a fixed list of three order-price choices for a reverse order; tapping one stores it under
 * "bh_name" in the app's shared preferences, hands it back in the result intent with code 102 and
 * closes the screen. The back view closes without setting a result. initViews must run before
 * initData and initListeners, since both use the views it looks up.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 反手委托方式选择
 */
@Deprecated
public final class BackHandOrderWayActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView;
    private ListView listView;

    private final List<String> wayList = new ArrayList<>();

    /**
     * position indexes wayList directly, which stays in step with the rows because the adapter is
     * built over that same list.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        qlMobileApp.spUtils.putString("bh_name", wayList.get(position));
        Intent intent = new Intent();
        intent.putExtra("bh_name", wayList.get(position));
        setResult(102, intent);
        finish();
    };

    @Override
    protected void initContentView(Bundle bundle) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initData() {
        titleView.setText("");
        {
            wayList.add("对手价");
            wayList.add("挂单价");
            wayList.add("现价");
        }
        // Each row of the item layout shows one option string in tv_name, in the order added
        // above.
        QuickAdapter<String> adapter = new QuickAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, wayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name, item);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        listView = findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onMessage(Message message) {
    }
}
