/*
 * Runs a risk-assessment questionnaire and sends the answers to the server. The questions arrive
 * as a serialized list in the intent, and the adapter appends a sentinel entry so that the last
 * row of the RecyclerView becomes the submit button. As the user taps, answers are written
 * straight back into each RiskCheckData, so the one items list serves as both the display model
 * and the answer store. On submit, the code checks that every question is answered, encodes all
 * answers into one string and sends it as request 34 on the qq or gp trade connection, chosen by
 * from_where. The reply comes through mHandler into onMessage, which shows the server's text and
 * closes the screen.
 */
package com.brisavex.ui.huaan.sdx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.Iterator;
import java.util.List;

//风险测评
public class HuaAnRiskCheckActivity extends BaseActivity {

    RecyclerView recyclerView;
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    /**
     * Comes from the "protical_index" extra and is sent unchanged as ProtocalIndex with the
     * answers.
     */
    private String protocolIndex;
    /**
     * Set from "from_where"; the value 1 sends on the qq connection with the qq account, and any
     * other value uses the gp connection and account.
     */
    private int fromWhere;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool size of zero for view type 0 keeps discarded question rows from being pooled and
        // rebound to a different question. bind adds radio buttons only when the group is empty,
        // so a pooled row would keep the previous question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        TextView tv_title = findViewById(R.id.tv_title);    //标题条文字
        Intent intent = getIntent();    //获取意图
        Bundle bundle = intent.getExtras(); //获取bundle
        if (bundle != null) {
            //获取附带的参数
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                tv_title.setText(bundle.getString("paper_title"));
                List<RiskCheckData> items = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // With a null or empty list no adapter is attached, so even the submit row never
                // appears.
                if (items != null && items.size() > 0) {
                    MyAdapter myAdapter = new MyAdapter(this, items);
                    recyclerView.setAdapter(myAdapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // What 100 stands for is not shown; the code reads arg1 as the request id and handles
            // only 34, the id used by submitRiskCheck. It shows field 559 of the reply as a toast
            // and closes.
            case 100: {
                int wParam = msg.arg1; //当前请求指令
                if (wParam == 34) {
                    MDBFNew spk = (MDBFNew) msg.obj;
                    final String return_msg = spk.getString(559);
                    Toast.makeText(this, return_msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            // For 102, only a String payload is shown and closes the screen; any other payload is
            // ignored and the screen stays open.
            case 102: {
                if (msg.obj instanceof String) {
                    final String msgContent = (String) msg.obj;
                    Toast.makeText(this, msgContent, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * This is the same list object taken from the intent, so the sentinel added below and
         * every answer recorded later end up in that list.
         */
        private List<RiskCheckData> items;

        public MyAdapter(Context ctx, List<RiskCheckData> items) {
            this.items = items;
            // The sentinel is told apart from real questions only by the title "last_item". Every
            // loop in the holder skips it by that title, so a real question with that title would
            // be treated as the button row.
            RiskCheckData itemLin = new RiskCheckData();
            itemLin.title = "last_item";
            this.items.add(itemLin);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyAdapter.MyViewHolder vh;
            if (viewType == 0) {
                vh = new MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                vh = new MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, which is the sentinel, gets type 1. For example, with 10
            // questions the list has 11 entries, positions 0 to 9 are question rows and position
            // 10 is the submit button.
            if (position != items.size() - 1) {
                return 0;
            }
            return 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private LinearLayout checkBoxContainer;
            private RadioGroup checkGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private RiskCheckData boundData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    checkGroup = itemView.findViewById(R.id.rg_check_datas);
                    checkBoxContainer = itemView.findViewById(R.id.line_multiple_choose);
                    // The RadioButton tags hold 1-based option numbers, so the stored answer for
                    // the second option is "2". The boundData check skips changes that happen
                    // before the first bind.
                    checkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            if (boundData != null) {
                                RadioButton checkedBtn = radioGroup.findViewById(i);
                                boundData.answer = String.valueOf(checkedBtn.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + boundData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each unanswered question adds its number and a comma to the tip. For
                            // example, if questions 3 and 5 are left open, the tip grows to
                            // "您还有第3,5," and then loses its trailing comma before the ending is
                            // added.
                            StringBuilder tip = new StringBuilder("您还有第");
                            StringBuilder answer_info = new StringBuilder();
                            boolean allDone = true;
                            for (RiskCheckData iter : items) {
                                // A single-choice question counts as done once answer is
                                // non-empty, and a multi-choice one once chooses has at least one
                                // entry. Other questType values are never flagged.
                                if (iter.questType == 0) {
                                    if (TextUtils.isEmpty(iter.answer) && !"last_item".equals(iter.title)) {
                                        allDone = false;
                                        tip.append(iter.orderNum);
                                        tip.append(",");
                                    }
                                } else if (iter.questType == 1) {
                                    if (!"last_item".equals(iter.title) && iter.chooses.size() <= 0) {
                                        allDone = false;
                                        tip.append(iter.orderNum);
                                        tip.append(",");
                                    }
                                }
                            }
                            if (!allDone) {
                                tip.deleteCharAt(tip.length() - 1);
                                tip.append("题没有做完.");
                                Toast.makeText(HuaAnRiskCheckActivity.this, tip.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                answer_info.replace(0, answer_info.length(), "");
                                // Encodes each real question as "order:answer;", with the chosen
                                // option numbers of a multi-choice question joined by ":" in the
                                // order they were clicked. For example, question 1 answered 2 and
                                // question 2 with choices [1,3] give "1:2;2:1:3;".
                                for (RiskCheckData data : items) {
                                    if (!"last_item".equals(data.title)) {
                                        answer_info.append(data.orderNum);
                                        answer_info.append(":");
                                        if (data.questType == 0) {
                                            answer_info.append(data.answer);
                                        } else if (data.questType == 1) {
                                            for (int i = 0; i < data.chooses.size(); i++) {
                                                int c = data.chooses.get(i);
                                                if (i == data.chooses.size() - 1) {
                                                    answer_info.append(c);
                                                } else {
                                                    answer_info.append(c);
                                                    answer_info.append(":");
                                                }
                                            }
                                        }
                                        answer_info.append(";");
                                    }
                                }
                                L.d(TAG, "onClick: " + answer_info.toString());
                                submitRiskCheck(answer_info.toString());
                            }
                        }
                    });
                }
            }

            public void bind(RiskCheckData data) {
                // The holder is pointed at the new item first, so the listeners write into the
                // right RiskCheckData and restoring a radio check below writes the same answer
                // back.
                boundData = data;
                if (!"last_item".equals(boundData.title)) {
                    final List<String> chooses = data.chooseItem;
                    titleView.setText(data.title);
                    if (data.questType == 0) {
                        // Radio buttons are built only into an empty group, so binding the same
                        // holder again does not duplicate the options.
                        if (checkGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooses.size(); i++) {
                                RadioButton checkBtn = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, checkGroup, false);
                                checkBtn.setTag(i + 1);
                                checkGroup.addView(checkBtn);
                                checkBtn.setText(chooses.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        for (int i = 0; i < chooses.size(); i++) {
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, checkGroup, false);
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tag is read when the box is clicked, so setting it after
                                    // the listener is attached still gives the 1-based option
                                    // number.
                                    int check_index = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        data.chooses.add(check_index);
                                    } else {
                                        checkBox.setChecked(false);
                                        // Unchecking removes every entry equal to that option
                                        // number, so one uncheck also clears any duplicates.
                                        for (Iterator<Integer> iterator = data.chooses.iterator(); iterator.hasNext(); ) {
                                            Integer i = iterator.next();
                                            if (i == check_index) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            });
                            checkBox.setTag(i + 1);
                            checkBoxContainer.addView(checkBox);
                            checkBox.setText(chooses.get(i));
                        }
                    }
                    // Restores the saved state when a row binds. A single-choice answer is parsed
                    // back to its 1-based number to find the matching button, and each
                    // multi-choice number n checks child n-1 of the checkbox container.
                    if (data.questType == 0) {
                        for (int i = 0; i < chooses.size(); i++) {
                            RadioButton check = (RadioButton) checkGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer)) {
                                int allChecked = Integer.valueOf(data.answer);
                                if (allChecked == i + 1) {
                                    check.setChecked(true);
                                    break;
                                }
                            }
                        }
                    } else if (data.questType == 1) {
                        for (Integer i : data.chooses) {
                            CheckBox check = (CheckBox) checkBoxContainer.getChildAt(i - 1);
                            check.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    private void submitRiskCheck(String answerinfo) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answerinfo;
        // The handler is set on the chosen connection before sending, so the reply to request 34
        // arrives in onMessage. The answer string goes out in the accRiskLevel field together with
        // the account's fund account and trade password.
        if (fromWhere == 1) {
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
}
