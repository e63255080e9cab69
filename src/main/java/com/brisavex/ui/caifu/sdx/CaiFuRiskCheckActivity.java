/*
 * Runs a risk questionnaire delivered in the launching Intent's extras and submits the answers.
 * initViews reads the protocol index, a source flag, the title and a serialized list of
 * RiskCheckData. It shows the list through MyAdapter, which appends a "last_item" entry that
 * renders as a submit button. Each radio choice writes its option number into that question's
 * answer. Submit checks that every real question has an answer, builds an answer string and passes
 * it to submitRiskCheck, which picks the qq or gp trade connection by fromWhere. onMessage shows
 * the reply text and closes the screen.
 */
package com.brisavex.ui.caifu.sdx;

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
import com.sellalia.utils.L;

import java.util.List;

public class CaiFuRiskCheckActivity extends BaseActivity {

    private static final String TAG = CaiFuRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    private String protocolIndex;
    private int fromWhere;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //创建默认的线性LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A pool capacity of 0 for view type 0 keeps scrapped question rows out of the recycle
        // pool. This matters because bind adds radio buttons only to an empty group, so a pooled
        // row would keep the options of an earlier question.
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        //设置RecyclerView复用池的最大容量
        recycledViewPool.setMaxRecycledViews(0, 0);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // 解析参数
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is set: protocolIndex stays null, fromWhere stays 0 and no
        // adapter is attached.
        if(extras!=null) {
            try {
                // The key spellings must match the ones the launching screen puts in the Intent.
                protocolIndex = extras.getString("protical_index");
                fromWhere = extras.getInt("from_where");
                String title = extras.getString("paper_title");
                tvTitle.setText(title);
                // If reading any extra throws, the exception is only logged and the rest is
                // skipped. A null or empty list leaves the screen with no rows and no submit
                // button.
                List<RiskCheckData> questions = (List<RiskCheckData>) extras.getSerializable("paper_item");
                if(questions!=null && questions.size()>0){
                    MyAdapter pai = new MyAdapter(this,questions);
                    recyclerView.setAdapter(pai);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }

    }

    /**
     * answer is the "orderNum:answer;" string built by the submit button. fromWhere 1 selects the
     * qq account and connection; any other value, including the default 0, selects gp. The handler
     * is set on the chosen connection before sending so that the reply reaches onMessage.
     */
    private void submitRiskCheck(String answer){
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answer;
        if(fromWhere == 1) {
            app.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

            TradeNetProcess.sendSdxInfoRequest34(app.mTradeqqNet
                    ,sdxInfo);
        }else{
            app.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;

            TradeNetProcess.sendSdxInfoRequest34(app.mTradegpNet
                    ,sdxInfo);
        }

    }



    @Override
    protected void initListeners() {

    }

    @Override
    protected void initIntentData() {

    }

    @Override
    public void onMessage(Message msg) {
        // Only two replies close the screen: what 100 with arg1 34, which shows field 559 of the
        // MDBFNew in msg.obj, and what 102 carrying a String. Anything else is ignored.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    MDBFNew m = (MDBFNew) msg.obj;
                    String info = m.getString(559);
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    this.finish();
                }
                break;
        }
    }


    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(CaiFuRiskCheckActivity pan,List<RiskCheckData> questions) {
            this.items = questions;
            // The sentinel is appended to the same list object read from the extras. For example,
            // 10 questions become 11 items, with position 10 as the button.
            RiskCheckData rd = new RiskCheckData();
            rd.title = "last_item";
            this.items.add(rd);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RiskCheckData item = items.get(position);
            holder.bind(item);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = null;
            // Type 0 inflates a question row; every other type inflates the submit-button row.
            switch (viewType) {
                case 0:
                    holder = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false),viewType);
                    break;

                default:
                    holder = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false),viewType);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is type 1, which relies on the sentinel having been appended
            // last.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RadioGroup optionGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private TextView titleView;
            private RiskCheckData riskData;

            /**
             * Only the views for one type are looked up. A button holder leaves titleView and
             * optionGroup null, which bind tolerates because it skips the sentinel.
             */
            public MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    optionGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    RadioGroup.OnCheckedChangeListener click = new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // riskData is null until the first bind; after that, the listener
                            // writes into whichever item the holder is currently bound to.
                            if(riskData!=null) {
                                RadioButton rb = group.findViewById(checkedId);
                                // The tag is the 1-based index set in bind, so answers are "1" to
                                // "n".
                                riskData.answer = String.valueOf(rb.getTag());
                                L.d(TAG,"onCheckedChanged: answer = "+riskData.answer);
                            }
                        }
                    };
                    optionGroup.setOnCheckedChangeListener(click);
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            StringBuilder sb = new StringBuilder();
                            sb.append("您还有第");
                            // Stays true only when every real question has an answer; the sentinel
                            // is skipped.
                            boolean nullAnser = true;
                            for(RiskCheckData ri : items){
                                if(TextUtils.isEmpty(ri.answer) && !"last_item".equals(ri.title)){
                                    sb.append(ri.orderNum).append(",");
                                    nullAnser = false;
                                }
                            }
                            // For example, if questions 2 and 5 are unanswered, the builder holds
                            // the prefix plus "2,5,". The trailing comma is dropped and the suffix
                            // is appended before the toast.
                            if(!nullAnser){
                                //还有未做的题
                                sb.deleteCharAt(sb.length()-1);
                                sb.append("题没有做完.");
                                Toast.makeText(CaiFuRiskCheckActivity.this,sb.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }


                            // Builds "orderNum:answer;" for each question. For example, 1 answered
                            // 2 and 2 answered 1 gives "1:2;2:1;".
                            sb.replace(0,sb.length(),"");
                            for(RiskCheckData ri : items){
                                // The sentinel has no answer and is left out of the submitted
                                // string.
                                if(!"last_item".equals(ri.title)){
                                    sb.append(ri.orderNum).append(":").append(ri.answer).append(";");
                                }
                            }
                            //发送测评结果
                            submitRiskCheck(sb.toString());
                        }
                    });
                }
            }

            /**
             * riskData is assigned before anything else so that radio changes made after this call
             * update the right item.
             */
            public void bind(RiskCheckData item) {
                riskData = item;
                if(!"last_item".equals(item.title)) {
                    List<String> options = item.chooseItem;
                    titleView.setText(item.title);
                    // Options are inflated only into an empty group, so binding the same holder
                    // again keeps the buttons it already has.
                    if (optionGroup.getChildCount() <= 0) {
                        for (int i = 0; i < options.size(); i++) {
                            RadioButton option = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, optionGroup, false);
                            // Numbering starts at 1, which is the form stored in answer and sent
                            // to the server.
                            option.setTag(i + 1);
                            optionGroup.addView(option);
                            option.setText(options.get(i));
                        }
                    }

                    //已经测评了..回显
                    for(int i=0;i< options.size();i++){
                        RadioButton rb = (RadioButton) optionGroup.getChildAt(i);
                        if(!TextUtils.isEmpty(item.answer)){
                            if(Integer.valueOf(item.answer)==(i+1)){
                                rb.setChecked(true);
                            }
                        }
                    }
                }
            }
        }
    }

}
