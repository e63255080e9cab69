/*
 * Shows a single-choice questionnaire from the intent extras as a list of question rows plus a
 * final submit row, and sends the answers over a trade connection. initViews reads the extras and
 * builds MyAdapter, which appends a sentinel item titled "last_item" that becomes the submit row.
 * Each row stores the tag of the picked radio button, a 1-based option number, as its item's
 * answer string. The submit click requires every question to have an answer, joins the answers
 * into one string and hands it to submitRiskLevel. onMessage then shows the reply as a toast and
 * closes the screen.
 */
package com.brisavex.ui.wanlian.sdx;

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

public class WanLianRiskCheckActivity extends BaseActivity {

    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    private String protocalIndex;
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
        // The back control is hidden and its text cleared, so this screen offers no back action of
        // its own.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 题目项不放入回收池复用
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Zero pooled views for type 0 keeps question rows from being rebound to other questions,
        // since bindData adds radio buttons only to an empty group.
        pool.setMaxRecycledViews(0,0);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // No extras, or a missing or empty list, leave the adapter unset, so neither the questions
        // nor the submit row appear. from_where reads as 0 when it is absent.
        if (bundle != null) {
            try {
                protocalIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                mTvTitle.setText(bundle.getString("paper_title"));
                // A failure while reading or casting the extras is caught below and only logged.
                List<RiskCheckData> items = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                if (items != null && items.size() > 0) {
                    MyAdapter adapter = new MyAdapter(this, items);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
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
        // Message what 100 with arg1 34 is handled as the reply to the send of the same number:
        // field 559 of the MDBFNew body is shown as a toast and the screen closes, while other
        // arg1 values are ignored. Message what 102 with a String payload is shown as a toast and
        // also closes the screen.
        switch (msg.what) {
            case 100: {
                int protocalId = msg.arg1;
                if (protocalId == 34) {
                    MDBFNew bodyInfo = (MDBFNew) msg.obj;
                    Toast.makeText(this, bodyInfo.getString(559), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            case 102: {
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the encoded answers as accRiskLevel. A fromWhere of 1 uses the qq connection and
     * account; any other value uses the gp ones. The handler is set first so the reply reaches
     * onMessage. The chosen connection and account info must be non-null, as they are used without
     * checks.
     */
    private void submitRiskLevel(String answer) {
        QlMobileApp mApp = QlMobileApp.getInstance();

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocalIndex;
        sdxInfo.accRiskLevel = answer;

        if (fromWhere == 1) {
            mApp.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = mApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.qqAccountInfo.mBasicInfo.PassWord;
            // 发送交易
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradeqqNet, sdxInfo);

        } else {
            mApp.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = mApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.gpAccountInfo.mBasicInfo.PassWord;
            // 发送交易
            TradeNetProcess.sendSdxInfoRequest34(mApp.mTradegpNet, sdxInfo);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * Adds the sentinel to the list passed in, so n questions become n + 1 rows with the
         * submit row last.
         */
        public MyAdapter(Context context, List<RiskCheckData> items) {
            this.items = items;
            RiskCheckData lastItem = new RiskCheckData();
            lastItem.title = "last_item";
            this.items.add(lastItem);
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
            return viewType == 0 ? new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType) :
                    new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position, the sentinel, gets type 1 (the submit row); all others are
            // type 0.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LayoutInflater inflater = getLayoutInflater();
            /**
             * The question currently bound. The radio listener ignores changes until bindData has
             * set it.
             */
            private RiskCheckData item;

            private TextView titleView;
            private RadioGroup radioGroup;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (item != null) {
                                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                // Tags are the Integers i + 1, so choosing the second option
                                // stores "2".
                                item.answer = String.valueOf(radioButton.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + item.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a fixed prefix, collects the orderNum of every question whose
                            // answer is null or empty, separated by commas.
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            boolean isAllAnswer = true;
                            for (RiskCheckData item : items) {
                                if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                    builder.append(item.orderNum);
                                    builder.append(",");
                                    isAllAnswer = false;
                                }
                            }

                            if (!isAllAnswer) {
                                // This is reached only after at least one number and comma were
                                // added, so it removes the final comma before the suffix is
                                // appended.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(WanLianRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Reuses the buffer for the answers. Each question gives orderNum, a
                            // colon, its answer and a semicolon, so answers "2" and "1" for
                            // questions 1 and 2 give "1:2;2:1;".
                            builder.replace(0, builder.length(), "");
                            for (RiskCheckData item : items) {
                                if (!"last_item".equals(item.title)) {
                                    builder.append(item.orderNum);
                                    builder.append(":");
                                    builder.append(item.answer);
                                    builder.append(";");
                                }
                            }
                            L.d(TAG, "onClick: " + builder.toString());
                            submitRiskLevel(builder.toString());
                        }
                    });
                }
            }

            /**
             * Skips the sentinel, whose row has no question views. Buttons are built only into an
             * empty group, and then the stored answer, which must be a decimal string, is checked
             * again. Checking fires the group listener, which writes the same value back.
             */
            public void bindData(RiskCheckData data) {
                item = data;
                if (!"last_item".equals(item.title)) {
                    List<String> items = data.chooseItem;
                    titleView.setText(data.title);
                    // 单选
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < items.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(items.get(i));
                        }
                    }
                    // 设置答案
                    for (int i = 0; i < items.size(); i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(data.answer)) {
                            if (Integer.valueOf(data.answer) == i + 1) {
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
