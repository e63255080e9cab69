/*
 * Shows an agreement for the user to sign and reports the outcome to the caller. The agreement
 * text and the flag that shows the SMS section both come from the shared account info, not from
 * the intent. The title back arrow, the cancel button and the system back key all go through
 * cancelSign, which returns result code 621. The OK button goes through confirmSign, which sends
 * the mutual sign value only when from_where is 1 and then returns RESULT_OK.
 */
package com.brisavex.ui.huaan.sdx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.options.R;

public class HuaAnAgreementSignActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout smsParentView;
    private Button btnOk;
    private Button btnCancel;
    private Button btnObtainCode;
    /**
     * Taken from the "from_where" extra in initData; only the value 1 makes submitMutualSign send
     * a request.
     */
    private int fromWhere;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement_sign);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            fromWhere = bundle.getInt("from_where");
        }
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSign();
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            String title_name = b.getString("title_name");
            tvTitle.setText(title_name);
        }
        TextView tvContent = findViewById(R.id.tv_agreement_content);
        // The agreement body is read from the logged-in account's basic info, so that info must
        // already be loaded before this screen opens.
        tvContent.setText(qlMobileApp.qqAccountInfo.mBasicInfo.InvestorConfirmBook);
        btnObtainCode = findViewById(R.id.btn_obtain_code);
        btnObtainCode.setOnClickListener(this);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        smsParentView = findViewById(R.id.ll_sms_parent_view);
        // The SMS section is visible only when CACheckInfo is exactly "1"; a null or any other
        // value hides it, and calling equals on the literal keeps a null value from throwing.
        if ("1".equals(qlMobileApp.qqAccountInfo.mBasicInfo.CACheckInfo)) {
            smsParentView.setVisibility(View.VISIBLE);
        } else {
            smsParentView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onMessage(Message msg) {

    }

    //取消协议
    private void cancelSign() {
        // Every cancel path ends here, so the caller always gets 621 for a cancel, which is
        // distinct from the RESULT_OK sent by confirmSign.
        Toast.makeText(context, "取消协议签署", Toast.LENGTH_SHORT).show();
        setResult(621);
        finish();
    }

    //确定协议签署
    private void confirmSign() {
        // The result is set and the screen closes right after the send, without waiting for the
        // reply; when fromWhere is not 1 nothing is sent, but the caller still gets RESULT_OK.
        submitMutualSign(qlMobileApp.qqAccountInfo.mBasicInfo.MutualBJ);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the back key through cancelSign so that it sets 621 before finishing, rather than
     * closing with no result set.
     */
    @Override
    public void onBackPressed() {
        cancelSign();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_cancel) {
            cancelSign();
        } else if (i == R.id.btn_ok) {
            confirmSign();
        }
    }


    /**
     * Packs the account's fund account and trade password with the given mutual value into one
     * SdxInfo and sends it with sendSdxInfo4 on the qq trade connection.
     */
    private void submitMutualSign(String mMutualBJ) {
        if (fromWhere == 1) {
            // The handler is set on the connection before sending, so the reply reaches this
            // activity.
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            SdxInfo sdxInfo = new SdxInfo();
            sdxInfo.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            sdxInfo.mutualValue = mMutualBJ;
            qlMobileApp.mTradeqqNet.sendSdxInfo4(sdxInfo);
        }
    }
}
