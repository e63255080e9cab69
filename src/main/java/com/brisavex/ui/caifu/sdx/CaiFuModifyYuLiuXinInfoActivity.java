/*
 * Lets the user type a new value for qlMobileApp.qqAccountInfo.mBasicInfo.ReserveInfo and sends it
 * over qlMobileApp.mTradeqqNet. initViews wires three things: the back action, the checkbox that
 * gates the modify button, and the button that builds one Dialog on first use and keeps it and its
 * EditText in fields. The confirm handler points the trade connection at mHandler before sending,
 * so the reply comes back to this activity. onMessage reacts only to what 100 with arg1 60; it
 * stores the trimmed input in the account info, closes the dialog and finishes with RESULT_OK.
 */
package com.brisavex.ui.caifu.sdx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;

/**
 * Screen for changing the reserved info of the account in qlMobileApp.qqAccountInfo. The change is sent
 * only after the checkbox is ticked and a non-empty value is confirmed.
 */
public class CaiFuModifyYuLiuXinInfoActivity extends BaseActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Declared final so that both the checkbox listener and its own click listener can capture
        // it.
        final Button button = findViewById(R.id.btn_modify);
        ((TextView)findViewById(R.id.tv_title)).setText("修改预留信息");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also returns RESULT_OK, so the caller gets the same result code whether or
                // not a change was made.
                setResult(RESULT_OK);
                finish();
            }
        });
        ((CheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Enabling follows the checkbox both ways, so unticking disables the button again
                 // and dims its background.
                 if(isChecked){
                     button.setBackgroundResource(R.color.ql_page_theme_color);
                     button.setEnabled(true);
                 }else {
                     button.setBackgroundResource(R.color.color_79000000);
                     button.setEnabled(false);
                 }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused, so later clicks only show it again. Text
                // typed earlier stays in the field, and the current-value label is set only when
                // the dialog is created.
                if (dialog == null){
                    dialog = new Dialog(CaiFuModifyYuLiuXinInfoActivity.this, R.style.dialog_transparent);
                    dialog.setContentView(R.layout.caifu_ql_dialog_modify_yuliu_info);
                    // Back does not dismiss it; it closes only through cancel or through onMessage
                    // after a successful reply.
                    dialog.setCancelable(false);
                    ((TextView)dialog.findViewById(R.id.tv_info)).setText(qlMobileApp.qqAccountInfo.mBasicInfo.ReserveInfo);
                    input = dialog.findViewById(R.id.et_info);
                    dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trimming means input made only of whitespace counts as empty and is
                            // rejected.
                            String s = input.getText().toString().trim();
                            if (TextUtils.isEmpty(s)){
                                showMessageDialog("新预留信息不能为空！");
                                return;
                            }
                            // The handler must be set before the request goes out, or the reply
                            // would not reach this activity's onMessage.
                            qlMobileApp.mTradeqqNet.setHandler(mHandler);
                            TradeNetProcess.sendAccountQueryRequest(qlMobileApp.mTradeqqNet,
                                    input.getText().toString().trim(), qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH, qlMobileApp.qqAccountInfo.mBasicInfo.PassWord);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    private Dialog dialog;
    private EditText input;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.caifu_ql_activity_modify_yuliu_info);
    }

    @Override
    protected void initIntentData() {

    }
    @Override
    public void onMessage(Message msg) {
        // Any other message, including other replies on the same connection, leaves the screen
        // open.
        if (msg.what != 100 || msg.arg1 != 60) return;
        // The field is read again when the reply arrives, so the stored value is whatever the
        // field holds at that moment.
        qlMobileApp.qqAccountInfo.mBasicInfo.ReserveInfo = input.getText().toString().trim();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }
}
