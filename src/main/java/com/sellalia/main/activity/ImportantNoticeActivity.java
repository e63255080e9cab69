/*
 * Lists the notice items from SqliteOperation. An empty list shows ql_no_record in contentText;
 * otherwise that text is blank. Title rows are bold in the main text color. Other rows are normal
 * weight, in the up color for calls and the down color for puts.
 */
package com.sellalia.main.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要通告: the reminders of every contract (suspended, ex-rights, expiring, newly listed) that
 * SqliteOperation builds from the notices stored; calls in red, puts in green.
 */
public class ImportantNoticeActivity extends PlainPageActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_notice);
    }

    @Override
    protected void initData() {
        // The items are copied into a new list that the adapter holds.
        List<ItemInfo> items = new ArrayList<>(SqliteOperation.getInstance(this).getNoticeItems());
        contentText.setText(items.isEmpty() ? getString(R.string.ql_no_record) : "");
        ListView listView = findViewById(R.id.lv_notice);
        listView.setAdapter(new QuickAdapter<ItemInfo>(this, R.layout.ql_item_notice, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                TextView label = (TextView) helper.getView(R.id.tv_label);
                label.setText(item.label);
                // Both branches set weight and color every time, so a row's look depends only on
                // its own item.
                label.setTypeface(null, item.isTitle ? Typeface.BOLD : Typeface.NORMAL);
                // isTitle is tested first, so a title row takes the main color whatever isCall
                // holds; a non-title put gets ql_price_down.
                label.setTextColor(SkinManager.getInstance().getColor(item.isTitle ? R.color.ql_text_main
                        : item.isCall ? R.color.ql_price_up : R.color.ql_price_down));
                TextSizeUtils.setTextSize(label, ImportantNoticeActivity.this, R.dimen.dimen_15);
            }
        });
    }
}
