/*
 * Runs the stock order-entry screen: a code field with a drop-down code list, price and quantity
 * fields with step buttons, a buy/sell toggle, a five-level buy/sell list, and a tab strip whose
 * child SubPositionFragment shows a list chosen by tab. Picking a code calls refreshStock, which
 * requests a quote through app.mHqNet and can rebuild the child fragment. Replies reach onMessage,
 * some from onEvent(ResponseEvent), which copies each event into a Message. A quote fills the
 * price fields, then submitOrder re-sends the form through sendOrder26 and the MustNumBean reply
 * sets maxQty. The submit button validates the input and opens a confirm dialog whose confirm runs
 * doEntrust, which builds pendingOrder; dialogs from arg1 2 replies may send that order again. The
 * app flags isPurchase, isMarket and isGpLogin are shared with the rest of the app and read on
 * nearly every path.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.adapter.ResetTradeAdapter;
import com.sellalia.stock.views.PoupWindowPrice;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks and registers as the refresh callback of whichever host it sits in,
 * SubMainActivity or OrderActivity. Both host callbacks run a forced refresh, and showHq100Info
 * then keeps the price type label the user picked.
 */
public final class SubjectFragment extends BaseFragment implements
        View.OnClickListener,
        SubMainActivity.OnOrderRefreshListener,
        OrderActivity.RefreshListener {
    private static final String TAG = SubjectFragment.class.getSimpleName();

    //买入卖出按钮
    private Button btnBuy, btnSell;
    //股票代码输入框
    private EditText etContract;
    //减号按钮
    private RelativeLayout rlMinus;
    //加号按钮
    private RelativeLayout rlPlus;
    //涨停、跌停
    private TextView tvLimitUp;
    private TextView tvLimitDown;
    private EditText etPrice;
    private EditText etMaxNum;
    private Button btnSubmit;
    private ListView lstBuy;

    //RadioGroup标签页
    private RadioGroup rgTab;
    //滚动条
    private ImageView ivCursor;
    /**
     * Left margin that centres the 60dp cursor image under the first tab; initCursor sets it. For
     * example, 1080px wide with four tabs gives 270px per tab, 60dp at density 3 is 180px, so the
     * offset is (270 - 180) / 2 = 45.
     */
    private int cursorOffset = 0;//游标左边偏移量
    /**
     * Index of the checked tab, equal to the radio button id because ids are set to the loop
     * index. refreshStock and the arg1 27 reply rebuild the child for this tab.
     */
    private int currentTab = 0;//标签页下标
    private final String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    /**
     * Backs the code drop-down list; showHq11Info replaces its contents with each code-table
     * reply.
     */
    private QuickAdapter<StockInfo> stockAdapter = null;

    private RelativeLayout rlSubtract;
    private RelativeLayout rlPrice;
    private TextView tvPriceType;
    private TextView tvUpValue;
    private TextView tvDownValue;
    /**
     * Set only when createChildFragment builds tab 0. Fragments for tabs 1 to 3 are not stored, so
     * position and order replies go to the last tab-0 instance, if there is one.
     */
    private SubPositionFragment positionFragment;

    /**
     * The current instrument. initAdapter restores it from the saved "hyinfo" JSON, and
     * showHq100Info updates it from each accepted quote.
     */
    private String stockName = "";
    /**
     * showOrderConfirm resets this from the first six characters of the code field before
     * doEntrust uses it.
     */
    private String stockCode = "";
    /**
     * Starts at 1. It picks the holder account through getMainAccount, the price popup mode and
     * the default price type label.
     */
    private byte market = 1;

    /**
     * Read from the "login" section, key "qsdm". When it is 52, picking a code from the list sends
     * submitWarn instead of refreshing the quote.
     */
    private int childType;//券商代码
    private Button btnDelete;
    private Button btnAdd;
    private EditText etNum;

    /**
     * llOper and llCodeTable are shown one at a time: the order form, or the code list while a
     * search has results.
     */
    private LinearLayout llOper;//用于切换显示状态
    private LinearLayout llCodeTable;
    /**
     * When true, refreshStock also replaces the child fragment in fl_query; every caller in this
     * class sets it to true first.
     */
    public boolean needRefresh = true;
    /**
     * Built by doEntrust and kept after sending, so the arg1 2 reply, what 102 with arg1 2, and
     * the dialog buttons can send the same order again.
     */
    private OrderBean pendingOrder;//下单数据

    /**
     * Amount added or taken away by the price step buttons. updatePriceInfo sets it to 1 /
     * 10^priceTimes, so priceTimes 3 gives 0.001.
     */
    private Double priceStep = 0.01;
    /**
     * Cleared by resetTradeView and set again by the maximum-quantity reply; what 101 quotes
     * update the five-level list only while it is true.
     */
    private boolean enabled = true;
    /**
     * Three decimals until updatePriceInfo rebuilds it with priceTimes zeros after "#0.".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    /**
     * Holds -1 until a MustNumBean reply arrives. The submit button refuses any quantity above it,
     * so at -1 every positive quantity is refused. doEntrust uses it as the quantity when the
     * field is empty.
     */
    private int maxQty = -1;
    /**
     * Set to true only by onOrderRefresh and onRefresh. While true, showHq100Info leaves the price
     * type label as it is.
     */
    public boolean forceRefresh = false;
    /**
     * Last StockInfo from a what 100 or what 101 quote; the limit-up and limit-down taps read
     * their prices from it.
     */
    private StockInfo stockInfo;

    /**
     * Trade configuration, loaded on first use by loadPositionColumns.
     */
    private MIniFile tradeCfg;
    /**
     * Price type code sent with pendingOrder. doEntrust sets it to "0" for an entered price or to
     * "01".."06" from the label; if the label matches none, it keeps its previous value.
     */
    private String priceType = "0";
    /**
     * Record column for each configured position-list column, in configuration order;
     * handlerPositionInfo reads entries 0 to 7.
     */
    private int[] columnIndexes;
    /**
     * Questions for RiskCheckActivity: built from the arg1 36 reply, given choices by the arg1 37
     * reply, and passed on with the arg1 39 reply.
     */
    private final List<RiskCheckData> riskCheckList = new ArrayList<>();
    /**
     * Fixed at "1"; sent with the answer and paper queries and passed to RiskCheckActivity.
     */
    private String protocolIndex = "1"; //协议号
    /**
     * True after the user touches the code field. codeWatcher asks for a code table only while it
     * is set, and codeItemClickListener clears it before its own setText, so filling in a chosen
     * code starts no new search.
     */
    private boolean isEditingCode = false;
    /**
     * Last numeric price from a step button, a five-level tap or updatePriceInfo.
     */
    private Double priceValue;
    /**
     * Set together with selectedHolder when the confirm dialog picks another holder account;
     * doEntrust uses that account only when both are set, then clears both.
     */
    private boolean isGdAccountChanged;//股东账户是否改变
    private AccountInfo.StockHolderInfo selectedHolder;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_subject;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initAdapter() {
        // Login config, section "login", key "qsdm", defaulting to 0.
        childType = app.getMIniFile().ReadInt("login", "qsdm", 0);
        // Styles the buttons from the app-wide isPurchase, so the side picked earlier is shown
        // again when the screen is rebuilt.
        updateTradeButtons(app.isPurchase);

        // app.isMarket true shows rlSubtract and hides rlPrice. The same flag makes submitOrder
        // send "0" and makes doEntrust send the entered price instead of a price type code.
        if (app.isMarket) {
            rlSubtract.setVisibility(View.VISIBLE);
            rlPrice.setVisibility(View.GONE);
        } else {
            rlSubtract.setVisibility(View.GONE);
            rlPrice.setVisibility(View.VISIBLE);
        }
        // Touch marks the field as being edited, the watcher runs code searches, and the focus
        // listener feeds codeFocused, which setStockCode checks.
        etContract.setOnTouchListener(touchListener);
        etContract.addTextChangedListener(codeWatcher);
        etContract.setOnFocusChangeListener(focusListener);

        // showHq100Info saves the last accepted instrument as ZxStockInfo JSON under "hyinfo";
        // restoring it here fills the field with "code name" before any quote arrives.
        String stockjson = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(stockjson)) {
            ZxStockInfo zxStockInfo = new Gson().fromJson(stockjson, ZxStockInfo.class);
            stockName = zxStockInfo.name;
            stockCode = zxStockInfo.zqdm;
            market = zxStockInfo.market;
            setStockCode(stockCode + " " + stockName.trim());
        }

        // One button per title, each screenWidth / 4 wide. Its id equals its index, so the checked
        // id doubles as the tab index used by createChildFragment and the cursor animation.
        ColorStateList csl = SkinManager.getInstance().convertToColorStateList(R.color.text_main_red_selector);
        for (int i = 0, size = tabTitles.length;i < size;i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(csl);
            rb.setTextSize(18);
            rgTab.addView(rb, screenWidth / size, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Must run before CheckedChangeListener is built, because that listener fixes its step
        // distance from cursorOffset when it is created.
        initCursor();
        rgTab.setOnCheckedChangeListener(new CheckedChangeListener());
        // Checking the first button fires CheckedChangeListener, which builds the tab-0 child and
        // so sets positionFragment.
        View firstChild = rgTab.getChildAt(0);
        if (firstChild instanceof RadioButton) {
            ((RadioButton) firstChild).setChecked(true);
        }
        // Column indexes must be loaded before a position reply reaches handlerPositionInfo;
        // resetTradeView clears the form and turns off live five-level updates until a
        // maximum-quantity reply arrives.
        loadPositionColumns();
        resetTradeView();
    }

    @Override
    public void initViews() {
        llOper = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        llCodeTable = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        btnBuy = (Button) rootView.findViewById(R.id.btn_sub_mairu);
        btnSell = (Button) rootView.findViewById(R.id.btn_sub_maichu);
        TextView tvContract = (TextView) rootView.findViewById(R.id.tv_ky);

        etContract = (EditText) rootView.findViewById(R.id.tv_contract);
        // Only the keyboard type is set; setStockCode and the code list still write "code name"
        // text into this field.
        etContract.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置输入类型

        rlMinus = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jian);
        rlPlus = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jia);
        tvLimitUp = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        tvLimitDown = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        etPrice = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
        // Must follow the etPrice lookup, since addPriceWatcher returns without adding the watcher
        // while etPrice is null.
        addPriceWatcher();
        etMaxNum = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        btnSubmit = (Button) rootView.findViewById(R.id.btn_sub_mr);
        lstBuy = (ListView) rootView.findViewById(R.id.lst_sub_Buy);

        rgTab = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        rlSubtract = (RelativeLayout) rootView.findViewById(R.id.rl_sub_subtract);
        rlPrice = (RelativeLayout) rootView.findViewById(R.id.rl_sub_price);
        tvPriceType = (TextView) rootView.findViewById(R.id.et_sub_price);
        tvUpValue = (TextView) rootView.findViewById(R.id.tv_sub_zttv);
        tvDownValue = (TextView) rootView.findViewById(R.id.tv_sub_dttv);

        initCodeList();
        btnDelete = (Button) rootView.findViewById(R.id.btn_sub_delete);
        btnAdd = (Button) rootView.findViewById(R.id.btn_sub_add);
        etNum = (EditText) rootView.findViewById(R.id.ed_sub_num);
        btnDelete.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        // Comes last because it dereferences every view found above.
        bindListeners();
    }

    @Override
    public void onEvent(MultiEvent info) {
        super.onEvent(info);

        //断开股票服务器
        if (info.getType() == 3
                && info.getData() instanceof String
                && TextUtils.equals("DisconnectGPSucceed", (String) info.getData())
                && app.isGpLogin  && !isHidden() && resumed) {
            this.needRefresh = true;
            this.forceRefresh = false;
            refreshStock(stockCode, market);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity's decor view so keyboard height can be tracked; onDestroy
        // removes the same listener instance.
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Besides removing the layout listener, this resets app.isMarket to true, so the next instance
     * starts with the entered-price row shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //默认行市
        app.isMarket = true;
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "onHiddenChanged");
        // When the fragment is shown again, a logged-in user gets a quote request only, without a
        // child rebuild; otherwise the login activity opens.
        if (!hidden) {
            if (app.isGpLogin) {
                requestHq(stockCode, market);
            } else if (!app.isGpLogin) {
                Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // updatePriceInfo puts app.dishPrice into the price field whenever it is non-empty;
        // clearing it here stops later quotes from overriding the field with it.
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard, clears code focus and drops the editing flag, so a resume does not
        // leave a half-typed search running.
        resetFocus();

        // Inside SubMainActivity a refresh happens only for tab 4 while logged in.
        // OrderActivity always refreshes, and refreshStock itself checks the login.
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).currentTabIndex == 4 && app.isGpLogin) {
                this.needRefresh = true;
                this.forceRefresh = false;
                refreshStock(stockCode, market);
            }
        } else if (getActivity() instanceof OrderActivity) {
            this.needRefresh = true;
            this.forceRefresh = false;
            refreshStock(stockCode, market);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs a non-forced refresh when the fragment becomes visible, but only once it is
        // attached and the user is logged in.
        if(isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            if (app.isGpLogin) {
                this.needRefresh = true;
                this.forceRefresh = false;
                refreshStock(stockCode, market);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initCursor() {
        ivCursor = (ImageView) rootView.findViewById(R.id.cursor);
        // Half of what is left of one tab width after the 60dp cursor; see the worked value on
        // cursorOffset.
        cursorOffset = (int) ((screenWidth / tabTitles.length - DensityUtils.dp2px(context, 60)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        ivCursor.setImageMatrix(matrix);
    }

    private void resetFocus() {
        hideKeyboard();
        if (etContract != null) {
            etContract.clearFocus();
        }
        isEditingCode = false;
    }

    /**
     * Visible frame height at the first layout pass, used as the keyboard-closed baseline.
     */
    private int screenHeight3 = 0; // 屏幕高度；
    /**
     * Non-zero while the visible height differs from the baseline; setStockCode uses it together
     * with codeFocused to avoid overwriting the code field while the user types.
     */
    private int keyboardHeight = 0; // 软件盘弹起后所占高度；
    /**
     * Kept up to date by focusListener on the code field.
     */
    private boolean codeFocused = false;
    /**
     * The first pass records the baseline. For example, a baseline of 2000 with a visible height
     * of 1200 gives keyboardHeight 800. When the height returns to 2000 it goes back to 0 and
     * resetFocus hides the keyboard and ends code editing.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        //获取当前界面可视部分
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        //可视部分的高度
        int screenHeight = rect.height();

        if (screenHeight3 == 0) {
            screenHeight3 = screenHeight;
        } else if (screenHeight3 != screenHeight) {
            keyboardHeight = screenHeight3 - screenHeight;
            System.out.println("SoftKeyboard height = " + keyboardHeight); // 输出键盘高度；
        } else {
            keyboardHeight = 0;
            resetFocus();
        }
    };

    // 股票代码EditText焦点的监听
    View.OnFocusChangeListener focusListener = (v, hasFocus) -> codeFocused = hasFocus;

    // 股票代码EditText点击监听
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = (v, event) -> {
        // Returning false lets the field go on handling the touch, so the cursor and keyboard
        // still work.
        isEditingCode = true;
        return false;
    };

    private void addPriceWatcher() {
        if (etPrice == null) {
            return;
        }
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty change, including setText from the step buttons, limit taps,
                // five-level taps and updatePriceInfo, re-runs submitOrder with the new price.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                submitOrder();
            }
        });
    }

    private void bindListeners() {
        // The host calls back into onOrderRefresh or onRefresh; hosts of other types get no
        // callback.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity)getActivity()).setOnOrderRefreshListener(this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity)getActivity()).setRefreshListener(this);
        }
        btnBuy.setOnClickListener(this);
        btnSell.setOnClickListener(this);
        etContract.setOnClickListener(this);
        rlPlus.setOnClickListener(this);
        rlMinus.setOnClickListener(this);
        etPrice.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvPriceType.setOnClickListener(this);
        tvLimitUp.setOnClickListener(this);
        tvLimitDown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Switching side restyles the buttons and re-runs submitOrder, so the quantity hints are
        // fetched again for the new side.
        if (vId == R.id.btn_sub_mairu) {
            app.isPurchase = true;
            updateTradeButtons(app.isPurchase);
            submitOrder();
        } else if (vId == R.id.btn_sub_maichu) {
            app.isPurchase = false;
            updateTradeButtons(app.isPurchase);
            submitOrder();
        } else if (vId == R.id.ll_sub_jian) {
            // The price must pass isInvalidNumber. The step is subtracted and the result clamped
            // at 0, so with step 0.01 and format "#0.00", 10.00 becomes "9.99" and 0.005 becomes
            // "0.00".
            String price = etPrice.getText().toString().trim();
            if (isInvalidNumber(price)) {
                showToast("请输入购买数量！");
                return;
            }
            priceValue = Double.parseDouble(etPrice.getText().toString().trim());
            priceValue = priceValue - priceStep;
            if (priceValue <= 0) {
                priceValue = 0.0;
            }
            etPrice.setText(priceFormat.format(priceValue));

        } else if (vId == R.id.ll_sub_jia) {
            // Same check as the minus button but with no upper bound; the new text triggers the
            // price watcher.
            String price = etPrice.getText().toString().trim();
            if (isInvalidNumber(price)) {
                showToast("请输入购买数量！");
                return;
            }
            priceValue = Double.parseDouble(etPrice.getText().toString().trim());
            priceValue = priceValue + priceStep;
            etPrice.setText(priceFormat.format(priceValue));

        } else if (vId == R.id.tv_sub_ztdtjia) {
            // 点击价格输入框不做处理

        } else if (vId == R.id.btn_sub_mr) {
            // Checks run in this order: code, quantity present, quantity fits in an int, not above
            // maxQty, positive, holder account present. "300" with maxQty 200 is refused, and
            // "99999999999" fails the int parse.
            if (TextUtils.isEmpty(etContract.getText().toString().trim())) {
                showToast("请输入正确的券商代码！");
                return;
            }
            if (TextUtils.isEmpty(etNum.getText().toString().trim())) {
                showToast("请输入委托数量！");
                return;
            }
            //检查数字正确性
            try {
                int num = Integer.parseInt(etNum.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            if (app.isPurchase) {
                if (Integer.parseInt(etNum.getText().toString().trim()) > maxQty) {
                    showToast("最大可买超出范围");
                    return;
                }
            } else {
                if (Integer.parseInt(etNum.getText().toString().trim()) > maxQty) {
                    showToast("最大可卖超出范围");
                    return;
                }
            }
            //检查数字正确性
            if (Integer.parseInt(etNum.getText().toString().trim()) <= 0) {
                showToast("委托数量不能小于0");
                return;
            }
            // The holder account is looked up for the current market; the confirm dialog lets the
            // user pick another.
            String stockholder = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(stockholder)) {
                showToast("股东账号为空");
                return;
            }
            showOrderConfirm(app.isPurchase);

        } else if (vId == R.id.et_sub_price) {
            // The popup opens in one mode when market is 1 and in the other mode otherwise; a pick
            // comes back through kbPriceListener, and the label stays selected until the popup is
            // dismissed.
            hideSoftKeyboard(etMaxNum);
            boolean isMarketPrice = (this.market == 1);

            tvPriceType.setSelected(true);
            PoupWindowPrice kbPrice = new PoupWindowPrice(getActivity(), isMarketPrice);
            kbPrice.onPriceSelected("" + etContract.getText().toString());
            kbPrice.setOnPriceClickListener(kbPriceListener);
            kbPrice.setOnDismissListener(() -> tvPriceType.setSelected(false));
            kbPrice.toggleShow(rootView.findViewById(R.id.ll_subject_main));

        } else if (vId == R.id.btn_sub_delete) {
            // Takes 100 away only when the quantity is above 100, so 250 becomes 150, 150 becomes
            // 50, and 100 stays. "12.5" passes isInvalidNumber but fails parseInt and gets the
            // range toast.
            String price = etNum.getText().toString().trim();
            if (isInvalidNumber(price)) {
                showToast("请输入购买数量！");
                return;
            }
            //检查数字正确性
            try {
                int num = Integer.parseInt(etNum.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(etNum.getText().toString().trim());
            if (num <= 100) {
                return;
            }
            num -= 100;
            etNum.setText("" + num);

        } else if (vId == R.id.btn_sub_add) {
            // An empty or non-numeric field becomes 100; otherwise 100 is added, so 300 becomes
            // 400.
            String price = etNum.getText().toString().trim();
            if (isInvalidNumber(price)) {
                etNum.setText("" + 100);
                return;
            }
            //检查数字正确性
            try {
                int num = Integer.parseInt(etNum.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(etNum.getText().toString().trim());
            num += 100;
            etNum.setText("" + num);

        } else if (vId == R.id.tv_sub_zt) {
            // Needs a quote first; the raw upprice is converted with priceTimes through
            // NumConverter, then formatted with priceFormat.
            if (stockInfo != null) {
                etPrice.setText(priceFormat.format(NumConverter.DoubleDecimal(
                        stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes)));
            }

        } else if (vId == R.id.tv_sub_dt) {
            if (stockInfo != null) {
                etPrice.setText(priceFormat.format(NumConverter.DoubleDecimal(
                        stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes)));
            }

        }
    }

    /**
     * 初始化股票列表
     */
    private void initCodeList() {
        ListView lstCode = (ListView) rootView.findViewById(R.id.lv_code);

        // Rows show code, name and a market label.
        stockAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);

                // Markets 1 and 18 share one label and 2 and 19 share another; any other market
                // shows its number.
                String market = String.valueOf(item.market);
                if (item.market == 1 || item.market == 18) {
                    market = "上海";
                } else if (item.market == 2 || item.market == 19) {
                    market = "深圳";
                }
                helper.setText(R.id.tv_market, market);
            }
        };

        lstCode.setAdapter(stockAdapter);
        lstCode.setOnItemClickListener(codeItemClickListener);
    }

    // 股票下拉列表监听
    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
            // The editing flag is cleared before setText so codeWatcher does not search again. The
            // stockCode and market fields are not changed here; showHq100Info sets them when the
            // quote for the chosen code arrives.
            isEditingCode = false;
            llOper.setVisibility(View.VISIBLE);
            llCodeTable.setVisibility(View.GONE);

            StockInfo stockInfo = stockAdapter.getItem(which);
            String code = stockInfo.zqdm;
            byte market = stockInfo.market;
            etContract.setText(code + " " + stockInfo.zqmc);
            // With childType 52 the pick sends a WarnBean; otherwise it refreshes the quote and
            // clears the quantity.
            if (childType == 52) {
                submitWarn(code, market);
            } else {
                refreshStock(code, market);
                clearOrderNum();
            }
        }
    };

    /**
     * Null-safe because resetTradeView and the reply handlers may call it at any point after
     * setup.
     */
    public void clearOrderNum() {
        if (etNum != null) {
            etNum.setText("");
        }
    }

    private void loadPositionColumns() {
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // Reads the column count from key "cn", then entries "c1".."cN". From each entry, comma
        // field 3 and then colon field 1 of that give the record column; a count of 0 gives an
        // empty array.
        int count = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 0);
        columnIndexes = new int[count];
        for (int i = 0; i < count; i++) {
            String value = tradeCfg.ReadString("tra_股票持仓列表", "c" + (i + 1), "");
            String num = STD.getValue(value, 3, ',');
            int index = STD.getValueInt(num, 1, ':');
            columnIndexes[i] = index;
        }
    }

    public void submitWarn(String code, int market) {
        // Sends code, market and side (1 for buy, 2 for sell) with the account and password;
        // replies come back through mainHandler.
        WarnBean bean = new WarnBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.zqdm = code;
        bean.market = market;
        bean.mmlb = app.isPurchase ? 1 : 2;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendWarnQuery(bean);
        }
    }

    // 价格监听并下单
    private final PoupWindowPrice.KbPriceClickListener kbPriceListener = new PoupWindowPrice.KbPriceClickListener() {
        @Override
        public void onPriceClicked(String pricetype) {
            // Shows the picked label, which getPriceTypeCode and doEntrust later map to a code,
            // then re-runs submitOrder.
            tvPriceType.setText(pricetype);
            submitOrder();
        }
    };

    /**
     * Tells the host activity to refresh its title after a quote has been accepted.
     */
    public void refreshSubMain() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).updateTitle();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).updateTitle();
        }
    }

    /**
     * Empty text counts as invalid. The pattern accepts an optional '-', then digits with at most
     * one decimal point, and needs at least one digit.
     */
    public boolean isInvalidNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // "12", "12.", ".5" and "-3" match; ".", "-" and "1e3" do not.
        Pattern pattern = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return true;
        }
        return false;
    }

    private void submitOrder() {
        if(app.isGpLogin) {
            // Runs only while logged in, and only when this fragment is SubMainActivity's current
            // fragment or the host is OrderActivity.
            if (!(SubMainActivity.currentFragment instanceof SubjectFragment)
                    && !(getActivity() instanceof OrderActivity)) {
                return;
            }
            // Clears the old "可买/可卖" hint until a new MustNumBean reply sets it again.
            etNum.setHint("");
            OrderBean bean = new OrderBean();
            String stockholder = app.gpAccountInfo.getMainAccount(market);
            // An empty holder account shows a toast; an empty fund account or password returns
            // without one.
            if (TextUtils.isEmpty(stockholder)) {
                showToast("股东账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            bean.gdzh = stockholder;
            bean.market = market;
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            bean.hydm = stockCode;

            // The bean carries no quantity, and it has a price only when the field has text.
            if (!StringUtils.isEmpty(etPrice.getText().toString().trim())) {
                bean.wtPrice = etPrice.getText().toString().trim();
            }
            if (app.isPurchase) {
                bean.mmlb = 1;  //委托类别 买入
            } else {
                bean.mmlb = 2;  //委托类别 卖出
            }
            bean.zqType = 22;

            // The entered-price mode sends "0"; otherwise the price type label is mapped by
            // getPriceTypeCode.
            String priceTypeCode = app.isMarket
                    ? "0"
                    : getPriceTypeCode();
            if (app != null) {
                if (app.mTradegpNet != null) {
                    app.mTradegpNet.setHandler(mainHandler);
                    app.mTradegpNet.sendOrder26(bean, 1, priceTypeCode);
                }
            }
        }
    }

    /**
     * The first label substring that matches wins, as in doEntrust: "五档即成剩撤" gives "04", and an
     * empty or unknown label gives "0".
     */
    private String getPriceTypeCode() {
        String typeCode = "0";
        String pricetype = tvPriceType.getText().toString().trim();
        if (TextUtils.isEmpty(pricetype)) {
            return typeCode;
        }
        if (pricetype.contains("对方最优价格")) {
            typeCode = "01";
        } else if (pricetype.contains("本方最优价格")) {
            typeCode = "02";
        } else if (pricetype.contains("即时成交剩余撤销")) {
            typeCode = "03";
        } else if (pricetype.contains("五档即成剩撤")) {
            typeCode = "04";
        } else if (pricetype.contains("全额成交或撤销")) {
            typeCode = "05";
        } else if (pricetype.contains("五档即成剩转限价")) {
            typeCode = "06";
        }
        return typeCode;
    }

    @Override
    public void onOrderRefresh() {
        this.needRefresh = true;
        this.forceRefresh = true;
        refreshStock(stockCode, market);
    }

    @Override
    public void onRefresh() {
        this.needRefresh = true;
        this.forceRefresh = true;
        refreshStock(stockCode, market);
    }

    //刷新指定的子页面
    public void refreshStock(String stockCode, byte market) {
        // Does nothing without an activity, without login, or while hidden. The quote request
        // needs a non-empty code, but the child rebuild depends only on needRefresh.
        if (getActivity() == null) {
            return;
        }
        if (!app.isGpLogin || isHidden()) {
            return;
        }
        if (!TextUtils.isEmpty(stockCode)) {
            showProgress("请求数据,请稍后...");
            this.requestHq(stockCode, market);
        }
        if (needRefresh) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_query, this.createChildFragment(currentTab));
            transaction.commit();
        }
    }

    //行情请求
    public void requestHq(String stockCode, byte market) {
        // mainHandler is created lazily. Quotes are requested with -100, and the what 100 and 101
        // branches act on a StockInfo only when its pageId is -100.
        if (mainHandler == null) {
            initMainHandler();
        }
        if(app != null) {
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestStockInfo(app.mHqNet, market, stockCode, -100);
            }
        }
    }

    public static void hideSoftKeyboard(View mEditText) {
        // Hides the keyboard only while the input method manager reports it is active.
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 滚动条监听器
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Distance between two tab positions: twice the margin plus the cursor width, which is one
         * tab width. With the earlier numbers, 45 * 2 + 180 = 270.
         */
        private final int two = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            //动画效果
            Animation animation = new TranslateAnimation(two * currentTab, checkId * two, 0, 0);
            // The animation above is built from the old currentTab, so it must be created before
            // this assignment; moving from tab 0 to tab 2 slides from 0 to 540px.
            currentTab = checkId;
            animation.setFillAfter(true);
            //执行图片移动动画
            animation.setDuration(300);
            // setFillAfter keeps the cursor at its end point after the 300 ms slide; then the
            // child fragment for the new tab replaces the current one.
            ivCursor.startAnimation(animation);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_query, createChildFragment(checkId));
            transaction.commit();
        }
    }

    /**
     * Tabs map to sub_child_type 100, 7, 5 and 3. Tabs 1, 2 and 3 use the same numbers as the arg1
     * 7, 5 and 3 replies that onMessage passes to positionFragment.showOrders.
     */
    private BaseFragment createChildFragment(int pos) {
        Bundle busi = new Bundle();
        switch (pos) {
            case 0:
                busi.putInt("sub_child_type", 100);
                busi.putString("hyname", stockName);
                this.positionFragment = SubPositionFragment.newInstance(this, busi, market);
                return positionFragment;
            case 1:
                busi.putInt("sub_child_type", 7);
                busi.putString("HYDM", stockCode);
                busi.putString("hyname", stockName);
                // Tab 1 also receives the code, the name and the submit button's text, which
                // updateTradeButtons sets from the side.
                busi.putString("MMLB", "" + btnSubmit.getText().toString().trim());
                return SubPositionFragment.newInstance(this, busi, market);
            case 2:
                busi.putInt("sub_child_type", 5);
                return SubPositionFragment.newInstance(this, busi, market);
            case 3:
                busi.putInt("sub_child_type", 3);
                return SubPositionFragment.newInstance(this, busi, market);
            // Any other index gets tab 0's type but is not stored in positionFragment.
            default:
                busi.putInt("sub_child_type", 100);
                return SubPositionFragment.newInstance(this, busi, market);
        }
    }

    //切换买入卖出按钮样式
    private void updateTradeButtons(boolean buy) {
        // The selected side gets the theme background and white text; the submit button gets the
        // matching label and colour.
        if (buy) {
            btnBuy.setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
            btnSell.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btnBuy.setTextColor(getResources().getColor(R.color.sub_text_white));
            btnSell.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            btnSubmit.setText("买入");
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.btn_background_buy_color));
        } else {
            btnBuy.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btnSell.setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
            btnBuy.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            btnSell.setTextColor(getResources().getColor(R.color.sub_text_white));
            btnSubmit.setText("卖出");
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.btn_background_sell_color1));
        }
    }

    private void resetTradeView() {
        // Puts the form back to empty, shows placeholder rows, removes row taps, and turns off
        // live list updates until a maximum-quantity reply arrives.
        etPrice.setText("");
        tvLimitUp.setText("涨停:");
        tvLimitDown.setText("跌停:");
        clearOrderNum();
        etNum.setHint("");
        enabled = false;
        ResetTradeAdapter resetAdapter = new ResetTradeAdapter(getActivity());
        lstBuy.setAdapter(resetAdapter);
        lstBuy.setOnItemClickListener(null);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent info) {
        // Called on the main thread by EventBus; the event's subType, mainType, what and data
        // become arg1, arg2, what and obj.
        if (info == null) {
            return;
        }
        int QSID = info.getType();
        int msgi = info.getWhat();
        int arg1 = info.getSubType();
        Object obj = info.getData();

        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = info.getMainType();
        message.obj = obj;
        message.what = msgi;
        L.i(TAG, "onEvent--->type:" + QSID + "--->[" + msgi + "," + arg1 + "]");

        // Type 0 events pass on only with mainType 145 and type 1 events only with mainType 146;
        // other events are logged and dropped.
        switch (QSID) {
            case 0: {
                if (info.getMainType() == 145) {
                    onMessage(message);
                }
            } break;
            case 1: {
                if (info.getMainType() == 146) {
                    onMessage(message);
                }
            } break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Every message first dismisses the progress dialog that refreshStock may have opened.
        dismissProgress();
        switch (msg.what) {
            case 100:
                L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // An MDBF goes to the position list when positionFragment exists, and break skips
                // the quote handling below.
                if (msg.arg1 == 10) {
                    //持仓列表
                    if (msg.obj instanceof MDBF && this.positionFragment != null) {
                        handlerPositionInfo(msg);
                        break;
                    }
                    //单只股票行情
                    if (msg.obj instanceof StockInfo) {
                        // A quote with pageId -100 fills the form through showHq100Info, and a
                        // false result stops here. The title refresh and the row selection by code
                        // follow either way.
                        stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == -100) {
                            if (!showHq100Info(msg)) {
                                return;
                            }
                        }
                        refreshSubMain();
                        this.positionFragment.selectByCode(stockInfo.zqdm);
                    }

                } else if (msg.arg1 == 11) {//代码表
                    // Code search results for the drop-down list.
                    showHq11Info(msg);

                } else if (msg.arg1 == 26 && msg.obj instanceof MustNumBean) {//查询最大可买/可卖
                    // num must be an integer string. Both hint fields show the value for the
                    // current side, and enabled lets later what 101 quotes update the list.
                    MustNumBean mustNumBean = (MustNumBean) msg.obj;
                    dismissProgress();
                    this.maxQty = Integer.parseInt(mustNumBean.num);

                    if (getActivity() == null) {
                        return;
                    }
                    if (app.isPurchase) {
                        etMaxNum.setHint("最大可买:" + maxQty);
                    } else {
                        etMaxNum.setHint("最大可卖:" + maxQty);
                    }
                    if (app.isPurchase) {
                        etNum.setHint("可买:" + maxQty);
                    } else {
                        etNum.setHint("可卖:" + maxQty);
                    }
                    this.enabled = true;

                } else if (msg.arg1 == 19) {
                    // Reads code, market and message from the first record, shows the message if
                    // there is one, then refreshes that instrument and clears the quantity.
                    if (msg.obj instanceof MDBF) {
                        MDBF packet = (MDBF) msg.obj;
                        packet.moveFirst();
                        String hydm = packet.getString(8);
                        byte market = (byte) packet.getInt(7);
                        packet.getInt(20);
                        String Wth = packet.getString(19);
                        if (!TextUtils.isEmpty(Wth)) {
                            showMessageDialog(Wth);
                        }
                        refreshStock(hydm, market);
                        clearOrderNum();
                    }

                } else if (msg.arg1 == 27) {
                    // Clears the quantity and re-runs submitOrder 500 ms later on the current
                    // thread's looper, so the hints are fetched again.
                    etNum.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitOrder();
                        }
                    }, 500);

                    if (getActivity() == null) {
                        return;
                    }
                    // Shows the reply's column 19 text and rebuilds the child for the current tab
                    // so its list reloads.
                    if (msg.obj instanceof MDBF) {
                        MDBF pkt = (MDBF) msg.obj;
                        String wth = pkt.getString(19);
                        pkt.getString(10);
                        Toast.makeText(context, wth, Toast.LENGTH_LONG).show();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fl_query, this.createChildFragment(currentTab));
                        transaction.commit();
                    }

                } else if (msg.arg1 == 7 ||
                        msg.arg1 == 5 ||
                        msg.arg1 == 3) {
                    // Order lists for tabs 1 to 3 go to the stored tab-0 fragment.
                    if (msg.obj instanceof MDBF && this.positionFragment != null) {
                        MDBF info = (MDBF) msg.obj;
                        this.positionFragment.showOrders(info);
                    }

                } else if (msg.arg1 == 36 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew packet = (MDBFNew) msg.obj;
                    // Rebuilds the question list: one question per record, titled with its
                    // position and choice text, for example "3、X". Then the answers are requested.
                    riskCheckList.clear();
                    for(int i = 0, count = packet.getRecordCount();i < count; i++) {
                        packet.moveToRecord(i);
                        int iPosition = packet.getInt(682);
                        String strChoose = packet.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.orderNum = data.questNo = iPosition;
                        data.title = iPosition + "、" + strChoose;
                        riskCheckList.add(data);
                    }
                    sendProtocolIndex(protocolIndex);
                    break;
                } else if (msg.arg1 == 37 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew answerInfo = (MDBFNew) msg.obj;
                    // Answer records are grouped four to a question, so with 8 records records 0
                    // to 3 go to question 0 and 4 to 7 to question 1. Then the paper is requested.
                    for(int i = 0, count = answerInfo.getRecordCount();i < count; i++) {
                        answerInfo.moveToRecord(i);
                        String strAnswer = answerInfo.getString(687);
                        int answerPosition = i / 4;
                        riskCheckList.get(answerPosition).chooseItem.add(strAnswer);
                    }
                    sendSdxQuery(protocolIndex);
                    break;
                } else if (msg.arg1 == 39 && msg.obj instanceof MDBFNew) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    // Last step of the chain: opens RiskCheckActivity with the paper title,
                    // protocol index, from_where 2 and the question list; a failure is only
                    // logged.
                    MDBFNew paperInfo = (MDBFNew) msg.obj;
                    String paper_title = paperInfo.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("paper_title", paper_title);
                        bundle1.putString("protical_index",protocolIndex);
                        bundle1.putInt("from_where", 2);
                        bundle1.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle1);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg2 == 3 && msg.arg1 == 0) {
                    etNum.setText("");
                    String entrustNum = ((MDBFNew)msg.obj).getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + entrustNum, Toast.LENGTH_SHORT).show();
                }else if (msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew sdxData = (MDBFNew) msg.obj;
                        String beginFlag = sdxData.getString(433);
                        String signFlag = sdxData.getString(1854);
                        String adBMS_id = sdxData.getString(1855);//对话框按钮
                        String ssdd_message = sdxData.getString(559);
                        String needRisk = sdxData.getString(1856);
                        String hasPaper = sdxData.getString(1857);
                        String riskLevel = sdxData.getString(1862);
                        // With no message, pendingOrder is sent as it is. With no begin flag, an
                        // OK dialog that sends on click. With no buttons, begin "1" gets a
                        // dismiss-only dialog and other values an OK dialog. With buttons, begin
                        // "1" gets a dismiss-only dialog with them; anything else goes to
                        // showTradeDialog.
                        if (TextUtils.isEmpty(ssdd_message)) {//后续流程
                            if (pendingOrder != null) {
                                if (app != null && app.mTradegpNet != null) {
                                    app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(beginFlag)) {
                                showOkDialog(ssdd_message);
                                break;
                            }
                            if (TextUtils.isEmpty(adBMS_id)) {
                                if ("1".equals(beginFlag)) {
                                    showRetDialog(ssdd_message);
                                } else {
                                    showOkDialog(ssdd_message);
                                }
                                break;
                            }
                            if ("1".equals(beginFlag)) {
                                showRetDialogWithButtons(ssdd_message, adBMS_id);
                            } else {
                                showTradeDialog(signFlag, ssdd_message, adBMS_id, needRisk, hasPaper, riskLevel);
                            }
                        }
                    }
                }
                break;

            case 101:
                if (msg.obj instanceof StockInfo) {
                    // stockInfo is replaced whenever enabled is set and arg1 is 10; the list is
                    // redrawn only for pageId -100.
                    if (enabled && msg.arg1 == 10) {
                        stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == -100) {
                            updateBuySellList(stockInfo);
                        }
                    }
                }
                break;

            case 102:
                // Clears the quantity; arg1 2 sends pendingOrder again with the current priceType.
                etNum.setText("");
                if (msg.arg1 == 2) {
                    if (pendingOrder != null) {
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                        }
                    }
                }
                break;
        }
    }

    private void showHq11Info(Message msg) {
        // An empty or null list hides the drop-down and shows the form again.
        if (msg.obj instanceof StockListData) {
            StockListData stockListData = (StockListData) msg.obj;
            List<StockInfo> mStockInfos = stockListData.mStockInfos;
            if (mStockInfos == null || mStockInfos.size() == 0) {
                llCodeTable.setVisibility(View.GONE);
                llOper.setVisibility(View.VISIBLE);
                return;
            }
            L.i(TAG, "showHq11Info--->size:" + mStockInfos.size());
            llCodeTable.setVisibility(View.VISIBLE);
            llOper.setVisibility(View.GONE);
            stockAdapter.replaceAll(mStockInfos);
        }
    }

    /**
     * 显示单只股票行情
     * @return 为false时不再继续处理该消息
     */
    private boolean showHq100Info(Message msg) {
        // The five-level list is refreshed before the code and name are checked; the form is
        // filled only when both are present.
        HqUtil.isQqZsType(stockInfo.zqlb);
        if (getActivity() == null) {
            return false;
        }
        if (stockInfo != null) {
            updateBuySellList(stockInfo);
        }
        if (stockInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(stockInfo.zqdm) || TextUtils.isEmpty(stockInfo.zqmc_qq)) {
            return false;
        }
        // setStockCode may skip the field while the user types in it, but the code, name and
        // market fields are still updated below.
        setStockCode(stockInfo.zqdm + " " + stockInfo.zqmc_qq.trim());
        stockCode = stockInfo.zqdm;
        stockName = stockInfo.zqmc_qq;

        if (TextUtils.isEmpty(stockInfo.market + "")) {
            if (etContract.getText().toString().contains("000")) {
                market = 2;
            } else {
                market = 1;
            }
        } else {
            market = stockInfo.market;
        }

        // Sets limits, step, format and price first; the default price label below depends on the
        // market just set.
        updatePriceInfo(stockInfo);
        if (!forceRefresh) {
            if (market == 1) {
                tvPriceType.setText("五档即成剩撤");//上海默认五档即成剩撤，其他默认对方最优价格
            } else {
                tvPriceType.setText("对方最优价格");
            }
        }
        // After 500 ms submitOrder runs for the new instrument, which fetches the quantity hints.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submitOrder();
            }
        }, 500);

        // Saved so the next initAdapter can restore this instrument.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.zqlb = stockInfo.zqlb;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

        boolean isInZxList = false;
        // Membership in app.mZxStockInfos is matched on code alone, and the host's right menu
        // shows the result.
        for (ZxStockInfo zxStockInfo1 : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo1.zqdm, stockInfo.zqdm)) {
                isInZxList = true;
                break;
            }
        }
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity subMainActivity = (SubMainActivity) getActivity();
            if (subMainActivity != null) {
                MenuRightFragment fragment = subMainActivity.menuRightFragment;
                if (fragment != null) {
                    fragment.setZixuanState(isInZxList);
                }
            }
        } else if (getActivity() instanceof OrderActivity) {
            OrderActivity orderActivity = (OrderActivity) getActivity();
            if (orderActivity != null) {
                MenuRightFragment fragment = orderActivity.menuRightFragment;
                if (fragment != null) {
                    fragment.setZixuanState(isInZxList);
                }
            }
        }
        return true;
    }

    private void updatePriceInfo(StockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }
        // Both limit labels come from STD, relative to ZRJSJ; the limit taps convert upprice and
        // downprice themselves.
        StockItemData stockItemUp = STD.getStockItemByZRJSJPrice(context,
                stockInfo.upprice, stockInfo.ZRJSJ,
                stockInfo.priceTimes,
                stockInfo.priceTimes);

        StockItemData stockItemDown = STD.getStockItemByZRJSJPrice(context,
                stockInfo.downprice, stockInfo.ZRJSJ,
                stockInfo.priceTimes,
                stockInfo.priceTimes);

        tvLimitUp.setText("涨停：" + stockItemUp.stockItem);
        tvLimitDown.setText("跌停：" + stockItemDown.stockItem);

        // priceTimes 2 gives step 0.01 and format "#0.00"; priceTimes 3 gives 0.001 and "#0.000".
        priceStep = 1 / Math.pow(10, stockInfo.priceTimes);
        StringBuilder format = new StringBuilder("#0.");
        for (int i = 0; i < Integer.parseInt(String.valueOf(stockInfo.priceTimes)); i++) {
            format.append("0");
        }
        priceFormat = new DecimalFormat(format.toString());
        //刷新价格
        if(stockInfo.now == 0) {
            // A now of 0 falls back to yesterday. With priceTimes 3 the text is formatted;
            // otherwise the double's own string is used, so 10.5 shows as "10.5".
            if(stockInfo.priceTimes == 3) {
                etPrice.setText(priceFormat.format(NumConverter.DoubleDecimal(
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes)));
            } else {
                etPrice.setText("" + NumConverter.DoubleDecimal(
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes));
            }
        } else {
            if(stockInfo.priceTimes == 3) {
                etPrice.setText(priceFormat.format(NumConverter.DoubleDecimal(
                        stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes)));
            } else {
                etPrice.setText("" + NumConverter.DoubleDecimal(
                        stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes));
            }
        }
        //来源行情
        if(!TextUtils.isEmpty(app.dishPrice)) {
            // A non-empty app.dishPrice overrides the price just set; onPause clears it.
            etPrice.setText(app.dishPrice);
        }

        // priceValue follows now only when the limit-up label is not "----".
        if (!"----".equals(stockItemUp.stockItem)) {
            priceValue = NumConverter.DoubleDecimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
        }

        tvUpValue.setText("" + priceStep);
        tvDownValue.setText("" + priceStep);
    }

    //更新买卖盘
    private void updateBuySellList(StockInfo stockInfo) {
        // A quote with no code resets the form instead of drawing rows.
        if( getActivity() == null || stockInfo == null) {
            return;
        }
        int[] buyPrices = stockInfo.buyprice;
        long[] buyVolumes = stockInfo.buyvolume;
        int[] sellPrices = stockInfo.sellprice;
        long[] sellVolumes = stockInfo.sellvolume;

        if (StringUtils.isEmpty(stockInfo.zqdm)) {
            resetTradeView();
            return;
        }
        // Rows run from sell 5 down to sell 1, then buy 1 to buy 5, using indexes 4..0 and 0..4,
        // so each array needs at least five entries. Prices are coloured against yesterday and
        // volumes shortened with VOLUNIT.
        List<SingleBuySellInfo> list = new ArrayList<>();
        list.add(new SingleBuySellInfo("卖五",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.sellprice[4],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.sellvolume[4], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("卖四",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.sellprice[3],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.sellvolume[3], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("卖三",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.sellprice[2],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.sellvolume[2], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("卖二",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.sellprice[1],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.sellvolume[1], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("卖一",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.sellprice[0],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.sellvolume[0], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("买一",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.buyprice[0],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.buyvolume[0], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("买二",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.buyprice[1],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.buyvolume[1], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("买三",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.buyprice[2],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.buyvolume[2], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("买四",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.buyprice[3],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.buyvolume[3], stockInfo.VOLUNIT.shortValue()),
                null,
                null));
        list.add(new SingleBuySellInfo("买五",
                STD.getStockItemByZRJSJPrice(context,
                        stockInfo.buyprice[4],
                        stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes),
                CommonUtils.limitStringWidth(stockInfo.buyvolume[4], stockInfo.VOLUNIT.shortValue()),
                null,
                null));

        QuickAdapter<SingleBuySellInfo> adapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst, list) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);
                TextView iTextView = (TextView) helper.getView(R.id.tv_item_sub_num);
                iTextView.setText(item.value == null ? "" : item.value.stockItem);
                if(null != item.value) {
                    iTextView.setTextColor(item.value.colorId);
                }

                View view = helper.getView(R.id.tv_value);
                if(view instanceof TextView){
                    ((TextView) view).setTextColor(item.value == null ? 0 : item.value.colorId);
                }
                // value2 is null for every row built here, so neither branch sets this column.
                TextView dj = (TextView) helper.getView(R.id.tv_item_sub_dj);
                if("0".equals(item.value2)){
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    dj.setTextColor(Color.WHITE);
                } else if(!TextUtils.isEmpty(item.value2)){
                    helper.setText(R.id.tv_item_sub_dj, item.value2);
                    dj.setTextColor(SubjectFragment.this.context.getResources().getColor(R.color.text_blue_1));
                }
                // The line under position 4, sell 1, separates the sell half from the buy half.
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        lstBuy.setAdapter(adapter);
        // A tap on a row with a price other than "- - - -" copies that price into the field, which
        // re-runs submitOrder through the price watcher, and also calls submitOrder directly.
        lstBuy.setOnItemClickListener((parent, view, position, id) -> {
            if(list.get(position).value == null){
                return;
            }
            if(!list.get(position).value.stockItem.equals("- - - -")){
                etPrice.setText(priceFormat.format(Double.parseDouble(list.get(position).value.stockItem)));
                priceValue = Double.parseDouble(list.get(position).value.stockItem);
                submitOrder();
            }
        });
    }

    private void setStockCode(String stockCode) {
        // Does nothing while the keyboard is up and the code field has focus, so typing is not
        // overwritten; it also does nothing when the text already equals the trimmed field. For
        // example, "600000 X" over "600000 X " leaves the field as it is.
        if(keyboardHeight != 0 && codeFocused) {
            return;
        }
        if (!TextUtils.isEmpty(stockCode)
                && !TextUtils.isEmpty(etContract.getText().toString().trim())
                && stockCode.equals(etContract.getText().toString().trim())) {
            return;
        }
        etContract.setText(TextUtils.isEmpty(stockCode) ? "" : stockCode);
    }

    // 股票代码输入监听
    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searches only for user edits. Each non-empty change sends the whole text as a stock
            // code-table request, and the reply appears through showHq11Info.
            if (!isEditingCode || TextUtils.isEmpty(s.toString())) {
                return;
            }
            if (app != null && app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestCodeTable(app.mHqNet, s.toString(), SM_Define.CODE_TYPE_STOCK);
            }
        }
    };

    /**
     * Columns 1, 7, 8 and 23 are fixed. The rest come from columnIndexes, which needs at least 8
     * entries. The list replaces app.lstStock and is shown even when empty.
     */
    private void handlerPositionInfo(Message msg) {
        // onMessage checks that positionFragment is non-null before calling this.
        if (msg.arg1 == 10) {
            MDBF info=((MDBF) msg.obj);
            if (getActivity() == null) {
                return;
            }
            int count = info.getRecordCount();
            List<StockPosition> lstPosition = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                StockPosition mPosition = new StockPosition();
                info.moveToRecord(i);
                mPosition.Account = info.getString(1);
                // Each record gives one position; the configured indexes supply name, holding,
                // latest price, value, profit, ratio, cost and available quantity.
                mPosition.Name = info.getString(this.columnIndexes[0]);
                mPosition.HaveNum = info.getInt(this.columnIndexes[4]);
                mPosition.Zxj = info.getString(this.columnIndexes[7]);
                mPosition.Ccjj = info.getString(23);
                mPosition.Scdm = info.getInt(7);
                mPosition.Zqdm = info.getString(8);
                mPosition.cjsz = info.getString(this.columnIndexes[1]);
                mPosition.totalloss = info.getString(this.columnIndexes[2]);
                mPosition.totallbl = info.getString(this.columnIndexes[3]);
                mPosition.Cbj = info.getString(this.columnIndexes[6]);
                mPosition.Kyye = info.getInt(this.columnIndexes[5]);
                lstPosition.add(mPosition);
            }
            this.app.lstStock = lstPosition;
            this.positionFragment.showPositions(this.app.lstStock);
        }
    }

    /**
     * 下单时弹出确认对话框
     * @param isBuy 是否是买入
     */
    private void showOrderConfirm(boolean isBuy) {
        // The lines are shown in the confirm dialog in the order they are added; "gp" marks it as
        // a stock order.
        List<String> contentList = new ArrayList<>();
        Bundle data = new Bundle();
        data.putString("order_name", "委托下单");
        contentList.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        // The code becomes the first six characters of the field, so "600000 X" gives "600000",
        // and doEntrust sends this value.
        this.stockCode = etContract.getText().toString().trim();
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }
        L.i(TAG, "合约代码 ：" + stockCode);
        contentList.add("标的代码：" + stockCode + "(" + stockName + ")");

        if (isBuy) {
            contentList.add("买卖类型：买入");
        } else {
            contentList.add("买卖类型：卖出");
        }
        // The entered-price mode lists the price; the other mode lists the price type label.
        if (app.isMarket) {
            contentList.add("委托价格：" + etPrice.getText().toString().trim());
        } else {
            contentList.add("市价方式：" + tvPriceType.getText().toString().trim());
        }
        contentList.add("委托数量：" + etNum.getText().toString().trim());
        contentList.add("如果股东账号有误,请选择正确的股东账号.");
        contentList.add("股东账号：" + app.gpAccountInfo.getMainAccount(market));
        data.putStringArrayList("order_content", (ArrayList<String>) contentList);
        data.putBoolean("gp", true);

        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(data);
        orderConfirmDialog.setOrderConfirmListener(confirmListener);
        // Picking another holder updates the dialog and records the choice for doEntrust; clearing
        // it drops the choice.
        orderConfirmDialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onGdAccountChanged(AccountInfo.StockHolderInfo info) {
                selectedHolder = info;
                isGdAccountChanged = true;
                orderConfirmDialog.setGdAccount(info.gdzh, info.jysc);
            }
            @Override
            public void onGdAccountCleared() {
                selectedHolder = null;
                isGdAccountChanged = false;
            }
        });
        // Confirming runs doEntrust through confirmListener.
        orderConfirmDialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    // 委托下单确认监听
    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = this::doEntrust;

    // 委托下单
    private void doEntrust() {
        if(app != null && app.mTradegpNet != null) {
            // An empty price field stops here in both price modes, before the account checks.
            if (TextUtils.isEmpty(etPrice.getText().toString().trim())) {
                Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
                return;
            }
            // The market's main holder account, replaced by the holder picked in the confirm
            // dialog when one was picked.
            String strGdzh = app.gpAccountInfo.getMainAccount(market);
            if (null != selectedHolder && isGdAccountChanged) {
                strGdzh = selectedHolder.gdzh;
            }
            L.e(TAG, "send_146_27: 测试的股东账号" + strGdzh);
            if (TextUtils.isEmpty(strGdzh)) {
                Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(stockCode))  {
                Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            app.mTradegpNet.setHandler(mainHandler);
            pendingOrder = new OrderBean();
            pendingOrder.gdzh = strGdzh;
            pendingOrder.market = market;
            pendingOrder.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            pendingOrder.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            pendingOrder.hydm = stockCode;

            // An empty quantity sends maxQty; otherwise the field is parsed as an int.
            if (TextUtils.isEmpty(etNum.getText().toString().trim())) {
                pendingOrder.wtNum = (maxQty);
            } else {
                pendingOrder.wtNum = Integer.parseInt(etNum.getText().toString().trim());
            }

            // With an entered price, priceType becomes "0". The other mode sends an empty price
            // and maps the label as getPriceTypeCode does, but it returns without sending if the
            // label is empty.
            if (app.isMarket) {
                if (!StringUtils.isEmpty(etPrice.getText().toString().trim())) {
                    pendingOrder.wtPrice = etPrice.getText().toString().trim();
                    priceType = "0";
                }
            } else {
                pendingOrder.wtPrice = (""); //市价 price 为空
                String str1 = tvPriceType.getText().toString().trim();
                if (TextUtils.isEmpty(str1)) {
                    return;
                }
                if (str1.contains("对方最优价格")) {
                    priceType = "01";
                } else if (str1.contains("本方最优价格")) {
                    priceType = "02";
                } else if (str1.contains("即时成交剩余撤销")) {
                    priceType = "03";
                } else if (str1.contains("五档即成剩撤")) {
                    priceType = "04";
                } else if (str1.contains("全额成交或撤销")) {
                    priceType = "05";
                } else if (str1.contains("五档即成剩转限价")) {
                    priceType = "06";
                }
            }

            if (app.isPurchase) {
                pendingOrder.mmlb =(1); //委托类别 买入
            } else {
                pendingOrder.mmlb =(2); //委托类别 卖出
            }

            L.e("买入下单：", "" + priceType);
            L.e("  bean.wtPrice ：", "" + pendingOrder.wtPrice);

            // With framed sending enabled, an order goes through sendOrderFrame when a function
            // entry with id 0x0300 (768) lists the order's side in bstypes; otherwise it goes
            // through sendOrder.
            List<AccountInfo.FunctionInfo> functions = app.gpAccountInfo.gpFunctionList;
            int funcId = Integer.parseInt("0300",16);

            if (app.gpSdxEnable) {
                if(functions.size() > 0){
                    boolean canSend = false;
                    for (AccountInfo.FunctionInfo info : functions) {
                        if(funcId == info.intFuncID){
                            for(int i : info.bstypes){
                                if(Integer.valueOf(i) == pendingOrder.mmlb){
                                    app.mTradegpNet.sendOrderFrame(pendingOrder, 0, priceType);
                                    canSend = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(!canSend){
                        if (pendingOrder != null) {
                            app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                        }
                    }
                } else {
                    if (pendingOrder != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                    }
                }
            } else {
                if (pendingOrder != null) {
                    app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                }
            }
            // The holder choice lasts for one order only.
            isGdAccountChanged = false;
            selectedHolder = null;
        }
    }

    // 取到试题后查询答案
    private void sendProtocolIndex(String nIndex){
        // Requests the answers for the questions in riskCheckList; the arg1 37 reply continues the
        // chain.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = nIndex;
        if(app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery37(sdxInfo);
        }
    }

    // 标题弹窗的确认点击事件
    private void sendMutualValue(String mutualValue){
        // Sends the id of the clicked dialog button through sendSdxQuery4.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if(app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery4(info);
        }
    }

    // 取到答案后查询试卷
    private void sendSdxQuery(String nIndex) {
        // Requests the paper; the arg1 39 reply opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = nIndex;
        if(app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Shows the server's message and button list. Button "0" cancels. needRisk "1" with a paper
     * opens the risk dialog, which sends the order itself. Otherwise flag "1" first sends the
     * button id back, and then pendingOrder is sent.
     */
    private void showTradeDialog(final String flag, String title, String button, final String needRisk,
                                 final String hasPaper, final String riskLevel) {
        Bundle data = new Bundle();
        data.putString("dialog_content", title);
        data.putString("dialog_button", button);

        final SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(data);
        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                sdxFragmentDialog.dismiss();
                if ("0".equals(info.id)) {//取消
                    return;
                }
                boolean isSdxRisk = false;
                if ("1".equals(needRisk) && !TextUtils.isEmpty(hasPaper) ) {
                    isSdxRisk = true;
                    showRiskDialog(flag, riskLevel);
                }
                if (!isSdxRisk) {
                    if ("1".equals(flag)) {
                        sendMutualValue(info.id);
                    }
                    if (pendingOrder != null) {
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                        }
                    }
                }
            }
        });
        sdxFragmentDialog.show(getFragmentManager(), "retInfo");
    }

    private void showRiskDialog(final String flag, String riskLevel) {
        // Reads the asset text and puts riskLevel in place of "风险等级"; a missing asset gives empty
        // content.
        String message = FileUtils.getFromAssets(getActivity(), "RiskInvestorAdmit.txt");
        if (!TextUtils.isEmpty(message)) {
            message = message.replace("风险等级", riskLevel);
        } else {
            message = "";
        }
        Bundle data = new Bundle();
        data.putString("dialog_content", message);
        // Buttons are given as "id,label" pairs separated by "|": id 0 signs and id 1 declines.
        data.putString("dialog_button", "0,签署" + "|" + "1,不签署");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                //点击按钮 如果是签署 发送标识
                String strBtn = info.id;
                // Signing sends the button id back when flag is "1", then sends pendingOrder;
                // declining does nothing.
                if ("0".equals(strBtn)) {//签署
                    if ("1".equals(flag)) {
                        sendMutualValue(info.id);
                    }
                    if (pendingOrder != null) {
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                        }
                    }
                } else if ("1".equals(strBtn)) {//不签署
                }
            }
        });
        dialog.show(getFragmentManager(), "sign");
    }

    /**
     * Message with a single OK button that only dismisses.
     */
    private void showRetDialog(final String title) {
        Bundle data = new Bundle();
        data.putString("dialog_content", title);
        data.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                dialog.dismiss();
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * Message with the server's own button list; any button only dismisses.
     */
    private void showRetDialogWithButtons(final String title, String button) {
        Bundle data = new Bundle();
        data.putString("dialog_content", title);
        data.putString("dialog_button", button);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                dialog.dismiss();
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * After the OK click, the dialog is dismissed and pendingOrder, if any, is sent again with the
     * current priceType.
     */
    private void showOkDialog(final String title) {
        Bundle data = new Bundle();
        data.putString("dialog_content", title);
        data.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                dialog.dismiss();
                if (pendingOrder != null) {
                    if (app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceType);
                    }
                }
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }
}
