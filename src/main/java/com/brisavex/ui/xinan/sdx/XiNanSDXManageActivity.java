/*
 * Menu screen for suitability management whose entries are read from the trade config, each
 * opening a different flow. onCreate sets the layout and back action, fills the list from
 * getMenuItems, then reads fromWhere and the title from the intent. A click is matched against
 * fixed positions of the menu array: 1 opens the risk questionnaire, 2 the risk level query, 3
 * sends a login request on the option connection whose reply picks between a notice and agreement
 * signing, and 0 routes to electronic protocol signing. The extras bundle built per click is
 * reused by handleSignResult.
 */
package com.brisavex.ui.xinan.sdx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

/**
 * 适当性管理
 */

public class XiNanSDXManageActivity extends BaseActivity {

    private TextView titleView;
    private int fromWhere;
    private Intent signIntent;
    private Bundle extras;
    RecyclerView recyclerView;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the menu when a screen started with request code 100 reports RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rise_check);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Held final so the click listener compares titles against the same array the adapter
        // shows.
        final String[] menuItems = getMenuItems();
        recyclerView.setAdapter(new ManageAdapter(this,menuItems,new ManageItemClickListener(){
            @Override
            public void onItemClick(String title) {
                // A fresh bundle per click, kept in a field so handleSignResult can add to it once
                // the login reply arrives.
                extras = new Bundle();
                extras.putInt("from_where",fromWhere);
                extras.putString("title_name",title);
                // Titles are compared to menuItems[1], [2], [3] and then [0] in that order, so the
                // config must define at least four entries, and duplicate labels resolve to the
                // first matching branch.
                if(title.equals(menuItems[1])){//风险等级评测
                    try {
                        Intent riskIntent = new Intent(XiNanSDXManageActivity.this, RiskCheckActivity.class);
                        riskIntent.putExtras(extras);
                        startActivity(riskIntent);
                    }catch (Exception e){
                        L.e(e.getMessage());
                    }
                }else if(title.equals(menuItems[2])){
                    try {
                        Intent riskIntent = new Intent(XiNanSDXManageActivity.this, XinNanRiskCheckSearchActivity.class);
                        riskIntent.putExtras(extras);
                        startActivity(riskIntent);
                    }catch (Exception e){
                        L.e(e.getMessage());
                    }
                }else if(title.equals(menuItems[3])){
                    // The progress indicator is dismissed by MyHandler after any reply on the
                    // option connection.
                    showProgress("正在跳转界面....");
                    sendLogin();
                }else if(title.equals(menuItems[0])){
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    ARouterUtils.navigate("/pdf/activity/XiNanElectronicProtocolSignActivity",intent);
                }

            }
        }));

        //获取标题
        titleView = (TextView) findViewById(R.id.tv_title);
        // fromWhere is read here, after the adapter is set, and copied into each click's extras.
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            fromWhere = bundle.getInt("from_where");
            titleView.setText(bundle.getString("title_name"));
        }
    }
    /**
     * Reads the count from key "cn" of the section (0 gives an empty menu), then keys c1 to cn,
     * keeping the piece STD.getValue picks at index 1 with separator ','; cn=4 fills menuItems[0]
     * to [3] from c1 to c4.
     */
    private String[] getMenuItems(){
        MIniFile iniFile = QlMobileApp.getInstance().getTradeCfg();
        int menuCount = iniFile.ReadInt("menu_适当性管理","cn",0);
        String[] menuItems = new String[menuCount];
        for (int i = 0; i < menuCount;i++){
            int index = i+1;
            String menuItem = iniFile.ReadString("menu_适当性管理","c"+index,"");
            menuItems[i] = STD.getValue(menuItem,1,',');
        }
        return menuItems;
    }
    /**
     * 跳转到电子协议进行签约期权协议
     */
    private void sendLogin(){
        String zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
        String pwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
        QlMobileApp.getInstance().mTradeqqNet.setHandler(new MyHandler());
        TradeNetProcess.sendLoginRequest248(QlMobileApp.getInstance().mTradeqqNet, zjzh, pwd);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onMessage(Message msg) {

    }

    private class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    int index100 = msg.arg1;
                    switch (index100) {
                        case 248:
                            MDBF kvPcket = (MDBF) msg.obj;
                            handleSignResult(kvPcket);
                            break;
                    }
            }
            dismissProgress();
        }
    }

    /**
     * Field 23 equal to 0 shows an already-signed notice; any other value stores field 29 as
     * InvestorConfirmBook on the option account, forces from_where to 1 in the click's extras and
     * navigates to agreement signing.
     */
    private void handleSignResult(MDBF packet){
        int splitType = packet.getInt(23);
        if(splitType == 0){
            new DialogUtils(this,"提示","已经签约成功,不需要重复签约",null,true).show();
        }else {
            try {
                String agreement = packet.getString(29);
                QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.InvestorConfirmBook = agreement;
                signIntent = new Intent();
                extras.putInt("from_where",1);
                signIntent.putExtras(extras);
                ARouterUtils.navigate("/pdf/activity/XiNanAgreementSignActivity", signIntent);
            }catch (Exception e){
                L.e(e.getMessage());
            }
        }
    }

    private interface ManageItemClickListener{
        void onItemClick(String title);
    }
    /**
     * Static, so it holds the activity explicitly to reach its layout inflater.
     */
    private static class ManageAdapter extends RecyclerView.Adapter<ManageAdapter.ManageViewHolder>{
        private Activity activity;
        private String[] items;
        public ManageItemClickListener listener;
        private ManageAdapter(Activity activity,String[] items,ManageItemClickListener listener){
            this.activity = activity;
            this.items = items;
            this.listener = listener;
        }
        @Override
        public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ManageViewHolder(activity.getLayoutInflater().inflate(R.layout.xinnan_ql_activity_manage_item,parent,false), listener);
        }

        @Override
        public void onBindViewHolder(ManageViewHolder holder, int position) {
            holder.bind(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * The holder is its own click listener; bind updates itemName, so a click reports the
         * label currently shown.
         */
        static class ManageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView nameView;
            private String itemName;
            private ManageItemClickListener listener;
            public ManageViewHolder(View itemView,ManageItemClickListener manageItemClickListener) {
                super(itemView);
                listener = manageItemClickListener;
                itemView.setOnClickListener(this);
                nameView = (TextView)itemView.findViewById(R.id.tv_manage_item_name);
            }
            public void bind(String name){
                itemName = name;
                nameView.setText(itemName);
            }
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick(itemName);
                }
            }
        }
    }
}
