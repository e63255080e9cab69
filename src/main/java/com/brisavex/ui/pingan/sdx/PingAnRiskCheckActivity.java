/*
 * Shows a questionnaire passed in through the intent extras as a vertical list of question rows
 * followed by one submit row, and sends the collected answers over a trade connection. initViews
 * reads the extras and builds MyAdapter over the question list. The adapter appends a sentinel
 * item titled "last_item", so the final position becomes the submit button. Each question row
 * writes the user's choice straight into its RiskCheckData: a 1-based answer string for single
 * choice (questType 0), or 1-based numbers in chooses for multiple choice (questType 1). The
 * submit click checks every question, encodes the answers into one string and passes it to
 * submitRiskLevel, which picks the account and connection by fromWhere; onMessage then shows the
 * reply as a toast and closes the screen.
 */
package com.brisavex.ui.pingan.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.Iterator;
import java.util.List;

public class PingAnRiskCheckActivity extends BaseActivity {

    private static final String TAG = PingAnRiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * Protocol index read from the "protical_index" extra and copied into each submitted SdxInfo.
     */
    private String protocalIndex;
    /**
     * A value of 1 selects the qq account and connection in submitRiskLevel; any other value
     * selects the gp ones, including the 0 that getInt returns when the extra is absent.
     */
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
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 题目项不放入回收池复用
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View type 0 is the question row. Allowing zero pooled views means a discarded question
        // row is not rebound to another question, which matters because bindData only fills a
        // radio group that is still empty.
        pool.setMaxRecycledViews(0,0);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up. A missing or empty "paper_item" list also leaves the
        // adapter unset, so not even the submit row appears.
        if (bundle != null) {
            try {
                protocalIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                mTvTitle.setText(bundle.getString("paper_title"));
                // Unchecked cast. A wrong type throws here and is caught below, where the message
                // is only logged and the screen stays without a list.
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
        // Replies come through mHandler, which submitRiskLevel gives to the trade connection.
        // Message what 100 with arg1 34 is treated as the reply to the send call of the same
        // number: the text at field 559 of the MDBFNew body is shown and the screen closes. Other
        // arg1 values are ignored.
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
            // A String payload under what 102 is shown as it is and also closes the screen;
            // payloads of any other type are ignored.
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
     * The answer parameter is the encoded string built by the submit row and is stored as
     * accRiskLevel. The account number and trade password come from the same side as the
     * connection used. The chosen account info and its mBasicInfo must be non-null, because they
     * are read before the connection check.
     */
    private void submitRiskLevel(String answer) {
        QlMobileApp mApp = QlMobileApp.getInstance();

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocalIndex;
        sdxInfo.accRiskLevel = answer;

        if (fromWhere == 1) {
            sdxInfo.zjzh = mApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.qqAccountInfo.mBasicInfo.PassWord;
            // 发送交易
            if (mApp != null && mApp.mTradeqqNet != null) {
                // The handler is set before sending so that the reply reaches onMessage.
                mApp.mTradeqqNet.setHandler(mHandler);
                mApp.mTradeqqNet.sendSdxInfo34(sdxInfo);
            }

        } else {
            sdxInfo.zjzh = mApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mApp.gpAccountInfo.mBasicInfo.PassWord;
            // 发送交易
            if (mApp != null && mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mHandler);
                mApp.mTradegpNet.sendSdxInfo34(sdxInfo);
            }
        }
    }

    /**
     * Adapter over the question list plus the submit row. It shares items with the submit click,
     * which reads the answers that the question rows have written into them.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * Adds the sentinel to the list passed in, so that list grows by one. For n questions,
         * positions 0 to n-1 are questions and position n is the submit row.
         */
        public MyAdapter(PingAnRiskCheckActivity activity, List<RiskCheckData> items) {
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
            // Type 0 inflates a question row and type 1 inflates the submit row. The type is
            // passed on so the holder knows which views to look up.
            return viewType == 0 ? new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType) :
                    new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // With 4 questions, items has 5 entries, so position 4 gets type 1 (submit) and
            // positions 0 to 3 get type 0.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LayoutInflater inflater = getLayoutInflater();
            /**
             * The question currently bound. It is null until bindData runs, which is why the radio
             * listener checks it.
             */
            private RiskCheckData item;

            private TextView titleView;
            private RadioGroup radioGroup;
            private LinearLayout multipleChooseLayout;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (item != null) {
                                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                // Button tags are the Integers i + 1 set in bindData, so picking
                                // the third option stores "3".
                                item.answer = String.valueOf(radioButton.getTag());
                                Log.d(TAG, "onCheckedChanged: answer = " + item.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Validation pass: after a fixed prefix, lists the orderNum of each
                            // unanswered question, separated by commas.
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            boolean isAllAnswer = true;
                            for (RiskCheckData item : items) {
                                switch (item.questType) {
                                    case 0:
                                        // A single-choice question is unanswered while answer is
                                        // null or empty. The sentinel row is recognised and
                                        // skipped by its title.
                                        if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                            builder.append(item.orderNum);
                                            builder.append(",");
                                            isAllAnswer = false;
                                        }
                                        break;
                                    case 1:
                                        if (!"last_item".equals(item.title)) {
                                            // A multiple-choice question counts as unanswered
                                            // while chooses is empty.
                                            if (item.chooses.size() <= 0) {
                                                builder.append(item.orderNum);
                                                builder.append(",");
                                                isAllAnswer = false;
                                            }
                                        }
                                        break;
                                }
                            }

                            if (!isAllAnswer) {
                                // This is reached only after at least one number and comma were
                                // added, so it drops the trailing comma. For example, if questions
                                // 3 and 5 are missing, the message is the prefix, then "3,5", then
                                // the suffix.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(PingAnRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Clears the buffer so it can be reused for the answer string. Each
                            // question becomes orderNum, a colon, its answer and a semicolon.
                            // Question 1 with answer "2" and question 2 with chooses [1, 3] give
                            // "1:2;2:1:3;". A questType other than 0 or 1 is not validated above
                            // and yields just "orderNum:;".
                            builder.replace(0, builder.length(), "");
                            for (RiskCheckData item : items) {
                                if (!"last_item".equals(item.title)) {
                                    builder.append(item.orderNum);
                                    builder.append(":");
                                    switch (item.questType) {
                                        case 0: {
                                            builder.append(item.answer);
                                            break;
                                        }
                                        case 1: {
                                            // Numbers come out in the order the boxes were ticked,
                                            // joined by colons, with no colon after the last one.
                                            for (int i = 0; i < item.chooses.size(); i++) {
                                                int choose = item.chooses.get(i);
                                                if (i == item.chooses.size() - 1) {
                                                    builder.append(choose);
                                                } else {
                                                    builder.append(choose);
                                                    builder.append(":");
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    builder.append(";");
                                }
                            }
                            Log.d(TAG, "onClick: " + builder.toString());
                            submitRiskLevel(builder.toString());
                        }
                    });
                }
            }

            /**
             * Binds one question: fills its option views, then re-applies the stored answer so a
             * rebound row shows the earlier choice. The sentinel row has no question views, so it
             * is skipped.
             */
            public void bindData(RiskCheckData data) {
                this.item = data;
                if (!"last_item".equals(this.item.title)) {
                    List<String> items = data.chooseItem;
                    titleView.setText(data.title);
                    if (data.questType == 0) {
                        // 单选
                        if (radioGroup.getChildCount() <= 0) {
                            // Options are built only while the group is empty, so rebinding the
                            // same holder keeps a single set of buttons. Each button's tag holds
                            // its 1-based option number.
                            for (int i = 0; i < items.size(); i++) {
                                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                radioButton.setTag(i + 1);
                                radioGroup.addView(radioButton);
                                radioButton.setText(items.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        // 多选
                        for (int i = 0; i < items.size(); i++) {
                            // Each CheckBox carries its 1-based option number as a tag. Ticking it
                            // appends that number to chooses, and unticking removes every copy of
                            // it.
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int number = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        data.chooses.add(number);
                                    } else {
                                        checkBox.setChecked(false);
                                        Iterator<Integer> iterator = data.chooses.iterator();
                                        while (iterator.hasNext()) {
                                            Integer choose = iterator.next();
                                            // The Integer is unboxed for this comparison, so
                                            // entries are matched by value.
                                            if (choose == number) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            });
                            checkBox.setTag(i + 1);
                            multipleChooseLayout.addView(checkBox);
                            checkBox.setText(items.get(i));
                        }
                    }
                    // 设置答案
                    if (data.questType == 0) {
                        // The answer must be a decimal string; for "2", the loop stops at the
                        // second button. Checking the button fires the group listener, which
                        // writes the same value back into item.
                        for (int i = 0; i < items.size(); i++) {
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer)) {
                                if (Integer.valueOf(data.answer) == i + 1) {
                                    radioButton.setChecked(true);
                                    break;
                                }
                            }
                        }
                    } else if (data.questType == 1) {
                        for (Integer choose : data.chooses) {
                            // Option number n maps back to child n - 1 of multipleChooseLayout,
                            // which relies on the boxes having been added in option order.
                            CheckBox checkBox = (CheckBox) multipleChooseLayout.getChildAt(choose - 1);
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
    }
}
