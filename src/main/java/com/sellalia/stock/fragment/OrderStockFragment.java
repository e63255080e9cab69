/*
 * Runs the stock order-entry screen for one side, buy or sell, chosen by the "isPurchase"
 * argument, inside SubMainActivity or OrderActivity. A quote request (page id -3) returns a
 * StockInfo through onMessage, which fills the price, limit-up and limit-down labels, the price
 * step and the depth list, and saves the stock under "hyinfo" so loadSavedStock can restore it
 * later. Price or price-type changes trigger an available-quantity query, and its MustNumBean
 * reply sets maxQty, which onClick uses to check the order before the confirm dialog. Confirming
 * builds pendingOrder in submitEntrust, and later risk or signing replies may resend it with
 * priceCode2. Network replies arrive on mainHandler or through onEvent(ResponseEvent), and both
 * paths end in onMessage.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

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
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.stock.adapter.ResetTradeAdapter;
import com.sellalia.stock.views.BottomScrollPickerView;
import com.sellalia.stock.views.PoupWindowPriceNew;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.PriceTypeUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.TradeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票下单
 */

public class OrderStockFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.OnOrderRefreshListener, PoupWindowPriceNew.PriceTypeClickLisener, OrderActivity.RefreshListener {

    /**
     * Tag for the L log calls; it is the simple class name, so log lines read
     * "OrderStockFragment".
     */
    private static final String LOG_TAG = OrderStockFragment.class.getSimpleName();
    private RelativeLayout priceTypeLayout;   //报价方式
    private TextView priceTypeText;
    private TextView limitUpText;  // 涨停价
    private TextView limitDownText;  // 跌停价
    private EditText priceEdit; // 委托价格
    private EditText numEdit; // 委托数量
    private TextView priceSubLabel; // 委托"−"
    private RelativeLayout priceSubLayout;
    private RelativeLayout priceAddLayout;
    private TextView priceAddLabel;  // 委托"＋"
    private TextView priceSubUnit;  // 委托"−"单位
    private TextView priceAddUnit;  // 委托"＋"单位
    private RelativeLayout protectPriceSubLayout;   // 保护-价格"−"
    private TextView protectPriceSubText;
    private TextView protectPriceSubUnit;
    private RelativeLayout protectPriceAddLayout;   // 保护-价格"+"
    private TextView protectPriceAddText;
    private TextView protectPriceAddUnit;
    private LinearLayout protectPriceLayout;   // 保护价格
    private EditText protectPriceEdit; // 保护价格
    private RelativeLayout protectTypeLayout; //保护价格类型
    private TextView protectTypeText;
    private RelativeLayout numSubLayout;  // 数量"−"
    private TextView numSubText;  // 数量"−"
    private RelativeLayout numAddLayout; // 数量"+"
    private TextView numAddText; // 数量"+"
    private TextView numSubUnit;  // 数量"−"单位
    private TextView numAddUnit;  // 数量"+"单位
    private ListView buyList;
    private Button submitButton; // 买入/卖出
    public EditText maxBuyEdit;
    public TextView tipNumText; // 可买
    public TextView num1Text; // 全仓
    public TextView num2Text; // 半仓
    public TextView num3Text; // 1/3仓
    public TextView num4Text; // 1/4仓
    private StockInfo currentStock;
    private TextView accountText; // 股东帐户
    private LinearLayout operLayout; //  委托面板
    private SubPositionFragmentNew positionFragment;
    /**
     * The last order built by submitEntrust, kept so the risk-confirm, signing and resend paths in
     * onMessage and the dialogs can send the same order again without asking the user to re-enter
     * it.
     */
    private OrderBean pendingOrder;
    /**
     * Risk-assessment questions collected from the arg1 36 reply; the arg1 37 reply adds answer
     * options to them, and the arg1 39 reply passes the whole list to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskItems = new ArrayList<>();
    /**
     * Protocol index sent with the risk question, answer and paper queries, and passed on to
     * RiskCheckActivity as "protical_index"; nothing in this class changes it from "1".
     */
    private String protocolIndex = "1"; //协议号
    /**
     * Read from the "login"/"qsdm" entry in initAdapter; a value of 52 makes a code-list pick send
     * a warning query before the quote is refreshed.
     */
    private int loginMarketCode;
    /**
     * Amount the price and protect-price +/- buttons add or subtract; applyStockInfo recomputes it
     * from the stock's priceTimes or its step-price bean, and it is also shown as the button unit
     * text.
     */
    private Double priceStep = 0.01;
    /**
     * Largest quantity the server allows to buy or sell. It starts at -1 and is replaced by the
     * number in each MustNumBean reply. The submit check and the position-fraction buttons depend
     * on it, and submitEntrust also uses it as the quantity when the field is empty.
     */
    public int maxQty = -1; // 最大可买数量
    public boolean autoQuote;
    /**
     * Working value for the +/- price arithmetic and for depth-row taps; it is set from the parsed
     * text just before each change and not read as an input elsewhere.
     */
    private Double currentPrice;
    /**
     * Gates the case-101 pushed depth updates in onMessage: resetInputs clears it and only a
     * MustNumBean reply sets it again, so depth pushes are ignored between a reset and the next
     * quantity answer.
     */
    private boolean quoteReady = true;
    private String stockCode = "";
    private String stockName = "";
    /**
     * Market code of the selected stock; submitEntrust and queryAvailableQty map 43 to 1 and 45 to
     * 2 before sending, and it also picks the main shareholder account.
     */
    private byte market = 1;
    /**
     * Price formatter, replaced in applyStockInfo with a pattern that has one zero per decimal
     * place of the stock, e.g. "#0.00" when priceTimes is 2.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    /**
     * Step-price settings for the current market and security class; when present its stockType
     * overrides the order's zqType and its step overrides priceStep.
     */
    private StockStepPriceBean stepPriceBean;
    /**
     * When true, refreshQuote also refreshes the child position fragment; each lifecycle and
     * refresh callback sets it before calling refreshQuote.
     */
    public boolean needRefresh = true;
    /**
     * Price-type code sent with the order: "0" for a limit price, otherwise the chosen type's
     * value such as "01" or "04". It is kept as a field so later resends of pendingOrder reuse the
     * same code.
     */
    private String priceCode2 = "0";
    public boolean isPurchase = true;
    private StockItemData limitUpItem, limitDownItem;
    /**
     * Set when the protect-price screen is opened so onResume skips the quote refresh on return; a
     * refresh would run resetToLimitPrice and discard the market-price choice and the returned
     * protect price. resetToLimitPrice clears it.
     */
    private boolean returningFromProtect = false;
    private List<StockWTJGType> priceTypeList;
    private QuickAdapter<StockInfo> codeAdapter = null;  // 代码列表适配器
    private LinearLayout codeTableLayout;   //  代码列表面板
    private EditText contractEdit; // 合约代码
    /**
     * True only after the contract field is touched; contractWatcher searches the code table only
     * while it is true, so text set by code (quote replies, list picks) does not start a search.
     */
    private boolean isUserTyping = false;
    /**
     * Shareholder account picked in the confirm dialog; with useSelectedHolder it replaces the
     * main account for one order, and submitEntrust clears both after sending.
     */
    private AccountInfo.StockHolderInfo selectedHolderInfo;
    private boolean useSelectedHolder;
    private StockWTJGType currentPriceType;
    private MIniFile tradeCfg;
    /**
     * Visible window height from the first layout pass, used as the no-keyboard baseline by
     * keyboardListener.
     */
    private int baseWindowHeight = 0;
    /**
     * Height taken by the soft keyboard, 0 when hidden; setContractText will not overwrite the
     * contract field while this is non-zero and the field has focus.
     */
    private int keyboardHeight = 0;
    private boolean contractFocused = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Builds keyboardListener here; onCreate registers it on the activity's decor view and
     * onDestroy removes it.
     */
    public OrderStockFragment() {
        // 软键盘高度监听
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass compares the visible frame height with the first one seen. For
                // example, with a baseline of 2000 px and a current height of 1200 px,
                // keyboardHeight becomes 800. When the height returns to 2000, keyboardHeight
                // resets to 0 and initBase clears focus and the typing flag.
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = rect.height();
                if (baseWindowHeight == 0) {//设置基准
                    baseWindowHeight = screenHeight;
                } else { //第一次除外
                    if (baseWindowHeight == screenHeight) {
                        keyboardHeight = 0;
                        initBase();
                    } else {
                        keyboardHeight = baseWindowHeight - screenHeight;
                        System.out.println("SoftKeyboard height = " + keyboardHeight);
                    }
                }
            }
        };
    }

    /**
     * Builds a fragment for one side; initViews reads "isPurchase" from these arguments, so
     * instances made any other way fail there on getArguments().
     */
    public static OrderStockFragment createInstance(boolean isPurchase) {
        Bundle args = new Bundle();
        args.putBoolean("isPurchase", isPurchase);
        OrderStockFragment fragment = new OrderStockFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Tracks whether the contract field has focus, which setContractText checks together with
     * keyboardHeight.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            contractFocused = b;
        }
    };
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = (v, event) -> {
        isUserTyping = true;
        return false;
    };

    @Override
    public void onDestroy() {
        // Removes the layout listener only while an activity is attached; after super.onDestroy
        // the shared app.isMarket is reset to true, so other screens see limit-price mode.
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        super.onDestroy();
        app.isMarket = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared dish price so applyStockInfo stops putting that price into the field
        // once this screen has paused.
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // initBase clears contract focus first. The quote is then refreshed only in these cases:
        // in SubMainActivity on tab 4 while logged in, or in OrderActivity. In both cases it is
        // skipped when coming back from the protect-price screen.
        initBase();
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity mActivity = ((SubMainActivity) getActivity());
            if (mActivity != null && mActivity.currentTabIndex == 4 && app.isGpLogin && !returningFromProtect) {
                needRefresh = true;
                refreshQuote(stockCode, market);
            }
        } else if (getActivity() instanceof OrderActivity && !returningFromProtect) {
            needRefresh = true;
            refreshQuote(stockCode, market);
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Event types 4 and 9 replay onResume while the fragment is shown, so the quote and
        // positions reload the same way as on a real resume.
        if (!isHidden()) {
            if (event.getType() == 4 || event.getType() == 9) {
                onResume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible with an activity and a logged-in session, the quote and
        // positions reload; super is called afterwards in every case.
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            if (app.isGpLogin) {  //已登录时刷新
                needRefresh = true;
                refreshQuote(stockCode, market);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again while logged in, the fragment re-registers as the activity's refresh
        // listener, restores the saved stock, requests its quote and tells the position fragment
        // it is visible; when not logged in it opens the login screen instead.
        if (!hidden) {
            if (app.isGpLogin) {
                registerRefreshListener();
                loadSavedStock();//恢复默认股票信息
                requestStockQuote(stockCode, market);  // 请求行情
                positionFragment.onHiddenChanged(false);
            } else {
                startActivity(new Intent(getActivity(), LoginForGPActivity.class));
            }
        }
    }

    @Override
    public void onOrderRefresh() {
        needRefresh = true;
        refreshQuote(stockCode, market);
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        refreshQuote(stockCode, market);
    }

    /**
     * 风险等级签署
     *
     * @param publish
     * @param content
     */
    private void showRiskSignDialog(final String publish, String content) {
        // Loads the signing text from the assets file and replaces the literal "风险等级" with the
        // level text passed in content; if the asset is empty the dialog shows an empty body.
        String info = FileUtils.getFromAssets(requireActivity(), "RiskInvestorAdmit.txt");
        info = !TextUtils.isEmpty(info) ? info.replace("风险等级", content) : "";
        Bundle bundle1 = new Bundle();
        bundle1.putString("dialog_content", info);
        // Button ids are "0" (sign) and "1" (do not sign); only "0" has an effect, and "1" closes
        // without sending anything.
        bundle1.putString("dialog_button", "0,签署|1,不签署");
        SDXFragmentDialog dialog1 = SDXFragmentDialog.newInstance(bundle1);
        dialog1.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                String ret = mutualInfoItem.id;
                // On signing, the answer "0" is sent first, but only when publish is "1", and then
                // the pending order is sent again with the current priceCode2.
                if ("0".equals(ret)) {  // 确认签名
                    if ("1".equals(publish)) {
                        sendRiskAnswer(mutualInfoItem.id);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                    }
                } else if ("1".equals(ret)) {//不签字

                }
            }
        });
        dialog1.show(getParentFragmentManager(), "sign");

    }

    /**
     * 委托二次确认弹框
     *
     * @param isBuy 是否买入
     */
    private void showEntrustConfirm(boolean isBuy) {
        // Builds the confirm-dialog lines from the current inputs. It also rewrites the stockCode
        // field from the contract text, keeping only the first six characters, so "600000 name"
        // becomes "600000". submitEntrust later sends that same code.
        List<String> entrustContent = new ArrayList<>();

        Bundle bundle1 = new Bundle();
        bundle1.putString("order_name", "委托下单");

        entrustContent.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        stockCode = contractEdit.getText().toString().trim();
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }
        L.i(LOG_TAG, "合约代码 ：" + stockCode);
        entrustContent.add("标的代码：" + stockCode + "(" + stockName + ")");
        if (isBuy) {
            entrustContent.add("买卖类型：买入");
        } else {
            entrustContent.add("买卖类型：卖出");
        }

        // In limit mode the price field holds a number; in market mode it holds the chosen type's
        // name, and the protect price line is added only for KCB or BJS stocks, matching when
        // submitEntrust sends it.
        if (app.isMarket) {
            entrustContent.add("委托价格：" + priceEdit.getText().toString().trim());
        } else {
            entrustContent.add("市价方式：" + priceEdit.getText().toString().trim());

            if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb) || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                entrustContent.add("保护价：" + protectPriceEdit.getText().toString().trim());
            }
        }

        entrustContent.add("委托数量：" + numEdit.getText().toString().trim());
        entrustContent.add("如果股东账号有误,请选择正确的股东账号.");
        entrustContent.add("股东账号：" + app.gpAccountInfo.getMainAccount(market));

        bundle1.putStringArrayList("order_content", (ArrayList<String>) entrustContent);
        bundle1.putBoolean("gp", true);

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle1);
        dialog.setOrderConfirmListener(confirmListerner);
        dialog.setMarket(market);
        // Picking another shareholder account in the dialog stores it for submitEntrust and
        // updates the dialog's account line; clearing it reverts to the main account.
        dialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onGdAccountChanged(AccountInfo.StockHolderInfo accountInfo) {
                selectedHolderInfo = accountInfo;
                useSelectedHolder = true;
                dialog.setGdAccount(accountInfo.gdzh, accountInfo.jysc);
            }

            @Override
            public void onGdAccountCleared() {
                selectedHolderInfo = null;
                useSelectedHolder = false;
            }
        });
        dialog.show(getParentFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Runs submitEntrust when the user confirms in OrderConfirmDialog.
     */
    private final OrderConfirmDialog.OrderConfirmListerner confirmListerner = () -> submitEntrust();

    /**
     * 处理下单
     */
    private void submitEntrust() {
        // Checks price, shareholder account, fund account and code in that order, stopping with a
        // toast at the first empty one. It then builds pendingOrder and routes it to
        // sendOrderFrame or sendOrder. The selected-holder override is cleared afterwards
        // whichever way the order went.
        if (app != null && app.mTradegpNet != null) {
            if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
                Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
                return;
            }

            String gdzh = this.app.gpAccountInfo.getMainAccount(market);
            if (useSelectedHolder && selectedHolderInfo != null) {
                gdzh = selectedHolderInfo.gdzh;
            }
            L.e(LOG_TAG, "send_146_27: 测试的股东账号" + gdzh);

            if (TextUtils.isEmpty(gdzh)) {
                Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(stockCode)) {
                Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            // Trade replies for this order must come to this fragment, so the handler is set
            // before anything is sent.
            app.mTradegpNet.setHandler(mainHandler);

            pendingOrder = new OrderBean();
            pendingOrder.gdzh = gdzh;
            pendingOrder.market = market;
            if (market == 43) {
                pendingOrder.market = 1;
            } else if (market == 45) {
                pendingOrder.market = 2;
            }
            pendingOrder.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            pendingOrder.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            pendingOrder.hydm = stockCode;
            // An empty quantity field sends maxQty; onClick has already rejected an empty field,
            // so this only matters when submitEntrust is reached another way.
            if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
                pendingOrder.wtNum = maxQty;
            } else {
                pendingOrder.wtNum = Integer.parseInt(numEdit.getText().toString().trim());
            }
            // Limit and after-hours types send the typed price with code "0". Market types send
            // "0" as the price and the type's code, except that KCB and BJS stocks send the
            // protect price in wtPrice.
            if (app.isMarket) {
                // 限价
                if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
                    pendingOrder.wtPrice = priceEdit.getText().toString().trim();
                    priceCode2 = "0";
                }
            } else {
                // 其他报价方式
                pendingOrder.wtPrice = "0";
                priceCode2 = currentPriceType.value;
                if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb)) {
                    pendingOrder.wtPrice = protectPriceEdit.getText().toString();
                } else if (HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                    pendingOrder.wtPrice = protectPriceEdit.getText().toString();
                }
            }
            // Security type precedence: the quote's zqlb, replaced by 32 for KCB or 34 for CYB,
            // then passed through getStockTypeNHG, and finally replaced by the step-price bean's
            // stockType whenever that bean exists.
            pendingOrder.mmlb = KcbCybUtil.getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(currentPriceType.value));
            pendingOrder.zqType = currentStock.zqlb;
            if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb)) {
                pendingOrder.zqType = 32;
            } else if (KcbCybUtil.isCYB(currentStock.market, currentStock.zqlb)) {
                pendingOrder.zqType = 34;
            }
            pendingOrder.zqType = StockTypeUtil.getStockTypeNHG(currentStock.market, currentStock.zqlb, pendingOrder.zqType);
            if (stepPriceBean != null) {
                pendingOrder.zqType = stepPriceBean.stockType;
            }
            L.e("买入下单：", "" + priceCode2);
            L.e("  bean.wtPrice ：", "" + pendingOrder.wtPrice);


            List<AccountInfo.FunctionInfo> gpFunctionList = app.gpAccountInfo.gpFunctionList;
            // Function id 0x0300, which is 768. When the SDX flag is on and a function entry with
            // that id lists this order's mmlb among its bstypes, the order goes through
            // sendOrderFrame. Every other case, including an empty function list, goes through
            // sendOrder.
            int checkFund = Integer.parseInt("0300", 16);
            if (app.gpSdxEnable) {
                if (gpFunctionList.size() > 0) {
                    boolean handled = false;
                    for (AccountInfo.FunctionInfo functionInfo : gpFunctionList) {
                        if (checkFund == functionInfo.intFuncID) {
                            int[] bstypes = functionInfo.bstypes;
                            for (int bstype : bstypes) {
                                if (Integer.valueOf(bstype) == pendingOrder.mmlb) {
                                    app.mTradegpNet.sendOrderFrame(pendingOrder, 0, priceCode2);
                                    handled = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!handled) {
                        if (pendingOrder != null) {
                            app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                        }
                    }
                } else {
                    if (pendingOrder != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                    }
                }
            } else {
                if (pendingOrder != null) {
                    app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                }
            }

            useSelectedHolder = false;
            selectedHolderInfo = null;
        }
    }


    /*
        查询最大可买
     */
    private void queryAvailableQty() {
        // Asks the server for the maximum quantity at the current price; the reply comes back as a
        // MustNumBean with arg1 26. It returns without sending when not logged in, when any
        // credential is empty, or when the code is not exactly six characters long.
        if (app.isGpLogin) {
            numEdit.setHint("");
            OrderBean bean = new OrderBean();
            String gdzh = app.gpAccountInfo.getMainAccount(market);

            if (TextUtils.isEmpty(gdzh)) {
                showToast("股东账号不能为空");
                return;
            }

            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            if (TextUtils.isEmpty(stockCode)) {
                return;
            }
            if (stockCode.length() != 6) {
                return;
            }

            // 股东账户
            bean.gdzh = gdzh;
            bean.market = market;
            if (market == 43) {
                bean.market = 1;
            } else if (market == 45) {
                bean.market = 2;
            }
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            bean.hydm = stockCode;

            String priceCode = "0";
            if (app.isMarket) {
                priceCode = "0";
                bean.wtPrice = priceEdit.getText().toString().trim();
            } else {
                // 其他报价方式
                priceCode = currentPriceType.value;
                bean.wtPrice = "0";
            }
            // A price containing "-" (such as the "----" placeholder) is not queried.
            if (bean.wtPrice.contains("-")) {
                return;
            }
            bean.mmlb = KcbCybUtil.getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(currentPriceType.value));
            if (currentStock != null) {
                // For SM_Define.isReversed stocks, buy and sell codes 1 and 2 are swapped before
                // querying.
                if (SM_Define.isReversed(currentStock.market, currentStock.zqlb)) {
                    if (bean.mmlb == 1) {
                        bean.mmlb = 2;
                    } else if (bean.mmlb == 2) {
                        bean.mmlb = 1;
                    }
                }
                bean.zqType = currentStock.zqlb;
                if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb)) {
                    bean.zqType = 32;
                    // For KCB in market mode the protect price replaces the "0" price, mirroring
                    // submitEntrust.
                    if (!app.isMarket) {
                        bean.wtPrice = protectPriceEdit.getText().toString();
                    }
                } else if (KcbCybUtil.isCYB(currentStock.market, currentStock.zqlb)) {
                    bean.zqType = 34;
                }
                bean.zqType = StockTypeUtil.getStockTypeNHG(currentStock.market, currentStock.zqlb, bean.zqType);
            }
            // Sent with flag 1 and the price code chosen above; the handler is pointed here so the
            // reply reaches onMessage.
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendOrder26(bean, 1, priceCode);
            }
        }
    }


    @Override
    public void onEvent(MultiEvent multiEvent) {
        super.onEvent(multiEvent);
        // After a "DisconnectGPSucceed" event of type 3, the quote and positions reload, but only
        // when logged in, shown and resumed.
        if (multiEvent.getType() == 3 && multiEvent.getData() instanceof String
                && TextUtils.equals("DisconnectGPSucceed", (String) multiEvent.getData())
                && app.isGpLogin && !isHidden() && this.resumed) {
            needRefresh = true;
            refreshQuote(stockCode, market);
        }
    }

    /*
        代码列表
     */
    private void initCodeList() {
        // Sets up the search-result list. Rows show code, name and a market label: markets 1, 43
        // and 18 show 上海, markets 2, 19 and 45 show 深圳, and any other market shows its number,
        // e.g. "7".
        ListView lv_code = (ListView) rootView.findViewById(R.id.lv_code);
        codeAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper adapterHelper, StockInfo item) {
                adapterHelper.setText(R.id.tv_code, item.zqdm);
                adapterHelper.setText(R.id.tv_name, item.zqmc);
                String market = String.valueOf(item.market);// 市场类型
                if (item.market == 1 || item.market == 43 || item.market == 18) {
                    market = "上海";
                } else if (item.market == 2 || item.market == 19 || item.market == 45) {
                    market = "深圳";
                }
                adapterHelper.setText(R.id.tv_market, market);
            }
        };
        lv_code.setAdapter(codeAdapter);
        lv_code.setOnItemClickListener(codeItemClickListener);
    }

    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The typing flag is cleared before setContractText so setting "code name" does
                // not start another search through contractWatcher.
                isUserTyping = false;
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                StockInfo stockInfo = codeAdapter.getItem(position);
                String code = stockInfo.zqdm;
                byte marketCode = stockInfo.market;
                initBase();
                contractEdit.setText(code + " " + stockInfo.zqmc);

                // With broker code 52 a warning query is sent first; its arg1 19 reply shows any
                // message and then refreshes the quote. Otherwise the quote refreshes right away
                // and the quantity is cleared.
                if (loginMarketCode == 52) {
                    sendWarnRequest(code, (int) marketCode);
                } else {
                    refreshQuote(code, marketCode); // 刷新行情
                    clearNumInput();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    /**
     * 读取股票持仓列表的列配置
     */
    private void loadHoldingColumns() {
        // Reads the "tra_股票持仓列表" section of the trade config. "cn" gives the column count, and
        // each key c1…cN holds a comma-separated entry. The number is taken from field 3 of that
        // entry via STD.getValue, then from part 1 of that field split on ':' via STD.getValueInt.
        // A missing "cn" gives 0, so no columns are read.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int cn = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 0);
        int[] clos = new int[cn];
        for (int i = 0; i < cn; i++) {
            String name = "c" + (i + 1);
            String confs = tradeCfg.ReadString("tra_股票持仓列表", name, "");
            String val = STD.getValue(confs, 3, ',');
            int value = STD.getValueInt(val, 1, ':');
            clos[i] = value;
        }
    }

    public void refreshParentActivity() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).updateTitle();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).updateTitle();
        }
    }

    private void showMainAccount() {
        // Shows the market name followed by the main shareholder account for the current market;
        // when both are blank the label is emptied.
        String str = KcbCybUtil.market2Name(market) + app.gpAccountInfo.getMainAccount(market);
        if (TextUtils.isEmpty(str.trim())) {
            str = "";
        }
        accountText.setText(str);
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private void updatePriceStyle() {
        // Market types (isSJ) hide the price +/- buttons and use the rounded background; limit and
        // after-hours types show them and use the square one, red for buying and blue for selling.
        boolean isSJ = false;
        if (currentPriceType != null) {
            isSJ = currentPriceType.isSJ;
        }
        priceSubLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);
        priceAddLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);

        if (isPurchase) {
            priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_red_circle : R.drawable.bg_rectangle_red));
        } else {
            priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_blue_circle : R.drawable.bg_rectangle_blue));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_order;
    }

    /**
     * Clears price, limit labels and quantity, swaps in the empty ResetTradeAdapter list with no
     * click handler, and clears quoteReady so pushed depth updates wait for the next quantity
     * reply.
     */
    private void resetInputs() {
        priceEdit.setText("");
        limitUpText.setText("涨停:");
        limitDownText.setText("跌停:");
        clearNumInput();
        numEdit.setHint("");
        quoteReady = false;
        ResetTradeAdapter adapter = new ResetTradeAdapter(getActivity());
        buyList.setAdapter(adapter);
        buyList.setOnItemClickListener(null);
    }

    /**
     * 恢复为限价报价方式
     */
    private void resetToLimitPrice() {
        // Called for every full quote reply: it hides the protect price, shows "限价", uses limit
        // code "-01" and clears returningFromProtect.
        protectPriceLayout.setVisibility(View.GONE);
        priceTypeText.setText("限价");
        currentPriceType = new StockWTJGType("限价", "-01", false);
        updatePriceStyle();
        returningFromProtect = false;
    }

    private void loadSavedStock() {
        // Restores the stock saved under "hyinfo" by the quote handler; with nothing saved, code,
        // name and market keep their current values.
        String stockinfo = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(stockinfo)) {
            Gson gson = new Gson();
            ZxStockInfo stockInfo = gson.fromJson(stockinfo, ZxStockInfo.class);
            stockName = stockInfo.name;
            stockCode = stockInfo.zqdm;
            market = stockInfo.market;
            setContractText(stockCode + " " + stockName.trim());
        }
    }

    @Override
    public void initViews() {
        // Reads the side from the arguments, binds every view, then adds the position child
        // fragment. Listeners and the code list are wired only after all fields are set, because
        // bindClickListeners and bindTextWatchers use them.
        isPurchase = getArguments().getBoolean("isPurchase");
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);

        TextView kyTv = (TextView) rootView.findViewById(R.id.tv_ky);
        accountText = (TextView) rootView.findViewById(R.id.tv_gdzh);
        contractEdit = (EditText) rootView.findViewById(R.id.tv_contract);
        // Keeps the numeric keypad for codes while still letting code put "code name" text into
        // the field.
        contractEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceTypeLayout = (RelativeLayout) rootView.findViewById(R.id.re_price_type);
        priceTypeText = (TextView) rootView.findViewById(R.id.tv_price_type);

        priceSubLayout = (RelativeLayout) rootView.findViewById(R.id.rl_price_sub);
        priceAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_price_add);
        priceSubLabel = (TextView) rootView.findViewById(R.id.tv_price_sub);
        priceAddLabel = (TextView) rootView.findViewById(R.id.tv_price_add);

        limitUpText = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        limitDownText = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        priceEdit = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);

        maxBuyEdit = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        tipNumText = (TextView) rootView.findViewById(R.id.tv_tip_num);
        num1Text = (TextView) rootView.findViewById(R.id.tv_num1);
        num2Text = (TextView) rootView.findViewById(R.id.tv_num2);
        num3Text = (TextView) rootView.findViewById(R.id.tv_num3);
        num4Text = (TextView) rootView.findViewById(R.id.tv_num4);
        submitButton = (Button) rootView.findViewById(R.id.btn_sub_mr);
        buyList = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
        priceSubUnit = (TextView) rootView.findViewById(R.id.tv_price_sub_unit);
        priceAddUnit = (TextView) rootView.findViewById(R.id.tv_price_add_unit);

        // 保护价
        protectPriceLayout = (LinearLayout) rootView.findViewById(R.id.line_protectprice);
        protectPriceSubLayout = (RelativeLayout) rootView.findViewById(R.id.re_protectprice_sub);
        protectPriceSubText = (TextView) rootView.findViewById(R.id.tv_protectprice_sub);
        protectPriceSubUnit = (TextView) rootView.findViewById(R.id.tv_protectprice_sub_unit);
        protectPriceEdit = (EditText) rootView.findViewById(R.id.tv_protectprice);
        protectPriceAddLayout = (RelativeLayout) rootView.findViewById(R.id.re_protectprice_add);
        protectPriceAddText = (TextView) rootView.findViewById(R.id.tv_protectprice_add);
        protectPriceAddUnit = (TextView) rootView.findViewById(R.id.tv_protectprice_add_unit);
        protectTypeLayout = (RelativeLayout) rootView.findViewById(R.id.re_protect_type);
        protectTypeText = (TextView) rootView.findViewById(R.id.tv_protect_type);

        // 数量
        numSubLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_sub);
        numSubText = (TextView) rootView.findViewById(R.id.tv_sub_num);
        numSubUnit = (TextView) rootView.findViewById(R.id.tv_sub_num_nuit);
        numAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_add);
        numAddText = (TextView) rootView.findViewById(R.id.tv_add_num);
        numAddUnit = (TextView) rootView.findViewById(R.id.tv_add_num_nuit);
        numEdit = (EditText) rootView.findViewById(R.id.ed_sub_num);

        numSubLayout.setOnClickListener(this);
        numAddLayout.setOnClickListener(this);

        addPositionFragment();
        bindClickListeners();
        bindTextWatchers();
        initCodeList();
    }

    private void registerRefreshListener() {
        // Registers this fragment as the host activity's refresh callback, through onOrderRefresh
        // or onRefresh, depending on which activity hosts it.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setOnOrderRefreshListener((SubMainActivity.OnOrderRefreshListener) this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
    }

    private void bindClickListeners() {
        registerRefreshListener();
        contractEdit.setOnClickListener(this);
        contractEdit.addTextChangedListener(contractWatcher);
        contractEdit.setOnTouchListener(touchListener);
        contractEdit.setOnFocusChangeListener(focusListener);
        priceSubLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        num1Text.setOnClickListener(this);
        num2Text.setOnClickListener(this);
        num3Text.setOnClickListener(this);
        num4Text.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        priceTypeLayout.setOnClickListener(this);
        limitUpText.setOnClickListener(this);
        limitDownText.setOnClickListener(this);
        // 添加保护价点击事件
        protectPriceSubLayout.setOnClickListener(this);
        protectPriceAddLayout.setOnClickListener(this);
        protectTypeText.setOnClickListener(this);
    }

    private final TextWatcher contractWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Searches the code table only for user-typed, non-empty text; results come back as
            // arg1 11 and replace the trade panel with the result list.
            if (isUserTyping && !TextUtils.isEmpty(editable.toString())) {
                if (app != null && app.mHqNet != null) {
                    app.mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestCodeTable(app.mHqNet, editable.toString(), SM_Define.STOCK_SEARCH_TYPE);
                }
            }
        }
    };


    /*
        价格和保护价输入变化监听
     */
    private void bindTextWatchers() {
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                // Any non-empty price without "-" re-queries the available quantity. The exception
                // is KCB or BJS stocks in market mode, where the field holds the type name and the
                // protect-price watcher triggers the query instead.
                if (!TextUtils.isEmpty(price) && !price.contains("-")) {
                    if (currentStock != null) {
                        if ((KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb) || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb))
                                && PriceTypeUtils.isShiJia(currentPriceType.value)) {
                            return;
                        }
                    }
                    queryAvailableQty();
                }
            }
        });

        protectPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String protectPrice = s.toString();
                // An emptied protect price does not query; any other text does, including text
                // that is not a number.
                if (TextUtils.isEmpty(protectPrice)) {
                    return;
                }
                queryAvailableQty();
            }
        });
    }


    /**
     * Drops contract focus and the typing flag, so later programmatic text changes do not search;
     * the keyboard listener calls it when the keyboard closes.
     */
    public void initBase() {
        if (contractEdit != null) {
            contractEdit.clearFocus();
        }
        isUserTyping = false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initAdapter() {
        // Loads the broker code and then applies the side theme. The theme step also sends an
        // available-quantity query, so it runs here before resetInputs and loadSavedStock. At that
        // point the query uses whatever stockCode already holds.
        loginMarketCode = app.getMIniFile().ReadInt("login", "qsdm", 0);
        applyBuySellTheme(isPurchase);
        resetInputs();
        loadSavedStock();
        showMainAccount();
        loadHoldingColumns();
    }

    private void addPositionFragment() {
        // Creates the position fragment once, with child type 100 and the current name, and adds
        // it to fl_query; commitAllowingStateLoss lets the add proceed even after state is saved.
        FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_child_type", 100);
        bundle.putString("hyname", stockName); // 合约名称
        if (positionFragment == null) {
            positionFragment = SubPositionFragmentNew.newInstance(this, bundle, market);
        }
        childTransaction.add(R.id.fl_query, positionFragment);
        childTransaction.commitAllowingStateLoss();
    }

    private void resumePositionFragment() {
        if (positionFragment != null) {
            positionFragment.onResume();
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Price minus: parses the field, subtracts priceStep and clamps at zero, e.g. 10.00 with
        // step 0.01 becomes 9.99 and 0.005 becomes 0.000.
        if (i == R.id.rl_price_sub) {
            if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                showToast("请输入委托价格！");
                return;
            } else {
                currentPrice = Double.parseDouble(priceEdit.getText().toString().trim());
                currentPrice -= priceStep;
                if (currentPrice <= 0) {
                    currentPrice = 0.0;
                }
                priceEdit.setText(priceFormat.format(currentPrice));
            }
        } else if (i == R.id.rl_price_add) {
            if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                showToast("请输入委托价格！");
                return;
            } else {
                currentPrice = Double.parseDouble(priceEdit.getText().toString().trim());
                currentPrice += priceStep;
                priceEdit.setText(priceFormat.format(currentPrice));
            }
        } else if (i == R.id.tv_sub_ztdtjia) {//委托价格
        } else if (i == R.id.btn_sub_mr) {
            // Submit checks run in order and stop at the first failure: contract, price, a quote
            // with limit items, the limit range in limit mode, a parseable quantity, the maxQty
            // cap, a positive quantity, the shareholder account, and the protect price for KCB or
            // BJS market orders.
            if (TextUtils.isEmpty(contractEdit.getText().toString().trim())) {
                showToast("请输入正确的券商代码");
                return;
            }
            String m_price = priceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(m_price)) {
                showToast("请输入委托价格");
                return;
            }
            if (currentStock == null || limitUpItem == null || limitDownItem == null) {
                showToast("行情数据未返回,请稍后");
                return;
            }

            if (app.isMarket) {
                if (isInvalidNumber(m_price) || Double.parseDouble(m_price) <= 0) { // 委托价格
                    showToast("请输入正确的委托价格");
                    return;
                }
                // Markets 43 and 45 skip the limit-up/limit-down range check; other markets must
                // pass TradeUtil.isZdtPrice against the displayed limit prices.
                if (currentStock.market != 43 && currentStock.market != 45 && !TradeUtil.isZdtPrice(limitUpItem.stockItem, limitDownItem.stockItem, m_price)) {
                    showToast("委托价格已超出涨跌停");
                    return;
                }
            }
            if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
                showToast("请输入委托数量");
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }

            // Stocks for which SM_Define.isReversed is true skip the available-quantity cap entirely.
            if (!SM_Define.isReversed(currentStock.market, currentStock.zqlb)) {
                // 委托数量判断
                if (isPurchase) {
                    // For example, with maxQty 500 an entry of 600 is refused; an entry exactly
                    // equal to maxQty passes.
                    if (Integer.parseInt(numEdit.getText().toString().trim()) > maxQty) {
                        showToast("最大可买超出范围");
                        return;
                    }
                } else {
                    if (Integer.parseInt(numEdit.getText().toString().trim()) > maxQty) {
                        showToast("最大可卖超出范围");
                        return;
                    }
                }
            }

            if (Integer.parseInt(numEdit.getText().toString().trim()) <= 0) {
                showToast("委托数量不能小于0");
                return;
            }
            //检测gdzh:
            String gdzh = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(gdzh)) {
                showToast("股东账号为空");
                return;
            }
            if (!app.isMarket) {
                if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb) || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                    String protectPrice = protectPriceEdit.getText().toString().trim();
                    if (isInvalidNumber(protectPrice) || Double.parseDouble(protectPrice) <= 0) {
                        showToast("请输入保护价");
                        return;
                    }
                }
            }

            showEntrustConfirm(isPurchase);//确认下单
        } else if (i == R.id.rl_num_sub) {
            if (isInvalidNumber(numEdit.getText().toString().trim())) {
                showToast("请输入购买数量！");
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            // Quantity minus subtracts BaseFragment.defaultCode, but only when the result stays
            // above zero; a value at or below one step is left unchanged.
            int priceTemp = Integer.parseInt(numEdit.getText().toString().trim());
            if (priceTemp <= BaseFragment.defaultCode) {
                return;
            } else {
                priceTemp -= BaseFragment.defaultCode;
            }
            numEdit.setText(String.valueOf(priceTemp));
        } else if (i == R.id.rl_num_add) {
            // Quantity plus starts at one step (BaseFragment.defaultCode) when the field is empty
            // or not a number, otherwise adds one step.
            if (isInvalidNumber(numEdit.getText().toString().trim())) {
                numEdit.setText(String.valueOf(BaseFragment.defaultCode));
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int priceTemp = Integer.parseInt(numEdit.getText().toString().trim());
            priceTemp += BaseFragment.defaultCode;
            numEdit.setText(String.valueOf(priceTemp));
        } else if (i == R.id.tv_sub_zt) {  // 设置委托价格为涨停
            if (currentStock != null) {
                // The limit type is applied first because applyPriceType refills the price from
                // the quote; the limit-up (or, below, limit-down) price is then written over it.
                applyLimitPriceType(); // 限价
                priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(currentStock.upprice, currentStock.priceTimes, currentStock.priceTimes)));
            }
        } else if (i == R.id.tv_sub_dt) { // 设置委托价格为跌停
            if (currentStock != null) {
                applyLimitPriceType(); // 限价
                priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(currentStock.downprice, currentStock.priceTimes, currentStock.priceTimes)));
            }
        } else if (i != R.id.tv_num1 && i != R.id.tv_num2 && i != R.id.tv_num3 && i != R.id.tv_num4) {
            if (i == R.id.re_price_type) {
                // Opens the price-type picker with the list for the current stock; a pick goes
                // through applyPriceType.
                BottomScrollPickerView picker = new BottomScrollPickerView(getActivity());
                picker.setPickerData(buildPriceTypes());
                picker.setOnPickerListener((data, index) -> applyPriceType(data)); // 报价类型
                picker.show(getActivity().getSupportFragmentManager(), "pickerView");
            } else if (i == R.id.re_protectprice_sub) {  // 保护价-
                if (isInvalidNumber(protectPriceEdit.getText().toString().trim())) {
                    showToast("请输入保护价！");
                    return;
                } else {
                    currentPrice = Double.parseDouble(protectPriceEdit.getText().toString().trim());
                    currentPrice -= priceStep;
                    if (currentPrice <= 0) {
                        currentPrice = 0.0;
                    }
                    protectPriceEdit.setText(priceFormat.format(currentPrice));
                }
            } else if (i == R.id.re_protectprice_add) {  // 保护价+
                if (isInvalidNumber(protectPriceEdit.getText().toString().trim())) {
                    showToast("请输入保护价！");
                    return;
                } else {
                    currentPrice = Double.parseDouble(protectPriceEdit.getText().toString().trim());
                    currentPrice += priceStep;
                    protectPriceEdit.setText("" + priceFormat.format(currentPrice));
                }
            } else if (i == R.id.tv_protect_type) { // 保护价监听
                // Opens the protect-price screen through the activity with request 990; gpTypt is
                // 0 for CYB, 1 for BJS, otherwise -1, and returningFromProtect stops onResume
                // refreshing on the way back.
                returningFromProtect = true;
                Intent intent = new Intent(requireContext(), ProtectPriceActivity.class);
                intent.putExtra("isPurchase", isPurchase);

                if (KcbCybUtil.isCYB(currentStock.market, currentStock.zqlb)) {
                    intent.putExtra("gpTypt", 0); // 创业板
                } else if (HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                    intent.putExtra("gpTypt", 1); // 北交所股票
                } else {
                    intent.putExtra("gpTypt", -1);
                }
                this.requireActivity().startActivityForResult(intent, 990);
            }
        } else { // 算量处理
            applyNumButton(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "protect_price_type" of "-1" uses the limit price of the side. Any other value is a
        // percentage of the current price. For example, with now 10.00 and "2", a buy sets 10 +
        // 2×10/100 = 10.20 and a sell sets 9.80.
        if (resultCode == 990) { // 保护价返回结果
            if (data != null) {
                String gears = data.getStringExtra("protect_price_type");
                if (TextUtils.equals(gears, "-1")) {
                    if (isPurchase) {
                        protectPriceEdit.setText(limitUpItem.stockItem);
                    } else {
                        protectPriceEdit.setText(limitDownItem.stockItem);
                    }
                } else {
                    double add = 0;
                    double value = NumConverter.DoubleDecimal(currentStock.now, currentStock.priceTimes, currentStock.priceTimes);
                    if (isPurchase) {
                        add = Double.parseDouble(Objects.requireNonNull(gears)) * value / 100;
                        add = value + add;
                    } else {
                        add = Double.parseDouble(Objects.requireNonNull(gears)) * value / 100;
                        add = value - add;
                    }
                    protectPriceEdit.setText(priceFormat.format(add));
                }

            }
        }
    }

    private List<StockWTJGType> buildPriceTypes() {
        // Reuses one list object and clears it each call. Every stock gets 限价 first, and a null
        // stock gets only that entry.
        if (priceTypeList == null) {
            priceTypeList = new ArrayList<>();
        }
        priceTypeList.clear();
        priceTypeList.add(new StockWTJGType("限价", "-01", false));
        if (currentStock != null) {
            // Shanghai and BJS branch: KCB gets 限价, 盘后定价, the two best-price types, 04 and 06,
            // which is 6 entries. A BJS stock gets the same without 盘后定价. Other stocks on market 1
            // or 43 get 限价, 04 and 06.
            if (currentStock.market == 1 || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb) || currentStock.market == 43) {
                if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb) || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                    if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb)) {
                        priceTypeList.add(new StockWTJGType("盘后定价", "-02", false));
                    }
                    priceTypeList.add(new StockWTJGType("对手方最优价格", "01", true));
                    priceTypeList.add(new StockWTJGType("本方最优价格", "02", true));
                }
                priceTypeList.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
                priceTypeList.add(new StockWTJGType("最优五档即时成交剩余转限价", "06", true));
            } else if (currentStock.market == 2 || currentStock.market == 45) {
                if (KcbCybUtil.isCYB(currentStock.market, currentStock.zqlb)) {
                    priceTypeList.add(new StockWTJGType("盘后定价", "-02", false));
                }
                priceTypeList.add(new StockWTJGType("对手方最优价格", "01", true));
                priceTypeList.add(new StockWTJGType("本方最优价格", "02", true));
                priceTypeList.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
                priceTypeList.add(new StockWTJGType("即时成交剩余撤销(FAK)", "03", true));
                priceTypeList.add(new StockWTJGType("全额成交或撤销委托(FOK)", "05", true));
            }
        }
        return priceTypeList;
    }


    public boolean isInvalidNumber(String str) {
        // Accepts an optional minus and digits with an optional fraction, so "12", "12.", ".5" and
        // "-3" pass, while "", "abc", "1.2.3" and "----" count as invalid.
        Matcher matcher = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)").matcher(str);
        if (TextUtils.isEmpty(str)) {
            return true;
        } else {
            return !matcher.matches();
        }
    }


    /**
     * 限价报价方式
     */
    private void applyLimitPriceType() {
        applyPriceType(new StockWTJGType("限价", "-01", false));
    }

    /**
     * 可买，可卖
     */
    private void updateAvailableText() {
        // Builds "可买1250股" or "可卖1250股" and colours only the number: the span runs from index 2 to
        // length−1, which is 2..6 for this 7-character text.
        String cText = "";
        int color = 0;
        if (isPurchase) {
            cText = "可买" + maxQty + "股";
            color = R.color.permanent_geranium_lake;
        } else {
            cText = "可卖" + maxQty + "股";
            color = R.color.beak_text_blue;
        }
        SpannableStringBuilder spB = new SpannableStringBuilder(cText);
        spB.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 2, cText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipNumText.setText(spB);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int target = event.getType();
        int request = event.getWhat();
        int arg1 = event.getSubType();
        Object obj = event.getData();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = event.getMainType();
        msg.obj = obj;
        msg.what = request;
        L.i(LOG_TAG, "onEvent--->type:" + target + "--->[" + request + "," + arg1 + "]");
        // Only type 1 events with main type 146 and sub type 26 reach onMessage. They arrive with
        // what from the event, arg1 26 and arg2 146, so a quantity reply with what 100 enters the
        // MustNumBean branch.
        if (target != 0) {
            if (target == 1 && event.getMainType() == 146 && event.getSubType() == 26) {
                onMessage(msg);
            }
        } else {
            event.getMainType();
        }
    }

    /**
     * 设置代码框文本
     * 软键盘弹出且代码框有焦点时不设置，与当前文本相同时不设置
     *
     * @param text 代码文本
     */
    private void setContractText(String text) {
        // Leaves the field alone while the keyboard is up and the field has focus, so an incoming
        // quote does not overwrite what the user is typing; identical text is also skipped.
        if (keyboardHeight != 0 && contractFocused) return;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(contractEdit.getText().toString().trim())) {
            if (text.equals(contractEdit.getText().toString().trim())) {  //同一只股票
                return;
            }
        }
        contractEdit.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * 显示信息弹窗
     *
     * @param content 提示内容
     */
    private void showInfoDialog(String content) {
        // Shows content with a single OK button that only dismisses; unlike showResendDialog it
        // does not resend the order.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(mutualInfoItem -> dialog.dismiss());
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    private void showInfoDialogWithButton(String content, String button) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", button);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(mutualInfoItem -> dialog.dismiss());
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * 风险问题解答
     *
     * @param mutualValue
     */
    private void sendRiskAnswer(String mutualValue) {
        // Sends the risk answer value (the pressed button id) with the fund account and password
        // via sendSdxQuery4.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery4(info);
        }
    }

    /**
     * 风评问题
     *
     * @param str
     */
    private void requestRiskQuestions(String str) {
        // Requests the risk answer options for the given protocol index; the reply arrives as arg1
        // 37.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = str;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery37(info);
        }
    }

    /**
     * 风评问题
     *
     * @param str
     */
    private void requestPositionInfo(String str) {
        // Requests the paper details for the protocol index; the arg1 39 reply opens
        // RiskCheckActivity with the collected questions.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = str;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery39(info);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Central reply dispatcher. what 100 carries quote, search, quantity, warning, order,
        // order-list and risk replies, chosen by arg1 and arg2. what 101 carries pushed depth
        // updates and what 102 a resend request.
        dismissProgress();
        switch (msg.what) {
            case 100: {
                L.e(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (msg.arg1 == 10) { // 行情
                    if (msg.obj instanceof StockInfo) {
                        currentStock = (StockInfo) msg.obj;
                        // Only replies to requestStockQuote's page -3 refresh the whole panel;
                        // other StockInfo replies still update the title, account and position
                        // selection below.
                        if (currentStock.pageId == -3) {
                            KcbCybUtil.setKcbCybStockUWV(currentStock);
                            resetToLimitPrice();
                            showBuySellLevels(currentStock);
                            if (TextUtils.isEmpty(currentStock.zqdm))
                                return;
                            if (TextUtils.isEmpty(currentStock.zqmc_qq))
                                return;
                            // Name and code must both be present before the field, fields and
                            // saved "hyinfo" are updated; otherwise the method returns after
                            // showing the depth list.
                            setContractText(currentStock.zqdm + " " + currentStock.zqmc_qq.trim());
                            stockCode = currentStock.zqdm;
                            stockName = currentStock.zqmc_qq;
                            if (TextUtils.isEmpty("" + (int) currentStock.market)) {
                                if (contractEdit.getText().toString().contains("000")) {
                                    market = 2;
                                } else {
                                    market = 1;
                                }
                            } else {
                                market = currentStock.market;
                            }
                            applyStockInfo(currentStock);

                            ZxStockInfo info = new ZxStockInfo();
                            info.name = currentStock.zqmc_qq;
                            info.market = currentStock.market;
                            info.zqdm = currentStock.zqdm;
                            info.zqlb = currentStock.zqlb;

                            // Saves the stock as JSON so loadSavedStock can restore it after the
                            // screen is hidden or recreated.
                            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
                            // 关联自选股
                            boolean zx = false;
                            // Checks whether the code is in the watch list and passes the result
                            // to the host activity's right menu to set its state.
                            for (ZxStockInfo i : app.mZxStockInfos) {
                                if (TextUtils.equals(i.zqdm, currentStock.zqdm)) {
                                    zx = true;
                                    break;
                                }
                            }

                            if (getActivity() instanceof SubMainActivity) {
                                SubMainActivity mActivity = (SubMainActivity) getActivity();
                                if (mActivity != null && mActivity.menuRightFragment != null) {
                                    mActivity.menuRightFragment.setZixuanState(zx);
                                }
                            } else if (getActivity() instanceof OrderActivity) {
                                OrderActivity mActivity = ((OrderActivity) getActivity());
                                if (mActivity != null && mActivity.menuRightFragment != null) {
                                    mActivity.menuRightFragment.setZixuanState(zx);
                                }
                            }
                        }
                        refreshParentActivity();
                        showMainAccount();  // 显示交易所
                        positionFragment.selectPosition(currentStock.zqdm); // 设置查询的代码
                    }
                } else if (msg.arg1 == 11) {
                    if (msg.obj instanceof StockListData) {
                        StockListData mStockListData = (StockListData) msg.obj;
                        final List<StockInfo> mStockInfos = mStockListData.mStockInfos;
                        // An empty search result keeps the trade panel; any result hides it and
                        // shows the list until an item is picked.
                        if (mStockInfos == null || mStockInfos.size() == 0) {
                            codeTableLayout.setVisibility(View.GONE);
                            operLayout.setVisibility(View.VISIBLE);
                        } else {
                            L.i(LOG_TAG, "showHq11Info--->size:" + mStockInfos.size());
                            codeTableLayout.setVisibility(View.VISIBLE);
                            operLayout.setVisibility(View.GONE);
                            codeAdapter.replaceAll(mStockInfos);
                        }
                    }
                } else if (msg.arg1 == 26) {
                    if (msg.obj instanceof MustNumBean) {
                        final MustNumBean bean = (MustNumBean) msg.obj;
                        dismissProgress();
                        // The reply's num is parsed as an int and drives the hint texts and the
                        // submit cap; quoteReady is set so pushed depth updates resume.
                        maxQty = Integer.parseInt(bean.num);
                        updateAvailableText();
                        if (isPurchase) {
                            maxBuyEdit.setHint("最大可买:" + maxQty);
                        } else {
                            maxBuyEdit.setHint("最大可卖:" + maxQty);
                        }
                        if (isPurchase) {
                            numEdit.setHint("可买:" + maxQty);
                        } else {
                            numEdit.setHint("可卖:" + maxQty);
                        }
                        quoteReady = true;
                    }
                } else if (msg.arg1 == 19) { // 预警
                    if (msg.obj instanceof MDBF) {
                        MDBF m = (MDBF) msg.obj;
                        // Reads the first record of the warning reply: field 8 is the code, 7 the
                        // market and 19 the message, which is shown when non-empty before the
                        // quote refresh.
                        m.moveFirst();
                        String code = m.getString(8);
                        byte marketCode = (byte) m.getInt(7);
                        m.getInt(20);
                        String content = m.getString(19);
                        if (!TextUtils.isEmpty(content)) {
                            showMessageDialog(content);
                        }

                        refreshQuote(code, marketCode); //刷新行情
                        clearNumInput();
                    }
                } else if (msg.arg1 == 27) { // 委托下单返回

                    // After an order reply the quantity is cleared, and half a second later the
                    // available quantity is queried again. This is scheduled before the activity
                    // check, so it happens even when the fragment is detached.
                    L.e(LOG_TAG, "arg1==27 置空输入框02");
                    numEdit.setText("");

                    new Handler().postDelayed(this::queryAvailableQty, 500);

                    if (getActivity() == null) {
                        return;
                    }

                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        String retMsg = mdbf.getString(19);     // 返回信息
                        mdbf.getString(10);

                        Toast.makeText(context, retMsg, Toast.LENGTH_LONG).show();

                        resumePositionFragment();
                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {

                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        if (positionFragment != null) {
                            positionFragment.loadOrders(mdbf);
                        }
                    }
                } else if (msg.arg1 == 36 && msg.obj instanceof MDBFNew) {
                    L.e(LOG_TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew pack = (MDBFNew) msg.obj;
                    // Rebuilds the question list from the records, one per question, numbering
                    // each title "n、title", then chains to the answer request.
                    riskItems.clear();
                    int ReqItems = pack.getRecordCount();  // 获取列表项数值
                    for (int ii = 0; ii < ReqItems; ++ii) {
                        pack.moveToRecord(ii);
                        // 取试题信息
                        int questNo = pack.getInt(682);
                        String title = pack.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.orderNum = data.questNo = questNo;
                        data.title = questNo + "、" + title;
                        riskItems.add(data);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37 && msg.obj instanceof MDBFNew) {
                    L.e(LOG_TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew pack = (MDBFNew) msg.obj;
                    int ReqItems = pack.getRecordCount();  // 获取列表项数值
                    for (int ii = 0; ii < ReqItems; ++ii) {
                        pack.moveToRecord(ii);
                        // 取答案信息，每题4个选项
                        String chooseItem = pack.getString(687);
                        // Answers come four per question in order, so records 0–3 go to question 0
                        // and records 4–7 to question 1.
                        riskItems.get(ii / 4).chooseItem.add(chooseItem);
                    }
                    requestPositionInfo(protocolIndex);
                } else if (msg.arg1 == 39 && msg.obj instanceof MDBFNew) {
                    L.e(LOG_TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew pack = (MDBFNew) msg.obj;
                    String paperTitle = pack.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskItems);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg2 == 3 && msg.arg1 == 0) { // 委托成功
                    numEdit.setText("");
                    MDBFNew pack = (MDBFNew) msg.obj;
                    String text = pack.getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + text, Toast.LENGTH_SHORT).show();
                    // On success the order number (field 193) is shown, and the positions refresh
                    // one second later from a pool thread.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            resumePositionFragment();
                        }
                    });
                } else if (msg.arg2 == 6 && msg.arg1 == 2) { // 风险确认
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew pack = (MDBFNew) msg.obj;
                        String publish = pack.getString(433);
                        String needShow = pack.getString(1854);
                        String button = pack.getString(1855);
                        String sign_info = pack.getString(559);
                        String sign_flag = pack.getString(1856);
                        String sign_type = pack.getString(1857);
                        String sign_controll = pack.getString(1862);

                        // Empty sign info sends the order directly. Otherwise: no publish value
                        // shows a resend dialog; with no button text, publish "1" shows plain info
                        // and any other value shows resend; with button text, publish "1" shows
                        // info with that button and anything else goes through
                        // showRiskConfirmDialog.
                        if (TextUtils.isEmpty(sign_info)) { // 直接下单
                            if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                                app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                            }
                        } else {
                            if (TextUtils.isEmpty(publish)) {
                                showResendDialog(sign_info);
                            } else {
                                if (TextUtils.isEmpty(button)) {
                                    if ("1".equals(publish)) {
                                        showInfoDialog(sign_info);
                                    } else {
                                        showResendDialog(sign_info);
                                    }
                                } else {
                                    if ("1".equals(publish)) {
                                        showInfoDialogWithButton(sign_info, button);
                                    } else {
                                        showRiskConfirmDialog(needShow, sign_info, button, sign_flag, sign_type, sign_controll);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 101: {
                // Pushed depth updates replace currentStock and redraw the depth list only while
                // quoteReady is true and the update is a quote (arg1 10).
                if (quoteReady && msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        currentStock = (StockInfo) msg.obj;
                        showBuySellLevels(currentStock);
                    }
                }
                break;
            }
            case 102: {
                // A what-102 reply with arg1 2 resends the pending order with the stored price
                // code.
                if (msg.arg1 == 2) {
                    if (pendingOrder != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * OK dismisses and resends the pending order, for replies that only needed acknowledging.
     */
    private void showResendDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(mutualInfoItem -> {
            dialog.dismiss();
            if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    private void applyStockInfo(StockInfo info) {
        if (info == null) {
            return;
        }
        // Derives the limit-up and limit-down items from the quote; their display strings fill the
        // labels and later serve as protect-price defaults.
        limitUpItem = STD.getStockItemByZRJSJPrice(context, info.upprice, info.ZRJSJ, info.priceTimes, info.priceTimes);
        limitDownItem = STD.getStockItemByZRJSJPrice(context, info.downprice, info.ZRJSJ, info.priceTimes, info.priceTimes);
        limitUpText.setText("涨停：" + limitUpItem.stockItem);
        limitDownText.setText("跌停：" + limitDownItem.stockItem);

        // Default step is one unit of the last decimal, e.g. priceTimes 2 gives 0.01 and 3 gives
        // 0.001. A step-price bean with both values set replaces it, and the format pattern below
        // still follows info.priceTimes.
        priceStep = 1.0 / Math.pow(10.0, info.priceTimes);
        stepPriceBean = StockTypeUtil.getStockStepPriceBean(info.market, info.zqlb);
        int priceTimes = info.priceTimes;

        if (stepPriceBean != null) {
            if (stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
                priceStep = Double.parseDouble(NumConverter.Int2Decimal(stepPriceBean.priceStep, stepPriceBean.decimalPointLen, stepPriceBean.decimalPointLen));
                priceTimes = stepPriceBean.decimalPointLen;
            }
        }

        StringBuilder formatter = new StringBuilder();
        formatter.append("#0.");
        for (int i = 0; i < Integer.parseInt(String.valueOf(info.priceTimes)); i++) {
            formatter.append("0");
        }
        priceFormat = new DecimalFormat(formatter.toString());

        // The price field shows yesterday's close when there is no current price (now == 0),
        // otherwise the current price. Three-decimal stocks go through priceFormat, and others are
        // printed as a plain double.
        if (info.now == 0) {
            if (info.priceTimes == 3) {
                priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(info.yesterday, info.priceTimes, info.priceTimes)));
            } else {
                priceEdit.setText("" + NumConverter.DoubleDecimal(info.yesterday, info.priceTimes, priceTimes));
            }
        } else {
            if (info.priceTimes == 3) {
                priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(info.now, info.priceTimes, info.priceTimes)));
            } else {
                priceEdit.setText("" + NumConverter.DoubleDecimal(info.now, info.priceTimes, priceTimes));
            }
        }

        // A non-empty shared dish price overrides the quote price; onPause clears it.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceEdit.setText(app.dishPrice);
        }

        if (!"----".equals(limitUpItem.stockItem)) {
            currentPrice = NumConverter.DoubleDecimal(info.now, info.priceTimes, info.priceTimes);
        }
        priceSubUnit.setText("" + priceStep);
        priceAddUnit.setText("" + priceStep);

        protectPriceSubUnit.setText("" + priceStep);
        protectPriceAddUnit.setText("" + priceStep);
    }


    private void showBuySellLevels(StockInfo info) {
        if (getActivity() == null) {
            return;
        }
        final int[] buychl = info.buyprice;   // 买价
        long[] buyol = info.buyvolume;  // 买量
        int[] sellchl = info.sellprice; // 卖价
        long[] sellol = info.sellvolume; // 卖量

        // A quote without a code resets the panel instead of drawing depth.
        if (info.zqdm == null) {
            resetInputs();
            return;
        }

        final List<SingleBuySellInfo> list = KcbCybUtil.loadFiveDatas(context, info, false);

        QuickAdapter<SingleBuySellInfo> mOptionPriceDetailAdapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst_new, list) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);
                TextView numTv = (TextView) helper.getView(R.id.tv_item_sub_num);
                numTv.setText(null == item.value ? "" : item.value.stockItem);
                if (null != item.value) {
                    numTv.setTextColor(item.value.colorId);
                }
                TextView djNumTv = (TextView) helper.getView(R.id.tv_item_sub_dj);
                // A second value of "0" shows "----" in white, and other non-empty values show in
                // blue. Only the row at position 4 shows the divider, which separates the first
                // five rows from the rest.
                if ("0".equals(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    djNumTv.setTextColor(Color.WHITE);
                } else {
                    if (!TextUtils.isEmpty(item.value2)) {
                        helper.setText(R.id.tv_item_sub_dj, item.value2);
                        djNumTv.setTextColor(context.getResources().getColor(R.color.text_blue_1));
                    }
                }
                View divider_line = helper.getView(R.id.divider_line);
                divider_line.setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        buyList.setAdapter(mOptionPriceDetailAdapter);

        buyList.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping a depth row switches to the limit type and puts that row's price in the
            // field. Rows with no value or "- - - -" are ignored. Without a step bean the price is
            // reformatted to the stock's decimals, and the quantity is re-queried.
            if (list.get(position).value == null) {
                return;
            }
            if (list.get(position).value.stockItem.equals("- - - -")) {
                return;
            }
            applyLimitPriceType();
            if (stepPriceBean != null) {
                priceEdit.setText(list.get(position).value.stockItem);
            } else {
                priceEdit.setText(priceFormat.format(Double.parseDouble(list.get(position).value.stockItem)));
            }
            currentPrice = Double.parseDouble(list.get(position).value.stockItem);
            queryAvailableQty();
        });
    }

    private void applyPriceType(StockWTJGType type) {
        // The protect price is hidden on every change and shown again only for KCB or BJS market
        // types. Limit and after-hours types set app.isMarket true and refill the price from the
        // quote. Market types set it false, put the type name in the price field and lock the
        // price inputs.
        protectPriceLayout.setVisibility(View.GONE);
        currentPriceType = type;
        updatePriceStyle();
        if (currentPriceType != null) {
            if (PriceTypeUtils.isXianJia(currentPriceType.value)) {  // 限价
                app.isMarket = true;
                priceTypeText.setText("限价");
                setInputsEnabled(true);
                applyStockInfo(currentStock);
            } else if (PriceTypeUtils.isPanHouDingJia(currentPriceType.value)) {
                app.isMarket = true;
                priceTypeText.setText("盘后");
                setInputsEnabled(true);
                applyStockInfo(currentStock);
            } else if (PriceTypeUtils.isShiJia(currentPriceType.value)) {    // 市价
                app.isMarket = false;
                priceTypeText.setText("市价");
                priceEdit.setText(currentPriceType.name);
                setInputsEnabled(false);
                if (KcbCybUtil.isKCB(currentStock.market, currentStock.zqlb) || HqUtil.isbjsGp(currentStock.market, currentStock.zqlb)) {
                    protectPriceLayout.setVisibility(View.VISIBLE);
                    if (isPurchase) {
                        // The protect price defaults to the limit-up price when buying and the
                        // limit-down price when selling, the same defaults as the "-1" choice in
                        // onActivityResult.
                        protectPriceEdit.setText(limitUpItem.stockItem);
                    } else {
                        protectPriceEdit.setText(limitDownItem.stockItem);
                    }
                }
            }
        }
    }


    private void setInputsEnabled(boolean isMarket) {
        // The parameter is the enabled state for the price field and its +/- buttons;
        // applyPriceType passes false for market types.
        priceEdit.setEnabled(isMarket);
        priceSubLayout.setEnabled(isMarket);
        priceAddLayout.setEnabled(isMarket);
    }

    private void applyNumButton(int id) {
        // With maxQty 1250: full gives 1250, half floor(6.25)×100 = 600, third floor(4.17)×100 =
        // 400, quarter floor(3.125)×100 = 300. Half, third and quarter round down to whole
        // hundreds. When maxQty is 0 or -1, every button sets "0".
        String num = "0";
        if (maxQty > 0) {
            if (id == R.id.tv_num1) {
                num = maxQty + "";
            } else if (id == R.id.tv_num2) {
                num = (int) (Math.floor(maxQty / 200.0) * 100) + "";
            } else if (id == R.id.tv_num3) {
                num = (int) (Math.floor(maxQty / 300.0) * 100) + "";
            } else if (id == R.id.tv_num4) {
                num = (int) (Math.floor(maxQty / 400.0) * 100) + "";
            }
        }
        numEdit.setText(String.valueOf(num));
    }

    public void clearNumInput() {
        L.e(LOG_TAG, "setEmptyHandle 置空输入框04");
        if (numEdit != null) {
            numEdit.setText("");
        }
    }


    public void requestStockQuote(String code, byte marketCode) {
        // Requests the quote with page id -3, the only page id the quote handler treats as a full
        // refresh.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet, marketCode, code, -3);
        }
    }

    private void applyBuySellTheme(boolean isPurchase) {
        // Colours every control red for buying or blue for selling and labels the button, then
        // queries the available quantity so the hint matches the side.
        if (isPurchase) {
            submitButton.setText("买入");
            submitButton.setBackgroundColor(getResources().getColor(R.color.btn_background_buy_color));
            contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            // 操作按钮
            priceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            priceSubLabel.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceSubUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            priceAddLabel.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceAddUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            //保护价格
            protectPriceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            protectPriceSubText.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectPriceSubUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectPriceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            protectPriceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            protectPriceAddText.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectPriceAddUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            // 数量
            numSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            numSubText.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numSubUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            numAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            numAddText.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numAddUnit.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));

        } else {
            submitButton.setText("卖出");
            submitButton.setBackgroundColor(getResources().getColor(R.color.beak_text_blue));
            contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));
            // 操作按钮
            priceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            priceSubLabel.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceSubUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            priceAddLabel.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceAddUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));

            //保护价格
            protectPriceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            protectPriceSubText.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectPriceSubUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectPriceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            protectPriceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            protectPriceAddText.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectPriceAddUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));

            // 数量
            numSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            numSubText.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numSubUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            numAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            numAddText.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numAddUnit.setTextColor(getResources().getColor(R.color.beak_text_blue));

        }
        queryAvailableQty();
    }

    /**
     * 风险评级
     *
     * @param publish
     * @param content
     * @param button
     */
    private void showRiskConfirmDialog(final String publish, String content, String button, String isSign, String signType, String signControll) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", button);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                dialog.dismiss();
                String ret = mutualInfoItem.id;
                // Button "0" cancels. Otherwise, if signing is required (isSign "1" with a sign
                // type), the signing dialog opens with signControll as the level text. If not, the
                // answer is sent when publish is "1" and the pending order is resent. The caller
                // passes the 1854 field as publish.
                if ("0".equals(ret)) {
                    return;
                }
                boolean ifSign = false;
                // 是否需要弹签字对话框
                if ("1".equals(isSign) && !TextUtils.isEmpty(signType)) {
                    ifSign = true;
                    showRiskSignDialog(publish, signControll);
                }
                // 委托下单
                if (!ifSign) {
                    if ("1".equals(publish)) {
                        sendRiskAnswer(mutualInfoItem.id);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrder(pendingOrder, 0, priceCode2);
                    }
                }
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }


    /**
     * 查询预警信息
     *
     * @param code
     * @param market
     */
    public void sendWarnRequest(String code, int market) {
        // Builds the warning query with mmlb 1 for buying and 2 for selling; the reply is handled
        // as arg1 19 in onMessage.
        WarnBean bean = new WarnBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.zqdm = code;
        bean.market = market;
        bean.mmlb = isPurchase ? 1 : 2;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendWarnQuery(bean);
        }
    }

    public void refreshQuote(String code, byte marketCode) {
        // Does nothing without an activity, or when not logged in or hidden. Otherwise it switches
        // the shared mode to limit price, shows a spinner and requests the quote when a code is
        // known, and refreshes positions when needRefresh is set.
        if (getActivity() == null) {
            return;
        }
        if (app.isGpLogin && !isHidden()) {
            app.isMarket = true;
            if (!TextUtils.isEmpty(code)) {
                showProgress("请求数据,请稍后...");
                requestStockQuote(code, marketCode);
            }
            if (needRefresh) {
                resumePositionFragment();
            }
        }
    }
}
