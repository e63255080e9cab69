/*
 * Lets the user lock or unlock a quantity of a security chosen from a list, with a radio tab
 * switching between the two modes. The presenter delivers the list to onLockListLoaded, which
 * selects the first row and fills the code, name and available-quantity fields; tapping a row
 * replaces that selection. isLockMode and selectedLock are shared by every handler: they decide
 * whether canlockNum or lockedNum is shown and used as the cap, and what the order carries. Orders
 * pass through a confirmation dialog unless that preference is turned off.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.presenter.LockUnlockPresenter;
import com.sellalia.options.qqtrade.view.ILockUnlockView;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定解锁页面
 */
public class LockUnlockFragment extends BaseLazyFragment implements ILockUnlockView,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = LockUnlockFragment.class.getSimpleName();

    private RadioGroup rgTab;

    private TextView tvTitle;

    private TextView etCode;

    private TextView etName;

    private EditText etNum;

    private TextView tvLockedLabel;

    private TextView tvAvailableLabel;

    private TextView tvAvailableNum;

    private Button btnPerform;

    private ListView listView;

    private ImageView ivRefresh;

    private QuickAdapter<CoveredEnableLock> adapter;

    /**
     * Chooses which field of selectedLock is read and written: canlockNum when true, lockedNum
     * when false; it is also passed to every presenter query and order.
     */
    private boolean isLockMode = true; //当前是否为锁定模式

    /**
     * Row whose values fill the form; null until a list arrives or a row is tapped, and while it
     * is null the +/- buttons and submitOrder do nothing.
     */
    private CoveredEnableLock selectedLock = null;

    /******************** Request *****************/
    private LockUnlockPresenter presenter = null;

    @Override
    public int getLayoutResId() {
        return R.layout.ql_activity_lockunlock;
    }

    @Override
    public void initView() {
        rgTab = rootView.findViewById(R.id.rg_tab);
        tvTitle = rootView.findViewById(R.id.tv_title);

        TextView tvName = rootView.findViewById(R.id.tv_name);
        TextView tvType = rootView.findViewById(R.id.tv_type);
        EditText etNum = rootView.findViewById(R.id.et_num);
        btnPerform = rootView.findViewById(R.id.btn_perform);

        listView = rootView.findViewById(R.id.listview);

        ivRefresh = rootView.findViewById(R.id.iv_refresh);

        etCode = rootView.findViewById(R.id.et_zqdm);
        etName = rootView.findViewById(R.id.et_zqmc);

        tvAvailableNum = rootView.findViewById(R.id.et_kssl);
        // The field is assigned from et_sdsl, the quantity box that all handlers read; the local
        // etNum above looks up a different id.
        this.etNum = rootView.findViewById(R.id.et_sdsl);

        tvAvailableLabel = rootView.findViewById(R.id.tv_kssl);
        tvLockedLabel = rootView.findViewById(R.id.tv_sdsl);

        // initPresenter checks the first tab before setListeners registers the check listener, so
        // that first check does not reach onCheckedChanged or send a query, and isLockMode keeps
        // its default of true.
        initPresenter();
        setListeners();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rbtn_1 means lock; any other checked id switches to unlock mode.
        if (checkedId == R.id.rbtn_1) {
            isLockMode = true;
        } else {
            isLockMode = false;
        }
        tvAvailableLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        tvLockedLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        btnPerform.setText(isLockMode ? "锁定" : "解锁");
        // Asks for the new mode's available quantity; the answer arrives in onLockNumUpdated,
        // which updates the field and the selected row.
        presenter.queryAvailableNum(isLockMode);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_perform) {
            // Checks run in order: empty text, then a leading zero (so both "0" and "05" get the
            // same message), then a parsed value of zero; only text passing all three reaches
            // submitOrder.
            String numStr = etNum.getText().toString().trim();
            if (TextUtils.isEmpty(numStr)) {
                showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
                return;
            } else if (numStr.startsWith("0")) {
                showToast("请输入正确的数字");
                return;
            } else if (Integer.parseInt(numStr) == 0) {
                showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                return;
            }
            submitOrder(numStr);
        } else if (vId == R.id.tv_back) {
            getActivity().finish();
        } else if (vId == R.id.iv_refresh) {
            // Refresh is ignored when not logged in to trading; the spin started below is stopped
            // in onLockNumUpdated.
            if (!qlMobileApp.isTradeLogin) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            if (anim != null) {
                ivRefresh.startAnimation(anim); //开始动画
            }
            presenter.queryAvailableNum(isLockMode);
        } else if (vId == R.id.ll_hand_del) {
            if (!TextUtils.isEmpty(etNum.getText().toString().trim())
                    && etNum.getText().toString().trim().length() > 0
                    && null != selectedLock) {
                // Steps down by 10000 with a floor of zero, e.g. 25000 becomes 15000 and 8000
                // becomes 0.
                int sum = Integer.parseInt(etNum.getText().toString().trim()) - 10000;
                if (sum <= 0) {
                    sum = 0;
                }
                etNum.setText(String.valueOf(sum));
                etNum.setSelection(etNum.getText().toString().trim().length());
            }
        } else if (vId == R.id.ll_hand_add) {
            if (!TextUtils.isEmpty(etNum.getText().toString().trim())
                    && etNum.getText().toString().trim().length() > 0
                    && null != selectedLock) {
                // Steps up by 10000, capped at the row's canlockNum in lock mode or lockedNum in
                // unlock mode, e.g. 25000 with 30000 available becomes 30000 rather than 35000.
                int sum = Integer.parseInt(etNum.getText().toString().trim()) + 10000;
                if (sum >= Integer.parseInt(isLockMode ? selectedLock.canlockNum : selectedLock.lockedNum)) {
                    sum = Integer.parseInt(isLockMode ? selectedLock.canlockNum : selectedLock.lockedNum);
                }
                etNum.setText(String.valueOf(sum));
                etNum.setSelection(etNum.getText().toString().trim().length());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is stopped on every pause and started again in onFirstUserVisible or
        // onUserVisible.
        presenter.stop();
    }

    @Override
    public void onFirstUserVisible() {
        L.i(TAG, "---onFirstUserVisible---");
        // Starts the presenter, then requests the list only when logged in to trading; otherwise
        // no list is requested.
        presenter.start();
        if (qlMobileApp.isTradeLogin) {
            presenter.queryLockList();
        }
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        presenter.stop();
    }

    @Override
    public void onUserVisible() {
        L.i(TAG, "---onUserVisible---");
        presenter.start();
        if (qlMobileApp.isTradeLogin) {
            presenter.queryLockList();
        }
    }

    protected void initPresenter() {
        presenter = new LockUnlockPresenter(this);
        tvTitle.setText("锁定解锁");
        ivRefresh.setVisibility(View.VISIBLE);
        // Checks the first child when it is a RadioButton, so the lock tab shows as selected,
        // matching isLockMode's default.
        View childAt = rgTab.getChildAt(0);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
        initListAdapter();
        List<CoveredEnableLock> curContractList = new ArrayList<>();
    }

    protected void setListeners() {
        rgTab.setOnCheckedChangeListener(this);
        btnPerform.setOnClickListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        rootView.findViewById(R.id.ll_hand_del).setOnClickListener(this);
        rootView.findViewById(R.id.ll_hand_add).setOnClickListener(this);
    }

    private void initListAdapter() {
        adapter = new QuickAdapter<CoveredEnableLock>(getActivity(), R.layout.ql_item_listview_lockunlock) {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, CoveredEnableLock item) {
                baseAdapterHelper.setText(R.id.tv_name,
                        TextUtils.isEmpty(item.zqmc) ? "" : item.zqmc);
                baseAdapterHelper.setText(R.id.tv_zqdm,
                        TextUtils.isEmpty(item.zqdm) ? "" : item.zqdm);
                baseAdapterHelper.setText(R.id.tv_locked,
                        TextUtils.isEmpty(item.lockedNum) ? "" : item.lockedNum);
                baseAdapterHelper.setText(R.id.tv_lock,
                        TextUtils.isEmpty(item.canlockNum) ? "" : item.canlockNum);
                // Any market value other than 1 is shown as 深圳.
                baseAdapterHelper.setText(R.id.tv_market,
                        item.market == 1 ? "上海" : "深圳");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selection follows the tapped row, and refreshContent refills the form and resets the
            // quantity to 0.
            selectedLock = adapter.getItem(position);
            //将选中的合约赋值给etCode、etName、tvAvailableNum等控件
            refreshContent();
        }
    };

    private void refreshContent() {
        L.i(TAG, "loadContent");

        // Nothing changes while no row is selected.
        if (selectedLock == null) {
            return;
        }
        L.i(TAG, "loadContent11111111111");
        etCode.setText(selectedLock.zqdm);
        etName.setText(selectedLock.zqmc);

        // Shows the available quantity for the current mode; a tab switch does not call this, so
        // after a switch the number changes only through onLockNumUpdated.
        tvAvailableNum.setText(isLockMode ? "" + selectedLock.canlockNum : "" + selectedLock.lockedNum);
        // Resets the quantity to "0" and puts the cursor at its end; the +/- buttons then step
        // from this value.
        etNum.setText("0");
        etNum.setSelection(etNum.getText().toString().trim().length());
    }

    @Override
    public void onLockListLoaded(List<CoveredEnableLock> lockList) {
        // A null or empty result leaves the current list and selection as they were.
        if (lockList == null || lockList.size() == 0) {
            return;
        }
        adapter.replaceAll(lockList);
        // Selects the first row, so the form shows a row after every non-empty load.
        selectedLock = lockList.get(0);
        refreshContent();
    }

    @Override
    public void onLockNumUpdated(String lockNum) {
        // Writes the fresh quantity back into the selected row so the + button caps against it,
        // then stops the refresh spin.
        if (isLockMode) {
            selectedLock.canlockNum = lockNum;
        } else {
            selectedLock.lockedNum = lockNum;
        }
        tvAvailableNum.setText(lockNum);
        ivRefresh.clearAnimation();
    }

    @Override
    public void onOrderSuccess(String orderId) {
        showToast("委托成功！委托编号：" + orderId);
        // After a successful order both the list and the available quantity are reloaded;
        // onLockListLoaded then reselects the first row.
        presenter.queryLockList();
        presenter.queryAvailableNum(isLockMode);
    }

    /**
     * Builds the confirmation lines (fund account, shareholder account, code and name, operation
     * type, quantity) into a Bundle for OrderConfirmDialog, then sends the order through the
     * presenter either on confirm or at once.
     */
    private void submitOrder(final String sdsl) {
        //二次确认
        List<String> contents = new ArrayList<>();
        Bundle bundle = new Bundle();
        String name;
        String type;
        if (isLockMode) {
            name = "锁定";
            type = "操作类别:锁定";
        } else {
            name = "解锁";
            type = "操作类别:解锁";
        }
        // Without a selected row, no dialog is shown and no order is sent.
        if (null == selectedLock) {
            return;
        }
        bundle.putString("order_name", name);
        contents.add("资金账号：" + qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH);
        // Uses the row's gdzh when present, otherwise the account stored for the row's market.
        contents.add("股东账号：" + (TextUtils.isEmpty(selectedLock.gdzh) ? qlMobileApp.qqAccountInfo.getAccount(selectedLock.market) : selectedLock.gdzh));
        contents.add("证券代码：" + selectedLock.zqdm + " (" + selectedLock.zqmc + ")");
        contents.add(type);
        contents.add("委托数量：" + sdsl);
        bundle.putStringArrayList("order_content", (ArrayList<String>) contents);
        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                presenter.submitOrder(sdsl, isLockMode);
            }
        });
        // The is_order_confirm preference, true by default, decides whether the dialog is shown;
        // when it is false the order is sent directly.
        boolean isShow = qlMobileApp.spUtils.getBoolean("is_order_confirm", true);
        if (isShow) {
            dialog.show(getChildFragmentManager(), "orderConfirmDialog");
        } else {
            presenter.submitOrder(sdsl, isLockMode);
        }
    }

    @Override
    public void onError(String error) {
        showError(error);
    }

    /**
     * Exposes the current selection, possibly null, through ILockUnlockView.
     */
    @Override
    public CoveredEnableLock getSelectedLock() {
        return selectedLock;
    }
}
