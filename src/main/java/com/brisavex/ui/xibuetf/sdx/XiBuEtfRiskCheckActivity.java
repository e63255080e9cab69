/*
 * Shows a risk questionnaire received in the launching intent as a list of question records, takes
 * one radio choice per question, and submits all answers as one string. initViews reads the
 * protocol index, origin flag, title and questions from the extras and gives the list to an
 * adapter that appends a sentinel record titled "last_item", drawn as the submit button row.
 * Answers are written onto the question records, so the submit handler walks the same list to find
 * gaps or build the payload. sendRiskCheck sends through the option or stock trade connection by
 * fromWhere, and onMessage closes the screen on a reply or an error text.
 */
package com.brisavex.ui.xibuetf.sdx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.List;

public class XiBuEtfRiskCheckActivity extends BaseActivity{

    /**
     * The tag is taken from RiskCheckActivity, not this class, so log lines from here appear under
     * that name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    private String protocolIndex;
    private int fromWhere;
    RecyclerView recyclerView;
    /**
     * Fills the request with the protocol index from the intent and the answer string, then
     * chooses account and connection by fromWhere: 1 uses the option account and connection, any
     * other value (including the default 0) the stock ones. mHandler is set on the chosen
     * connection before sending so its reply reaches onMessage here.
     */
    private void sendRiskCheck(String check){
        QlMobileApp mApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = check;
        if(fromWhere == 1){//期权
            mApp.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = mApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradeqqNet, sdxInfo);
        }else {
            mApp.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = mApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradegpNet, sdxInfo);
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
    protected void initContentView(Bundle savedInstanceState) {
        // initViews looks up tv_back, tv_title and recyclerView in this layout.
        setContentView(R.layout.activity_rise_check);

    }

    @Override
    protected void initViews() {
        // The back control is hidden and its text cleared, so the screen offers no on-screen exit
        // besides submitting.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With a pool size of 0 for view type 0, question rows are never taken back from the pool,
        // so a holder whose radio group was filled for one question is not rebound to another.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        //获取标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Any exception while reading the extras, such as a failed cast of the serialized
            // list, is only logged, leaving the screen without rows.
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                tv_title.setText(bundle.getString("paper_title"));
                List<RiskCheckData> papers = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // With a null or empty list no adapter is set, so neither questions nor the submit
                // button appear.
                if(papers != null && papers.size() >0){
                    MyAdapter myAdapter = new MyAdapter(this,papers);
                    recyclerView.setAdapter(myAdapter);
                }
            }catch (Exception e){
                L.e(e.getMessage());
            }
        }

    }
    /**
     * what 100 with arg1 34 is the reply to sendSdxInfoRequest34: field 559 of the reply is shown
     * as a toast and the screen closes. what 102 carrying a String is shown and also closes it;
     * other messages are ignored.
     */
    @Override
    public void onMessage(Message msg){
        switch (msg.what) {
            case 100:
                int index = msg.arg1;
                switch (index){
                    case 34:
                        MDBFNew mdbfNew = (MDBFNew)msg.obj;
                        Toast.makeText(this,mdbfNew.getString(559),Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
            case 102:
                if(msg.obj instanceof String) {
                    Toast.makeText(this, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }

    }

    /**
     * The constructor appends the sentinel to the list it is given, so the deserialized list
     * itself grows by one; for 5 questions there are 6 items and position 5 is the button row.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        private List<RiskCheckData> items;
        public MyAdapter(Context context, List<RiskCheckData> riskCheckDatas){
            this.items = riskCheckDatas;
            RiskCheckData riskCheckData = new RiskCheckData();
            riskCheckData.title = "last_item";
            this.items.add(riskCheckData);
        }
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false);
                return new MyAdapter.MyViewHolder(v, viewType);
            }else {
                View v = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false);
                return new MyAdapter.MyViewHolder(v, viewType);
            }
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Only the last position gets view type 1 (submit button); with 6 items, position 5
            // returns 1 and 0 to 4 return 0.
            return (position == (items.size() - 1) ? 1 : 0);
        }
        class MyViewHolder extends RecyclerView.ViewHolder{
            private TextView titleView;
            private RadioGroup radioGroup;
            private RiskCheckData riskCheckData;
            private LayoutInflater inflater = getLayoutInflater();
            MyViewHolder(View itemView, int viewType){
                super(itemView);
                if (viewType == 0){
                    titleView = (TextView)itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup)itemView.findViewById(R.id.rg_check_datas);
                    // Stores the checked button's tag, its 1-based option number, as a string on
                    // the bound record; the setChecked call in bind fires this too, writing back
                    // the same value.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            // riskCheckData stays null until bind runs, so early check events are
                            // dropped.
                            if(riskCheckData != null) {
                                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                                riskCheckData.answer = ""+radioButton.getTag() ;
                                L.d(TAG, "onCheckedChanged: answer = "+riskCheckData.answer);
                            }

                        }
                    });
                }else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Gathers the orderNum of each unanswered question, skipping the
                            // sentinel; if questions 2 and 5 are empty the toast reads
                            // "您还有第2,5题没有做完.".
                            boolean doneAllQuestion = true;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("您还有第");
                            for (RiskCheckData riskCheckDatas : items) {
                                if(TextUtils.isEmpty(riskCheckDatas.answer) && !"last_item".equals(riskCheckDatas.title)){//答案为空，没有回答问题
                                    doneAllQuestion = false;
                                    stringBuilder.append(riskCheckDatas.orderNum);
                                    stringBuilder.append(",");
                                }
                            }
                            if(!doneAllQuestion){//有问题没答
                                // At least one number and comma were appended on this path, so
                                // removing the last character drops only the trailing comma.
                                stringBuilder.deleteCharAt(stringBuilder.length()-1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(XiBuEtfRiskCheckActivity.this,stringBuilder.toString(),Toast.LENGTH_SHORT).show();
                            }else {//所有问题回答完毕
                                // The builder is emptied and reused for "orderNum:answer;" pairs,
                                // e.g. "1:2;2:1;3:4;", which becomes accRiskLevel in the request.
                                stringBuilder.replace(0, stringBuilder.length(),"");
                                for (RiskCheckData riskCheckDatas : items) {
                                    if(!"last_item".equals(riskCheckDatas.title)){
                                        stringBuilder.append(riskCheckDatas.orderNum);
                                        stringBuilder.append(":");
                                        stringBuilder.append(riskCheckDatas.answer);
                                        stringBuilder.append(";");
                                    }

                                }
                                L.d(TAG, "onClick: " + stringBuilder.toString());
                                sendRiskCheck(stringBuilder.toString());
                            }
                        }
                    });
                }

            }
            /**
             * Keeps the record so the radio listener writes into it; the sentinel row has no title
             * or group, so it is skipped.
             */
            public void bind(RiskCheckData data){
                riskCheckData = data;
                if(!"last_item".equals(riskCheckData.title)){
                    List<String> items = data.chooseItem;

                    titleView.setText(data.title);
                    // Buttons are inflated only into an empty group, tagged 1 to n in option
                    // order; a holder that already has buttons keeps them and only the check state
                    // is refreshed.
                    if(radioGroup.getChildCount() <= 0){

                        for (int i = 0; i < items.size(); i++) {
                            RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            rb.setTag(i+1);
                            radioGroup.addView(rb);
                            rb.setText(items.get(i));
                        }
                    }
                    // Checks the button whose tag equals the stored answer, e.g. answer "3" checks
                    // child 2; an empty answer checks nothing and leaves any earlier check in
                    // place.
                    for (int i = 0; i < items.size(); i++) {
                        RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
                        //给某个RadioButton设置属性，选中状态
                        if(!TextUtils.isEmpty(data.answer) && Integer.valueOf(data.answer) == i+1) {
                            rb.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
