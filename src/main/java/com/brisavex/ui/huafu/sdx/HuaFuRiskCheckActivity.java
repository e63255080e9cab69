/*
 * Runs a risk-assessment questionnaire: it fetches the questions, their options and the paper
 * title through three chained trade-server queries, shows them in a RecyclerView, and submits the
 * chosen answers. Each request registers this activity's handler on the chosen trade connection,
 * and onMessage dispatches replies by the request code in arg1. The 36 reply triggers the 37
 * query, which triggers 39, so the list is built only after all three have arrived; 34 answers the
 * submission. fromWhere, read from the launching intent, picks the qq or gp connection and account
 * for every request. The adapter appends a sentinel row titled "last_item" that holds the submit
 * button, and the submission reply's risk level is shown in a dialog that either clears the
 * answers for a retake or closes the screen.
 */
package com.brisavex.ui.huafu.sdx;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions, option texts and the user's picks all live in the RiskCheckData objects of questList.
 * The adapter holds that same list instance, so validation, reset and the reply handlers all work
 * on the same objects.
 */
public class HuaFuRiskCheckActivity extends BaseActivity {

    RecyclerView recyclerView;
    static final String TAG = RiskCheckActivity.class.getSimpleName();

    private MyAdapter adapter;
    // 顶部文字
    private TextView titleView;
    // 问题列表
    private List<RiskCheckData> questList = new ArrayList<>();
    /**
     * Sent unchanged as ProtocalIndex in every query and in the submission; nothing in this class
     * reassigns it.
     */
    private String protocolIndex = "1";
    // 登录方式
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
    protected void initViews() {

        // The on-screen back arrow ends the screen with result 101, the same as the system back
        // key.
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            returnToCaller();
        });
        // init RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool size of zero for view type 0 stops question holders from being handed to other
        // questions. bind adds option buttons into a holder's groups, so a reused holder would
        // still carry the previous question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        titleView = findViewById(R.id.tv_title);

        // Without extras no query is sent and the list stays empty. getInt returns 0 for a missing
        // "from_where", which selects the gp branch everywhere.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            try {
                fromWhere = bundle.getInt("from_where");
                // Starts the 36 → 37 → 39 query chain; the rest of the loading happens in
                // onMessage.
                requestQuestionList(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    private void showRiskTestDialog(String accRiskLevel) {
        // accRiskLevel is the string read from field 559 of the 34 reply.
        RiskTestDialog dialog = RiskTestDialog.newInstance(accRiskLevel);
        dialog.setButtonClickCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onConfirm() {
                // Confirm keeps the activity open and clears every answer so the questionnaire can
                // be taken again.
                resetAnswers();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Cancel closes with RESULT_OK, which a caller can tell apart from the 101 sent by
                // back navigation and errors.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 风险测试答案提交
     *
     * @param answerString 答案字符串
     */
    final void submitRiskAnswers(String answerString) {
        // The encoded answer string is carried in the accRiskLevel field of the request. The
        // handler is set before sending so that the 34 reply reaches onMessage here.
        QlMobileApp mApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answerString;
        // fromWhere 1 uses the qq connection and account; any other value uses gp. The same split
        // appears in all four senders.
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

    /**
     * Sends query 36 for the question list of the given paper; its reply fills questList.
     */
    private void requestQuestionList(String proindex) {
        QlMobileApp mApp = QlMobileApp.getInstance();

        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = proindex;
        if (fromWhere == 1) {

            AccountInfo.BasicInfo basicInfo = mApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            // The handler must be registered before the send, or the reply would go to whichever
            // handler the shared connection last held.
            if (mApp != null && mApp.mTradeqqNet != null) {
                mApp.mTradeqqNet.setHandler(mHandler);
                mApp.mTradeqqNet.sendSdxInfo36(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            if (mApp != null && mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mHandler);
                mApp.mTradegpNet.sendSdxQuery36(info);
            }
        }
    }

    /**
     * Sends query 37 for the option texts. It is only called after the 36 reply, so the questions
     * the options are matched to already exist.
     */
    private void requestAnswerList(String proindex) {
        QlMobileApp mApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = proindex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            if (mApp != null && mApp.mTradeqqNet != null) {
                mApp.mTradeqqNet.setHandler(mHandler);
                mApp.mTradeqqNet.sendSdxInfo37(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            if (mApp != null && mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mHandler);
                mApp.mTradegpNet.sendSdxQuery37(info);
            }
        }
    }

    /**
     * Sends query 39 for the paper title; its reply is the last step of loading and creates the
     * adapter.
     */
    private void requestPaperTitle(String proindex) {
        QlMobileApp mApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = proindex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            if (mApp != null && mApp.mTradeqqNet != null) {
                mApp.mTradeqqNet.setHandler(mHandler);
                mApp.mTradeqqNet.sendSdxInfo39(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            if (mApp != null && mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mHandler);
                mApp.mTradegpNet.sendSdxQuery39(info);
            }
        }
    }

    /**
     * Clears every user choice while keeping questions and option texts.
     */
    private void resetAnswers() {
        try {
            // If the adapter was never created (no questions loaded), the resulting exception
            // closes the screen instead.
            for (RiskCheckData data : adapter.items) {
                data.answer = "";
                // Single-choice questions keep their pick only in answer; multi-choice questions
                // keep them in chooses, so only those lists need clearing.
                if (data.questType == 1) {
                    data.chooses.clear();
                }
            }
            // Rebinding unchecks the buttons through bind's empty-answer branches.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        returnToCaller();
    }

    private void returnToCaller() {
        // 101 marks leaving without a completed submission; the dialog's cancel path uses
        // RESULT_OK instead.
        setResult(101);
        finish();
    }

    @Override
    public void onMessage(Message mes) {
        // what 100 carries a reply packet whose request code is in arg1. what 102 with a String
        // payload shows that text and closes the screen.
        switch (mes.what) {
            case 100:
                if (mes.arg1 == 34) {
                    MDBFNew packet = (MDBFNew) mes.obj;
                    // Only field 559 of the submission reply is used, passed as-is to the dialog.
                    String accRiskLevel = packet.getString(559);
                    showRiskTestDialog(accRiskLevel);
                } else if (mes.arg1 == 36) {
                    // 获取试题信息
                    Log.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew packet = (MDBFNew) mes.obj;
                    // Clearing first means a repeated 36 reply replaces the questions instead of
                    // appending duplicates.
                    questList.clear();
                    int count = packet.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        packet.moveToRecord(i);
                        // Field 682 is the server's question number, 685 the text and 683 the
                        // type: 0 single choice, 1 multi choice.
                        int questno = packet.getInt(682);
                        String quest = packet.getString(685);
                        int questtype = packet.getInt(683);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questno;
                        // orderNum is the 1-based display position, separate from questNo. The
                        // third record gets orderNum 3 and the title "3、" plus its text, whatever
                        // its questNo is.
                        data.orderNum = (i + 1);
                        data.questType = questtype;
                        data.title = data.orderNum + "、" + quest;
                        questList.add(data);
                    }
                    // Chains the options query now that the questions exist to match against.
                    requestAnswerList(protocolIndex);
                } else if (mes.arg1 == 37) {
                    // 获取试题答案信息
                    Log.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew answerPacket = (MDBFNew) mes.obj;
                    int count = answerPacket.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        answerPacket.moveToRecord(i);
                        String answer = answerPacket.getString(687);
                        int questno = answerPacket.getInt(682);
                        // Options are matched to questions by questNo. A record whose number
                        // matches no question is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questno, questList);
                        if (data != null) {
                            // Record order sets option order: the option at list index i is later
                            // offered with value i+1.
                            data.chooseItem.add(answer);
                        }
                    }
                    // Chains the title query, the last step before the list is shown.
                    requestPaperTitle(protocolIndex);
                } else if (mes.arg1 == 39) {
                    // 获取试卷的信息
                    Log.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew paperPacket = (MDBFNew) mes.obj;
                    String title = paperPacket.getString(693);
                    titleView.setText(title);

                    // With no questions, only the title is set and no adapter is created.
                    if (questList != null && questList.size() > 0) {
                        // The constructor appends the sentinel row to questList itself.
                        adapter = new MyAdapter(this, questList);
                        recyclerView.setAdapter(adapter);
                    }
                }

                break;
            case 102:
                if (mes.obj instanceof String) {
                    // The error text is shown before the screen closes with 101.
                    Toast.makeText(this, mes.obj.toString(), Toast.LENGTH_SHORT).show();
                    returnToCaller();
                }
                break;
        }
    }

    // 内部类 MyAdapter
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * The same list object as the activity's questList, including the appended sentinel.
         */
        List<RiskCheckData> items;

        public MyAdapter(Context context, List<RiskCheckData> items) {
            this.items = items;
            // The sentinel is recognised everywhere by its title "last_item". It renders the
            // submit button and is skipped during validation and encoding.
            RiskCheckData lastItemData = new RiskCheckData();
            lastItemData.title = "last_item";
            this.items.add(lastItemData);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int pos) {
            RiskCheckData data = items.get(pos);
            myViewHolder.bind(data);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, the sentinel, gets type 1; every question row gets type 0.
            if (position == items.size() - 1) {
                return 1; // 最后一个是特殊View, 它含有底部按钮视图
            } else {
                return 0;
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            View view = null;
            // The parameter receives the view type from getItemViewType, not an adapter position.
            if (position == 0) {
                view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, viewGroup, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, viewGroup, false);
            }

            return new MyViewHolder(view, position);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {


            private LayoutInflater inflater = getLayoutInflater();
            private RadioGroup radioGroup;
            private TextView titleView;
            private TextView lastDivideView;
            private LinearLayout multipleChooseLayout;
            /**
             * Set by bind. Listeners read it, so picks are written to whichever question the
             * holder currently shows.
             */
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int position) {
                super(itemView);

                lastDivideView = itemView.findViewById(R.id.tv_last_divide);

                if (position == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = itemView.findViewById(R.id.line_multiple_choose);

                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        // Guards against the listener firing before the first bind has set
                        // currentData.
                        if (currentData == null) return;
                        RadioButton radioButton = group.findViewById(checkedId);
                        // Tags are 1-based option numbers, so picking the second button stores the
                        // answer "2".
                        String answer = String.valueOf(radioButton.getTag());
                        currentData.answer = answer;
                        Log.d(TAG, "onCheckedChanged: answer = " + answer);
                    });

                } else {
                    // Only the sentinel holder gets this click handler, which validates and then
                    // submits every question.
                    itemView.findViewById(R.id.button_submit).setOnClickListener(view -> {
                        StringBuilder builder = new StringBuilder();
                        builder.append("您还有第");
                        boolean flag = true;
                        // Both branches check the title so the sentinel never counts as
                        // unanswered.
                        for (RiskCheckData data : items) {
                            if (data.questType == 0) {
                                if (TextUtils.isEmpty(data.answer)) {
                                    if (!"last_item".equals(data.title)) {
                                        builder.append(data.orderNum);
                                        builder.append(",");
                                        flag = false;
                                    }
                                }
                            } else if (data.questType == 1) {
                                if (!"last_item".equals(data.title)) {
                                    if (data.chooses.size() <= 0) {
                                        builder.append(data.orderNum);
                                        builder.append(",");
                                        flag = false;
                                    }
                                }
                            }
                        }
                        if (!flag) {
                            // Drops the trailing comma. With questions 2 and 5 unanswered, the
                            // toast reads "您还有第2,5题没有做完.".
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append("题没有做完.");
                            Toast.makeText(HuaFuRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            DialogUtils utils = new DialogUtils(HuaFuRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                            utils.setonClick(new IClickCallBack() {
                                @Override
                                public void onClickOk() {
                                    utils.dismiss();
                                    // The validation builder is reused after being emptied, so it
                                    // now holds the submission string.
                                    builder.replace(0, builder.length(), "");

                                    // Each question becomes orderNum:picks; followed by a
                                    // semicolon. For Q1 single answer 2 and Q2 multi picks 1 and
                                    // 3, the result is "1:2;2:1,3;".
                                    for (RiskCheckData data : items) {
                                        if (!"last_item".equals(data.title)) {
                                            builder.append(data.orderNum);
                                            builder.append(":");
                                            if (data.questType == 0) {
                                                builder.append(data.answer);
                                            } else if (data.questType == 1) {
                                                // Multi-choice picks are listed in the order they
                                                // were clicked, not sorted.
                                                for (int i = 0; i < data.chooses.size(); i++) {
                                                    int num = data.chooses.get(i);
                                                    if (i == data.chooses.size() - 1) {
                                                        builder.append(num);
                                                    } else {
                                                        builder.append(num);
                                                        builder.append(",");
                                                    }
                                                }
                                            }
                                            builder.append(";");
                                        }
                                    }
                                    Log.d(TAG, "onClick: " + builder.toString());
                                    // Sends query 34; its reply opens the risk-level dialog
                                    // through onMessage.
                                    submitRiskAnswers(builder.toString());
                                }

                                @Override
                                public void onClickCancel() {
                                    utils.dismiss();
                                }
                            });
                            utils.show();
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    });
                }
            }

            // View和数据绑定
            public void bind(RiskCheckData data) {

                currentData = data;

                // The sentinel row has nothing to bind; its button handler was wired in the
                // constructor.
                if ("last_item".equals(currentData.title)) {


                } else {
                    lastDivideView.setVisibility(View.VISIBLE);
                    List<String> chooses = data.chooseItem;
                    titleView.setText(data.title);

                    if (data.questType == 0) {
                        // 单选
                        if (radioGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooses.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                // The 1-based tag is what the group listener stores as the answer.
                                button.setTag(i + 1);
                                radioGroup.addView(button);
                                button.setText(chooses.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        // 多选
                        for (int i = 0; i < chooses.size(); i++) {
                            CheckBox button = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            button.setOnClickListener(view1 -> {
                                if (button.getTag() == null) return;
                                // The tag holds the 1-based option number, set just below.
                                int choose = Integer.valueOf(button.getTag().toString());
                                if (button.isChecked()) {
                                    data.chooses.add(choose);
                                } else {
                                    try {
                                        // Passing an Integer object makes List.remove delete that
                                        // value rather than the element at that index, so
                                        // unchecking option 2 removes the value 2.
                                        data.chooses.remove(Integer.valueOf(choose));
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            });
                            button.setTag(i + 1);
                            multipleChooseLayout.addView(button);
                            button.setText(chooses.get(i));
                        }
                    }

                    // Restores the single-choice pick. Buttons are indexed from 0 while answers
                    // are 1-based, so the answer "2" checks child 1.
                    if (data.questType == 0) {
                        for (int i = 0; i < chooses.size(); i++) {
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(currentData.answer)) {
                                int answer = Integer.parseInt(currentData.answer);
                                if (answer == i + 1) {
                                    radioButton.setChecked(true);
                                }
                            } else {
                                // An empty answer (as after resetAnswers) unchecks every button.
                                radioButton.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {
                        // Stored picks are 1-based, so pick 3 maps to child index 2.
                        for (Integer chosenItem : currentData.chooses) {
                            CheckBox ckb = (CheckBox) multipleChooseLayout.getChildAt(chosenItem - 1);
                            ckb.setChecked(true);
                        }
                        // With no picks (as after resetAnswers), every checkbox is explicitly
                        // unchecked.
                        if (currentData.chooses.size() == 0) {
                            int count = multipleChooseLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                CheckBox ckb = (CheckBox) multipleChooseLayout.getChildAt(i);
                                ckb.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
