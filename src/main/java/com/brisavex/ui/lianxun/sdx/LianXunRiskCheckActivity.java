/*
 * Runs a risk-assessment questionnaire over the trade network. The questions, their answer options
 * and the paper title are requested in a fixed chain: each reply reaches onMessage as msg.what 100
 * with arg1 36, 37 or 39, and each of the first two sends the next request. After the title
 * arrives, the questions are shown in a RecyclerView with a submit row added at the end.
 * Submitting builds an "orderNum:answer;" string and sends it as request 34. That reply fills
 * markInfo and opens a policy dialog, then a confirm dialog, whose OK sends request 6. fromWhere
 * chooses between the qq and gp account and network objects for every request.
 */
package com.brisavex.ui.lianxun.sdx;

import android.content.Context;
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

import com.brisavex.views.LianXunMultipleContentDialogFragment;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MarkInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LianXunRiskCheckActivity extends BaseActivity {

    /**
     * The tag is taken from RiskCheckActivity, so log lines from this screen carry that other
     * class's simple name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    //1 使用 mTradeqqNet，其他使用 mTradegpNet
    private int fromWhere;

    /**
     * Set to the paper title from the arg1 39 reply.
     */
    private TextView titleView; //标签头
    RecyclerView recyclerView;
    /**
     * Created only when the arg1 39 reply arrives and questions exist, so until then the
     * RecyclerView has no adapter and the screen shows no rows.
     */
    private MyAdapter adapter; //适配器

    /**
     * Built on the first arg1 34 reply and never cleared, so a later 34 reply does not show the
     * dialog again.
     */
    private LianXunMultipleContentDialogFragment policyDialog; //规则提示框
    /**
     * Built the first time the policy dialog's OK is pressed and never cleared, so it is shown at
     * most once per activity.
     */
    private LianXunMultipleContentDialogFragment contentDialog;

    /**
     * Keeps "1" when the extras lack "protical_index", and is sent with every one of the five
     * requests.
     */
    private String protocolIndex = "1"; //协议号

    /**
     * Shared with the adapter. The adapter's constructor appends the "last_item" sentinel to this
     * same list, so after binding it holds every question plus one button entry.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList();
    /**
     * Collects the submitted answer string and the fields of the arg1 34 reply. The confirm dialog
     * later reads answer back from here to send request 6.
     */
    private MarkInfo markInfo = new MarkInfo();

    @Override
    protected void initContentView(Bundle bundle) {
        setContentView(R.layout.activity_rise_check); //布局
    }


    @Override
    protected void initViews() {
        //回退
        findViewById(R.id.tv_back).setOnClickListener(view -> finishBack());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // A pool size of 0 for view type 0 makes question holders that scroll away get dropped
        // instead of pooled. The option views that bind() adds to a holder are therefore not
        // carried into a holder bound to another question.
        pool.setMaxRecycledViews(0, 0);

        //绑定view
        titleView = (TextView) findViewById(R.id.tv_title);
        // Without extras no request is sent and the list stays empty. A failure inside the request
        // is only logged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                protocolIndex = bundle.getString("protical_index", "1");
                // Starts the 36 → 37 → 39 chain. Each later step is sent from onMessage when the
                // previous reply arrives.
                requestRiskInfo(protocolIndex); //请求试题
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Shows one row per question followed by a single submit row, which is always the last
     * position.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items; //风险数据信息

        /**
         * Adds the sentinel to the list it is given, not to a copy, so getItemCount is the
         * question count plus one. Both submit and bind skip this entry by its "last_item" title.
         */
        public MyAdapter(Context context, List<RiskCheckData> list) {
            this.items = list;
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            this.items.add(data);
        }

        @Override
        public int getItemViewType(int i) {
            // The type depends only on position. With 3 questions the size is 4, so position 3 is
            // type 1 (the button) and positions 0–2 are type 0.
            return i == items.size() - 1 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int i) {
            holder.bind(items.get(i));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {//从id加载activity_rise_check_item
                View itemView = getLayoutInflater().inflate(R.layout.activity_rise_check_item, viewGroup, false);
                return new MyViewHolder(itemView, i);
            } else {
                View itemView = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, viewGroup, false);
                return new MyViewHolder(itemView, i);
            }
        }

        /**
         * Serves both row kinds. The question views and the radio listener exist only for type 0,
         * and the submit listener only for type 1.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView; //标题
            private RadioGroup radioGroup;
            private LinearLayout checkBoxContainer;
            private LayoutInflater inflater = getLayoutInflater();

            /**
             * Replaced on each bind, so the radio listener writes into whichever question this
             * holder currently shows. Changes that come before the first bind are ignored.
             */
            private RiskCheckData riskData;

            MyViewHolder(View view, int type) {
                super(view);
                if (type == 0) {//题目条目
                    titleView = (TextView) view.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) view.findViewById(R.id.rg_check_datas);
                    checkBoxContainer = (LinearLayout) view.findViewById(R.id.line_multiple_choose);

                    // Each RadioButton's tag is the 1-based option index set in bind, so answer
                    // becomes "1", "2" and so on.
                    radioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
                        if (riskData != null) {
                            RadioButton b = radioGroup.findViewById(id);
                            riskData.answer = String.valueOf(b.getTag());
                            L.d(TAG, "onCheckedChanged: answer = " + riskData.answer);
                        }
                    });
                } else {//提交按钮
                    // The first pass over items collects the numbers of unanswered questions. The
                    // second pass runs only if none are missing and builds the answer string.
                    view.findViewById(R.id.button_submit).setOnClickListener(view1 -> { //单击提交按钮
                        //组装数据，发送数据
                        StringBuilder builder = new StringBuilder(); //记录未作答的题号
                        builder.append("您还有第");
                        boolean finishCheck = true; //是否全部作答
                        Iterator<RiskCheckData> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            RiskCheckData data = iterator.next();
                            // A single-choice question counts as unanswered when answer is empty.
                            // The title check keeps the sentinel from being reported.
                            if (data.questType == 0) { //单选题
                                if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) { //如果答案为空，并且标题不等于last_item
                                    builder.append(data.orderNum); //加入未作答的题号
                                    builder.append(",");
                                    finishCheck = false; //说明有题没做
                                }
                            } else if (data.questType == 1) { //多选题
                                if (!"last_item".equals(data.title)) {
                                    // A multi-choice question counts as unanswered when no box is
                                    // chosen.
                                    if (data.chooses.size() <= 0) {
                                        builder.append(data.orderNum);
                                        builder.append(",");
                                        finishCheck = false; //说明有题没做
                                    }
                                }
                            }
                        }
                        if (!finishCheck) { //如果有题没做
                            int end = builder.length();
                            // This runs only after at least one number has been appended, so the
                            // last character is a comma. For example, missing questions 2 and 5
                            // give "您还有第2,5," before trimming and "您还有第2,5题没有做完." after.
                            builder.deleteCharAt(end - 1); //删掉最后一个逗号
                            builder.append("题没有做完.");
                            Toast.makeText(LianXunRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            //组装数据
                            //题号:答案;
                            try {
                                int end = builder.length();
                                // Clears the prompt text so the same builder can hold the answer
                                // string.
                                builder.replace(0, end, ""); //0-end范围替换成空串，相当于清空StringBuilder
                                Iterator<RiskCheckData> iterator1 = items.iterator();
                                while (iterator1.hasNext()) {
                                    RiskCheckData data = iterator1.next();
                                    if (!"last_item".equals(data.title)) { //跳过最后的按钮条目
                                        // Entries are keyed by orderNum, not questNo. For example,
                                        // question 1 single-choice answer 2 and question 2
                                        // multi-choice with boxes 1 and 3 ticked give
                                        // "1:2;2:1,3;". Multi-choice numbers appear in the order
                                        // the boxes were ticked.
                                        builder.append(data.orderNum);
                                        builder.append(":");
                                        if (data.questType == 0) { //单选题
                                            builder.append(data.answer);
                                        } else if (data.questType == 1) {//多选题
                                            for (int i = 0; i < data.chooses.size(); i++) {
                                                int chooseAnswer = data.chooses.get(i);
                                                if (i == data.chooses.size() - 1) {
                                                    builder.append(chooseAnswer);
                                                } else {
                                                    builder.append(chooseAnswer);
                                                    builder.append(",");
                                                }
                                            }
                                        }
                                        builder.append(";");
                                    }
                                }
                                // Stored because the confirm dialog's OK sends this same string
                                // again as request 6.
                                markInfo.answer = builder.toString();
                                // The reply comes back as arg1 34 and leads to the policy dialog.
                                sendAnswers(markInfo.answer); //提交答案
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });
                }
            }

            /**
             * The sentinel row skips everything, since its holder has only the submit button. For
             * a question row, the options are built first and then the saved choice is restored
             * into them.
             */
            public void bind(RiskCheckData data) { //riskData在单选回调中使用
                riskData = data;
                if (!"last_item".equals(riskData.title)) {
                    List<String> chooseItem = data.chooseItem;
                    titleView.setText(data.title); //题目
                    if (data.questType == 0) { //0-单选题
                        // Radio buttons are added only to an empty group, so binding the same
                        // holder again keeps its existing buttons instead of duplicating them.
                        if (radioGroup.getChildCount() <= 0) { //为rg_check_datas添加选项
                            for (int i = 0; i < chooseItem.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                button.setTag(i + 1); //设置tag为i+1
                                radioGroup.addView(button); //加入自定义布局的按钮
                                button.setText(chooseItem.get(i)); //显示选择条目
                            }
                        }
                    } else if (data.questType == 1) { //1-多选题
                        // Each option gets a CheckBox in checkBoxContainer. radioGroup is passed
                        // only as the inflate parent with attachToRoot false. Ticking a box adds
                        // its 1-based tag to data.chooses and unticking removes it, so chooses
                        // keeps the order of the clicks.
                        for (int i = 0; i < chooseItem.size(); i++) {
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            checkBox.setOnClickListener(view -> { //单击选项
                                if (checkBox.getTag() == null) {
                                    return;
                                }
                                // The cast in remove((Integer) id) makes the list remove the
                                // value; remove(int) would remove by position instead. For
                                // example, unticking box 3 when chooses is [3, 1] leaves [1].
                                int id = Integer.parseInt(checkBox.getTag().toString());
                                if (checkBox.isChecked()) {
                                    data.chooses.add(id);
                                } else {
                                    try {
                                        data.chooses.remove((Integer) id);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            });
                            // The tag is set before the box is added to the layout, so any click
                            // finds a tag.
                            checkBox.setTag(i + 1); //设置tag 1，2，3
                            checkBoxContainer.addView(checkBox); //子view加入布局
                            checkBox.setText(chooseItem.get(i));
                        }
                    }
                    // A single-choice answer is restored by checking the button whose 1-based
                    // index equals the parsed answer: answer "3" checks child 2. An empty answer
                    // unchecks every button.
                    if (data.questType == 0) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer)) {
                                //当前答案索引
                                int answerIndex = Integer.parseInt(data.answer);
                                //当前问题索引
                                int itemIndex = i + 1;
                                if (answerIndex == itemIndex) {
                                    button.setChecked(true);
                                }
                            } else {
                                button.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {
                        for (Iterator<Integer> iterator = data.chooses.iterator(); iterator.hasNext(); ) {
                            Integer integer = iterator.next();
                            // A chooses value n maps to child n−1: chooses [1, 3] ticks the first
                            // and third boxes.
                            CheckBox cb = (CheckBox) checkBoxContainer.getChildAt(integer - 1);
                            cb.setChecked(true);
                        }
                        // Boxes are cleared only when nothing is chosen. Otherwise, boxes not in
                        // chooses keep their current state.
                        if (data.chooses.size() == 0) {//没有选择时取消选中
                            int size = checkBoxContainer.getChildCount();
                            for (int i = 0; i < size; i++) {
                                CheckBox cb = (CheckBox) checkBoxContainer.getChildAt(i);
                                cb.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }

    //定义返回的时候调用
    @Override
    public void onBackPressed() {
        // Back goes through finishBack so the caller receives result 272.
        finishBack();
    }

    public void finishBack() {
        // 272 marks leaving with back or the back button. 273 in finishDeclined marks declining in
        // a dialog or confirming the final message. Both call super.finish() directly.
        setResult(272);
        super.finish();
    }

    public void finishDeclined() {
        setResult(273);
        super.finish();
    }

    /**
     * 解析接收到的报文数据信息
     */
    @Override
    public void onMessage(Message msg) {
        // Only what 100 is handled. arg1 names the reply: 36 questions, 37 options, 39 paper, 34
        // answer result, 6 final result.
        if (msg.what == 100) {
            int value = msg.arg1;
            // Reply to request 6. It removes the progress shown by the confirm dialog's OK and
            // shows field 2214. That dialog's OK finishes with 273.
            if (value == 6) {
                dismissProgress();//消除loading框
                MDBFNew packet = (MDBFNew) msg.obj;
                String msgInfo = packet.getString(2214);
                showMessageDialog(msgInfo);
            } else if (value == 34) {
                MDBFNew packet = (MDBFNew) msg.obj;
                String retinfo = packet.getString(559);
                String title = packet.getString(1925);
                parseMarkInfo(packet);
                // ElecSign is set on the qq account info whichever account fromWhere selected. It
                // becomes true only when field 1930 is exactly "0".
                qlMobileApp.qqAccountInfo.mBasicInfo.ElecSign = "0".equals(packet.getString(1930));
                markInfo.retinfo = retinfo;
                markInfo.retinfo_title = title;
                showPolicyDialog();
            } else if (value == 36) { //试题
                L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                MDBFNew packet = (MDBFNew) msg.obj;
                // The list is cleared before filling. orderNum is the 1-based record position,
                // used in the title and as the answer key. questNo is kept to match options in the
                // 37 reply.
                riskCheckList.clear(); //风险数据信息riskCheckList
                int count = packet.getRecordCount();
                for (int i = 0; i < count; i++) {
                    packet.moveToRecord(i);
                    int questNo = packet.getInt(682);//题号
                    String chhName = packet.getString(685);//问题描述
                    int questType = packet.getInt(683);//问题类型（0单选；1多选）
                    RiskCheckData data = new RiskCheckData();
                    data.questNo = questNo;
                    data.orderNum = i + 1;
                    data.questType = questType;
                    // For example, record 0 with description "X" gets the title "1、X".
                    data.title = data.orderNum + "、" + chhName;
                    riskCheckList.add(data);
                }
                requestQuestionList(protocolIndex);
            } else if (value == 37) { //答案选项
                L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                MDBFNew packet = (MDBFNew) msg.obj;
                int count = packet.getRecordCount();
                for (int i = 0; i < count; i++) {
                    packet.moveToRecord(i);
                    String answer = packet.getString(687);//答案
                    int questNo = packet.getInt(682);//题号
                    // Options are attached by matching questNo, so options whose number matches no
                    // question are dropped. Record order sets each option's 1-based index through
                    // its tag.
                    RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                    if (data != null) {
                        data.chooseItem.add(answer);
                    }
                }
                requestAnswerList(protocolIndex);
            } else if (value == 39) { //试卷
                L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                //设置title
                MDBFNew packet = (MDBFNew) msg.obj;
                String titlep = packet.getString(693);
                titleView.setText(titlep);
                // An empty question list creates no adapter, so no submit row appears.
                if (riskCheckList != null && riskCheckList.size() > 0) {
                    //列表绑定到view
                    adapter = new MyAdapter(LianXunRiskCheckActivity.this, riskCheckList);
                    recyclerView.setAdapter(adapter);
                }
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

    /**
     * tworetinfo joins fields 1926 and 1927. riskmark has CR and LF removed and is written only
     * when non-empty, so an empty field leaves the previous value in place.
     */
    private void parseMarkInfo(MDBFNew packet) {
        markInfo.retinfo = packet.getString(559);
        markInfo.retinfo_title = packet.getString(1925);
        String tworetinfo = packet.getString(1926);
        String tworetinfo2 = packet.getString(1927);
        markInfo.tworetinfo = tworetinfo + tworetinfo2;
        //去掉riskmark中的换行
        String riskmark = packet.getString(1929);
        if (!TextUtils.isEmpty(riskmark)) {
            riskmark = riskmark.replace("\r", "");
            riskmark = riskmark.replace("\n", "");
            markInfo.riskmark = riskmark;
        }
        markInfo.tipInfo = packet.getString(1169);
        markInfo.dictentryname = packet.getString(696); //风险等级名称
        markInfo.surveyscore = packet.getString(1165); //测评分数
    }

    /**
     * 1 提示弹窗（告知弹窗）
     */
    private void showPolicyDialog() {
        // The right button leads to the confirm dialog. The left button finishes with 273.
        if (policyDialog == null) { //1 提示弹窗（告知弹窗）
            policyDialog = LianXunMultipleContentDialogFragment.newInstance(markInfo.retinfo_title, markInfo.retinfo, getString(R.string.lianxun_txt_policy_one), new IClickCallBack() {
                /**
                 * 一级----左侧按钮
                 */
                @Override
                public void onClickCancel() { //一级----左侧按钮
                    finishDeclined();
                }

                /**
                 * 一级----右侧按钮
                 */
                @Override
                public void onClickOk() { //一级----右侧按钮
                    showConfirmDialog(getString(R.string.lianxun_txt_confirm_title), markInfo.tworetinfo, markInfo.riskmark, markInfo.tipInfo);
                }
            });
            policyDialog.show(getSupportFragmentManager(), "");
        }

    }

    /**
     * 显示提示消息框，点击确定按钮后finishDeclined()结束页面
     */
    public void showMessageDialog(String descrip) {
        // The left button only dismisses the base class's mDialog and leaves the screen open. The
        // right button dismisses it and finishes with 273.
        showTipDialog(descrip, "", new IClickCallBack() {
            /**
             * 左侧按钮
             */
            @Override
            public void onClickCancel() {//左侧按钮
                mDialog.dismiss();
            }

            /**
             * 右侧按钮
             */
            @Override
            public void onClickOk() {//右侧按钮
                //结束
                mDialog.dismiss();
                finishDeclined();
            }
        });
    }

    /**
     * 二级提示框
     *
     * @param title   title
     * @param desc    desc
     * @param content content
     * @param tipInfo tipInfo
     */
    private void showConfirmDialog(String title, String desc, String content, String tipInfo) {
        // Only title and desc reach the dialog. Its OK sends request 6, and its cancel finishes
        // with 273.
        if (contentDialog == null) {
            contentDialog = LianXunMultipleContentDialogFragment.newInstance(title, desc, getString(R.string.lianxun_txt_policy_one), new IClickCallBack() {
                /**
                 * 二级----左侧按钮
                 */
                @Override
                public void onClickCancel() {//二级----左侧按钮
                    finishDeclined();
                }

                /**
                 * 二级----右侧按钮
                 */
                @Override
                public void onClickOk() {//二级----右侧按钮
                    // The progress stays up until the arg1 6 reply dismisses it in onMessage.
                    showProgress("正在加载...");
                    sendRiskLevel(markInfo.answer);
                }
            });
            contentDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * 1 请求风险测评试题
     */
    private void requestRiskInfo(String position) {
        // Sends request 36 with the protocol index and the selected account's ZJZH and password.
        // If the chosen network object is null, nothing is sent and no reply will come.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = position;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            TradeQqNet tradeNet = application.mTradeqqNet;
            if (tradeNet != null) {
                application.mTradeqqNet.setHandler(mHandler);
                application.mTradeqqNet.sendSdxInfo36(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            TradeGpNet tradeGpNet = application.mTradegpNet;
            if (tradeGpNet != null) {
                application.mTradegpNet.setHandler(mHandler);
                application.mTradegpNet.sendSdxQuery36(sdxInfo);
            }
        }
    }

    /**
     * 2 请求风险测评答案选项
     */
    private void requestQuestionList(String position) {
        // Sends request 37, whose reply carries the answer options and triggers requestAnswerList.
        // It does nothing when the chosen network object is null.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = position;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            TradeQqNet tradeNet = application.mTradeqqNet;
            if (tradeNet != null) {
                application.mTradeqqNet.setHandler(mHandler);
                application.mTradeqqNet.sendSdxInfo37(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            TradeGpNet tradeGpNet = application.mTradegpNet;
            if (tradeGpNet != null) {
                application.mTradegpNet.setHandler(mHandler);
                application.mTradegpNet.sendSdxQuery37(sdxInfo);
            }
        }

    }

    /**
     * 3 请求风险测评试卷
     */
    private void requestAnswerList(String position) {
        // Sends request 39, whose reply carries the paper title and lets the list be shown. It
        // does nothing when the chosen network object is null.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = position;
        if (fromWhere == 1) {
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            TradeQqNet tradeNet = application.mTradeqqNet;
            if (tradeNet != null) {
                application.mTradeqqNet.setHandler(mHandler);
                application.mTradeqqNet.sendSdxInfo39(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            TradeGpNet tradeGpNet = application.mTradegpNet;
            if (tradeGpNet != null) {
                application.mTradegpNet.setHandler(mHandler);
                application.mTradegpNet.sendSdxQuery39(sdxInfo);
            }
        }
    }

    /**
     * 4 提交作答结果
     */
    private void sendAnswers(String s) {
        // The answer string goes in accRiskLevel and is sent through TradeNetProcess as request
        // 34. Unlike the three query methods, this does not check the network object before
        // setting the handler.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = s;
        if (fromWhere == 1) {
            application.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(application.mTradeqqNet, sdxInfo);
        } else {
            application.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest34(application.mTradegpNet, sdxInfo);
        }
    }

    /**
     * 5 确认后提交风险测评结果
     */
    private void sendRiskLevel(String s) {
        // Sends the same answer string as request 6. Its reply, arg1 6, shows the closing message.
        QlMobileApp application = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = s;
        if (fromWhere == 1) {
            application.mTradeqqNet.setHandler(mHandler);
            sdxInfo.zjzh = application.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest6(application.mTradeqqNet, sdxInfo);
        } else {
            application.mTradegpNet.setHandler(mHandler);
            sdxInfo.zjzh = application.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = application.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxInfoRequest6(application.mTradegpNet, sdxInfo);
        }
    }

}
