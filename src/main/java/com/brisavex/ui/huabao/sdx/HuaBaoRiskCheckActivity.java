/*
 * Shows a risk questionnaire passed in the launching Intent's extras, lets the user pick one
 * option per question, and sends the answers to the trade server. initViews reads the extras and
 * builds a RecyclerView whose adapter appends a sentinel item titled "last_item", which renders as
 * the submit row. Each question row writes the chosen option's 1-based tag into its
 * RiskCheckData.answer. The submit row checks that every question has an answer, joins them as
 * "orderNum:answer;" and calls submitRiskCheck. The reply arrives in onMessage through mHandler,
 * which shows a toast and closes the screen.
 */
package com.brisavex.ui.huabao.sdx;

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

public class HuaBaoRiskCheckActivity extends BaseActivity {
    /**
     * Uses RiskCheckActivity's simple name, so log lines from this screen appear under that
     * class's tag.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * Bundle.getInt returns 0 when the extra is absent, which sends submissions down the non-1
     * branch of submitRiskCheck.
     */
    private int fromWhere;//1:期权，其他：股票
    /**
     * Copied into SdxInfo.ProtocalIndex on submit; stays null if the extra is missing.
     */
    private String protocolIndex;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initViews() {
        // The back control is both hidden and emptied, so this screen offers no back button of its
        // own.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // question items are not recycled, each keeps its own radio buttons
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView tvMenuTitle = (TextView) findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                protocolIndex = extras.getString("protical_index");
                fromWhere = extras.getInt("from_where");
                tvMenuTitle.setText(extras.getString("paper_title"));
                // The adapter is attached only for a non-empty list, so an empty or missing list
                // shows neither questions nor a submit button. Any exception while reading the
                // extras is logged and leaves the screen partly set up.
                List<RiskCheckData> items = (List<RiskCheckData>) extras.getSerializable("paper_item");
                if (items != null && items.size() > 0) {
                    HuaBaoRiskCheckActivity.MyAdapter myAdapter = new HuaBaoRiskCheckActivity.MyAdapter(HuaBaoRiskCheckActivity.this, items);
                    recyclerView.setAdapter(myAdapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initIntentData() {

    }

    @Override
    public void onMessage(Message msg) {
        // Only two cases close the screen: a reply to request 34 on what 100, or a String error on
        // what 102. Anything else is ignored.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    MDBFNew kv = (MDBFNew) msg.obj;
                    // Field 559 of the reply is shown to the user as-is before finishing.
                    String riskResult = kv.getString(559);
                    Toast.makeText(HuaBaoRiskCheckActivity.this, riskResult, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(HuaBaoRiskCheckActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * The answer has the form built by the submit row, for example "1:2;2:1;3:4;" for three
     * questions.
     */
    private void submitRiskCheck(String answer) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = answer;
        if(fromWhere == 1){
            // The handler is set before the request is sent, so the reply is delivered to this
            // activity's onMessage.
            app.mTradeqqNet.setHandler(mHandler);
            info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(app.mTradeqqNet, info);
        }else{
            app.mTradegpNet.setHandler(mHandler);
            info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(app.mTradegpNet, info);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<HuaBaoRiskCheckActivity.MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * Adds the sentinel to the caller's list itself, not to a copy. Item count is therefore
         * the number of questions plus one.
         */
        public MyAdapter(Context context, List<RiskCheckData> data) {
            this.items = data;
            RiskCheckData lastItem = new RiskCheckData();
            lastItem.title = "last_item";
            this.items.add(lastItem);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(HuaBaoRiskCheckActivity.MyAdapter.MyViewHolder holder, int position) {
            RiskCheckData item = items.get(position);
            holder.bind(item);
        }

        @Override
        public HuaBaoRiskCheckActivity.MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HuaBaoRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new HuaBaoRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With three questions, positions 0 to 2 return type 0 (question row) and position 3,
            // the sentinel, returns type 1 (submit row).
            if (position == items.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RiskCheckData item;
            private LayoutInflater inflater;
            private TextView titleView;
            private RadioGroup radioGroup;

            /**
             * Only type 0 sets titleView and radioGroup; in submit rows they stay null, which is
             * why bind skips the sentinel.
             */
            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = getLayoutInflater();
                if (viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Guards against a check change arriving before bind has set item. The
                            // stored answer is the button's tag as text, for example "3" for the
                            // third option.
                            if (item != null) {
                                RadioButton radio = group.findViewById(checkedId);
                                item.answer = String.valueOf(radio.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + item.answer);
                            }
                        }
                    });
                } else {
                    View submitBtn = itemView.findViewById(R.id.button_submit);
                    submitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects the orderNum of each unanswered question except the
                            // sentinel. For example, if questions 2 and 5 are blank, the text
                            // becomes "您还有第2,5," and then "您还有第2,5题没有做完." once the trailing comma
                            // is dropped.
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("您还有第");
                            boolean allHadDone = true;
                            for (RiskCheckData item : items) {
                                if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                    allHadDone = false;
                                    stringBuilder.append(item.orderNum);
                                    stringBuilder.append(",");
                                }
                            }

                            if (!allHadDone) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(HuaBaoRiskCheckActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // Reuses the builder for the submission string, clearing the
                                // prompt prefix first.
                                stringBuilder.replace(0, stringBuilder.length(), "");
                                for (RiskCheckData item : items) {
                                    if (!"last_item".equals(item.title)) {
                                        stringBuilder.append(item.orderNum).append(":").append(item.answer).append(";");
                                    }
                                }
                                L.d(TAG, "onClick: " + stringBuilder.toString());

                                submitRiskCheck(stringBuilder.toString());
                            }
                        }
                    });
                }
            }

            /**
             * Only the sentinel skips this; every question row sets its title and radio state.
             */
            public void bind(RiskCheckData item) {
                this.item = item;
                if (!"last_item".equals(this.item.title)) {
                    List<String> values = item.chooseItem;
                    titleView.setText(item.title);
                    int childCount = radioGroup.getChildCount();
                    // Buttons are added only while the group is empty. Because question rows are
                    // never recycled, each group keeps the buttons of the question it was first
                    // bound to.
                    if (childCount <= 0) {
                        for (int i = 0; i < values.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            // The 1-based tag becomes the stored answer, so option i+1 is saved as
                            // "i+1".
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(values.get(i));
                        }
                    }
                    // Restores the saved choice by matching answer to i+1 and stops at the first
                    // match. Checking the button fires the listener, which writes back the same
                    // answer.
                    for (int i = 0; i < values.size(); i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(item.answer)) {
                            if (Integer.valueOf(item.answer) == i + 1) {
                                radioButton.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
