/*
 * Runs a risk-assessment questionnaire. It fetches the questions, their options and a paper title
 * over the trade network, shows them in a RecyclerView, sends the encoded answers, then shows the
 * server's verdict and confirms it. Every request goes through one of two network objects chosen
 * by fromWhere, and each one registers mHandler so that its reply reaches onMessage, which
 * dispatches on msg.arg1. The calls form a chain: reply 36 triggers request 37, 37 triggers 39,
 * and 39 builds the adapter. The submit row sends 34, whose reply opens the result dialog; that
 * dialog's confirm sends 6, whose reply ends the activity with RESULT_OK.
 */
package com.brisavex.ui.dongfangcaifu.sdx;

import android.app.Activity;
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

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class DongFangCaiFuRiskCheckActivity extends BaseActivity {
    private static final String TAG = DongFangCaiFuRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    private TextView titleView;
    /**
     * Sent as ProtocalIndex in every request. submitRiskLevel and confirmRiskLevel read this field
     * directly, while the three fetch methods take it as a parameter.
     */
    private String protocolIndex =  "1";
    /**
     * Shared between the reply handler, which fills it, and the adapter, which renders it and
     * appends its sentinel entry to this same list.
     */
    private List<RiskCheckData> questions = new ArrayList<>();
    /**
     * A value of 1 selects qqAccountInfo with mTradeqqNet. Any other value, including 0 when the
     * extra is absent, selects gpAccountInfo with mTradegpNet.
     */
    private int fromWhere;
    private MyAdapter adapter;
    /**
     * Holds the encoded answer string last passed to submitRiskLevel, so the confirm button can
     * resend exactly the same string with request 6.
     */
    private String riskLevel;
    /**
     * Filled from reply 34 and falls back to a fixed page when empty; showRiskTable loads it.
     */
    private String dataUrl;
    /**
     * Dialog body and button spec for showResultDialog. Both come from reply 34, so that dialog
     * must not open before that reply has arrived.
     */
    private String contentText;
    private String buttonText;

    /**
     * Shows the message from reply 6, the last step of the flow. Pressing its button reports
     * success to the caller and closes the screen.
     */
    private void showPrompt(String msg){
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_content", msg);
        // Uses the same dialog_button key the server fills for the result dialog, with button id
        // 5. This listener ignores the id, so any press ends the screen.
        bundle.putString("dialog_button", "5,"+"确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton(){
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // The result is set before finish() so that the launching screen receives
                    // RESULT_OK.
                    DongFangCaiFuRiskCheckActivity.this.setResult(Activity.RESULT_OK);
                    dialog.dismiss();
                    finish();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends query 36. onMessage handles its reply under arg1 36 by building one RiskCheckData per
     * record, which starts the load chain.
     */
    private void requestRiskInfo(String protocolIndex){
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        // The same account selection appears in every request method, so each request in a session
        // goes to one channel.
        if (fromWhere == 1) {
            sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
            // If the channel object is null, nothing is sent and no reply arrives, so the chain
            // stops silently and the list stays empty.
            if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                mobileApp.mTradeqqNet.setHandler(mHandler);
                mobileApp.mTradeqqNet.sendSdxInfo36(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mHandler);
                mobileApp.mTradegpNet.sendSdxQuery36(sdxInfo);
            }
        }
    }

    /**
     * Sends query 37. It is called only from the 36 reply, after questions holds every question
     * number that the option records are matched against.
     */
    private void requestQuestions(String protocolIndex){
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                mobileApp.mTradeqqNet.setHandler(mHandler);
                mobileApp.mTradeqqNet.sendSdxInfo37(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mHandler);
                mobileApp.mTradegpNet.sendSdxQuery37(sdxInfo);
            }
        }
    }

    /**
     * Sends query 39. Its reply carries the paper title and is the last step before the adapter is
     * created.
     */
    private void requestAnswers(String protocolIndex){
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                mobileApp.mTradeqqNet.setHandler(mHandler);
                mobileApp.mTradeqqNet.sendSdxInfo39(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mHandler);
                mobileApp.mTradegpNet.sendSdxQuery39(sdxInfo);
            }
        }
    }

    /**
     * Sends query 34 with the encoded answers, such as "1:2;2:1,3;", as accRiskLevel. It also
     * stores the same string in riskLevel for the later confirmation.
     */
    private void submitRiskLevel(String result){
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = result;
        riskLevel = result;
        if (fromWhere == 1) {
            sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                mobileApp.mTradeqqNet.setHandler(mHandler);
                mobileApp.mTradeqqNet.sendSdxInfo34(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mHandler);
                mobileApp.mTradegpNet.sendSdxQuery34(sdxInfo);
            }
        }
    }

    /**
     * Sends query 6 with the string saved by submitRiskLevel. The 6 reply shows the final prompt
     * through showPrompt.
     */
    private void confirmRiskLevel(String result){
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = result;
        if (fromWhere == 1) {
            sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                mobileApp.mTradeqqNet.setHandler(mHandler);
                mobileApp.mTradeqqNet.sendSdxInfo6(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mobileApp != null && mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mHandler);
                mobileApp.mTradegpNet.sendSdxQuery6(sdxInfo);
            }
        }
    }

    /**
     * Opens the level table at dataUrl. Its confirm reopens the result dialog, so the user returns
     * to the confirm, retry or table choice rather than leaving the flow.
     */
    private void showRiskTable(){
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", dataUrl);
        bundle.putString("dialog_button", "5,"+"确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton(){
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // The result dialog is rebuilt from the stored contentText and buttonText, so
                    // it shows the same content it showed before.
                    showResultDialog();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Body and buttons come from the 34 reply. The chosen button id routes the flow: 5 confirms, 4
     * clears the answers for a retry, 99 opens the table, and any other id only closes the dialog.
     */
    private void showResultDialog(){
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_button", buttonText);
        bundle.putString("dialog_content", contentText);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton(){
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    dialog.dismiss();
                    if("5".equals(item.id)){//确定按钮，此时进行风险等级确认
                        // Resends riskLevel, the answer string from the last submission, rather
                        // than anything re-read from the screen.
                        confirmRiskLevel(riskLevel);
                    }else if("4".equals(item.id)){//清空选项，重新答题
                        resetAnswers();
                    }else if("99".equals(item.id)){//风险等级对照表
                        showRiskTable();
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Clears each item's single-choice answer and, for type 1 items, the chosen numbers. The
     * sentinel entry's answer is cleared too. If the adapter was never built, the loop throws and
     * the activity finishes.
     */
    private void resetAnswers(){
        try {
            for(RiskCheckData q : adapter.items){
                q.answer = "";
                if(q.questType == 1){
                    q.chooses.clear();
                }
            }
            // The rebind restores the blank state: for type 0, an empty answer unchecks every
            // radio button, and for type 1, an empty chooses list unchecks every checkbox.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Setting the pool size to 0 for view type 0 means a question row's holder, whose radio
        // buttons are built only once, is never handed from the pool to a different question.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        titleView = findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        // The load chain starts only when extras exist. Without extras no request is sent and the
        // screen stays empty.
        if(extras != null){
            try {
                // fromWhere must be read before the first request, because every request method
                // branches on it.
                fromWhere = extras.getInt("from_where");
                requestRiskInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        MDBFNew packet;
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 6:
                        dismissProgress();
                        packet = (MDBFNew) msg.obj;
                        // A 6 reply ends the flow: showPrompt displays the server text, and its
                        // button finishes the activity.
                        showPrompt(packet.getString(559));
                        break;
                    case 34:
                        packet = (MDBFNew) msg.obj;
                        contentText = packet.getString(559);
                        buttonText = packet.getString(1855);
                        dataUrl = packet.getString(2054);
                        // An empty link falls back to a fixed page, so the table dialog opened by
                        // button 99 always has something to load.
                        dataUrl = TextUtils.isEmpty(dataUrl) ? "http://download.broker.example/risk/level-table.html" : dataUrl;
                        showResultDialog();
                        break;
                    case 36:
                        Log.e(TAG, "handlerRecvMsg: 取试题信息成功" );
                        packet = (MDBFNew) msg.obj;
                        // The list is cleared first so that a repeated 36 reply does not duplicate
                        // the questions.
                        questions.clear();
                        int cols = packet.getRecordCount();
                        for (int i = 0; i < cols; i++) {
                            packet.moveToRecord(i);
                            int trackno = packet.getInt(682);
                            String ctitle = packet.getString(685);
                            int cshowtype = packet.getInt(683);
                            RiskCheckData item = new RiskCheckData();
                            item.questNo = trackno;
                            // orderNum is the 1-based position used for display and in the
                            // submitted string, while questNo is the server number used to attach
                            // options. For example, the third record with number 17 gets orderNum
                            // 3 and a title starting with "3、", and is matched by 17.
                            item.orderNum = i + 1;
                            item.questType = cshowtype;
                            item.title = item.orderNum + "、" + ctitle;
                            questions.add(item);
                        }
                        // Options are requested only after every question exists, because the 37
                        // reply looks questions up by number.
                        requestQuestions(protocolIndex);
                        break;
                    case 37:
                        Log.e(TAG, "handlerRecvMsg: 取取答案信息成功" );
                        packet = (MDBFNew) msg.obj;
                        cols = packet.getRecordCount();
                        for (int i = 0; i < cols; i++) {
                            packet.moveToRecord(i);
                            String answer = packet.getString(687);//选项
                            int trackno = packet.getInt(682);
                            // Each option is attached by question number, not by position. Options
                            // whose number matches no question are dropped, and the rest are
                            // appended in record order, which bind later numbers from 1.
                            RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(trackno, questions);
                            if (riskCheckData != null) {
                                riskCheckData.chooseItem.add(answer);
                            }
                        }
                        requestAnswers(protocolIndex);
                        break;
                    case 39:
                        Log.e(TAG, "handlerRecvMsg: 取试卷信息成功" );
                        packet = (MDBFNew) msg.obj;
                        String title = packet.getString(693);//试卷名称
                        titleView.setText(title);
                        // The adapter is built only when at least one question arrived. With none,
                        // no rows appear, not even the submit button.
                        if (questions != null && questions.size() > 0) {
                            // Building the adapter appends the sentinel to questions itself, so
                            // from here on the list is one entry longer than the number of
                            // questions.
                            adapter = new MyAdapter(this,questions);
                            recyclerView.setAdapter(adapter);
                        }
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Renders each question as a type 0 row and the final sentinel entry as the type 1 submit row.
     * Answers are written straight into the shared RiskCheckData objects.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        private List<RiskCheckData> items;

        public MyAdapter(DongFangCaiFuRiskCheckActivity activity, List<RiskCheckData> items) {
            this.items = items;
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            // The title "last_item" marks the sentinel. Bind and every loop over items recognise
            // it by this title and skip it.
            this.items.add(data);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0){
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            }else{
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position gets type 1. For example, five questions plus the sentinel
            // make six items, and position 5 is the submit button.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            /**
             * Uses the activity's inflater for the option views created in bind.
             */
            private LayoutInflater inflater = getLayoutInflater();
            private TextView titleView;
            private RadioGroup choiceGroup;
            /**
             * The item this holder currently shows, replaced on each bind. The radio listener
             * writes the answer into whichever item is current.
             */
            private RiskCheckData currentData;
            private LinearLayout multiChoiceLayout;

            MyViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if(viewType == 0){
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    multiChoiceLayout = itemView.findViewById(R.id.line_multiple_choose);
                    // When bind checks a button, this listener also fires and writes the same
                    // value back, so the stored answer stays consistent with the screen.
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if(currentData != null){
                                RadioButton radioButton = group.findViewById(checkedId);
                                if(radioButton != null){
                                    // The stored answer is the 1-based option number from the tag.
                                    // For example, checking the second option stores "2".
                                    currentData.answer = String.valueOf(radioButton.getTag());
                                }
                                Log.d(TAG, "onCheckedChanged: answer = "+ currentData.answer);
                            }
                        }
                    });
                }else{
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A type 0 item is unanswered when its answer is empty; a type 1 item
                            // is unanswered when nothing is chosen. Items of other types are never
                            // reported, and the sentinel is skipped.
                            boolean completed = true;
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            for(RiskCheckData item : items){
                                switch (item.questType){
                                    case 0:
                                        if(TextUtils.isEmpty(item.answer)){
                                            if(!"last_item".equals(item.title)){
                                                completed = false;
                                                builder.append(item.orderNum);
                                                builder.append(",");
                                            }
                                        }
                                        break;
                                    case 1:
                                        if(item.chooses.size() <= 0){
                                            if(!"last_item".equals(item.title)){
                                                completed = false;
                                                builder.append(item.orderNum);
                                                builder.append(",");
                                            }
                                        }
                                        break;
                                }
                            }
                            if(!completed){
                                // Removes the trailing comma. For example, if questions 2 and 5
                                // are unanswered, the toast reads "您还有第2,5题没有做完." and nothing is
                                // sent.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(DongFangCaiFuRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // Reuses the builder, emptied, to hold the answer encoding.
                                StringBuilder answerResult = builder.replace(0, builder.length(),"");
                                for(RiskCheckData item : items){
                                    if(!"last_item".equals(item.title)) {
                                        // Each question adds "orderNum:value;". A type 0 value is
                                        // its option number. A type 1 value lists its numbers in
                                        // click order joined by commas, so clicking 3 and then 1
                                        // gives "2:3,1;". Other types get an empty value.
                                        answerResult.append(item.orderNum);
                                        answerResult.append(":");
                                        switch (item.questType) {
                                            case 0:
                                                answerResult.append(item.answer);
                                                break;
                                            case 1:
                                                for (int i = 0; i < item.chooses.size(); i++) {
                                                    int t = item.chooses.get(i);
                                                    if (i == item.chooses.size() - 1) {
                                                        answerResult.append(t);
                                                    } else {
                                                        answerResult.append(t);
                                                        answerResult.append(",");
                                                    }
                                                }
                                                break;
                                        }
                                        answerResult.append(";");
                                    }
                                }
                                Log.d(TAG, "onClick: " + answerResult.toString());
                                // The encoded string goes to request 34. Its reply shows the
                                // result dialog, and its confirm resends the same string with
                                // request 6.
                                submitRiskLevel(answerResult.toString());
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });
                }
            }

            /**
             * Builds the option views for a question and restores its saved state. The sentinel
             * row is skipped, because its layout has no title or option views.
             */
            public void bind(RiskCheckData item){
                currentData = item;
                if(!"last_item".equals(currentData.title)){
                    final RiskCheckData data = item;
                    List<String> choose = item.chooseItem;
                    titleView.setText(item.title);
                    switch (item.questType){
                        case 0://单选
                            // Radio buttons are created only while the group is empty, so later
                            // binds of the same holder reuse them. Their tags are the 1-based
                            // option numbers that the radio listener stores.
                            if(choiceGroup.getChildCount() <= 0){
                                RadioButton t;
                                for(int i = 0; i < choose.size(); i++){
                                    t = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                                    t.setTag(i + 1);
                                    choiceGroup.addView(t);
                                    t.setText(choose.get(i));
                                }
                            }
                            break;
                        case 1://多选
                            for(int i = 0; i < choose.size(); i++){
                                final CheckBox t = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                                // Each checkbox adds its number to chooses when checked and
                                // removes it when unchecked, so chooses always reflects the clicks
                                // made on this item.
                                t.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The listener is attached before the tag is set; this
                                        // check returns early if a click ever arrives on a
                                        // checkbox with no tag.
                                        if(t.getTag() == null){
                                            return;
                                        }
                                        int num = Integer.valueOf(t.getTag().toString());
                                        if(t.isChecked()){
                                            data.chooses.add(num);
                                        }else{
                                            try {
                                                // The boxing cast makes List.remove match by value,
                                                // not by index. For example, unchecking option 3
                                                // removes the value 3, whereas remove(3) would
                                                // remove the fourth entry.
                                                data.chooses.remove((Integer) num);
                                            } catch (Exception e) {
                                                L.e(e.getMessage());
                                            }
                                        }
                                    }
                                });
                                t.setTag(i+1);
                                multiChoiceLayout.addView(t);
                                t.setText(choose.get(i));
                            }
                            break;
                    }
                    // The second pass puts the stored answers back on screen after the views
                    // exist. It runs on every bind, including the rebind after resetAnswers.
                    switch (item.questType){
                        case 0:
                            for(int i = 0; i < choose.size(); i++){
                                RadioButton btn = (RadioButton)choiceGroup.getChildAt(i);
                                if(!TextUtils.isEmpty(item.answer)){
                                    // An answer of "2" checks child index 1. The answer is only
                                    // ever empty or a tag value, so it always parses as a number.
                                    int check = Integer.valueOf(item.answer);
                                    if(check == i + 1){
                                        btn.setChecked(true);
                                    }
                                }else{
                                    btn.setChecked(false);
                                }
                            }
                            break;
                        case 1:
                            for(Integer i:item.chooses){
                                // Option number n maps to child n-1. For example, a chosen 3
                                // checks the third checkbox.
                                CheckBox button = (CheckBox)multiChoiceLayout.getChildAt(i - 1);
                                button.setChecked(true);
                            }
                            // When nothing is chosen, every checkbox is unchecked; this is how the
                            // cleared lists from resetAnswers appear on screen.
                            if(item.chooses.size() == 0){
                                int count = multiChoiceLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    CheckBox button = (CheckBox)multiChoiceLayout.getChildAt(i);
                                    button.setChecked(false);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
}
