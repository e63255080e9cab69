/*
 * Base of the settings picked from a list. A subclass passes the title, the entries, the
 * preference key and the result code to the constructor. initData lists the entries, and a tap
 * stores the tapped text under the key, returns it with the result code under the same extra name,
 * and closes. For example, tapping 挂单价 in DefalutPriceActivity saves "挂单价" under dp_name and
 * returns code 101.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.options.R;

import java.util.List;

/**
 * A setting of EntrustSetActivity chosen from a list: the chosen entry is stored under its key and
 * returned to EntrustSetActivity with the page's result code and the same extra.
 */
public abstract class EntrustChoiceActivity extends PlainPageActivity {
    private final String title;
    private final List<String> choices;
    private final String key;
    private final int resultCode;

    /**
     * The list order is the order shown, and position indexes into it.
     */
    protected EntrustChoiceActivity(String title, List<String> choices, String key, int resultCode) {
        this.title = title;
        this.choices = choices;
        this.key = key;
        this.resultCode = resultCode;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_default_price);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new QuickAdapter<String>(this, R.layout.ql_item_listview_txbj_titlemanage, choices) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name, item);
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The stored value is the entry's text, not its index, so renaming an entry changes
            // what gets saved.
            qlMobileApp.spUtils.putString(key, choices.get(position));
            // The page's own result code is used instead of RESULT_OK, so the caller can tell
            // which setting came back.
            setResult(resultCode, new Intent().putExtra(key, choices.get(position)));
            finish();
        });
    }
}
