/*
 * Shows a "更多" list whose entries come from the trade config, and opens a screen for a tapped
 * entry by matching text in its label. initViews must run before initAdapter, because initAdapter
 * writes to titleView, which initViews assigns. initAdapter then reads the config through initBase
 * and binds menuItems to a new adapter. The back button is shown only in SDK mode, where it
 * finishes the host activity.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment {
    private MIniFile tradeCfg = null;
    private ArrayList<String> menuItems;
    private ListView listView;
    private TextView titleView,backView;

    private QuickAdapter<String> moreAdapter = null;

    /**
     * Reads key 更多菜单 in section login, with an empty default, and splits the value on '|'. For
     * each part it adds whatever STD.getValue returns for index 1 with ',' as the separator. A
     * value with three '|'-separated parts gives three rows, in config order. The config object is
     * fetched once and then reused.
     */
    private void initBase() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        menuItems = new ArrayList<>();

        String moreConfig = tradeCfg.ReadString("login", "更多菜单", "");
        String[] moreItems = moreConfig.split("\\|");
        if (moreItems.length > 0) {
            for (String item : moreItems) {
                String itemName = STD.getValue(item, 1, ',');
                menuItems.add(itemName);
            }
        }

    }

    /**
     * In SDK mode the back view finishes the host, first calling unInitHq when the host is
     * QLMainActivity; otherwise the view is hidden.
     */
    private void setupBackButton() {
        if (app.isSdk){
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof QLMainActivity){
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                    getActivity().finish();
                }
            });
        }else{
            backView.setVisibility(View.GONE);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_more;
    }

    @Override
    public void initAdapter() {

        titleView.setText("更多");


        initBase();

        // The adapter is built on menuItems, so click positions index the same list; each row
        // hides tv_stockName and shows only the label.
        moreAdapter = new QuickAdapter<String>(context,R.layout.ql_item_setting,menuItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name,item);
                helper.setVisible(R.id.tv_stockName,false);
            }
        };
        listView.setAdapter(moreAdapter);
        // Labels are matched by substring in this order, and the first match wins; a label
        // matching none does nothing. Some targets open through router paths, others as direct
        // activity intents.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menu = menuItems.get(position);
                if (menu.contains("投资者教育")) {
                    ARouterUtils.navigate("/hq/activity/EducationActivity");
                } else if (menu.contains("合约筛选")) {
                    ARouterUtils.navigate("/hq/activity/HybjActivity");
                } else if (menu.contains("重要通告")) {
                    startActivity(new Intent(getActivity(), ImportantNoticeActivity.class));
                } else if (menu.contains("二维码分享")) {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                } else if (menu.contains("设置")) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else if (menu.contains("波动指数")) {
                    ARouterUtils.navigate("/hq/activity/BDZSActivity");
                }
            }
        });

    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        listView = (ListView)rootView.findViewById(R.id.lv_more);
        setupBackButton();
    }

    @Override
    public void onMessage(Message message) {

    }
}
