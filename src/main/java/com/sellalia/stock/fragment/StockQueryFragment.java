/*
 * Builds the stock query menu from the trade config. Each entry supplies a title and an activity
 * class name; the titles fill a list, and tapping a row starts the matching activity with a
 * query_type extra. initAdapter runs loadMenu before initBase, because initBase reads titles.
 * initBase also needs the list view that initViews finds. The page title is reset on every resume
 * and unhide.
 */
package com.sellalia.stock.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

/*
 * stock 查询子页面
 */
public final class StockQueryFragment extends BaseFragment {

    private MIniFile tradeCfg;
    /**
     * Parallel with activityNames: index i in both lists belongs to menu row i.
     */
    private ArrayList<String> titles;
    private ArrayList<String> activityNames;
    private ListView listView;

    private void initBase() {
        // With no titles, the method returns without setting an adapter, so the list stays empty.
        if (titles.size() < 1) return;
        // initialize list with ItemInfo
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (String title : titles) {
            items.add(new ItemInfo(false, title));
        }
        QuickAdapter adapter = new QuickAdapter<ItemInfo>(getContext(), R.layout.ql_item_opquery_content_black, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // set label text
                helper.setText(R.id.tv_label, item.label);
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadMenu() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        titles = new ArrayList<>();
        activityNames = new ArrayList<>();
        // 获取菜单配置
        String configKey = "tra_股票查询菜单";
        // The count defaults to 0, which leaves both lists empty and the menu blank.
        int count = tradeCfg.ReadInt(configKey, "cn", 0);
        // 循环读取菜单项
        for (int i = 1; i <= count; i++) {
            String cKey = "c" + i;
            String value = tradeCfg.ReadString(configKey, cKey, "");
            // Comma field 1 is the row title and comma field 3 is the activity class name.
            String extracted = STD.getValue(value, 1, ',');
            String activityName = STD.getValue(value, 3, ',');
            titles.add(extracted);
            activityNames.add(activityName);
        }
    }

    private void updateTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setPageTitle("股票查询", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_options_query;
    }

    @Override
    public void initAdapter() {
        loadMenu();
        initBase();
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // start corresponding activity
            Intent intent = new Intent();
            // The name gets the prefix com.sellalia.stock.activity. If no such activity is declared in
            // the manifest, startActivity throws ActivityNotFoundException.
            intent.setComponent(new ComponentName(getContext(), "com.sellalia.stock.activity." + activityNames.get(position)));
            // The extra is the title with a fixed prefix: a title T yields tra_股票T.
            intent.putExtra("query_type", "tra_股票" + titles.get(position));
            startActivity(intent);
        }
    };

    @Override
    public void onMessage(Message msg) {

    }

    private static class ItemInfo {
        /**
         * Text shown for the row by the adapter's convert.
         */
        public String label;

        public ItemInfo(boolean selected, String label) {
            this.label = label;
        }
    }
}
