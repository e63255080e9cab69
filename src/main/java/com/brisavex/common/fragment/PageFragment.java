package com.brisavex.common.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.views.BankPickerWindow;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;

import java.util.List;

/**
 * Transfer page shared by two hosts. A QQTransferActivity host handles balance queries and
 * transfers itself. Any other host goes through the routed trade service, and nothing is sent if
 * that service is null.
 */
public class PageFragment extends BaseFragment implements View.OnClickListener,
    BaseTransferActivity.PasswordType {
    private static final String TAG = PageFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private TextView bankNameView;
    protected TextView bankBalanceView;
    protected EditText amountEdit;
    protected EditText bankPwd1Edit;
    protected EditText bankPwd2Edit;
    protected TextView bankPwd1Label;
    protected View pwd1Root;
    protected View pwd2Root;
    protected TextView bankPwd2Label;
    protected Button transferButton;
    protected TextView transferAllView;
    protected TextView searchAmountView;
    private class MyTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only the amount field drives the button: an empty amount greys and disables it, and any
         * text enables it. Password fields have no effect here.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_buy;
    }

    @Override
    public void initViews() {
        bindViews(rootView);
        initClickListeners(rootView);
    }

    private void bindViews(View rootView) {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.line_root);
        bankNameView = (TextView) rootView.findViewById(R.id.txt_bank_name);
        bankBalanceView = (TextView) rootView.findViewById(R.id.txt_bank_balance);
        amountEdit = (EditText) rootView.findViewById(R.id.etxt_transfer_amount);
        amountEdit.addTextChangedListener(new MyTextChangedListener());
        bankPwd1Edit = (EditText) rootView.findViewById(R.id.etxt_bank_pwd1);
        // Config type 9 makes the first password a text password. Setting Typeface.DEFAULT
        // afterwards replaces the monospace face that Android applies with a password input type.
        if (configType == 9) {
            bankPwd1Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            bankPwd1Edit.setTypeface(Typeface.DEFAULT);
        }
        bankPwd1Label = (TextView) rootView.findViewById(R.id.txt_bank_pwd_text1);
        bankPwd2Edit = (EditText) rootView.findViewById(R.id.etxt_custom_pwd2);
        bankPwd2Label = (TextView) rootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = (Button) rootView.findViewById(R.id.btn_transfer_account);
        transferAllView = (TextView) rootView.findViewById(R.id.txt_transfer_all);
        searchAmountView = (TextView) rootView.findViewById(R.id.txt_search_amount);
        TextView textView = (TextView) rootView.findViewById(R.id.txt_transfer_time);
        // Html.fromHtml colours only the hour range.
        textView.setText(Html.fromHtml("可转账时间一般为交易日的<font color='#FEA31F'>8:30 - 16:00</font>,不同银行有所区别."));
        pwd1Root = rootView.findViewById(R.id.root_pwd1);
        pwd2Root = rootView.findViewById(R.id.root_pwd2);

        BankPickerWindow.setFlag(true);
    }

    private void initClickListeners(View rootView) {
        searchAmountView.setOnClickListener(this);
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllView.setOnClickListener(this);
    }

    /**
     * 提交转账
     */
    protected void submitTransfer(int type) {
        String amountText = amountEdit.getText().toString();
        String pwd1 = "", pwd2 = "";
        if (pwd1Root.getVisibility() == View.VISIBLE) {
            pwd1 = bankPwd1Edit.getText().toString();
        }
        if (pwd2Root.getVisibility() == View.VISIBLE) {
            pwd2 = bankPwd2Edit.getText().toString();
        }
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transfer(type, amountText, pwd1, pwd2);
        } else {
            // With no routed service the request is dropped without any message.
            if (ARouterUtils.getHSstockTradeService() != null)
                ARouterUtils.getHSstockTradeService().submitTransferActivity(getActivity(), type, amountText, pwd1, pwd2);
        }
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        // Both branches validate in the same order: amount, then password 1, then password 2. Only
        // the QQTransferActivity branch also checks the config-type-9 rule.
        if (getActivity() instanceof QQTransferActivity) {
            String btnKey = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {//查询余额
                // Balance is not queried when the button reads "转出到银行". Direction is known only
                // from the button text set by updateBankInfo.
                if (!"转出到银行".equals(btnKey))
                    ((QQTransferActivity) getActivity()).queryBalance(0);
            } else if (v.getId() == R.id.img_go_bank_name) {
                initBase();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1Root.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(bankPwd1Edit.getText())) {
                        Toast.makeText(getActivity(), bankPwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (configType == 9) {
                        // When config type is 9, a false result from StringUtils.e stops the
                        // submit with a toast.
                        if (!StringUtils.isValidPassword(bankPwd1Edit.getText().toString())) {
                            showToast("资金" + getResources().getString(R.string.login_pwd_error));
                            return;
                        }
                    }
                }

                if (pwd2Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwd2Edit.getText())) {
                    Toast.makeText(getActivity(), bankPwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text must match "转出到银行" exactly. Any other text, including the layout
                // default, submits type 1.
                if ("转出到银行".equals(btnKey)) {
                    submitTransfer(0);//银期转账 0:期货转银行；1：银行转期货
                } else {
                    submitTransfer(1);
                }

                //清空已输入的内容
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                // Copies the displayed text as-is, so the amount equals whatever that view
                // currently shows.
                amountEdit.setText(searchAmountView.getText());//转账金额=可转金额
            }
        } else {
            String btnKey = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {//查询余额
                if (!"转出到银行".equals(btnKey) && ARouterUtils.getHSstockTradeService() != null)
                    ARouterUtils.getHSstockTradeService().selectTransferPage(getActivity(), 0);
            } else if (v.getId() == R.id.img_go_bank_name) {
                initBase();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwd1Edit.getText())) {
                    Toast.makeText(getActivity(), bankPwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd2Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwd2Edit.getText())) {
                    Toast.makeText(getActivity(), bankPwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("转出到银行".equals(btnKey)) {
                    submitTransfer(0);//银期转账 0:期货转银行；1：银行转期货
                } else {
                    submitTransfer(1);
                }

                //清空已输入的内容
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                amountEdit.setText(searchAmountView.getText());//转账金额=可转金额
            }
        }
    }

    private void clearInputs() {
        amountEdit.setText("");
        bankPwd1Edit.setText("");
        bankPwd2Edit.setText("");
    }


    @Override
    public void onMessage(Message message) {

    }

    /**
     * 显示银行选择框
     */
    private void initBase() {
        // The host activity must be a BaseTransferActivity. A null or empty bank list shows a
        // dialog and opens no picker.
        List<BankDataInfo> netDataList = ((BaseTransferActivity) getActivity()).bankDataList;
        if (netDataList == null || netDataList.size() == 0) {
            showDialogNoCancel("提示", "无银行信息!");
            return;
        }

        // Closes any earlier picker before requesting one with the current list and title.
        BankPickerWindow.dismissInstance();
        BankPickerWindow bankPickerWindow = BankPickerWindow.getInstance(getActivity(), netDataList, "请选择存管银行");
        // Preselects by the bank name currently shown.
        bankPickerWindow.setSelected(bankNameView.getText().toString());
        bankPickerWindow.setOnSelectStockListener(new BankPickerWindow.OnSelectStockListener() {

            @Override
            public void onSelect(BankDataInfo bazzle) {
                bankNameView.setText(bazzle.yhname);
                if (getActivity() instanceof BaseTransferActivity) {
                    ((BaseTransferActivity) getActivity()).selectBank(bazzle);
                }
            }
        });
        // The window is dimmed to 0.7 before showing and restored to 1.0 only in this dismiss
        // callback.
        bankPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(false);
            }
        });
        setWindowAlpha(true);
        bankPickerWindow.show(rootLayout);
    }


    /**
     * A bank the user selected wins over the first bank in the list. An empty list leaves the
     * shown name unchanged. An empty btnKey keeps the current button text.
     */
    public void updateBankInfo(String btnKey) {
        if (((BaseTransferActivity) requireActivity()).selectedBank != null) {
            BankDataInfo bdi = ((BaseTransferActivity) requireActivity()).selectedBank;
            bankNameView.setText(bdi.yhname);
        } else {
            if (((BaseTransferActivity) requireActivity()).bankDataList.size() > 0) {
                BankDataInfo bdi = ((BaseTransferActivity) requireActivity()).bankDataList.get(0);
                if (bdi != null)
                    bankNameView.setText(bdi.yhname);
            }
        }
        setTransferButtonText(btnKey);
    }

    private void setTransferButtonText(String btnKey) {
        if (transferButton != null && !TextUtils.isEmpty(btnKey))
            transferButton.setText(btnKey);
    }

    /**
     * true dims the host window to 0.7 alpha and false restores it to 1.0.
     */
    private void setWindowAlpha(boolean is) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (is) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Shows or hides the two password rows from the bank's flags. First flag: 0 hides row 1, 1
     * asks for the fund password, 2 asks for the trade password. Second flag: 0 hides row 2, 1
     * asks for the bank query password, 2 asks for the bank fund password. Any other value leaves
     * a row as it was.
     */
    @Override
    public void setCurrentPasswordType(BankDataInfo bankDataInfo) {
        L.d(TAG, "setCurrentPasswordType: 11111");
        switch (bankDataInfo.yzqzjbz) {
            case 1:
                if (pwd1Root != null && pwd1Root.getVisibility() == View.GONE)
                    pwd1Root.setVisibility(View.VISIBLE);
                bankPwd1Edit.setHint("请输入资金密码");
                bankPwd1Label.setText("资金密码");
                break;
            case 0:
                if (pwd1Root != null && pwd1Root.getVisibility() == View.VISIBLE)
                    pwd1Root.setVisibility(View.GONE);
                break;
            case 2:
                if (pwd1Root != null && pwd1Root.getVisibility() == View.GONE)
                    pwd1Root.setVisibility(View.VISIBLE);
                bankPwd1Edit.setHint("请输入交易密码");
                bankPwd1Label.setText("交易密码");
        }
        switch (bankDataInfo.yzqyhbz) {
            case 2://期货有银行资金密码；
                if (pwd2Root != null && pwd2Root.getVisibility() == View.GONE)
                    pwd2Root.setVisibility(View.VISIBLE);
                bankPwd2Edit.setHint("请输入银行资金密码");
                bankPwd2Label.setText("银行资金密码");
                // Placeholder 5 is hidden only for flag 2 and is never shown again here.
                if (getView() != null)
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                break;
            case 0:
                if (pwd2Root != null && pwd2Root.getVisibility() == View.VISIBLE)
                    pwd2Root.setVisibility(View.GONE);
                break;
            case 1://银行查询密码
                if (pwd2Root != null && pwd2Root.getVisibility() == View.GONE)
                    pwd2Root.setVisibility(View.VISIBLE);
                bankPwd2Edit.setHint("请输入银行查询密码");
                bankPwd2Label.setText("银行查询密码");
                break;
        }
        L.d(TAG, "setCurrentPasswordType: " + bankPwd1Edit.getHint() + bankPwd2Edit.getHint());
    }
}
