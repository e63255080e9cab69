/*
 * Runs an advance-transfer screen: an amount field, a bank picker, two optional password fields, a
 * date label and a horizontally scrolling result list whose columns come from the trade config.
 * initViews finds the views and binds click listeners. initAdapter, which uses those views, then
 * builds the header columns and filedKeys from config section opt_预约转账, creates YYqkAdapter with
 * them, and asks a QQTransferActivity host to load initial data. onQueryResult turns an MDBFNew
 * packet into OrderQueryInfo entries keyed by filedKeys and switches between an empty placeholder
 * and the list. onClick sends actions to QQTransferActivity methods, or for other hosts validates
 * inputs and calls doTransfer.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.adapter.YYqkAdapter;
import com.brisavex.views.BankPickerWindow;
import com.brisavex.views.HScrollViewYYZZ;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvanceTransferFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.PasswordType {
    private static final String TAG = AdvanceTransferFragment.class.getSimpleName();

    /**
     * The amount, password and button fields are set in initViews2 and read by onClick, doTransfer
     * and the text watcher.
     */
    protected Button transferButton;
    protected EditText amountEdit;
    protected EditText bankPwdEdit;
    protected EditText customPwdEdit;
    protected View pwd1Root;
    protected View pwd2Root;

    public HScrollViewYYZZ headerScrollView;
    /**
     * Screen width set in initAdapter; each config-driven header column takes a quarter of it.
     */
    protected int screenWidth2;
    HScrollViewYYZZ scrollView;
    ListView listView;
    TextView nameText;
    YYqkAdapter adapter;
    /**
     * A single list shared by every scroll view through setViews: the header scrollView is added
     * first, then each row's view is added through addScrollView.
     */
    protected List<HScrollViewYYZZ> scrollViews = new ArrayList<HScrollViewYYZZ>();
    /**
     * Reused across queries: fillOrderList clears and refills it, and the same instance is handed
     * to the adapter.
     */
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    //标记字段名称对应的filedKey
    protected List<Integer> filedKeys=new ArrayList<>();
    /**
     * Holds the header columns that initTitleColumns adds.
     */
    LinearLayout groupLayout;
    /**
     * Shown in place of the list when a query returns no records.
     */
    RelativeLayout bufferLayout;

    private LinearLayout rootLayout;
    private TextView bankNameText;
    private TextView searchText;
    private TextView dateText;
    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void initAdapter() {
        // Called before anything else, so a bank picker can be shown once the list is set up.
        BankPickerWindow.setCanShow(true);

        screenWidth2=ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.getScreenHeight(getActivity());

        // Header columns are built, and filedKeys filled, before the adapter is constructed with
        // filedKeys.
        initTitleColumns();

        // The header scroll view takes index 0 in scrollViews, ahead of any rows added through
        // addScrollView.
        scrollViews.add(scrollView);
        scrollView.setViews(scrollViews, this);

        adapter = new YYqkAdapter(getContext(),screenWidth2,filedKeys,this);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Only a QQTransferActivity host is asked to load data; other hosts get an empty list
        // until onQueryResult is called.
        if (getActivity() instanceof QQTransferActivity){
            ((QQTransferActivity)getActivity()).loadInitData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_advancetransfer;
    }

    @Override
    public void initViews() {
        // The views must be found first, because bindListeners uses transferButton and searchText.
        initViews2();
        bindListeners();
    }

    private void initViews2() {
        rootLayout = rootView.findViewById(R.id.line_root);
        bankNameText = rootView.findViewById(R.id.txt_bank_name);
        searchText = rootView.findViewById(R.id.text_search);
        dateText = rootView.findViewById(R.id.tv_entrustDate);
        amountEdit = rootView.findViewById(R.id.etxt_transfer_amount);
        // The watcher turns transferButton on or off as the amount becomes non-empty or empty.
        amountEdit.addTextChangedListener(new MyTextChangedListener());
        bankPwdEdit = rootView.findViewById(R.id.etxt_bank_pwd1);
        TextView bankPwdText = (TextView) rootView.findViewById(R.id.txt_bank_pwd_text1);
        customPwdEdit = rootView.findViewById(R.id.etxt_custom_pwd2);
        TextView customPwdText = (TextView) rootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = rootView.findViewById(R.id.btn_transfer_account);
        pwd1Root = rootView.findViewById(R.id.root_pwd1);
        pwd2Root = rootView.findViewById(R.id.root_pwd2);

        scrollView = rootView.findViewById(R.id.hsvc);
        nameText = rootView.findViewById(R.id.tv_name);
        nameText.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ql_divider));
        groupLayout = rootView.findViewById(R.id.ll_group);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        listView = rootView.findViewById(R.id.lv_yyzz);
    }

    private void initTitleColumns() {
        MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        // The column count defaults to 0, so a missing entry gives no extra header columns and an
        // empty filedKeys.
        int cn = tradeCfg.ReadInt("opt_预约转账", "cn", 0);

        for (int i=0;i<cn;i++){
            // Entries are read as c1 through cn. Field 1 of the comma-separated value is the
            // header text, and part 1 of field 3, split on ':', is the integer filedKey.
            String value=tradeCfg.ReadString("opt_预约转账", "c"+(i+1), "");

            String name = STD.getValue(value, 1, ',');
            String key = STD.getValue(value, 3, ',');
            int filedKey = STD.getValueInt(key, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            // Entry c1 adds neither a header view nor a key, so filedKeys holds cn − 1 keys in
            // column order. For example, cn = 5 adds four columns, each screenWidth2 / 4 wide.
            if (i != 0) {
                TextView mTextView = new TextView(getContext());
                mTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth2 / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setText(name);
                mTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
                mTextView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ql_divider));
                TextSizeUtils.setTextSize(mTextView,getContext(),R.dimen.page_center_list_control_size);
                groupLayout.addView(mTextView);

                filedKeys.add(filedKey);
            }
        }
    }

    /**
     * Clears only the amount; any exception is logged.
     */
    public void initBase() {
        try {
            if (amountEdit != null) {
                amountEdit.setText("");
            }
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    /**
     * The host must be a BaseTransferActivity with a non-null bankDataList. The chosen bank wins;
     * otherwise the first bank in the list is shown.
     */
    public void setDefaultBank() {
        // An empty bankDataList leaves the bank label unchanged.
        if (((BaseTransferActivity) getActivity()).selectedBank != null) {
            BankDataInfo b = ((BaseTransferActivity) getActivity()).selectedBank;
            bankNameText.setText(b.yhname);
        } else {
            if (((BaseTransferActivity) getActivity()).bankDataList.size() > 0) {
                BankDataInfo bankDataInfo = ((BaseTransferActivity) getActivity()).bankDataList.get(0);
                if (bankDataInfo != null) {
                    bankNameText.setText(bankDataInfo.yhname);
                }
            }
        }
    }

    /** Shows the bank chosen. */
    public void setBankData(BankDataInfo bankInfo) {
        // bankInfo must be non-null; only its yhname is shown.
        bankNameText.setText(bankInfo.yhname);
    }

    public void onQueryResult(MDBFNew packet) {
        // A null packet leaves the current list and the placeholder state as they were.
        if (packet==null){
            return;
        }
        try {
            // Results replace any earlier ones, because fillOrderList clears orderList first.
            fillOrderList(packet);
            if (orderList == null || orderList.size() == 0) {
                bufferLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // If initAdapter has not run yet, adapter is null; orderList is still filled but
                // nothing is displayed from it.
                if (adapter != null) {
                    adapter.setOrders(orderList);
                }
            }
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    private void fillOrderList(MDBFNew packet) {
        orderList.clear();
        for (int i = 0; i < packet.getRecordCount(); i++) {
            // The packet's getters read the current record, so each record is selected before its
            // fields are read.
            packet.moveToRecord(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();

            // market is always read from field 22, whatever columns the config lists.
            orderQueryInfo.market=packet.getInt(22);

            orderQueryInfo.FiledList.clear();
            // Stores one value per configured key, so each entry carries exactly the columns shown
            // in the header.
            for (int j = 0; j < filedKeys.size(); j++) {
                int key=filedKeys.get(j);
                String value=packet.getString(key);
                orderQueryInfo.FiledList.put(key, value);
            }
            orderList.add(orderQueryInfo);
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    @Override
    public void setCurrentPasswordType(BankDataInfo bankDataInfo) {
    }

    private void showBankPicker() {
        // A null or empty bank list shows a notice dialog instead of the picker.
        List<BankDataInfo> data = ((BaseTransferActivity) getActivity()).bankDataList;
        if (null == data || data.size() == 0) {
            showDialogNoCancel("提示", "无银行信息!");
            return;
        }
        // Any picker already showing is dismissed before a new instance is requested.
        BankPickerWindow.dismissShowing();
        BankPickerWindow window = BankPickerWindow.getInstance(getActivity(), data, "请选择存管银行");
        // Preselects whichever bank name the label currently shows.
        window.setSelectedBank(bankNameText.getText().toString());
        window.setOnSelectStockListener(new BankPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelect(BankDataInfo bankDataInfo) {
                // The label is updated first, and the host is told only when it is a
                // BaseTransferActivity.
                bankNameText.setText(bankDataInfo.yhname);
                if (getActivity() instanceof BaseTransferActivity) {
                    ((BaseTransferActivity) getActivity()).selectBank(bankDataInfo);
                }
            }
        });
        // Brightness comes back when the picker closes, pairing with the dimming just before show.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(false);
            }
        });

        setWindowAlpha(true);

        window.show(rootLayout);
    }

    /**
     * The activity window is dimmed to 0.7 while the picker is open and restored to 1.0 on
     * dismiss.
     */
    private void setWindowAlpha(boolean isShow) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params;
        params = window.getAttributes();
        if (isShow) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(params);
    }

    public void showDate(NextTradeResponseBean nextTradeResponseBean) {
        try {
            if (nextTradeResponseBean != null) {
                if (dateText != null) {
                    // tradeDate is shown through String.valueOf; a null bean or a missing dateText
                    // leaves the label unchanged.
                    dateText.setText(String.valueOf(nextTradeResponseBean.tradeDate));
                }
            }
        }catch (Exception e){
            L.e(e.getMessage());
        }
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
            // This checks only whether the amount is empty; onClick validates the number itself.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

    /**
     * A new row's scroll view is aligned to the scrollX of the last one registered. The scroll is
     * posted so it runs after the row has been laid out, and a scrollX of 0 needs no posting.
     */
    public void addScrollView(final HScrollViewYYZZ newScrollView) {
        //新加入的行与已有行的横向滚动位置对齐
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scrollX = scrollViews.get(size - 1).getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        newScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // The view is added only after the alignment read, so the offset comes from the row before
        // it.
        scrollViews.add(newScrollView);
        // Each scroll view gets the whole shared list.
        newScrollView.setViews(scrollViews, this);
    }

    @Override
    public void onClick(View v) {
        // A QQTransferActivity host gets numeric validation and its own submit and query calls;
        // other hosts go through password checks and doTransfer.
        if (getActivity() instanceof QQTransferActivity){
            transferButton.getText().toString();
            if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                String a = amountEdit.getText().toString();
                // An amount that is empty, not numeric, or ≤ 0 is rejected. For example, "0" fails
                // and "100" passes.
                if (TextUtils.isEmpty(a) || !StringUtils.isNumeric(a) || (StringUtils.isNumeric(a) && Double.parseDouble(a) <= 0)) {
                    Toast.makeText(getActivity(), "请输入正确的转账金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((QQTransferActivity)getActivity()).submitAdvanceTransfer(dateText.getText().toString(),amountEdit.getText().toString());
            } else if (v.getId() == R.id.text_search) {
                if (getActivity() instanceof QQTransferActivity) {
                    ((QQTransferActivity) getActivity()).queryAdvanceTransfer(dateText.getText().toString());
                }
            }
        }else {
            // The button's current label decides the transfer direction below.
            String s = transferButton.getText().toString();
            if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A password is required only when its row is visible, and the toast shows that
                // field's hint.
                if (pwd1Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankPwdEdit.getText())) {
                    Toast.makeText(getActivity(), bankPwdEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd2Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(customPwdEdit.getText())) {
                    Toast.makeText(getActivity(), customPwdEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A button label equal to the fixed text gives type 0; any other label gives type
                // 1.
                if ("转出到银行".equals(s)) {
                    doTransfer(0);
                } else {
                    doTransfer(1);
                }
                // The inputs are cleared right after the request is handed to doTransfer.
                clearInputs();
            } else if (v.getId() == R.id.text_search) {
            }
        }
    }

    /**
     * A password whose row is hidden is sent as an empty string.
     */
    protected void doTransfer(int type) {
        String amount = amountEdit.getText().toString();
        String bankPwd = "";
        String customPwd = "";

        if (pwd1Root.getVisibility() == View.VISIBLE) {
            bankPwd = bankPwdEdit.getText().toString();
        }
        if (pwd2Root.getVisibility() == View.VISIBLE) {
            customPwd = customPwdEdit.getText().toString();
        }
        // A QQTransferActivity host submits the transfer itself; otherwise it goes to the routed
        // trade service, and nothing happens if that service is null.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transfer(type, amount, bankPwd, customPwd);
        }else {
            if (ARouterUtils.getHSstockTradeService() != null) {
                ARouterUtils.getHSstockTradeService().submitTransferActivity(getActivity(),type, amount, bankPwd, customPwd);
            }
        }
    }

    /**
     * Clears all three inputs; emptying the amount also disables transferButton through the text
     * watcher.
     */
    private void clearInputs() {
        amountEdit.setText("");
        bankPwdEdit.setText("");
        customPwdEdit.setText("");
    }

}
