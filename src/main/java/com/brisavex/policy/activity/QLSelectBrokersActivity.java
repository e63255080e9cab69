/*
 * A broker chooser that loads a broker list from the "brokers.cfg" asset and shows each broker's
 * name. initData parses the config into BrokersInfo objects and fills the list. A tap posts the
 * chosen broker as a BrokersEvent on the default EventBus and closes the screen, so the result
 * reaches subscribers rather than onActivityResult.
 */
package com.brisavex.policy.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QLSelectBrokersActivity extends BaseActivity {

    private List<BrokersInfo> brokers = null;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This guard covers a tap before initData has filled the list.
            if (brokers == null || brokers.size() == 0) {
                return;
            }
            // The position indexes brokers directly because the adapter was filled by
            // addAll(brokers) in the same order. A subscriber must be registered before the tap,
            // or the event has no receiver.
            EventBus.getDefault().post(new BrokersEvent(brokers.get(position)));
            finish();
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_brokers);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("请选择");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_brokers);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initData() {
        MIniFile brokerCfg = new MIniFile();
        brokerCfg.setData(brokerCfg.getFromAssets(context, "brokers.cfg"));
        brokers = new ArrayList<>();
        // The "num" key in section "list_all" sets the count, and 0 when it is missing yields an
        // empty list. Entries are read from keys "c1" to "cN", for example c1, c2 and c3 when num
        // is 3. Each key holds a comma-separated value: field 1 is read as the int qsdm and field
        // 2 as the name.
        int i, num = brokerCfg.ReadInt("list_all", "num", 0);
        for (i = 0; i < num; i++) {
            BrokersInfo brokersInfo = new BrokersInfo();
            String tempStr = brokerCfg.ReadString("list_all", "c" + (i + 1), "");
            brokersInfo.qsdm = STD.getValueInt(tempStr, 1, ',');
            brokersInfo.qsName = STD.getValue(tempStr, 2, ',');
            brokers.add(brokersInfo);
        }
        // The adapter starts empty and is filled after setAdapter. The list therefore shows
        // exactly the parsed brokers in their key order.
        QuickAdapter<BrokersInfo> adapter = new QuickAdapter<BrokersInfo>(context, R.layout.ql_item_listview_textview) {
            @Override
            protected void convert(BaseAdapterHelper helper, BrokersInfo item) {
                helper.setText(R.id.tv_label, item.qsName);
            }
        };
        listView.setAdapter(adapter);
        adapter.addAll(brokers);

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onMessage(Message message) {

    }

}
