/*
 * Screen for changing one of several password types on one of two accounts held by the app. The
 * account comes from the boolean extra "modfiy_pwd" and the password type from the int extra
 * "pwd_type", both read in initViews. modfiyPwd checks the three input fields and passes them to
 * requestModifyPwd, which builds a ModfiyPwdBean and sends it over the selected account's trade
 * connection with this activity's handler. The reply comes back through onMessage, which on
 * success updates the cached password (type 1 only) and clears the fields.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;

/**
 * 修改密码
 */

public class ModfiyPwdActivity extends BaseActivity {


    /**
     * True selects qqAccountInfo and mTradeqqNet, false selects gpAccountInfo and mTradegpNet;
     * every method below branches on this flag the same way.
     */
    private boolean isQqAccount = true;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Sent to the server as pwdType and used for the title; 1, 2 and 4 get titles, and a missing
     * extra gives -1.
     */
    private int pwdType;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_modfiy_pwd);
    }

    public void modfiyPwd(View view) {
        String oldPwdStr = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdStr)) {
            showToast("请输入原密码");
            return;
        }
        //验证密码是否与原密码相同
        if (pwdType == 1) {
            if (!oldPwdStr.equals((isQqAccount ? qlMobileApp.qqAccountInfo : qlMobileApp.gpAccountInfo).mBasicInfo.PassWord)) {
                showToast("原密码输入错误");
                return;
            }
        }
        String pwdStr = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showToast("请输入新密码");
            return;
        } else if (qsdm == 9 && !StringUtils.isValidPassword(pwdStr)) {
            showToast("新" + getResources().getString(R.string.login_pwd_error));
            return;
        }

        String mContinuePwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mContinuePwd)) {
            showToast("请输入确认密码");
            return;
        } else if (qsdm == 9 && !StringUtils.isValidPassword(mContinuePwd)) {
            showToast("确认" + getResources().getString(R.string.login_pwd_error));
            return;
        }
        // The match check runs before the same-as-old check. Example: old "a1", new "b2", confirm
        // "b2" passes both; new "a1" with confirm "a1" matches but is then rejected for equalling
        // the old password.
        if (!TextUtils.equals(pwdStr, mContinuePwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        } else if (TextUtils.equals(pwdStr, oldPwdStr)) {
            showToast("新旧密码一致,请重新输入新交易密码");
            return;
        }
        requestModifyPwd(oldPwdStr, pwdStr, pwdType);
    }

    @Override
    protected void initViews() {
        // If reading the extras throws, isQqAccount stays true and pwdType keeps its default 0,
        // which gets no title below.
        try {
            isQqAccount = getIntent().getBooleanExtra("modfiy_pwd", true);
            pwdType = getIntent().getIntExtra("pwd_type", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Any type other than 1, 4 or 2 leaves the title empty.
        String title = "";
        if (pwdType == 1) {
            title = "修改交易密码";
        } else if (pwdType == 4) {
            title = "修改口令密码";
        } else if (pwdType == 2) {
            title = "修改资金密码";
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        oldPwdEdit = (EditText) findViewById(R.id.et_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_newPwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirmPwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config asks for it, FLAG_SECURE blocks screenshots and screen recording of this
        // window while passwords are typed.
        if (QlMobileApp.getInstance().mConfigInfo.isFlagSecure()) {//开启防录屏需求
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        hideKeyboard();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        oldPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(context));
        newPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(context));
        confirmPwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(context));
    }

    @Override
    public void onMessage(Message msg) {

        // Only a reply with what 100 and arg1 25 is handled; all other replies are ignored here.
        if (msg.what == 100) {
            switch (msg.arg1) {
                case 25:
                    showToast("修改成功");
                    PushManager.getInstance().buildAccountBean();
                    // The new password is read back from its field, which still holds the
                    // submitted text because the fields are cleared only afterwards. Only type 1
                    // replaces the cached password, which later requests send as tradePwd.
                    String pwdStr = newPwdEdit.getText().toString().trim();
                    if (isQqAccount) {
                        if (pwdType == 1)
                            qlMobileApp.qqAccountInfo.mBasicInfo.PassWord = pwdStr;
                    } else {
                        if (pwdType == 1)
                            qlMobileApp.gpAccountInfo.mBasicInfo.PassWord = pwdStr;
                    }
                    oldPwdEdit.setText("");
                    newPwdEdit.setText("");
                    confirmPwdEdit.setText("");
                    break;
            }
        }
    }

    @Override
    protected void initIntentData() {

    }

    /**
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    private void requestModifyPwd(String oldPwd, String newPwd, int pwdType) {
        // tradePwd carries the password cached for the account, while pwd carries the old password
        // the user typed. The two accounts use different send calls, modifyPassword and
        // sendModifyPassword. If the chosen connection is null, no request is sent and no reply
        // will arrive.
        showProgress("");
        if (isQqAccount) {
            ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
            modfiyPwdBean.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            modfiyPwdBean.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            modfiyPwdBean.pwd = oldPwd;
            modfiyPwdBean.newPwd = newPwd;
            modfiyPwdBean.pwdType = pwdType;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mHandler);
                qlMobileApp.mTradeqqNet.modifyPassword(modfiyPwdBean);
            }
        } else {
            ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
            modfiyPwdBean.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            modfiyPwdBean.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            modfiyPwdBean.pwd = oldPwd;
            modfiyPwdBean.newPwd = newPwd;
            modfiyPwdBean.pwdType = pwdType;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mHandler);
                qlMobileApp.mTradegpNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }
}
