/*
 * Shows a questionnaire passed in the launching Intent as a list of RiskCheckData, with one
 * RecyclerView row per question and a final row holding the submit button. Choosing a radio button
 * writes its 1-based tag into the bound item's answer, so the adapter's list itself holds the
 * answers. The submit row checks that every question has an answer, builds an "orderNum:answer;"
 * string and passes it to submitRiskCheck. submitRiskCheck picks one of two trade connections by
 * the from_where extra and sends the request with this activity's handler. onMessage shows the
 * reply in a toast and closes the screen.
 */
package com.brisavex.ui.fangzheng.sdx;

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
import com.sellalia.utils.L;

import java.util.List;

/**
 * 风险评测
 */
public class FangZhengRiskCheckActivity extends BaseActivity {

    private static final String TAG = FangZhengRiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * Read from the protical_index extra and copied into the submitted SdxInfo.
     */
    private String protocolIndex;
    /**
     * Read from the from_where extra: 1 routes submission through mTradeqqNet and qqAccountInfo,
     * and any other value, including the 0 returned when the extra is absent, through mTradegpNet
     * and gpAccountInfo.
     */
    private int fromWhere;

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * The sentinel is appended to the passed list itself, so the caller's list grows by one.
         * Every loop recognises the sentinel by its title last_item.
         */
        public MyAdapter(Context context, List<RiskCheckData> riskCheckItem) {
            this.items = riskCheckItem;
            // Trailing entry that holds the submit button
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            this.items.add(data);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position, the sentinel, gets type 1. For example, 5 questions give 6
            // items, and position 5 is the submit row.
            return position == items.size() - 1 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LayoutInflater inflater;
            private TextView titleView;
            private RadioGroup radioGroup;
            /**
             * The item currently bound to this row. The checked-change listener writes into it, so
             * an answer follows the item rather than the row view.
             */
            private RiskCheckData riskData;


            MyViewHolder(View view, int type) {
                super(view);
                inflater = getLayoutInflater();
                if (type == 0) {
                    titleView = view.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = view.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // riskData stays null until bind runs, so checks fired before binding
                            // are ignored.
                            if (riskData != null) {
                                RadioButton chooseButton = group.findViewById(checkedId);
                                // The tag is the 1-based option number set in bind, so answers are
                                // stored as "1", "2" and so on.
                                String index = String.valueOf(chooseButton.getTag());
                                riskData.answer = index;
                                L.d(TAG, "onCheckedChanged: answer = " + riskData.answer);
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("您还有第");
                            boolean isChecked = true;

                            for (RiskCheckData riskData : items) {
                                // Collects the orderNum of each unanswered question and skips the
                                // sentinel. For example, unanswered questions 3 and 7 build
                                // 您还有第3,7, before trimming.
                                if (TextUtils.isEmpty(riskData.answer) && !"last_item".equals(riskData.title)) {
                                    stringBuilder.append(riskData.orderNum);
                                    stringBuilder.append(",");
                                    isChecked = false;
                                }
                            }

                            if (!isChecked) {
                                // Drops the trailing comma so the toast reads 您还有第3,7题没有做完.
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(FangZhengRiskCheckActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Empties the builder so it can be reused for the submission string.
                            stringBuilder.replace(0, stringBuilder.length(), "");


                            // Builds the submission in list order as orderNum:answer; per
                            // question, for example 1:2;2:1;3:4;
                            for (RiskCheckData riskData : items) {
                                if (!"last_item".equals(riskData.title)) {
                                    stringBuilder.append(riskData.orderNum);
                                    stringBuilder.append(":");
                                    stringBuilder.append(riskData.answer);
                                    stringBuilder.append(";");
                                }
                            }

                            L.d(TAG, "onClick: " + stringBuilder.toString());
                            submitRiskCheck(stringBuilder.toString());
                        }
                    });
                }
            }

            public void bind(RiskCheckData riskData) {
                this.riskData = riskData;

                // The submit row has no title or radio group, so binding it only records the item.
                if ("last_item".equals(this.riskData.title)) {
                    return;
                }

                List<String> datas = riskData.chooseItem;
                titleView.setText(riskData.title);
                int size = radioGroup.getChildCount();

                // Options are created only when the group is empty, with tags starting at 1 to
                // match stored answers. Question rows are kept out of the recycled pool (see
                // initViews), so a pooled row carrying another question's buttons is not reused.
                if (size <= 0) {
                    RadioButton rb;
                    for (int i = 0; i < datas.size(); i++) {
                        rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                        rb.setTag(i + 1);
                        radioGroup.addView(rb);
                        rb.setText(datas.get(i));
                    }
                }

                // Restores an earlier choice by checking the button whose position plus one equals
                // the answer; answer "2" checks the second button. Checking it fires the listener,
                // which writes the same value back.
                for (int i = 0; i < datas.size(); i++) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                    if (!TextUtils.isEmpty(riskData.answer)) {
                        int index = Integer.valueOf(riskData.answer);
                        if (index == (i + 1)) {
                            radioButton.setChecked(true);
                            return;
                        }
                    }
                }

            }
        }
    }


    /**
     * Sends the answer string as accRiskLevel, together with ZJZH and PassWord from the account
     * record chosen by fromWhere. The handler is set on the connection before the request so that
     * the reply is delivered to onMessage.
     */
    private void submitRiskCheck(String submitData) {
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo step3 = new SdxInfo();
        step3.ProtocalIndex = protocolIndex;
        step3.accRiskLevel = submitData;
        if (fromWhere == 1) {
            mQlMobileApp.mTradeqqNet.setHandler(mHandler);
            step3.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            step3.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mQlMobileApp.mTradeqqNet, step3);
        } else {
            mQlMobileApp.mTradegpNet.setHandler(mHandler);
            step3.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            step3.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(mQlMobileApp.mTradegpNet, step3);
        }
    }


    //自定义布局
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initViews() {
        // Hides the back arrow and clears its text, so the screen can only be left through a reply
        // to a submission or by system navigation.
        findViewById(R.id.tv_back).setVisibility(View.GONE);//去掉左箭头
        ((TextView) findViewById(R.id.tv_back)).setText("");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Sets the pool size to zero for view type 0, so discarded question rows are not pooled
        // for reuse at other positions.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);//去掉item缓存功能

        TextView tvTitle = findViewById(R.id.tv_title);

        // Without extras, no adapter is set and the screen shows neither questions nor a submit
        // button.
        Bundle data = getIntent().getExtras();
        if (data == null) {
            return;
        }

        // Any failure while reading the extras, such as paper_item not being a List, is logged and
        // leaves the screen without a list.
        try {
            protocolIndex = data.getString("protical_index");
            fromWhere = data.getInt("from_where");
            tvTitle.setText(data.getString("paper_title"));

            List<RiskCheckData> datas = (List<RiskCheckData>) data.getSerializable("paper_item");
            // A missing or empty list sets no adapter, so no submit row is added either.
            if (datas != null && datas.size() > 0) {
                MyAdapter adapter = new MyAdapter(this, datas);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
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
        // A message with code 100 and arg1 34 carries an MDBFNew reply, whose field 559 string is
        // shown before the screen closes. A message with code 102 carries a String, shown the same
        // way before closing. Other messages are ignored.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    MDBFNew tmpVal = (MDBFNew) msg.obj;
                    String fund = tmpVal.getString(559);
                    Toast.makeText(this, fund, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
