/*
 * Shows a risk questionnaire passed in the intent as a list of questions, collects one answer per
 * question, and submits all answers as a single string. initViews reads the intent and builds
 * MyAdapter, which appends a sentinel entry so the last position shows a submit button instead of
 * a question. Each question row writes the chosen option number into its RiskCheckData. The submit
 * row checks that every question has an answer, joins the answers, and submitRiskAnswers sends
 * them on the options or stock connection chosen by from_where. Either handled reply shows a
 * message and closes the screen.
 */
package com.brisavex.ui.anxin.sdx;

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

public class AnXinRiskCheckActivity extends BaseActivity {
    private static final String TAG = AnXinRiskCheckActivity.class.getSimpleName();
    /**
     * A value of 1 selects the options account and connection. Any other value, including the
     * default 0 when the extra is absent, selects the stock one.
     */
    private int fromWhere;
    private String protocolIndex;

    RecyclerView recyclerView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initIntentData() {}

    @Override
    protected void initData() {}

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // View type 0 is the question row. Keeping none of them in the shared pool stops a
        // question row, whose radio buttons are added only once, from being reused at another
        // position with different choices.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            try {
                protocolIndex = extras.getString("protical_index");
                fromWhere = extras.getInt("from_where");
                tvTitle.setText(extras.getString("paper_title"));
                // The adapter is created only for a non-empty list, so with no questions there is
                // no submit row either. A failed read or cast is logged and leaves the screen
                // empty.
                List<RiskCheckData> list = (List<RiskCheckData>) extras.getSerializable("paper_item");
                if (list != null && list.size() > 0) {
                    MyAdapter adapter = new MyAdapter(this, list);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    private void submitRiskAnswers(String answers) {
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answers;

        // The handler is set on the same connection that sends the request, so the reply reaches
        // onMessage here.
        if (fromWhere == 1) {
            //qq
            instance.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(instance.mTradeqqNet, sdxInfo);
        } else {
            instance.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(instance.mTradegpNet, sdxInfo);
        }
    }

    @Override
    protected void initListeners() {}

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Both branches show text and then close the screen: what 102 when it carries a
            // String, and what 100 with arg1 34, whose field 559 is the text shown.
            case 102: {
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            case 100: {
                if (msg.arg1 == 34) {
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String content = mdbfNew.getString(559);
                    Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        public MyAdapter(Context context, List<RiskCheckData> list) {
            // Keeps and changes the caller's list: the sentinel titled last_item is appended to
            // it, so the sentinel is always the final position.
            this.items = list;
            // Placeholder entry that is shown as the submit button row
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            items.add(data);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            myViewHolder.bind(items.get(i));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MyViewHolder holder;
            // The view type picks between the question layout and the submit layout, and is passed
            // on so the holder wires the matching listener.
            if (i == 0) {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, viewGroup, false);
                holder = new MyViewHolder(view, i);
            } else {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, viewGroup, false);
                holder = new MyViewHolder(view, i);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, the sentinel, gets type 1. For three questions plus the
            // sentinel, positions 0 to 2 are type 0 and position 3 is type 1.
            if (position != items.size() - 1) {
                return 0;
            }
            return 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private LayoutInflater inflater = getLayoutInflater();
            private TextView titleView;
            private RadioGroup choiceGroup;
            private RiskCheckData riskData;

            MyViewHolder(View itemView, int type) {
                super(itemView);
                if (type == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            // The tag set in bind is the 1-based option number, so choosing the
                            // second button stores the answer 2.
                            if (riskData != null) {
                                RadioButton rb = (RadioButton) radioGroup.findViewById(i);
                                riskData.answer = String.valueOf(rb.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + riskData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            // isEmpty turns false as soon as any real question lacks an answer;
                            // the sentinel is skipped by its title.
                            boolean isEmpty = true;
                            for (RiskCheckData check : items) {
                                if (TextUtils.isEmpty(check.answer) && !"last_item".equals(check.title)) {
                                    isEmpty = false;
                                    builder.append(check.orderNum).append(",");
                                }
                            }
                            if (!isEmpty) {
                                // Drops the trailing comma. For unanswered questions 3 and 5 the
                                // builder holds 您还有第3,5, and the message becomes 您还有第3,5题没有做完.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(AnXinRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return ;
                            }
                            // Reuses the builder for the answer string, with one orderNum:answer;
                            // entry per question. Answers 2 and 1 to questions 1 and 2 give
                            // 1:2;2:1;
                            builder.replace(0, builder.length(), "");
                            for (RiskCheckData check : items) {
                                if (!"last_item".equals(check.title)) {
                                    builder.append(check.orderNum).append(":").append(check.answer).append(";");
                                }
                            }
                            L.d(TAG, "onClick: " + builder.toString());
                            submitRiskAnswers(builder.toString());
                        }
                    });
                }
            }

            public void bind(RiskCheckData data) {
                // Set before any button is checked, so the change listener writes the restored
                // answer into this item and not into the one bound before it.
                this.riskData = data;
                if (!"last_item".equals(riskData.title)) {
                    List<String> strs = data.chooseItem;
                    titleView.setText(data.title);
                    int count =  choiceGroup.getChildCount();
                    // Buttons are added only when the group is empty, so a holder that already has
                    // buttons keeps its original choice texts.
                    if (count <= 0) {
                        for (int i = 0; i < strs.size(); i ++) {
                            RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                            rb.setTag(i + 1);
                            choiceGroup.addView(rb);
                            rb.setText(strs.get(i));
                        }
                    }
                    for (int i = 0; i < strs.size(); i ++) {
                        RadioButton rb = (RadioButton) choiceGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(data.answer)) {
                            // The stored answer is the 1-based option number, matched against i +
                            // 1. The loop stops after checking the matching button.
                            int index = Integer.valueOf(data.answer);
                            if (index == i + 1) {
                                rb.setChecked(true);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
