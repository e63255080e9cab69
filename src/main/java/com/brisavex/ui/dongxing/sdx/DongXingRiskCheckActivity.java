/*
 * Shows a risk questionnaire received through the launching Intent, records one numbered choice
 * per question and submits all answers as one request. initViews reads the extras and creates
 * MyAdapter, which appends a marker item so the last row becomes a submit button. Each question
 * row's RadioGroup stores the chosen option's 1-based tag in its RiskCheckData.answer. Submitting
 * either lists the unanswered order numbers in a toast, or encodes every answer and sends it over
 * the trade connection selected by fromWhere. That connection's handler is first set to this
 * activity, so onMessage can show the reply and finish.
 */
package com.brisavex.ui.dongxing.sdx;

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

public class DongXingRiskCheckActivity extends BaseActivity {
    /**
     * The tag uses RiskCheckActivity's simple name, so log output from this class appears under
     * that name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * A value of 1 routes submission through the qq account and connection. Anything else routes
     * it through the gp ones, including 0 when the extra was not supplied.
     */
    private int fromWhere;
    /**
     * Copied as-is into SdxInfo.ProtocalIndex; it is null when the extra is missing.
     */
    private String protocolIndex;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // question rows are never recycled, so each keeps its own radio buttons
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        TextView titleView = (TextView) findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // The launching code must use exactly these key strings, spelling included.
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                titleView.setText(bundle.getString("paper_title"));
                // A non-List extra throws ClassCastException, which the catch below only logs,
                // leaving the screen without rows.
                List<RiskCheckData> datas = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // If the list is null or empty no adapter is set, so even the submit row is
                // absent.
                if (datas != null && datas.size() > 0) {
                    MyAdapter myAdapter = new MyAdapter(this, datas);
                    recyclerView.setAdapter(myAdapter);
                }
            } catch (Exception ex) {
                L.e(ex.getMessage());
            }
        }
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    public void onMessage(Message msg) {
        // Each handled case shows a toast and finishes the activity. Other what values, or a 100
        // with arg1 other than 34, are ignored and leave the screen open.
        switch (msg.what) {
            case 100:
                if(msg.arg1 == 34) {
                    // For arg1 34 the object is cast to MDBFNew, and its string under key 559
                    // becomes the toast text.
                    MDBFNew pkt = (MDBFNew)msg.obj;
                    Toast.makeText(this, pkt.getString(559), Toast.LENGTH_SHORT).show();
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

    /**
     * The encoded answers go into accRiskLevel. The handler is assigned before the send so the
     * reply is delivered to onMessage.
     */
    private void submitRiskCheck(String answer) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answer;
        // For example, fromWhere 1 sends on mTradeqqNet with qqAccountInfo's ZJZH and PassWord;
        // otherwise the gp connection and account are used.
        if(fromWhere == 1) {
            app.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(app.mTradeqqNet, sdxInfo);
        } else {
            app.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(app.mTradegpNet, sdxInfo);
        }
    }

    /**
     * The items are all questions followed by one marker, so the final position is always the
     * submit row.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        /**
         * The marker is appended to the list it receives, which therefore grows by one; context
         * goes unused.
         */
        public MyAdapter(Context context, List<RiskCheckData> items) {
            this.items = items;
            // trailing marker item, shown as the submit button row
            RiskCheckData checkData = new RiskCheckData();
            checkData.title = "last_item";
            this.items.add(checkData);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets the question layout; type 1 gets the submit-button layout.
            if(viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For two questions the size is 3: positions 0 and 1 are type 0, and position 2, the
            // marker, is type 1.
            if (position != items.size() - 1) {
                return 0;
            }
            return 1;
        }

        /**
         * currentData tracks the last item bound to this holder, and the radio listener saves the
         * answer there.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private RadioGroup radioGroup;
            private TextView titleView;
            private LayoutInflater inflater;
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = getLayoutInflater();
                if(viewType == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            // No answer is saved for a check change that happens before the first
                            // bind.
                            if(currentData != null) {
                                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                                // Tags are Integers set to i+1 in bindData, so choosing the first
                                // button saves "1".
                                currentData.answer = String.valueOf(rb.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + currentData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After the prefix, each unanswered question adds its orderNum and a
                            // comma; the marker row is skipped by its title.
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            boolean completeCheck = true;
                            for (RiskCheckData data : items) {
                                if(TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) {
                                    completeCheck = false;
                                    builder.append(data.orderNum).append(",");
                                }
                            }
                            if(!completeCheck) {
                                // Reaching this branch means at least one number and comma were
                                // appended, so the last comma is dropped. For example, a gap at
                                // question 4 alone yields the prefix, "4" and the suffix.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(DongXingRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // 提交答案
                                builder.replace(0, builder.length(), "");
                                // After clearing, each question is written as "orderNum:answer;".
                                // For example, answers 3 and 1 give "1:3;2:1;", including the
                                // trailing semicolon.
                                for (RiskCheckData data : items) {
                                    if("last_item".equals(data.title))
                                        continue;
                                    builder.append(data.orderNum).append(":").append(data.answer).append(";");
                                }
                                L.d(TAG, "onClick: " + builder.toString());
                                // Sends the encoded string; the reply or error text is then
                                // handled in onMessage.
                                submitRiskCheck(builder.toString());
                            }
                        }
                    });
                }
            }

            /**
             * Only question items are filled in; the marker row has no title view or radio group.
             */
            public void bindData(RiskCheckData data) {
                currentData = data;
                if(!"last_item".equals(currentData.title)) {
                    List<String> chooses = data.chooseItem;
                    titleView.setText(data.title);
                    // Buttons are added only when the group has no children, so rebinding the same
                    // holder does not duplicate them.
                    if(radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooses.size(); i++) {
                            RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            // The listener saves this 1-based tag, and the restore loop below
                            // matches against it.
                            button.setTag(i+1);
                            radioGroup.addView(button);
                            button.setText(chooses.get(i));
                        }
                    }
                    // 选上
                    for (int i = 0; i < chooses.size(); i++) {
                        RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                        // A saved answer "3" checks the child at index 2, and the listener then
                        // stores the same value again. When there is no answer, every button is
                        // left unchecked.
                        if (!TextUtils.isEmpty(data.answer) && Integer.valueOf(data.answer) == i + 1) {
                            button.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
