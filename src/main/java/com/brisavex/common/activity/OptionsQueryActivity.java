/*
 * Builds the option query menu from the trade config section "opt_期权查询菜单" and lists its labels. A
 * tap opens the activity named by that entry. loadMenu fills optionNames and optionCodes as
 * parallel lists. showOptionList renders the names in the same order, so the click listener can
 * index both lists by list position. initData relies on listView, which initViews assigns.
 */
package com.brisavex.common.activity;

import android.content.ComponentName;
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
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权查询
 *
 */
public class OptionsQueryActivity extends BaseActivity {

    private ListView listView;

    private MIniFile iniFile;
    /**
     * Index i in optionNames and optionCodes always describes the same menu entry, since loadMenu
     * adds to both in one loop step.
     */
    private ArrayList<String> optionNames;
    private ArrayList<String> optionCodes;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initData() {

        //1.加载查询菜单
        loadMenu();

        //2.显示查询菜单
        showOptionList();
    }

    @Override
    protected void initViews() {

        //标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.cha_xun));

        //查询菜单list
        listView = (ListView) findViewById(R.id.listview);

        //返回
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initListeners() {

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * 查询菜单点击事件监听
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // Any failure, such as no activity existing under the built class name, is caught
                // and only logged.
                String value = optionCodes.get(position);
                String key = optionNames.get(position);

                Intent intent = new Intent();
                // The target is resolved by class name inside this package, so the config value
                // must be a simple class name in com.brisavex.common.activity.
                intent.setComponent(new ComponentName(OptionsQueryActivity.this,"com.brisavex.common.activity."+value));
                // The query type is "opt_期权" plus the label. A label containing "资金信息" replaces it
                // with the fixed key "opt_银衍资金表" and adds is_stock false.
                intent.putExtra("query_type","opt_期权"+key);
                if (key.contains("资金信息")) {
                    intent.putExtra("query_type","opt_银衍资金表");
                    intent.putExtra("is_stock",false);
                }
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }

        }
    };

    /**
     * 期权菜单List
     * */
    private static class ItemInfo {
        public String label;

        /**
         * isChecked is accepted but not stored.
         */
        public ItemInfo(boolean isChecked, String label) {
            this.label = label;
        }
    }

    /**
     * 展示期权查询菜单
     * */
    private void showOptionList(){

        // An empty menu leaves the list without an adapter, so nothing is shown.
        if(optionNames.size()<1){
            return;
        }
        List<ItemInfo> list = new ArrayList<>();
        for (String key : optionNames) {
            ItemInfo info = new ItemInfo(false, key);
            list.add(info);
        }
        // 设置adapter.
        QuickAdapter adapter = new QuickAdapter<ItemInfo>(this, R.layout.ql_item_opquery_content_black, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                helper.setText(R.id.tv_label, item.label);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载期权查询配置菜单.
     */
    private void loadMenu() {

        // The config is fetched once and reused on later calls.
        if (iniFile == null) {
            iniFile = qlMobileApp.getTradeCfg();
        }

        optionNames = new ArrayList<String>();
        optionCodes = new ArrayList<String>();
        // The cn entry gives the item count; if it is missing, the count defaults to 0 and the
        // menu is empty.
        int menuCount = iniFile.ReadInt("opt_期权查询菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            // Keys are numbered from 1. For example, cn=3 reads c1, c2 and c3.
            String cKey = "c" + (i + 1);
            String cfg = iniFile.ReadString("opt_期权查询菜单", cKey, "");
            // From each comma-separated entry, field 1 becomes the label and field 3 the activity
            // name; field 2 is not read.
            String key = STD.getValue(cfg, 1, ',');
            String value = STD.getValue(cfg, 3, ',');
            optionNames.add(key);
            optionCodes.add(value);
        }
    }
}
