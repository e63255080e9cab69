package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.BankNameActivity;
import com.sellalia.common.base.BaseTransferFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer form that holds no bank data of its own. Every action looks up the owning transfer
 * fragment in the activity's fragment manager and delegates to it. pageType 1 targets
 * QQTransferFragment directly, and pageType 2 targets the fragment behind the
 * "/hsstock/fragment/GPTransferFragment" route through the HSstock trade service. Any other
 * pageType turns every action into a no-op.
 */
public class PageFragmentNew extends Fragment implements View.OnClickListener, BaseTransferFragment.PasswordType {

    private static final String TAG = PageFragmentNew.class.getSimpleName();

    private TextView tvBankName;
    protected TextView tvBankBalance;

    protected EditText etTransferAmount;

    protected EditText etPwd1;
    protected TextView tvPwdText1;
    protected EditText etPwd2;
    protected TextView tvPwdText2;

    protected Button btnTransfer;

    protected TextView tvTransferAll;
    protected TextView tvSearchAmount;

    protected View rootPwd1;
    protected View rootPwd2;
    /**
     * 1.qqTransferFragment  2.gpTransferFragment
     */
    public int pageType = -1;

    public PageFragmentNew() {

    }

    private void initViews(View v) {
        tvBankName = v.findViewById(R.id.txt_bank_name);
        tvBankBalance = v.findViewById(R.id.txt_bank_balance);

        etTransferAmount = v.findViewById(R.id.etxt_transfer_amount);
        // Registered before any text is set, so clearInputs() later also runs the watcher and
        // disables the transfer button again.
        etTransferAmount.addTextChangedListener(new MyTextChangedListener());

        etPwd1 = v.findViewById(R.id.etxt_bank_pwd1);
        tvPwdText1 = v.findViewById(R.id.txt_bank_pwd_text1);

        etPwd2 = v.findViewById(R.id.etxt_custom_pwd2);
        tvPwdText2 = v.findViewById(R.id.txt_custom_pwd_text2);

        btnTransfer = v.findViewById(R.id.btn_transfer_account);

        tvTransferAll = v.findViewById(R.id.txt_transfer_all);
        tvSearchAmount = v.findViewById(R.id.txt_search_amount);

        TextView tvMidphaseTransferTime = v.findViewById(R.id.txt_transfer_time);
        // The font tag colours only the time range; Html.fromHtml turns it into styled text.
        String transferTimeTip = "可转账时间一般为交易日的<font color='#FEA31F'>8:30 - 16:00</font>,不同银行有所区别.";
        tvMidphaseTransferTime.setText(Html.fromHtml(transferTimeTip));

        rootPwd1 = v.findViewById(R.id.root_pwd1);
        rootPwd2 = v.findViewById(R.id.root_pwd2);

    }

    private void setListeners(View v) {
        tvSearchAmount.setOnClickListener(this);
        v.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
        tvTransferAll.setOnClickListener(this);

    }

    private void clearInputs() {
        etTransferAmount.setText("");
        etPwd1.setText("");
        etPwd2.setText("");
    }

    private class MyTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only while the amount field is non-empty. The content is not
            // checked as a number here.
            if (TextUtils.isEmpty(s)) {
                btnTransfer.setBackgroundResource(R.drawable.bg_transfer_gray);
                btnTransfer.setEnabled(false);
            } else {
                btnTransfer.setBackgroundResource(R.drawable.bg_transfer_red);
                btnTransfer.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null, so this fragment has to be created with an arguments
        // bundle.
        super.onCreate(savedInstanceState);
        // Get the arguments for this fragment
        Bundle args = getArguments();
        args.getInt("page_arg");
        // A missing "page_type" reads as 0, which matches neither branch.
        pageType = args.getInt("page_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ql_fragment_buy, container, false);

        initViews(v);
        setListeners(v);

        return v;
    }

    public void updateBankName() {
        if (pageType == 1) {
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment instanceof QQTransferFragment) {
                    QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                    List<BankDataInfo> bankList = qqTransferFragment.bankList;
                    // The first entry of the owner's bank list is taken as the bank shown.
                    BankDataInfo bankInfo = bankList.get(0);
                    if (bankInfo != null) {
                        tvBankName.setText(bankInfo.yhname);
                    }
                    break;
                }
            }
        } else if (pageType == 2) {
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    // Matching is by the class registered for the route path, not by instanceof,
                    // so this class needs no compile-time reference to that fragment.
                    if (ARouterUtils.isSameComponentClass(fragment, ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").s())) {
                        // If the service is absent nothing is shown, but the loop still stops at
                        // the first matching fragment.
                        if (ARouterUtils.getHSstockTradeService() != null) {
                            BankDataInfo bankInfo = ARouterUtils.getHSstockTradeService().getFirstTransferBank(fragment);
                            if (bankInfo != null) {
                                tvBankName.setText(bankInfo.yhname);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as the picker being left without a choice, changes nothing.
        if (data == null)
            return;
        // Request code 1 pairs with startActivityForResult(intent, 1) in the bank-picker branch of
        // onClick.
        if (requestCode == 1) {
            String bankName = data.getStringExtra("Bank_Name");
            if (pageType == 1) {
                List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof QQTransferFragment) {
                        QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                        List<BankDataInfo> bankList = qqTransferFragment.bankList;
                        for (int i = 0; i < bankList.size(); i++) {
                            // Banks are matched by display name and the first match wins. An
                            // unmatched name leaves both the label and the current bank unchanged.
                            if (bankName.equals(bankList.get(i).yhname)) {
                                tvBankName.setText(bankName);
                                qqTransferFragment.setCurrentBank(bankList.get(i));
                                break;
                            }
                        }
                    }
                }
            } else if (pageType == 2) {
                List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment != null) {
                        if (ARouterUtils.isSameComponentClass(fragment, ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").s())) {
                            if (ARouterUtils.getHSstockTradeService() != null) {
                                List<BankDataInfo> bankList = ARouterUtils.getHSstockTradeService().getTransferBanks(fragment);
                                for (int i = 0; i < bankList.size(); i++) {
                                    if (bankName.equals(bankList.get(i).yhname)) {
                                        tvBankName.setText(bankName);
                                        ARouterUtils.getHSstockTradeService().selectTransferBank(fragment, bankList.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (pageType == 1) {
            String strBtnText = btnTransfer.getText().toString();
            if (view.getId() == R.id.txt_search_amount) {//查余额按钮
                // While the button reads "转出到银行" the balance query is skipped. The same text also
                // selects the transfer direction below.
                if (!"转出到银行".equals(strBtnText)) {
                    List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null && fragment instanceof QQTransferFragment) {
                            QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                            qqTransferFragment.queryBalance(0);
                            break;
                        }
                    }
                }
            } else if (view.getId() == R.id.img_go_bank_name) {//切换银行显示
                List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof QQTransferFragment) {
                        QQTransferFragment qqTransferFragment = (QQTransferFragment) fragment;
                        List<BankDataInfo> bankList = qqTransferFragment.bankList;
                        // The picker opens only when there is at least one bank.
                        if (bankList.size() > 0) {
                            Intent intent = new Intent(getActivity(), BankNameActivity.class);
                            Bundle bundle = new Bundle();
                            // The cast needs the list to be a java.util.ArrayList at runtime to be
                            // stored as Serializable; any other List type throws
                            // ClassCastException.
                            bundle.putSerializable("Bank_Lst", (ArrayList) bankList);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            } else if (view.getId() == R.id.btn_transfer_account) {//转入转出按钮
                // Checks run in order: amount, then each password only if its row is visible. The
                // first empty field stops the click, and its hint is shown as the message, so the
                // hints set in setCurrentPasswordType decide the text.
                if (TextUtils.isEmpty(etTransferAmount.getText().toString())) {
                    Toast.makeText(getActivity(), etTransferAmount.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rootPwd1.getVisibility() == View.VISIBLE) {//资金密码是否显示
                    if (TextUtils.isEmpty(etPwd1.getText())) {
                        Toast.makeText(getActivity(), etPwd1.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (rootPwd2.getVisibility() == View.VISIBLE) {//银行密码是否显示
                    if (TextUtils.isEmpty(etPwd2.getText())) {
                        Toast.makeText(getActivity(), etPwd2.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The button text selects the type: "转出到银行" sends 0, and any other text sends 1.
                if ("转出到银行".equals(strBtnText)) {//转出
                    transfer(0);
                } else {//转入
                    transfer(1);
                }
                // Inputs are cleared right after the request is handed off, whatever its outcome.
                // Emptying the amount disables the button through the watcher.
                clearInputs();
            } else if (view.getId() == R.id.txt_transfer_all) {//全部
                // Copies whatever the balance view shows into the amount field. Non-empty text
                // enables the button.
                etTransferAmount.setText(tvSearchAmount.getText());
            }
        } else if (pageType == 2) {
            String strBtnText = btnTransfer.getText().toString();
            if (view.getId() == R.id.txt_search_amount) {//查余额按钮
                if (!"转出到银行".equals(strBtnText)) {
                    List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            if (ARouterUtils.isSameComponentClass(fragment, ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").s())) {
                                if (ARouterUtils.getHSstockTradeService() != null) {
                                    ARouterUtils.getHSstockTradeService().setTransferTab(fragment, 0);
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (view.getId() == R.id.img_go_bank_name) {//切换银行显示
                List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment != null) {
                        if (ARouterUtils.isSameComponentClass(fragment, ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").s())) {
                            if (ARouterUtils.getHSstockTradeService() != null) {
                                List<BankDataInfo> bankList = ARouterUtils.getHSstockTradeService().getTransferBanks(fragment);
                                if (bankList.size() > 0) {
                                    Intent intent = new Intent(getActivity(), BankNameActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("Bank_Lst", (ArrayList) bankList);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }
                    }
                }
            } else if (view.getId() == R.id.btn_transfer_account) {//转入转出按钮
                if (TextUtils.isEmpty(etTransferAmount.getText().toString())) {
                    Toast.makeText(getActivity(), etTransferAmount.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rootPwd1.getVisibility() == View.VISIBLE) {//资金密码是否显示
                    if (TextUtils.isEmpty(etPwd1.getText())) {
                        Toast.makeText(getActivity(), etPwd1.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (rootPwd2.getVisibility() == View.VISIBLE) {//银行密码是否显示
                    if (TextUtils.isEmpty(etPwd2.getText())) {
                        Toast.makeText(getActivity(), etPwd2.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if ("转出到银行".equals(strBtnText)) {//转出
                    transfer(0);
                } else {//转入
                    transfer(1);
                }
                clearInputs();
            } else if (view.getId() == R.id.txt_transfer_all) {//全部
                etTransferAmount.setText(tvSearchAmount.getText());
            }
        }
    }

    /**
     * @param type 转账类型
     */
    protected void transfer(int type) {
        String bankAmount = etTransferAmount.getText().toString();
        String bankpwd1 = "";
        // A hidden password row sends "" even if its field still holds earlier text.
        if (rootPwd1.getVisibility() == View.VISIBLE) {
            bankpwd1 = etPwd1.getText().toString();
        }
        String bankpwd2 = "";
        if (rootPwd2.getVisibility() == View.VISIBLE) {
            bankpwd2 = etPwd2.getText().toString();
        }
        if (pageType == 1) {
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment instanceof QQTransferFragment) {
                    QQTransferFragment bankDetailsFragment = (QQTransferFragment) fragment;
                    bankDetailsFragment.transfer(type, bankAmount, bankpwd1, bankpwd2);
                    break;
                }
            }
        } else if (pageType == 2) {
            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null) {
                    // Only the first fragment matching the route is used. A missing service drops
                    // the request silently.
                    if (ARouterUtils.isSameComponentClass(fragment, ARouter.getInstance().build("/hsstock/fragment/GPTransferFragment").s())) {
                        if (ARouterUtils.getHSstockTradeService() != null) {
                            ARouterUtils.getHSstockTradeService().submitTransferFragment(fragment, type, bankAmount, bankpwd1, bankpwd2);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows, hides and relabels the two password rows for the chosen bank. It uses views inflated
     * in onCreateView, so it must not run before that.
     */
    @Override
    public void setCurrentPasswordType(BankDataInfo bankInfo) {
        L.d(TAG, "setCurrentPasswordType: 11111");
        // 0 hides the first row, 1 asks for the fund password and 2 for the trading password. Any
        // other value leaves the row as it was.
        switch (bankInfo.yzqzjbz) {
            case 0:
                rootPwd1.setVisibility(View.GONE);
                break;
            case 1:
                rootPwd1.setVisibility(View.VISIBLE);
                etPwd1.setHint("请输入资金密码");
                tvPwdText1.setText("资金密码");
                break;
            case 2:
                rootPwd1.setVisibility(View.VISIBLE);
                etPwd1.setHint("请输入交易密码");
                tvPwdText1.setText("交易密码");
                break;
        }

        // 0 hides the second row, 1 asks for the bank query password and 2 for the bank fund
        // password. Any other value leaves the row as it was.
        switch (bankInfo.yzqyhbz) {
            case 0:
                rootPwd2.setVisibility(View.GONE);
                break;
            case 1:
                rootPwd2.setVisibility(View.VISIBLE);
                etPwd2.setHint("请输入银行查询密码");
                tvPwdText2.setText("银行查询密码");
                break;
            case 2:
                rootPwd2.setVisibility(View.VISIBLE);
                etPwd2.setHint("请输入银行资金密码");
                tvPwdText2.setText("银行资金密码");
                // getView() is null outside the inflated lifetime. Nothing in this class shows
                // txt_placeholder5 again once it has been hidden.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
        }
        L.d(TAG, "setCurrentPasswordType: " + etPwd1.getHint() + etPwd2.getHint());
    }
}
