/*
 * Shows a risk questionnaire passed in through the intent extras and submits the answers over one
 * of two trade connections. Each RiskCheckData question becomes a RecyclerView row with a
 * RadioGroup. The adapter appends a sentinel item titled "last_item", which renders as the submit
 * button. Checking a radio button stores its 1-based tag as that question's answer. The submit
 * button checks that every real question is answered, joins the answers into one string for
 * submitAnswers, and the reply handled in onMessage shows a toast and closes the screen.
 */
package com.brisavex.ui.lianchu.sdx;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.Iterator;
import java.util.List;

/**
 * 风险测评
 */
public class LianChuRiskCheckActivity extends BaseActivity {

    private static final String TAG = LianChuRiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;
    private int fromWhere;//1: 使用 mTradeqqNet，其他: 使用 mTradegpNet
    /**
     * Read from the "protical_index" extra and copied into the submitted SdxInfo.
     */
    private String protocolIndex;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        //do nothing
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Holders of the question view type are never kept in the shared pool. Without this, a
        // holder whose RadioGroup already holds one question's buttons could be rebound to another
        // question, because bind only inflates buttons into an empty group.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView txtTitle = findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        // Without extras, or when reading them throws, no adapter is set and the list stays empty;
        // the exception is only logged.
        if(extras != null){
            try {
                protocolIndex = extras.getString("protical_index");
                fromWhere = extras.getInt("from_where");
                String paperTitle = extras.getString("paper_title");
                txtTitle.setText(paperTitle);
                // The unchecked cast relies on the sender having put a serializable List of
                // RiskCheckData under "paper_item"; a wrong type throws ClassCastException, which
                // the catch below logs.
                List<RiskCheckData> itemList = (List<RiskCheckData>) extras.getSerializable("paper_item");
                // An empty or missing list leaves the screen without any rows, including the
                // submit button.
                if(itemList != null && itemList.size() > 0){
                    MyAdapter adapter = new MyAdapter(this, itemList);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // For what 100, arg1 names the task. Only task 34, the request sent by submitAnswers,
            // is handled: field 559 of the reply is shown as a toast and the screen closes.
            case 100:{
                int taskId = msg.arg1;
                switch (taskId){
                    case 34:{
                        MDBFNew mdbfn = (MDBFNew) msg.obj;
                        String code = mdbfn.getString(559);
                        Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    }
                }
                break;
            }

            // A what 102 message with a String payload is shown as is and also closes the screen;
            // any other payload is ignored.
            case 102:
                if(msg.obj instanceof String){
                    Toast.makeText(this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initIntentData() {
    }

    /**
     * accRiskLevel receives the joined answers built by the submit button, for example "1:2;2:1;"
     * for two answered questions.
     */
    private void submitAnswers(String accRiskLevel) {
        QlMobileApp mApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = accRiskLevel;

        // fromWhere 1 picks the qq connection and account; any other value picks the gp ones. The
        // handler is attached before sending, so the reply to request 34 reaches this activity's
        // onMessage.
        if (fromWhere == 1) {
            mApp.mTradeqqNet.setHandler(mHandler);
            AccountInfo.BasicInfo basicInfo = mApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradeqqNet, sdxInfo);
        } else {
            mApp.mTradegpNet.setHandler(mHandler);
            AccountInfo.BasicInfo basicInfo = mApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradegpNet, sdxInfo);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        private List<RiskCheckData> items;

        public MyAdapter(Context context, @NonNull List<RiskCheckData> _items){
            items = _items;
            // Appending the sentinel changes the list that was passed in. Every other method tells
            // the sentinel apart from a question by its title "last_item".
            RiskCheckData lastItem = new RiskCheckData();
            lastItem.title = "last_item";
            items.add(lastItem);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0)
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            else
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            // With 5 questions the list holds 6 items, so position 5 is type 1 (button) and
            // positions 0 to 4 are type 0.
            if(position == items.size() - 1)
                type = 1;
            return type;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup radioGroup;
            private RiskCheckData item;
            private LayoutInflater inflater;

            MyViewHolder(View itemView, int viewType){
                super(itemView);
                inflater = getLayoutInflater();
                if(viewType == 0){
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // item is null until the first bind. The answer goes to whichever
                            // question is bound at that moment, so the tag i+1 set in bind becomes
                            // a string such as "2".
                            if(item != null) {
                                RadioButton btn = group.findViewById(checkedId);
                                item.answer = String.valueOf(btn.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + item.answer);
                            }
                        }
                    });
                }else{
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Walks every item except the sentinel and records the orderNum of
                            // each unanswered question. If questions 3 and 5 are unanswered, the
                            // toast reads "您还有第3,5题没有做完.".
                            StringBuilder sb = new StringBuilder();
                            sb.append("您还有第");
                            boolean isAllOk = true;
                            for(RiskCheckData riskCheckData : items){
                                if(TextUtils.isEmpty(riskCheckData.answer) && !"last_item".equals(riskCheckData.title)){
                                    isAllOk = false;
                                    sb.append(riskCheckData.orderNum);
                                    sb.append(",");
                                }
                            }
                            if(!isAllOk){
                                // At least one "," was appended whenever isAllOk is false, so this
                                // removes only the trailing separator.
                                sb.deleteCharAt(sb.length() - 1);//remove last ','
                                sb.append("题没有做完.");
                                Toast.makeText(LianChuRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                            }else{
                                sb.replace(0, sb.length(), "");//clear
                                // Builds "orderNum:answer;" for each real question in list order,
                                // e.g. "1:2;2:1;".
                                Iterator<RiskCheckData> it = items.iterator();
                                RiskCheckData riskCheckData;
                                while(it.hasNext()){
                                    riskCheckData = it.next();
                                    if(!"last_item".equals(riskCheckData.title)){
                                        sb.append(riskCheckData.orderNum).append(":").append(riskCheckData.answer).append(";");
                                    }
                                }
                                L.d(TAG, "onClick: " + sb.toString());
                                submitAnswers(sb.toString());
                            }

                        }
                    });
                }
            }

            /**
             * The sentinel row is left as inflated. For a question, buttons are inflated only into
             * an empty RadioGroup, and each is tagged with its 1-based option index to match the
             * answer strings written by the listener.
             */
            public void bind(RiskCheckData data){
                item = data;
                if(!"last_item".equals(item.title)) {
                    List<String> answers = data.chooseItem;
                    titleView.setText(data.title);
                    int count = radioGroup.getChildCount();
                    if (count <= 0) {
                        RadioButton radioButton;
                        for (int i = 0; i < answers.size(); i++) {
                            radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(answers.get(i));
                        }
                    }
                    // Restores a saved answer by checking the button at index answer-1; setChecked
                    // fires the group listener, which writes the same answer back. Integer.valueOf
                    // expects the numeric tag text stored earlier.
                    for (int i = 0; i < answers.size(); i++) {
                        RadioButton radioButton;
                        radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if(!TextUtils.isEmpty(item.answer) && Integer.valueOf(item.answer) == (i + 1)){
                            radioButton.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
