/*
 * Drives an instrument detail screen that switches between an intraday trend chart and K-line
 * periods. It also shows the bid/ask ladder, trade details, an index ticker strip, a self-select
 * toggle and a bottom fast-trade panel. initBase re-reads the selected instrument from the
 * "hyinfo" preference on every call, while showHq10Info stores the latest quote in stockInfo and
 * fans out to detail, trend, K-line and board-status requests, whose replies come back through the
 * presenter callbacks and onMessage. onResume, ResetStockEvent and TrendKlinePageEvent rebuild the
 * header, tabs and requests through refreshAll or the tab radios. Fast trading re-queries the
 * maximum orderable quantity whenever the side or price changes, and buy or sell passes through
 * validation and a confirm dialog before submitQqOrder or submitGpOrder sends it.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.CloseFastTradeEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OpenFastTradeEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.app.TrendScrollEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq16Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.event.Hq14Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.adapter.DetailAdapter;
import com.sellalia.hq.adapter.TabFragmentAdapter;
import com.sellalia.hq.manager.KLineDataManager;
import com.sellalia.hq.util.FragmentUtils;
import com.sellalia.hq.views.IndexPoupWindow;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.MyListview;
import com.sellalia.hq.views.QlgStockHeadView;
import com.sellalia.hq.views.QlgStockKCBHeadView;
import com.sellalia.hq.views.StickyNavLayoutViewpager;
import com.sellalia.hq.views.StockDishPoupWindow;
import com.sellalia.hq.views.StockSubIndicator;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.hq.views.ViewPagerFixed;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.manager.StockDictManager;
import com.sellalia.news.INews81View;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsResponse;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqDataUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockProcess;
import com.sellalia.utils.StockType;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the presenter view interfaces so that quote, trend, K-line, ex-rights, board-status
 * and news replies are delivered straight into this fragment; the order and quote network objects
 * are also given mainHandler before each request they carry.
 */
public class QLTrendKLineFragment extends BaseFragment implements View.OnClickListener,
        IHq45View, INews81View, IHq_04_48_104_View, IHq46View, IHq10View, IHq32View, IHq16View {
    private static final String TAG = QLTrendKLineFragment.class.getSimpleName();
    /**
     * Index of the checked radio in tabGroup, seeded from the select_page argument in initViews;
     * the cursor animation slides from tabWidth times this value to the new index, and
     * updateLayoutPositions re-checks the radio at this position.
     */
    private int selectedTab = 0;
    /**
     * Tag sent with the quote, detail, trend and K-line requests; showHq10Info, handleKLineData
     * and onMessage drop replies that do not carry it back, while index-strip quotes use the
     * separate tag 100.
     */
    int pageId = 112;

    /**
     * Created lazily by loadIndexStocks or requestHq10Data; resumePresenters and pausePresenters
     * skip whichever presenter is still null.
     */
    private NewsPresenter<QLTrendKLineFragment> newsPresenter = null;
    private Hq10Presenter hq10Presenter = null;
    private Hq32Presenter hq32Presenter = null;


    /**
     * Updated by the chart's period callback and by SetTargetIdEvent; only the event handler
     * pushes the value back into klineView.
     */
    private int targetId = 0; //目标点
    /**
     * Last full K-line series; a single-bar refresh in handleKLineData replaces its final bar in
     * place, and handleQuanXiList serialises it to JSON for the chart.
     */
    private KLineData klineData = new KLineData();
    /**
     * Dropdown for the extra K-line periods; dismissOrderDropdown sets it back to null, so onClick
     * toggles between opening and closing it by checking for null or showing.
     */
    private PopupWindow popupWindow = null;

    private QlgStockHeadView headView = null;
    private QlgStockKCBHeadView kcbHeadView = null;
    private ImageView arrowImage;
    /**
     * Instrument category from StockType.getStockTypeByStock; the trading code acts only on 10
     * (the options path, using qqAccountInfo and mTradeqqNet) and 4 (the stock path, using
     * gpAccountInfo and mTradegpNet), and any other value leaves the buttons and steps inert.
     */
    private int stockType = 4;
    private IndexPoupWindow indexPopup = null;

    /**
     * Index entries loaded from the quote config by loadIndexStocks; indexPos selects the one
     * shown in the ticker strip and is reset to 0 when it falls outside the list.
     */
    private final List<StockInfo> indexStocks = new ArrayList<>();
    private int indexPos = 0;
    private int indexMarket;
    private boolean inZxList = false;

    /**
     * Kept in step with handEdit by handWatcher and adjustVolume; MyHandler reads it on every tick
     * to size the split orders, so it must not change while a split is running.
     */
    private int orderVolume = 1;           //下单手数
    /**
     * Raw text of the price box as last seen by priceWatcher; showEntrustConfirm validates this
     * text, whereas orderPrice below holds the price resolved by getEntrustPrice when the dialog
     * is built and is the value actually put into orders.
     */
    private String orderPriceText = "";          //下单买价
    private String orderPrice = "";      //用于显示价格对话框
    /**
     * Set by showOrderConfirm and showEntrustConfirm from the pressed button; submitQqOrder,
     * submitGpOrder and the dialog colour read it afterwards.
     */
    public int orderDirection = 1;               //下单买卖方向、买入为1、卖出为2
    /**
     * Set to 1 by both branches of showOrderConfirm and copied into the options order; no other
     * assignment is shown.
     */
    private int kpcFlag = 1;                     //开平仓标志
    /**
     * Cleared by showOrderConfirm, so the estimated-margin line is added to every sell
     * confirmation.
     */
    private boolean nonPriceMode = false;
    /**
     * Shared by the options code paths: submitFastOrder and showOrderConfirm refill it from
     * qqAccountInfo, and the confirm dialog's account picker can replace it before submitQqOrder
     * reads it.
     */
    private String gdAccount = "";          //所选的股东账号
    private String qqHyAccount = "";
    /**
     * Chooses between the limit-price split settings (dp_is_xj_divide) and the market-price ones
     * (dp_is_sj_divide); showOrderConfirm and submitQqOrder both set it to false before reading
     * it.
     */
    private boolean marketPriceFlag = false;   //市价标志, 默认限价
    /**
     * Split thresholds for limit and market orders; loadDivideNumbers refreshes them from
     * preferences and falls back to string resources when the stored text is not an integer.
     */
    private int xjDivideNum = 30;
    private int sjDivideNum = 10;
    /**
     * Number of order replies still expected: submitQqOrder sets 1 for a single order and
     * MyHandler sets the batch count; onMessage decrements it on each reply with subtype 213 and
     * resets the volume and shows the result only when it reaches 0.
     */
    private int splitCount = 1;
    private boolean riskRemind = true;
    /**
     * Flag passed with every stock order send and resend; submitGpOrder sets it to "0" before
     * building lastOrder.
     */
    String orderFlag = "0";
    private String hyType;    //期权合约类型（认购 C/认沽 P）


    /**
     * *********************************** 顶部 ************************************************************************
     */
    private TextView indexNameView;
    private TextView indexNowView;
    private TextView indexZfView;

    private LinearLayout lineIndexLayout;
    private TextView orderTextView;
    private TextView addSelfView;
    private TextView subSelfView;
    private Button fastBuyBtn;
    private Button fastSellBtn;
    /**
     * Clicking either view closes the fast-trade panel and hides the keyboard, through the same
     * branch as the close button.
     */
    private View view1;     //用来隐藏快捷交易的view
    private View view2;     //用来隐藏快捷交易的view
    /*** 底部 ************************************************************************************/
    private LinearLayout fastTradeLayout;    //快捷交易整个控件
    private TextView closeBtn;               //关闭

    private LinearLayout priceDelLayout;     //价格 -
    private TextView delUnitView;            //减的单位
    private EditText priceEdit;              //委托价格
    private LinearLayout priceAddLayout;     //价格 +
    private TextView addUnitView;         //加的单位

    private LinearLayout handDelLayout;      //手数 -
    private TextView handDelUnitView;            //减的单位
    private EditText handEdit;               //委托数量
    private LinearLayout handAddLayout;      //手数 +
    private TextView handAddUnitView;        //加的单位

    private LinearLayout buyNumLayout;       //买开 布局
    private TextView buyNumView;             //买开数量
    private LinearLayout sellNumLayout;      //卖开 布局
    private TextView sellNumView;            //卖开数量

    private LinearLayout upPriceLayout;      //涨停
    private TextView upPriceView;
    private LinearLayout downPriceLayout;    //跌停
    private TextView downPriceView;

    private Button buyBtn;
    private Button sellBtn;
    private TextView statusView;

    private StickyNavLayoutViewpager stickyNavLayout;
    private LinearLayout headLayout;//顶部
    private ImageView cursorImage;
    private RadioGroup tabGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private RadioButton moreRadioButton;
    private RadioButton klineSettingRadio;
    /**
     * Skin colour applied to the ladder labels in addBuySellViews; it is read once in initViews,
     * so a skin change takes effect only after the views are rebuilt.
     */
    private int normalTextColor;

    /**
     * **************右边***********************************************************************
     */
    private LinearLayout rightLayout;
    private LinearLayout trendLayout;//分时布局

    private LinearLayout rightLayout1;
    private LinearLayout bsLayout;//买卖一，买卖二布局
    private TextView allPageBtn;

    private MyListview detailListView;//成交明细
    private CheckBox timeTransactionCheck;//两笔或五笔切换
    private TrendLayout trendView;
    private KLineFrameLayout klineView;
    /**
     * Set by updateLayoutPositions: tabWidth is the screen width shared equally among the radios,
     * and cursorOffset centres the 60dp underline inside one tab.
     */
    private int tabWidth;
    private int cursorOffset;
    /**
     * Ex-rights list kept only when handleQuanXiList gets a non-empty list for the current code;
     * the non-ex-rights branch of handleKLineData hands this field to the chart.
     */
    private QuanXiList quanXiList;

    private Hq_04_48_104_Presenter hq04Presenter;
    private Hq45Presenter hq45Presenter;
    private Hq46Presenter hq46Presenter;
    private Hq16Presenter hq16Presenter;

    private TabFragmentAdapter tabAdapter;
    private ViewPagerFixed viewPager;
    private StockSubIndicator subIndicator;
    private DetailAdapter detailAdapter;

    /*** Object 类型 ******************************************************************************/
    private StockInfo stockInfo;
    private ZxStockInfo zxStock;
    /**
     * Chart settings stored as JSON under "k_setingdata"; initAdapter reads them and
     * saveKLinePeriod rewrites period, position and the ex-rights flag.
     */
    KlineSetingInfor klineSetting;
    /**
     * The four dropdown entries built in initAdapter, each pairing a period code and a position
     * with its label.
     */
    List<KlineSetingInfor> klineSettingList;
    private ArrayList<Fragment> fragments;
    private QuickAdapter<KlineSetingInfor> quickAdapter;
    /**
     * Intraday series behind the trend chart; setting it to null (onResume, ResetStockEvent, a
     * time gap) makes the next quote tick in updateRealtimeTrend request the whole series again.
     */
    private TrendData trendData;
    /**
     * Price items for limit-up, limit-down, best buy and best sell, rebuilt on each quote by
     * updatePriceLimits; the limit buttons, the price check and the counterparty price read their
     * stockItem text.
     */
    private StockItemData upStockItem;
    private StockItemData downStockItem;
    private StockItemData buyStockItem;
    private StockItemData sellStockItem;
    /**
     * Price step and decimal length for the instrument; a value of -1 in either field means the
     * stock's priceTimes and a step of 1 are used instead.
     */
    private StockStepPriceBean stepPriceBean;
    /**
     * The most recent stock order built by submitGpOrder; the suitability and signing dialogs
     * resend this same object with orderFlag after the user agrees.
     */
    private OrderBean lastOrder;
    /**
     * Shareholder account picked in the stock confirm dialog; submitGpOrder uses it only while
     * useSelectedHolder is set and clears both after sending.
     */
    private AccountInfo.StockHolderInfo holderInfo;
    /*** boolean 类型 ****************************************************************************/
    private boolean stickScrolled;//滑动到顶部
    private boolean supportQx;//是否支持权息
    private boolean supportQfq;//是否支持复权
    private boolean useSelectedHolder; //是否使用选中的股东账号
    /**
     * Set when the intraday reply shows a suspended board instrument; updateRealtimeTrend then
     * asks for the board-specific trend once the series has 241 points.
     */
    private boolean needFullTrend;
    /**
     * cybStatus is the trading flag derived from the Hq45 reply and cybHalted the halt flag from
     * the Hq46 reply; updateCybStatus uses both to pick the header status text.
     */
    private boolean cybStatus;
    private boolean cybHalted;//创业板：是否停牌
    /**
     * Set by TrendKlinePageEvent so the next onResume skips reloading the K-line period, because
     * the page event has already switched tabs; onResume clears it again.
     */
    private boolean resumeFlag;
    /*** String 类型*******************************************************************************/
    private String expireDate;
    private String marginText = "";                 //保证金描述
    /*** int 类型 ********************************************************************************/
    private int klinePeriod;//K线周期
    private int klinePeriodPos;//K线周期位置
    /**
     * Options risk marker from field 36 of the quota reply; any non-zero value adds the risk text
     * in getRiskMsg.
     */
    private int riskFlag;
    /**
     * visibleHeight is the first visible window height recorded and keyboardHeight is the
     * difference seen later; the panel's bottom padding follows the latter.
     */
    private int visibleHeight = 0;
    int keyboardHeight = 0;
    /*** double 类型******************************************************************************/
    private double referencePrice;        //参考价格
    /*** PopupWindow 类型 ************************************************************************/
    StockDishPoupWindow stockDishPopup;// 股票盘口弹窗

    /**
     * Set when the trend tab is checked (which already requests a quote) so onResume does not send
     * a second request; onPause and every main quote reply clear it.
     */
    private boolean trendTabSelected = false;
    /**
     * Uses the first visible height seen as the baseline; a later different height is treated as
     * the soft keyboard. For example a baseline of 1800 px and a frame of 1100 px gives
     * keyboardHeight 700, and a return to 1800 sets it back to 0.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 获取当前界面可视部分
            Rect r = new Rect();
            getActivity().getWindow()
                    .getDecorView().getWindowVisibleDisplayFrame(r);
            // 可视高度变化即为软键盘高度
            int h = r.height();
            if (visibleHeight == 0) {
                visibleHeight = h;
            } else if (visibleHeight != h) {
                keyboardHeight = visibleHeight - h;
            } else {
                keyboardHeight = 0;
            }
            // Padding the fast-trade panel by the keyboard height keeps the price and volume
            // inputs above the keyboard.
            fastTradeLayout.setPadding(0, 0, 0, keyboardHeight);
        }
    };
    /**
     * Touching the price box clears any text that StringUtils.isNumeric rejects, so the "对手价"
     * placeholder is wiped and the user starts typing a number; returning false lets the EditText
     * handle the touch normally.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            //价格框隐藏键盘数据校验
            String content = priceEdit.getText().toString();
            if (!StringUtils.isEmpty(content) && !StringUtils.isNumeric(content)) {
                priceEdit.setText("");
            }
            return false;
        }
    };
    /**
     * Every price edit, including those made by the limit buttons and the +/- steps, is routed
     * here and may start a maximum-quantity query.
     */
    private final TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            orderPriceText = s.toString();
            // Each price change that passes these tests re-queries the maximum for the visible
            // side, swapped for reversed instruments as in the fast buttons. Empty text and "对手价"
            // send nothing, nor does text that is not a positive number.
            if (!TextUtils.isEmpty(orderPriceText) && !TextUtils.equals(orderPriceText, "对手价") && isPositivePrice(orderPriceText)) {
                if (buyBtn.getVisibility() == View.VISIBLE) {
                    if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                        submitFastOrder(1);
                    } else {
                        submitFastOrder(0);
                    }
                } else if (sellBtn.getVisibility() == View.VISIBLE) {
                    if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                        submitFastOrder(0);
                    } else {
                        submitFastOrder(1);
                    }
                }
            }
        }
    };


    /**
     * Parses the text as a double and accepts only values above 0; text that fails to parse counts
     * as not positive, so "1.5" passes and "0" or "abc" do not.
     */
    private boolean isPositivePrice(String text) {
        try {
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Copies the volume box into orderVolume on each edit; text that StringUtils.isNumeric rejects
     * leaves the previous orderVolume unchanged.
     */
    private final TextWatcher handWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (StringUtils.isNumeric(str)) {
                orderVolume = Integer.parseInt(str);
            }
        }
    };
    /**
     * Keeps the sub-indicator under the pager in step while swiping, and on each page change tells
     * the sticky layout which tab state applies for the selected market.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            subIndicator.moveIndicator(i, v);
        }

        @Override
        public void onPageSelected(int i) {
            subIndicator.setSelected(i);
            stickyNavLayout.setTabState(subIndicator.getTabState(i, initBase().market), i);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Maps each radio to a tab index used for the cursor animation: radio 1 shows the trend,
     * radios 2 to 5 switch K-line periods, radio 6 only highlights "更多" (its dropdown opens from
     * onClick), and radio 7 opens the settings screen and unchecks itself.
     */
    private final RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The initial value is overwritten by every branch, and an unknown id ends up as -1,
            // which slides the cursor off the first tab.
            int index = 3;
            moreRadioButton.setTextColor(getResources().getColor(R.color.ql_text_black2));
            // 点击事件
            if (checkedId == R.id.radiobtn_1) {
                // 第一个布局
                index = 0;
                // Marks that this path has already requested a quote, so onResume skips its own
                // request.
                trendTabSelected = true;
                trendLayout.setVisibility(View.VISIBLE);
                klineView.setVisibility(View.GONE);

                requestHq10Info();

                dismissOrderDropdown();
                moreRadioButton.setText("更多");
            } else if (checkedId == R.id.radiobtn_2) {
                switchKLinePeriod(1, 4);

                index = 1;
                dismissOrderDropdown();
                moreRadioButton.setText("更多");
            } else if (checkedId == R.id.radiobtn_3) {
                switchKLinePeriod(2, 5);

                index = 2;
                dismissOrderDropdown();
                moreRadioButton.setText("更多");
            } else if (checkedId == R.id.radiobtn_4) {
                switchKLinePeriod(3, 6);

                index = 3;
                dismissOrderDropdown();
                moreRadioButton.setText("更多");
            } else if (checkedId == R.id.radiobtn_5) {
                switchKLinePeriod(12, 7);
                index = 4;
                dismissOrderDropdown();
                moreRadioButton.setText("更多");
            } else if (checkedId == R.id.radiobtn_6) {
                index = 5;
                moreRadioButton.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            } else if (checkedId == R.id.radiobtn_7) {
                // Keeping the previous index leaves the cursor where it was, since the settings
                // radio opens another screen instead of selecting a tab.
                index = selectedTab;
                Intent intent = new Intent(getActivity(), KlingSetingActivity.class);
                intent.putExtra("isFromTren", trendLayout.getVisibility() == View.VISIBLE);
                intent.putExtra("supportQfq", supportQfq);
                startActivity(intent);
                klineSettingRadio.setChecked(false);
                dismissOrderDropdown();
            } else {
                index = -1;
            }
            // The animation runs from the old tab to the new one and fillAfter keeps the cursor
            // there; for example with tabWidth 154 px, moving from tab 1 to tab 3 slides from 154
            // to 462.
            Animation animation = new TranslateAnimation(tabWidth * selectedTab,
                    tabWidth * index, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            selectedTab = index;
        }
    };
    /**
     * Both confirm dialogs call back here when the user accepts: options orders go through
     * submitQqOrder and stock orders through submitGpOrder.
     */
    private final OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = () -> submitQqOrder();
    private final OrderConfirmDialog.OrderConfirmListerner entrustConfirmListener = () -> submitGpOrder();
    /**
     * Toggling the checkbox rebuilds the bid/ask ladder with two levels when checked and five
     * otherwise.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            addBuySellViews(stockInfo, isChecked);
        }
    };
    /**
     * A new popup is built on each click, but for options it is never shown, so the header does
     * nothing for those markets.
     */
    private final View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stockDishPopup = new StockDishPoupWindow(context, stockInfo, QLTrendKLineFragment.this);
            if (HqUtil.isQq(stockInfo.market)) {
                return;
            }
            stockDishPopup.show(headLayout);
            arrowImage.setVisibility(stockDishPopup.isShowing() ? View.INVISIBLE : View.VISIBLE);
            stockDishPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowImage.setVisibility(View.VISIBLE);
                }
            });
        }
    };
    private final StockSubIndicator.OnItemClickListener indexItemListener = new StockSubIndicator.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            viewPager.setCurrentItem(position);
        }
    };
    /**
     * Posts TrendScrollEvent only when the scroll position crosses the header height. For example
     * with a 400 px header, moving from 380 to 420 posts true once, and coming back to 390 posts
     * false once.
     */
    private final StickyNavLayoutViewpager.onStickStateChangeListener stickStateListener = new StickyNavLayoutViewpager.onStickStateChangeListener() {
        @Override
        public void onScrollYChanged(int scrollY) {
            boolean isStick = scrollY > headLayout.getHeight();
            // 只在越过顶部高度时通知一次
            if (stickScrolled) {
                if (scrollY <= headLayout.getHeight()) {
                    stickScrolled = false;
                    EventBus.getDefault().post(new TrendScrollEvent(isStick));
                }
            } else if (scrollY > headLayout.getHeight()) {
                stickScrolled = true;
                EventBus.getDefault().post(new TrendScrollEvent(isStick));
            }
        }

        @Override
        public void onScrollRatio(float ratio) {
        }

        @Override
        public void onStickChanged(boolean isStick) {
        }
    };
    /**
     * Selecting an entry shows its label on the "更多" radio, closes the dropdown and switches the
     * chart to that entry's period and position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moreRadioButton.setText(quickAdapter.getItem(position).name);
            dismissOrderDropdown();
            switchKLinePeriod(quickAdapter.getItem(position).period,
                    quickAdapter.getItem(position).periodPositon);
        }
    };

    /**
     * Picks the config section for HK, US or other markets from the selected instrument's market,
     * reads "num" entries named c1..cN, and splits each comma-separated value into name, market,
     * code and type. It then requests a quote for the entry at indexPos with tag 100, which
     * showHq10Info routes to the ticker strip.
     */
    private void loadIndexStocks() {
        indexMarket = initBase().market;
        MIniFile hqCfg = QlMobileApp.getInstance().getHqCfg();
        String cfgName;
        if (HQmenuAuthManager.isHkMarket(indexMarket)) {
            cfgName = "走势港股指数";
        } else if (HQmenuAuthManager.isUsMarket(indexMarket)) {
            cfgName = "走势美股指数";
        } else {
            cfgName = "走势沪深指数";
        }
        indexStocks.clear();
        int count = hqCfg.ReadInt(cfgName, "num", 0);
        for (int i = 1; i <= count; i++) {
            String readString = hqCfg.ReadString(cfgName, "c" + i, "");
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqmc = STD.getValue(readString, 1, ',');
            stockInfo.market = (byte) STD.getValueInt(readString, 2, ',');
            stockInfo.zqdm = STD.getValue(readString, 3, ',');
            stockInfo.zqlb = (byte) STD.getValueInt(readString, 4, ',');
            indexStocks.add(stockInfo);
        }

        if (null == hq10Presenter) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        // indexPos survives market changes, so it is reset when the new list is shorter; for
        // example indexPos 4 with three entries becomes 0.
        if (indexPos > indexStocks.size() - 1) {
            indexPos = 0;
        }
        StockInfo stockInfo = indexStocks.get(indexPos);
        indexNameView.setText(stockInfo.zqmc);
        hq10Presenter.requestIndexHq(NettyManager.getInstance().getHqNetty(2), stockInfo.market, stockInfo.zqdm, 100);
    }


    /**
     * Rebuilds everything that depends on the selected instrument, in this order: default volume,
     * header views, tab sizes and cursor, index strip, self-select buttons, then the tab fragments
     * and the trading buttons whose visibility follows stockType.
     */
    private void refreshAll() {
        resetVolumeInput();
        initHeadViews();
        updateLayoutPositions();
        loadIndexStocks();
        updateSelfSelectButtons();
        setupTabFragments();
    }

    /**
     * Matches the selection against the saved self-select list by code only and shows exactly one
     * of the add or remove buttons.
     */
    private void updateSelfSelectButtons() {
        ZxStockInfo zxStockInfo = initBase();
        inZxList = false;
        addSelfView.setVisibility(View.GONE);
        subSelfView.setVisibility(View.GONE);
        for (ZxStockInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.zqdm, zxStockInfo.zqdm)) {
                inZxList = true;
                break;
            }
        }
        if (inZxList) {
            subSelfView.setVisibility(View.VISIBLE);
        } else {
            addSelfView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only for broker ID 11: when no option contract account is known for the market, it asks
     * RequestAcuntInfor to reload the account data before a fast trade.
     */
    private void requestAccountInfo() {
        if (app.getQSIDFromMIniFile() == 11) {
            if (StringUtils.isEmpty(app.qqAccountInfo.getQqHyAccount(stockInfo.market))) {
                RequestAcuntInfor.getInstance().request();
            }
        }
    }

    /**
     * Posting the selection to the next message-loop turn lets the list lay out the adapter's new
     * rows before jumping to the last one.
     */
    private void scrollListToBottom() {
        new Handler().post(() -> detailListView.setSelection(detailAdapter.getCount() - 1));
    }

    /**
     * Validates the price text, shareholder, fund account and code, showing a toast and stopping
     * at the first missing value. It then builds lastOrder from the current inputs and sends it
     * through mTradegpNet with mainHandler as the reply handler.
     */
    private void submitGpOrder() {
        if (app == null || app.mTradegpNet == null) {
            return;
        }

        //设置委托价格
        if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }

        // 如果该账号是默认账号
        String gdAccount = app.gpAccountInfo.getMainAccount(stockInfo.market);
        // A shareholder picked in the confirm dialog overrides the default main account for this
        // single order.
        if (useSelectedHolder && holderInfo != null) {
            gdAccount = holderInfo.gdzh;
        }
        L.e(TAG, "send_146_27: 测试的股东账号" + gdAccount);

        if (TextUtils.isEmpty(gdAccount)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
            Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(stockInfo.zqdm)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        // Replies to this order, including the suitability reply handled in onMessage, go to
        // mainHandler.
        app.mTradegpNet.setHandler(mainHandler);

        lastOrder = new OrderBean();
        lastOrder.gdzh = gdAccount;
        lastOrder.market = stockInfo.market;
        // Market 43 is sent as market 1; submitFastOrder applies the same mapping to its quantity
        // queries.
        if (lastOrder.market == 43) lastOrder.market = 1;
        lastOrder.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        lastOrder.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        lastOrder.hydm = stockInfo.zqdm;
        lastOrder.wtNum = orderVolume;
        lastOrder.wtPrice = orderPrice;
        orderFlag = "0";
        lastOrder.mmlb = orderDirection;
        lastOrder.zqType = stockInfo.zqlb;
        //科创板
        if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
            lastOrder.zqType = 32;
            //创业板
        } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            lastOrder.zqType = 34;
        }
        // The board-specific type codes 32 and 34 are set first, then
        // StockTypeUtil.getStockTypeNHG may adjust the type again from market and type, so its
        // result is the one that is sent.
        lastOrder.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, lastOrder.zqType);

        L.e("买入下单：", orderFlag + "");
        L.e("  bean.wtPrice ：", lastOrder.wtPrice + "");
        List<AccountInfo.FunctionInfo> functionInfos = app.gpAccountInfo.gpFunctionList;
        // When the SDX check is enabled and the function list holds the entry whose ID is hex 0300
        // with this order's direction among its bstypes, sendOrderFrame is used instead of
        // sendOrder; every other case sends with sendOrder.
        int SDX_CHECK = Integer.parseInt("0300", 16);
        if (app.gpSdxEnable) {
            if (!functionInfos.isEmpty()) {
                boolean refuseQuery = false;
                for (AccountInfo.FunctionInfo info : functionInfos) {
                    if (SDX_CHECK == info.intFuncID) {
                        for (int bstype : info.bstypes) {
                            if (Integer.valueOf(bstype) == lastOrder.mmlb) {
                                app.mTradegpNet.sendOrderFrame(lastOrder, 0, orderFlag);
                                refuseQuery = true;
                                break;
                            }
                        }
                    }
                }
                if (!refuseQuery && lastOrder != null) {
                    app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
                }

            } else {
                if (lastOrder != null) {
                    app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
                }
            }
        } else {
            if (lastOrder != null) {
                app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
            }
        }
        // Clearing the selection makes the next order fall back to the main shareholder account
        // unless the user picks one again.
        useSelectedHolder = false;
        holderInfo = null;
    }

    /**
     * Sets supportQx and supportQfq from the selected instrument before asking for its quote;
     * requestKLineData reads supportQx, which is why switchKLinePeriod calls this first.
     */
    private void requestHq10Data() {
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo == null) {
            return;
        }
        supportQx = HqUtil.isSupportQx(zxStockInfo.market, zxStockInfo.zqlb);
        supportQfq = HqUtil.isNeedQuan(zxStockInfo.market, zxStockInfo.zqlb);
        if (null == hq10Presenter) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        hq10Presenter.requestHq(zxStockInfo.market, zxStockInfo.zqdm, pageId);
    }

    /**
     * Requests the last 50 trade-detail records for the selection; the reply comes back with
     * subtype 14 and the same pageId into handleQQDetails.
     */
    private void requestQQDetail() {
        ZxStockInfo stockInfo = initBase();
        if (null == stockInfo) {
            return;
        }

        QQDetailBean bean = new QQDetailBean();
        bean.code = stockInfo.zqdm;
        bean.market = stockInfo.market;
        bean.requestLen = 50;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQQDetail(app.mHqNet, bean, pageId);
        }
    }

    /**
     * For the periods 2, 3 and 12 on instruments with ex-rights data, it requests period-1 bars in
     * a quantity large enough to build the visible bars, with at least 240. For example 60 visible
     * bars and a multiple of 5 gives 300; other periods request 240 bars of the period itself.
     */
    private void requestKLineData() {
        ZxStockInfo sockInfo = initBase();
        KLineBean bean = new KLineBean();
        bean.code = sockInfo.zqdm;
        bean.market = sockInfo.market;
        bean.zqlb = sockInfo.zqlb;

        boolean isHightPeriod = (klinePeriod == 2 || klinePeriod == 3 || klinePeriod == 12);
        if (isHightPeriod && supportQx) {
            bean.period = 1;
            bean.num = (short) (klineView.getShowKlineNum() * KLineDataManager.getInstance().getPeriodMultiple((byte) klinePeriod));
            if (bean.num < 240) {
                bean.num = 240;
            }
        } else {
            bean.period = (byte) klinePeriod;
            // The fixed count of 240 is also the floor used by the branch above.
            bean.num = 240;
        }
        if (null == hq32Presenter) {
            hq32Presenter = new Hq32Presenter(this, getLifecycle());
        }
        // The chart asks the second quote connection for older bars when dragged back; opened here
        // (or again, once dropped) as ChooseMineContractFragment opens it.
        app.mHqNet1 = NettyManager.getInstance().getHqNet1();

        if (app != null && app.mHqNet != null) {
            hq32Presenter.requestKLine(app.mHqNet, bean, pageId);
        }
    }

    /**
     * Requests the full intraday series from start time 0; the reply reaches onMessage with
     * subtype 33 and this pageId.
     */
    private void requestTrendData() {
        ZxStockInfo stockInfo = initBase();
        if (null == stockInfo) {
            return;
        }

        TrendBean bean = new TrendBean();
        bean.code = stockInfo.zqdm;
        bean.market = stockInfo.market;
        bean.startTime = 0;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet, bean, pageId);
        }
    }

    /**
     * Only growth-board instruments trigger the Hq46 status request; its reply goes to handleHq46,
     * which may in turn request Hq45.
     */
    private void requestCybData() {
        if (stockInfo != null) {
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                hq46Presenter.requestHq46(stockInfo.zqdm, stockInfo.market);
            }
        }
    }

    /**
     * Builds an options order from the account, the resolved orderPrice, orderDirection and
     * kpcFlag. If splitting is enabled and the volume is above the threshold, MyHandler sends it
     * in batches; otherwise one order of the full volume is sent with splitCount set to 1.
     */
    private void submitQqOrder() {
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            OrderBean orderBean = new OrderBean();
            orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            orderBean.gdzh = gdAccount;
            orderBean.hydm = stockInfo.zqdm;
            // Market 18 is sent as 1 and every other market as 2, the same mapping used by the
            // quota and maximum-quantity requests.
            orderBean.market = stockInfo.market == 18 ? 1 : 2;
            orderBean.kpcFlag = kpcFlag;
            orderBean.mmlb = orderDirection;
            orderBean.zqType = 0;
            orderBean.wtPrice = orderPrice;
            orderBean.bdFlag = 0;
            orderBean.jglb = 1;
            orderBean.fokFlag = 0;
            marketPriceFlag = false;
            if (marketPriceFlag) {
                orderBean.wtPrice = "0";
            }
            //限价是否快速委托
            boolean isDPxj = !marketPriceFlag && app.spUtils.getBoolean("dp_is_xj_divide", false);
            // For example 75 contracts with a threshold of 30 start MyHandler, which sends 30, 30
            // and then 15 at the stored interval.
            if (isDPxj && orderVolume > xjDivideNum) {
                MyHandler handler = new MyHandler(orderBean, xjDivideNum);
                handler.start();
                return;
            }
            //市价是否快速委托
            boolean isDPsj = marketPriceFlag && app.spUtils.getBoolean("dp_is_sj_divide", false);
            if (isDPsj && orderVolume > sjDivideNum) {
                MyHandler handler = new MyHandler(orderBean, sjDivideNum);
                handler.start();
                return;
            }
            // splitCount 1 means the single reply with subtype 213 brings it to 0 and shows the
            // result dialog.
            orderBean.wtNum = orderVolume;
            splitCount = 1;
            app.mTradeqqNet.submitOrder213(orderBean);
        }
    }

    /**
     * Asks for the options quota of the current contract; the reply with subtype 252 is parsed by
     * parseMdbf into the reference price, risk flag, expiry and margin used later by the risk and
     * confirm dialogs.
     */
    private void queryQqHolding() {
        if (app == null || app.mTradeqqNet == null || TextUtils.isEmpty(stockInfo.zqdm)) {
            return;
        }

        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryQuota252(zjzh,
                stockInfo.market == 18 ? 1 : 2,
                stockInfo.zqdm, app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2));
    }

    /**
     * Options take the saved default volume "dp_number" or 1, stocks take 100, and other types
     * keep whatever is typed; setting the text also updates orderVolume through handWatcher.
     */
    private void resetVolumeInput() {
        if (handEdit == null) return;
        if (stockType == 10) {
            String spNumber = app.spUtils.getString("dp_number");
            if (TextUtils.isEmpty(spNumber)) {
                spNumber = "1";
            }
            handEdit.setText(spNumber);
        } else if (stockType == 4) {
            handEdit.setText("100");
        }
    }

    /**
     * On screens taller than 1280 px both charts get 60 percent of the screen height, for example
     * 1152 px on a 1920 px screen; smaller screens keep the layout height.
     */
    private void adjustKLineHeight() {
        LinearLayout.LayoutParams trendParams = (LinearLayout.LayoutParams) trendLayout.getLayoutParams();
        LinearLayout.LayoutParams klineParams = (LinearLayout.LayoutParams) klineView.getLayoutParams();
        if (screenHeight > 1280) {
            trendParams.height = (int) (screenHeight * 0.6);
            klineParams.height = (int) (screenHeight * 0.6);
            trendLayout.setLayoutParams(trendParams);
            klineView.setLayoutParams(klineParams);
        }
    }

    /**
     * Builds the period dropdown each time it opens, highlighting the entry whose label matches
     * the "更多" radio's text; the popup is 1.1 times the radio's width and drops 30 px below it.
     */
    private void showOrderDropdown() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        quickAdapter = new QuickAdapter<KlineSetingInfor>(getContext(), R.layout.ql_item_listview_textview, klineSettingList) {
            @Override
            protected void convert(BaseAdapterHelper helper, KlineSetingInfor item) {
                helper.setText(R.id.tv_label, item.name);
                TextView textView = (TextView) helper.getView(R.id.tv_label);
                TextSizeUtils.setTextSize(textView, QLTrendKLineFragment.this.getContext(), R.dimen.page_center_caption_size);
                if (StringUtils.isEqual(moreRadioButton.getText().toString().trim(), item.name)) {
                    textView.setTextColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    textView.setTextColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_text_main));
                }
                FrameLayout frameLayout = (FrameLayout) helper.getView(R.id.frame_1);
                frameLayout.setBackgroundColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_page_bg));
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(itemClickListener);
        popupWindow = new PopupWindow(popupView, (int) (moreRadioButton.getWidth() * 1.1), WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(moreRadioButton, 0, 30);
    }


    /**
     * gotoHqLogin sets loginFromPage to 13 first, so assigning 12 afterwards is what marks the
     * login as coming from fast trade.
     */
    private void gotoFastTradeLogin() {
        gotoHqLogin(null, null);
        app.loginFromPage = 12;
    }

    /**
     * 读取拆单数量
     */
    private void loadDivideNumbers() {
        // Markets 1 and 18 read the limit-split size from the "hushi" key and markets 2 and 19
        // from the "shi" key, while other markets keep the previous value; the market-order split
        // size is read for every market.
        if (stockInfo != null) {
            switch (stockInfo.market) {
                case 1:
                case 18:
                    String dp_xj_divide_number_hushi = app.spUtils.getString("dp_xj_divide_number_hushi");
                    try {
                        xjDivideNum = Integer.parseInt(dp_xj_divide_number_hushi);
                    } catch (NumberFormatException e) {
                        xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                    break;
                case 2:
                case 19:
                    String dp_xj_divide_number_shi = app.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        xjDivideNum = Integer.parseInt(dp_xj_divide_number_shi);
                    } catch (NumberFormatException e) {
                        xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                    break;
            }
        }

        String dp_sj_divide_number = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(dp_sj_divide_number);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * A halted growth-board instrument shows "----". Otherwise, when Hq45 says it is trading, the
     * Hq45 status is shown; when it is not, the Hq46 status is preferred if Hq46 has one, else
     * Hq45 again.
     */
    private void updateCybStatus() {
        if (cybHalted) {
            kcbHeadView.setStatus("----");
            return;
        }
        String statusStr = cybStatus ?
                CybStatusUtil.getHq45Status(hq45Bean, stockInfo.zqlb) :
                CybStatusUtil.hasHq46Status(hq46Bean) ? CybStatusUtil.getHq46Status(hq46Bean) : CybStatusUtil.getHq45Status(hq45Bean, stockInfo.zqlb);
        kcbHeadView.setStatus(statusStr);
    }

    /**
     * **************************************方法区*********************************************************************
     */

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initViews; fast buy and sell first check the login
        // for the instrument type, then open the panel with the counterparty price and query the
        // maximum quantity for that side.
        int viewId = v.getId();
        if (viewId == R.id.radiobtn_6) {
            if (popupWindow != null && popupWindow.isShowing()) {
                dismissOrderDropdown();
            } else {
                showOrderDropdown();
            }
        } else if (viewId == R.id.tvIndexName) {
            showIndexPopup();
        } else if (viewId == R.id.tv_order) {
            // stockType is recomputed from the latest quote here and in the fast buttons, so these
            // paths use the category of the instrument actually on screen.
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoHqLogin(getActivity(), 1);
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation(getActivity(), 1);
                    }

                } else {
                    EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.REFRESH, null));
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    startActivity(intent);
                }
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoHqLogin(getActivity(), 1);
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation(getActivity(), 1);
                    }

                } else {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    startActivity(intent);
                }
            }
        } else if (viewId == R.id.addSelf) {
            updateSelfSelect(v.getId());
        } else if (viewId == R.id.subSelf) {
            updateSelfSelect(v.getId());

        } else if (viewId == R.id.btn_fast_buy) {
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoFastTradeLogin();
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation();
                    }
                    return;
                }
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoFastTradeLogin();
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation();
                    }
                    return;
                }
            }

            requestAccountInfo();
            // The placeholder makes priceWatcher skip its query and getEntrustPrice resolve the
            // price from the opposite best price; the query is sent explicitly at the end of this
            // branch.
            priceEdit.setText("对手价");

            if (null != indexPopup && indexPopup.isShowing()) {
                indexPopup.dismiss();

            }
            // Resetting only when the panel was closed keeps a volume typed earlier when the user
            // switches between buy and sell.
            if (fastTradeLayout.getVisibility() == View.GONE) {
                resetVolumeInput();
            }
            setFastTradeVisible(true);

            // Which of the buy or sell button is visible is how priceWatcher, getEntrustPrice and
            // submitFastOrder later tell the chosen side.
            buyNumLayout.setVisibility(View.VISIBLE);
            sellNumLayout.setVisibility(View.GONE);
            buyBtn.setVisibility(View.VISIBLE);
            sellBtn.setVisibility(View.GONE);

            // 查询买入可委托数量
            if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                submitFastOrder(1);
            } else {
                submitFastOrder(0);
            }
        } else if (viewId == R.id.btn_fast_sell) {
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoFastTradeLogin();
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation();
                    }
                    return;
                }
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    //如果登录权限异常的话 需要判断是否有柜台登录账户  如果有柜台登录账号，跳转到账户登录页面进行账户绑定
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        gotoFastTradeLogin();
                    } else {
                        Postcard postcard1 = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard1.withInt("from_which_page", 2);
                        postcard1.navigation();
                    }
                    return;
                }
            }

            requestAccountInfo();
            priceEdit.setText("对手价");
            // Selling options also refreshes the quota data used by the risk text and the margin
            // estimate.
            if (stockType == 10) {
                queryQqHolding();
            }
            if (indexPopup != null && indexPopup.isShowing()) {
                indexPopup.dismiss();
            }
            if (fastTradeLayout.getVisibility() == View.GONE) {
                resetVolumeInput();
            }
            setFastTradeVisible(true);
            //快捷交易
            buyNumLayout.setVisibility(View.GONE);
            sellNumLayout.setVisibility(View.VISIBLE);
            buyBtn.setVisibility(View.GONE);
            sellBtn.setVisibility(View.VISIBLE);

            // 查询卖出可委托数量
            if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                submitFastOrder(0);
            } else {
                submitFastOrder(1);
            }
        } else if (viewId == R.id.tv_close || viewId == R.id.view1 || viewId == R.id.view2) {
            // Closing hides the keyboard first, and setFastTradeVisible posts
            // OpenFastTradeEvent(false) for other listeners.
            hideKeyboard();
            setFastTradeVisible(false);

        } else if (viewId == R.id.ll_price_del) {
            adjustPrice(viewId);

        } else if (viewId == R.id.ll_price_add) {
            adjustPrice(viewId);

        } else if (viewId == R.id.ll_hand_del) {
            adjustVolume(viewId);

        } else if (viewId == R.id.ll_hand_add) {
            adjustVolume(viewId);

        } else if (viewId == R.id.ll_up_price) {
            // Copies the limit-up or limit-down text into the price box, which triggers a
            // maximum-quantity query through priceWatcher.
            if (upStockItem != null && !TextUtils.isEmpty(upStockItem.stockItem)) {
                priceEdit.setText(upStockItem.stockItem);
            }
        } else if (viewId == R.id.ll_down_price) {
            if (downStockItem != null && !TextUtils.isEmpty(downStockItem.stockItem)) {
                priceEdit.setText(downStockItem.stockItem);
            }
        } else if (viewId == R.id.btn_buy) {
            // Options go through the risk reminder before the confirm dialog; stocks go straight
            // to the entrust confirmation, and other types do nothing.
            if (stockType == 10) {
                checkRiskAndOrder(viewId);
            } else if (stockType == 4) {
                showEntrustConfirm(viewId);
            }

        } else if (viewId == R.id.btn_sell) {
            if (stockType == 10) {
                checkRiskAndOrder(viewId);
            } else if (stockType == 4) {
                showEntrustConfirm(viewId);
            }

        } else if (viewId == R.id.btn_allpage) {
            // Opens the landscape chart with the selection's market, code and type passed in a
            // bundle under "bundle".
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle mBundle = new Bundle();
            ZxStockInfo stockInfo = initBase();
            mBundle.putByte("market", stockInfo.market);
            mBundle.putString("zqdm", stockInfo.zqdm);
            mBundle.putByte("zqlb", stockInfo.zqlb);
            intent.putExtra("bundle", mBundle);
            context.startActivity(intent);
        }
    }

    /**
     * The layout listener is attached to the activity's decor view here and removed in onDestroy,
     * so it lives as long as the fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Sticky, so a reset posted before registration is still delivered. The header and tabs are
     * rebuilt early only when the instrument category changed; then the trend is cleared and
     * onResume reloads everything for the new selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ResetStockEvent event) {
        if (StockType.getStockTypeByStock(event.stockInfo) != stockType) {
            refreshAll();
        }
        needFullTrend = false;
        trendData = null;
        onResume();
        initImmersionBar();
        if (stickyNavLayout != null) {
            stickyNavLayout.scrollTo(0, 0);
        }
    }

    /**
     * Hidden fragments stop receiving bus events and pause their polling presenters; showing the
     * fragment again restores both.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            resumePresenters();
        } else {
            unregisterEventBus();
            pausePresenters();
        }
    }

    /**
     * Clearing the flag means the next onResume asks for a quote even if the trend tab had been
     * chosen before pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
        trendTabSelected = false;
        pausePresenters();

    }

    /**
     * Re-registers for events, resizes the charts, clears the trend so the next tick refetches it,
     * reloads the K-line when that chart is showing (unless a page event just did so), rebuilds
     * the screen and, when visible, restarts polling and asks for a quote.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        adjustKLineHeight();
        trendData = null;
        if (klineView != null && klineView.getVisibility() == View.VISIBLE && !resumeFlag) {//当前是k线界面
            switchKLinePeriod(klinePeriod, klinePeriodPos);
        }
        resumeFlag = false;

        refreshAll();

        if (!isHidden()) {
            resumePresenters();
            if (!trendTabSelected) {
                requestHq10Info();
            }
        }
    }

    /**
     * Shows the side panel and the order and fast-trade buttons by category: stocks need fast
     * trade enabled in the config, and types 10 and 14 need to be something other than an option
     * index. It then rebuilds the lower tabbed fragments.
     */
    private void setupTabFragments() {
        zxStock = initBase();
        stockType = StockType.getStockTypeByStock(zxStock);

        rightLayout1.setVisibility(View.GONE);
        fastBuyBtn.setVisibility(View.INVISIBLE);
        fastSellBtn.setVisibility(View.INVISIBLE);
        orderTextView.setVisibility(View.INVISIBLE);
        if (stockType == 4) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (app.mConfigInfo.isFastTradeEnabled()) {
                fastBuyBtn.setVisibility(View.VISIBLE);
                fastSellBtn.setVisibility(View.VISIBLE);
                orderTextView.setVisibility(View.VISIBLE);
            }
        }

        if (stockType == 10 || stockType == 14) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (!HqUtil.isQqZs(zxStock.market, zxStock.zqlb)) {
                orderTextView.setVisibility(View.VISIBLE);
                fastBuyBtn.setVisibility(View.VISIBLE);
                fastSellBtn.setVisibility(View.VISIBLE);
            }
        }

        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        SecondIndexBean secondIndexBean = null;
        //期权指数单独处理
        if (stockType == 10 && HqUtil.isQqZs(zxStock.market, zxStock.zqlb)) {
            // Option indices use the tab set for category 1 instead of their own.
            secondIndexBean = FragmentUtils.getIndexBean(1);
        } else {
            secondIndexBean = FragmentUtils.getIndexBean(stockType);
        }
        // Instruments matching the options menu get an extra first tab titled "期权" built from
        // fragment type 15, and the title array is rebuilt from the list so both stay aligned.
        if (isMenuIndex()) {
            secondIndexBean.mIndexTitleList.add(0, "期权");
            secondIndexBean.mIndexFragments.add(0, FragmentUtils.createFragment(15, stockType));
            secondIndexBean.mIndexTitles = secondIndexBean.mIndexTitleList.toArray(
                    new String[secondIndexBean.mIndexTitleList.size()]);
        }

        // Records whether and where the tabs contain a QLMTxbjFragmentNew; when they do, the pager
        // opens on page 1.
        for (int i = 0, len = secondIndexBean.mIndexFragments.size(); i < len; i++) {
            Fragment fragment = secondIndexBean.mIndexFragments.get(i);
            if (fragment instanceof QLMTxbjFragmentNew) {
                secondIndexBean.isContainTxbj = true;
                secondIndexBean.indexTxbj = i;
            }
        }


        if (secondIndexBean.mIndexTitles != null) {
            subIndicator.setVisibility(View.VISIBLE);
            subIndicator.setTitles(secondIndexBean.mIndexTitles);
            stickyNavLayout.setTabCount(secondIndexBean.mIndexTitles.length);
        } else {
            subIndicator.setVisibility(View.GONE);
        }
        fragments.addAll(secondIndexBean.mIndexFragments);
        if (fragments.isEmpty()) {
            // With no tabs the adapter is removed and null is passed to
            // removeOnPageChangeListener and addOnPageChangeListener.
            tabAdapter = null;
            viewPager.setAdapter(tabAdapter);
            viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) null);
        } else {
            // The listener is removed before adding it so repeated rebuilds do not register it
            // twice, and the offscreen limit keeps every tab page alive.
            tabAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(tabAdapter);
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
            if (secondIndexBean.isContainTxbj) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Replaces the header contents with a general quote header, a board header and an arrow, each
     * opening the order-book popup, then tells the sticky layout to remeasure its header.
     */
    private void initHeadViews() {
        if (headLayout == null) {
            return;
        }
        headLayout.removeAllViews();
        headView = new QlgStockHeadView(context);
        headView.setOnClickListener(headClickListener);
        headLayout.addView(headView);

        kcbHeadView = new QlgStockKCBHeadView(context);
        kcbHeadView.setOnClickListener(headClickListener);
        headLayout.addView(kcbHeadView);

        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.mipmap.redarrow_down_white);
        arrowImage.setPadding(0, (int) getResources().getDimension(R.dimen.SPACE_5), 0, (int) getResources().getDimension(R.dimen.SPACE_5));
        headLayout.addView(arrowImage);
        arrowImage.setOnClickListener(headClickListener);

        stickyNavLayout.refreshHeader();
    }

    /**
     * Always drops the reference, so onClick sees null and opens a fresh dropdown on the next
     * click.
     */
    private void dismissOrderDropdown() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * True only for markets 1 and 2 when the trimmed code equals the code of an options-menu entry
     * of the same market.
     */
    private boolean isMenuIndex() {
        boolean isMenuIndex = false;
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo != null && (zxStockInfo.market == 2 || zxStockInfo.market == 1)) {
            TMenu tMenu = app.mTMenu;
            if (tMenu != null && tMenu.menuList != null && tMenu.menuList.size() > 0) {
                for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
                    if (typeTmenu != null && typeTmenu.market == zxStockInfo.market && !StringUtils.isEmpty(typeTmenu.code) && !StringUtils.isEmpty(zxStockInfo.zqdm) &&
                            zxStockInfo.zqdm.trim().equals(typeTmenu.code.trim())) {
                        isMenuIndex = true;
                    }
                }
            }
        }
        return isMenuIndex;
    }

    /**
     * Options step by the saved "dp_add_number" when it is numeric, else 1; stocks step by 100;
     * other types return 0, so +/- leave the volume unchanged.
     */
    private int getVolumeStep() {
        int step = 0;
        if (stockType == 10) {
            String spAdd = app.spUtils.getString("dp_add_number");
            step = 1;
            if (!StringUtils.isEmpty(spAdd) && StringUtils.isNumeric(spAdd)) {
                step = Integer.parseInt(spAdd);
            }
        } else if (stockType == 4) {
            step = 100;
        }
        return step;
    }

    /**
     * Builds the options risk reminder text from three checks: how far out of the money the
     * contract is, how near its expiry is, and an adjusted-contract marker. An empty result means
     * no reminder is shown.
     */
    private String getRiskMsg() {
        hyType = initBase().hytype;
        if (stockInfo == null) {
            return "";
        }

        double nowPrice = stockInfo.titleNow;
        // With no current price, the previous close of the first menu entry whose name appears in
        // the contract name is used instead.
        if (nowPrice <= 0L) {
            for (TypeTmenu info : app.mTMenu.menuList) {
                if (stockInfo.zqmc_qq.contains(info.name.trim())) {
                    nowPrice = info.yesterday;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(hyType)) {
            L.d(TAG, "getRiskMsg: 合约类型为空");
            return "";
        }

        String riskMsg = "";
        // A call compares the price with the reference and a put compares the reference with the
        // price; for example a call at 1.8 against 2.0 gives -10.0 percent, which adds the
        // out-of-the-money text.
        if (TextUtils.equals(hyType, "C")) {//认购
            L.i("认购虚实度==" + calcChangePercent(nowPrice, referencePrice));
            if (calcChangePercent(nowPrice, referencePrice) <= -10) {
                riskMsg += context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            L.i("认沽虚实度==" + calcChangePercent(referencePrice, nowPrice));
            if (calcChangePercent(referencePrice, nowPrice) <= -10) {
                riskMsg += context.getResources().getString(R.string.order_risk_xs);
            }
        }
        //得到合约到期时间
        if (!TextUtils.isEmpty(expireDate)) {
            // The expiry string and today's date are both parsed as integers and subtracted: 0
            // adds the expires-today text, a negative result formats the expiry text with 0, and 1
            // to 5 format it with that difference.
            String curDate = DateUtils.getCurDate();
            int intMonth = Integer.parseInt(expireDate) - Integer.parseInt(curDate);
            if (intMonth <= 5) {
                if (intMonth == 0) {
                    riskMsg += context.getResources().getString(R.string.order_risk_today_dq);
                } else if (intMonth < 0) {
                    String dqMsg = context.getResources().getString(R.string.order_risk_dq);
                    dqMsg = String.format(dqMsg, 0);
                    riskMsg += dqMsg;
                } else {
                    String dqMsg = context.getResources().getString(R.string.order_risk_dq);
                    dqMsg = String.format(dqMsg, intMonth);
                    riskMsg += dqMsg;
                }
            }
        }

        // A non-zero risk flag or a contract name ending in "A" or "B" adds the adjustment
        // warning.
        try {
            String contractName = stockInfo.zqmc_qq;
            if (!StringUtils.isEmpty(contractName)
                    && (riskFlag != 0 || contractName.trim().endsWith("A") || contractName.trim().endsWith("B"))) {
                riskMsg += context.getResources().getString(R.string.order_risk_tz);
            }
        } catch (Resources.NotFoundException e) {
            String message = e.getMessage();
            L.e(message);
        }

        // The closing tip is appended only when at least one warning was added.
        if (!TextUtils.isEmpty(riskMsg)) {
            riskMsg += context.getResources().getString(R.string.order_risk_tip);
        }
        return riskMsg;
    }

    /**
     * Numeric text is used as typed. "对手价" resolves to the best sell price when buying and the
     * best buy price when selling, falling back to HqUtil.getWtPrice when that text is not
     * numeric. Anything else, including empty text, gives "0".
     */
    private String getEntrustPrice() {
        String entrustPrice = priceEdit.getText().toString().trim();

        //不为空
        if (!StringUtils.isEmpty(entrustPrice)) {
            //是数字
            if (StringUtils.isNumeric(entrustPrice)) {
                return entrustPrice;
            }
            //对手价：买入取卖一价，卖出取买一价
            if (StringUtils.isEqual("对手价", entrustPrice)) {
                if (buyBtn.getVisibility() == View.VISIBLE && sellStockItem != null) {
                    entrustPrice = sellStockItem.stockItem;
                } else if (sellBtn.getVisibility() == View.VISIBLE && buyStockItem != null) {
                    entrustPrice = buyStockItem.stockItem;
                } else {
                    entrustPrice = "0";
                }
                if (!StringUtils.isNumeric(entrustPrice)) {
                    entrustPrice = HqUtil.getWtPrice(stockInfo);
                }
                return entrustPrice;
            }
        }
        return "0";
    }

    /**
     * Labels the price for the confirm dialog: empty text counts as a limit price, the placeholder
     * as the counterparty price, and a resolved price equal to the limit-up or limit-down text is
     * named after that limit.
     */
    private String getPriceType() {
        if (StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            return "限价";
        }

        if (StringUtils.isEqual("对手价", priceEdit.getText().toString().trim())) {
            return "对手价";
        }

        if (upStockItem != null && !StringUtils.isEmpty(upStockItem.stockItem.trim()) && StringUtils.isEqual(upStockItem.stockItem.trim(), getEntrustPrice())) {
            return "涨停价";
        }

        if (downStockItem != null && !StringUtils.isEmpty(downStockItem.stockItem.trim()) && StringUtils.isEqual(downStockItem.stockItem.trim(), getEntrustPrice())) {
            return "跌停价";
        }

        return "限价";
    }

    private void requestHq10Info() {
        requestHq10Data();
    }

    /**
     * resumePresenters and pausePresenters act only on the news and quote presenters that already
     * exist.
     */
    private void resumePresenters() {
        if (null != newsPresenter) {
            newsPresenter.resume();
        }
        if (null != hq10Presenter) {
            hq10Presenter.resume(QLTrendKLineFragment.this);
        }
    }

    private void pausePresenters() {
        if (null != newsPresenter) {
            newsPresenter.pause();
        }
        if (null != hq10Presenter) {
            hq10Presenter.pause();
        }
    }

    /**
     * Fills the options confirmation: direction and open flag from the button, the resolved price,
     * the account line by broker, and for sells an estimated margin. It stops if the price or
     * volume check fails, and shows the dialog only when "is_order_confirm" is on; otherwise it
     * submits directly.
     */
    private void showOrderConfirm(int viewId) {
        ArrayList<String> contents = new ArrayList<>();

        Bundle bundle = new Bundle();
        String zjzh = "资金账号：";
        String orderType;
        String opositionType = "开平类型：开仓";
        String orderName;
        if (viewId == R.id.btn_buy) {
            orderDirection = 1;
            kpcFlag = 1;
            nonPriceMode = false;
            orderType = "买卖类型：买入";
            orderName = "买入开仓";
        } else if (viewId == R.id.btn_sell) {
            orderDirection = 2;
            kpcFlag = 1;
            nonPriceMode = false;
            orderType = "买卖类型：卖出";
            orderName = "卖出开仓";
        } else {
            orderName = "";
            opositionType = "";
            orderType = "";
        }

        // Resolving the price here fixes the value that is both displayed and later sent by
        // submitQqOrder.
        orderPrice = getEntrustPrice();
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", orderDirection == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        contents.add(zjzh + app.qqAccountInfo.mBasicInfo.ZJZH);

        //更新账号信息
        gdAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
        // Broker ID 11 shows the option contract account; other brokers show the shareholder
        // account.
        qqHyAccount = app.qqAccountInfo.getQqHyAccount(stockInfo.market == 18 ? 1 : 2);
        if (app.getQSIDFromMIniFile() == 11) {
            contents.add("合约账户：" + qqHyAccount);
        } else {
            contents.add("股东账号：" + gdAccount);
        }

        contents.add("合约代码：" + stockInfo.zqdm + "(" + initBase().name + ")");
        contents.add(orderType);
        contents.add(opositionType);

        // The content lines are built before these checks; a failed check shows its own message
        // and no dialog.
        if (!checkPrice(orderPrice)) {
            return;
        }

        if (!checkVolume(handEdit.getText().toString())) {
            return;
        }

        contents.add("价格类型：" + getPriceType());
        contents.add("委托价格：" + orderPrice);
        contents.add("委托数量：" + orderVolume);

        // The margin field is multiplied by the volume with scale 2; a non-numeric margin counts
        // as "0.0". For example a margin of 1500.5 and 3 contracts gives 4501.50.
        if (viewId == R.id.btn_sell && !nonPriceMode) {
            if (!StringUtils.isNumeric(marginText)) {
                marginText = "0.0";
            }
            L.i(QLTrendKLineFragment.TAG, "bzj==" + marginText + ";wtNum===" + orderVolume);
            String marginResult = NumConverter.multiply(marginText, orderVolume + "", 2);
            contents.add("保证金：" + marginResult + " (预估值,仅供参考)");
        }

        marketPriceFlag = false;
        if (!marketPriceFlag && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            loadDivideNumbers();
            // For example 75 contracts with a threshold of 30 gives 75/30 = 2 plus one for the
            // remainder of 15, shown as "将分成3笔委托,前2笔每笔30张,最后1笔15张"; 60 contracts give 2 orders of
            // 30 each.
            if (orderVolume > xjDivideNum) {
                int num = orderVolume / xjDivideNum;
                if (orderVolume % xjDivideNum > 0) {
                    num++;
                }
                int lastDivisionNum = orderVolume % xjDivideNum;
                if (lastDivisionNum == 0) {
                    contents.add("将分成" + num + "笔委托,每笔" + xjDivideNum + "张");
                } else {
                    contents.add("将分成" + num + "笔委托,前" + (num - 1) + "笔每笔" + xjDivideNum + "张,最后1笔" + lastDivisionNum + "张");
                }
            }
        }

        if (marketPriceFlag && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadDivideNumbers();
            if (orderVolume > sjDivideNum) {
                int num = orderVolume / sjDivideNum;
                if (orderVolume % sjDivideNum > 0) {
                    num++;
                }
                int lastDivisionNum = orderVolume % sjDivideNum;
                if (lastDivisionNum == 0) {
                    contents.add("将分成" + num + "笔委托,每笔" + sjDivideNum + "张");
                } else {
                    contents.add("将分成" + num + "笔委托,前" + (num - 1) + "笔每笔" + sjDivideNum + "张,最后1笔" + lastDivisionNum + "张");
                }
            }
        }

        bundle.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(orderConfirmListener);
        dialog.setMarket(stockInfo.market);
        // When confirmation is on, a shareholder picked in the dialog replaces gdAccount before
        // submitQqOrder runs.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ", false);
            dialog.setOrderConfirmListener(orderConfirmListener);
            dialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onGdAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                    gdAccount = holderInfo.gdzh;
                    dialog.setGdAccount(holderInfo.gdzh, holderInfo.jysc);
                }

                @Override
                public void onGdAccountCleared() {
                }
            });
            dialog.show(getParentFragmentManager(), "orderConfirmDialog");
        } else {
            //发送委托
            submitQqOrder();
        }
    }

    /**
     * When "is_risk_remind" is on and getRiskMsg returns text, a reminder dialog is shown first
     * and OK continues to the confirm dialog; otherwise the confirm dialog opens at once.
     */
    private void checkRiskAndOrder(int viewId) {
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (riskRemind) {
            String msg = getRiskMsg();
            if (TextUtils.isEmpty(msg)) {
                showOrderConfirm(viewId);
            } else {
                DialogUtils dialogUtils = new DialogUtils(context, "提醒", msg, null, false);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showOrderConfirm(viewId);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(viewId);
        }
    }

    private void showEntrustConfirm(int viewId) {
        // Checks the raw price text, so the counterparty placeholder passes because checkPrice
        // accepts non-numeric text.
        if (!checkPrice(orderPriceText)) {
            return;
        }

        if (!checkVolume(handEdit.getText().toString())) {
            return;
        }
        ArrayList<String> contents = new ArrayList<>();
        Bundle bundle = new Bundle();
        String entrustType = "委托下单";
        bundle.putString("order_name", entrustType);

        String zjzh = "资金账号：";
        String marketCode = "标的代码：";

        contents.add(zjzh + app.gpAccountInfo.mBasicInfo.ZJZH);
        //合约代码防止出错 取出前六位
        String code = stockInfo.zqdm;
        // Only the first six characters of the code are shown in the dialog; the order itself uses
        // the full code.
        if (code.length() > 6) code = code.substring(0, 6);
        L.i(TAG, "合约代码 ：" + code);
        contents.add(marketCode + code + "(" + stockInfo.zqmc_qq + ")");

        if (viewId == R.id.btn_buy) {
            orderDirection = 1;
            contents.add("买卖类型：买入");
        } else if (viewId == R.id.btn_sell) {
            orderDirection = 2;
            contents.add("买卖类型：卖出");
        }

        orderPrice = getEntrustPrice();
        contents.add("委托价格：" + orderPrice);
        contents.add("委托数量：" + orderVolume);

        contents.add("如果股东账号有误,请选择正确的股东账号.");
        contents.add("股东账号：" + app.gpAccountInfo.getMainAccount(stockInfo.market));

        bundle.putStringArrayList("order_content", contents);
        bundle.putBoolean("gp", true);

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(entrustConfirmListener);
        dialog.setMarket(stockInfo.market);
        dialog.setChangeGdAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onGdAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                QLTrendKLineFragment.this.holderInfo = holderInfo;
                useSelectedHolder = true;
                dialog.setGdAccount(holderInfo.gdzh, holderInfo.jysc);
            }

            @Override
            public void onGdAccountCleared() {
                holderInfo = null;
                useSelectedHolder = false;
            }
        });
        dialog.show(getParentFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Shows the server's text with a single OK button that only closes the dialog.
     */
    private void showRetInfo(String retInfo) {
        Bundle mutualBundle = new Bundle();
        mutualBundle.putString("dialog_content", retInfo);
        mutualBundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(mutualBundle);
        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                sdxFragmentDialog.dismiss();
            }
        });
        sdxFragmentDialog.show(getParentFragmentManager(), "retInfo");

    }

    /**
     * Same dialog, but pressing OK also resends lastOrder, so the order goes ahead once the user
     * has read the notice.
     */
    private void showRetInfoWithSign(String retInfo) {
        Bundle mutualBundle = new Bundle();
        mutualBundle.putString("dialog_content", retInfo);
        mutualBundle.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(mutualBundle);
        sdxFragmentDialog.setButtonListener(item -> {
            sdxFragmentDialog.dismiss();
            if (lastOrder != null && app != null && app.mTradegpNet != null) {
                app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
            }
        });
        sdxFragmentDialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * 价格校验  是否可以下单
     *
     * @param orderPrice
     */
    private boolean checkPrice(String orderPrice) {
        // Non-numeric text passes, so placeholder prices are accepted here. Numeric prices must be
        // above 0 and free of "-", and, except on market 43, lie between the limit-down and
        // limit-up prices.
        double priceNum = 0;
        L.d(TAG, "委托价格: " + orderPrice);
        if (!StringUtils.isNumeric(orderPrice)) {
            return true;
        }

        if (TextUtils.isEmpty(orderPrice) || orderPrice.contains("-") || Double.parseDouble(orderPrice) <= priceNum) {
            showMessageDialog("请输入正确的委托价格!");
            return false;
        }

        if (stockInfo.market == 43) {
            return true;
        }

        String stockItem = upStockItem.stockItem;
        double upNum = 0;
        // An empty limit text or one containing "-" counts as 0; an upper limit of 0 rejects every
        // positive price, while a lower limit of 0 sets no floor.
        if (!TextUtils.isEmpty(stockItem) && !stockItem.contains("-")) {
            upNum = Double.parseDouble(stockItem);
        }

        String stockItem1 = downStockItem.stockItem;
        double downNum = 0;
        if (!TextUtils.isEmpty(stockItem1) && !stockItem1.contains("-")) {
            downNum = Double.parseDouble(stockItem1);
        }
        // For example with limits 9.00 and 11.00, a price of 11.50 is rejected and 10.20 passes.
        if (Double.parseDouble(orderPrice) < downNum || Double.parseDouble(orderPrice) > upNum) {
            showMessageDialog("委托价格已超出涨跌停");
            return false;
        }
        return true;
    }

    /**
     * Empty text or a value of 0 or less shows an error and blocks the order.
     */
    private boolean checkVolume(String orderVolume) {
        L.d(TAG, "委托数量: " + orderVolume);
        if (TextUtils.isEmpty(orderVolume) || Double.parseDouble(orderVolume) <= 0) {
            showMessageDialog("请输入正确的委托数量!");
            return false;
        }
        return true;
    }

    /**
     * 签名并提交
     *
     * @param mutualValue
     */
    private void signAndSubmit(String mutualValue) {
        // Sends the button ID of the signing dialog as the mutual value, together with the fund
        // account and password, as SDX query 4 with mainHandler as the reply handler.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * For example a 1080 px screen with 7 radios gives tabWidth 154, and with a 60dp underline of
     * 120 px the offset is (154 - 120) / 2 = 17. Re-checking the selectedTab radio fires
     * radioChangeListener, which reloads that tab's chart.
     */
    private void updateLayoutPositions() {
        tabWidth = screenWidth / tabGroup.getChildCount();//屏幕宽度 / RadiaoButton数量 = 宽度
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, 60.0F)) / 2.0F);//计算下划线偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);// 设置动画初始位置
        View view = tabGroup.getChildAt(selectedTab);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_trendkline_fragment;
    }

    /**
     * Reads the saved chart settings for the starting period, creates the trend, status and
     * ex-rights presenters, and lists the four extra periods as (period, position, label), the
     * same pairs replayed by TrendKlinePageEvent.
     */
    @Override
    public void initAdapter() {
        String settingData = SPUtils.getInstance(context).getString("k_setingdata");
        klineSetting = new Gson().fromJson(settingData, KlineSetingInfor.class);
        klinePeriod = klineSetting.period;
        klinePeriodPos = klineSetting.periodPositon;
        hq04Presenter = new Hq_04_48_104_Presenter(this, getLifecycle());
        hq45Presenter = new Hq45Presenter(this, getLifecycle());
        hq46Presenter = new Hq46Presenter(this, getLifecycle());
        hq16Presenter = new Hq16Presenter(this, getLifecycle());
        klineSettingList = new ArrayList<>();
        klineSettingList.add(new KlineSetingInfor(4, 0, "5分钟"));
        klineSettingList.add(new KlineSetingInfor(6, 1, "15分钟"));
        klineSettingList.add(new KlineSetingInfor(7, 2, "30分钟"));
        klineSettingList.add(new KlineSetingInfor(5, 3, "60分钟"));
    }

    /**
     * Binds all views and listeners and reads the starting tab from the select_page argument; the
     * price box gets both the watcher and the touch check, and tapping a detail row flips the
     * two/five-level ladder.
     */
    @Override
    public void initViews() {
        normalTextColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        FrameLayout frParent = rootView.findViewById(R.id.fr_parent);
        stickyNavLayout = rootView.findViewById(R.id.snLayout);
        headLayout = rootView.findViewById(R.id.ll_header);
        tabGroup = rootView.findViewById(R.id.rg_qqbd);
        radioButton1 = rootView.findViewById(R.id.radiobtn_1);
        radioButton2 = rootView.findViewById(R.id.radiobtn_2);
        radioButton3 = rootView.findViewById(R.id.radiobtn_3);
        radioButton4 = rootView.findViewById(R.id.radiobtn_4);
        radioButton5 = rootView.findViewById(R.id.radiobtn_5);
        moreRadioButton = rootView.findViewById(R.id.radiobtn_6);
        klineSettingRadio = rootView.findViewById(R.id.radiobtn_7);
        cursorImage = rootView.findViewById(R.id.cursor);
        tabGroup.setOnCheckedChangeListener(radioChangeListener);
        //右布局
        rightLayout = rootView.findViewById(R.id.ll_rigth);
        rightLayout.setVisibility(View.GONE);
        trendLayout = rootView.findViewById(R.id.ll_trendView);

        rightLayout1 = rootView.findViewById(R.id.ll_rigth1);
        rightLayout1.setVisibility(View.VISIBLE);
        bsLayout = rootView.findViewById(R.id.ll_bs);
        detailListView = rootView.findViewById(R.id.ll_detail);
        timeTransactionCheck = rootView.findViewById(R.id.checkbox_time_transaction);
        trendView = rootView.findViewById(R.id.trendView);
        allPageBtn = rootView.findViewById(R.id.btn_allpage);
        allPageBtn.setVisibility(View.VISIBLE);
        klineView = rootView.findViewById(R.id.klineView);
        klineView.setSettingInvisible();//不显示设置按钮
        //顶部IndexPopup
        lineIndexLayout = rootView.findViewById(R.id.line_index);
        indexNameView = rootView.findViewById(R.id.tvIndexName);
        indexNowView = rootView.findViewById(R.id.tvIndexNow);
        indexZfView = rootView.findViewById(R.id.tvIndexZf);
        orderTextView = rootView.findViewById(R.id.tv_order);
        addSelfView = rootView.findViewById(R.id.addSelf);
        subSelfView = rootView.findViewById(R.id.subSelf);
        fastBuyBtn = rootView.findViewById(R.id.btn_fast_buy);
        fastSellBtn = rootView.findViewById(R.id.btn_fast_sell);
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);

        //底部交易
        fastTradeLayout = rootView.findViewById(R.id.line_fasttrade);
        closeBtn = rootView.findViewById(R.id.tv_close);
        priceDelLayout = rootView.findViewById(R.id.ll_price_del);
        delUnitView = rootView.findViewById(R.id.tv_del_unit);
        priceEdit = rootView.findViewById(R.id.tv_price);
        priceAddLayout = rootView.findViewById(R.id.ll_price_add);
        addUnitView = rootView.findViewById(R.id.tv_add_unit);

        handDelLayout = rootView.findViewById(R.id.ll_hand_del);
        handDelUnitView = rootView.findViewById(R.id.tv_hand_del_unit);
        handEdit = rootView.findViewById(R.id.et_hand);
        handAddLayout = rootView.findViewById(R.id.ll_hand_add);
        handAddUnitView = rootView.findViewById(R.id.tv_hand_add_unit);

        buyNumLayout = rootView.findViewById(R.id.ll_buy_num);
        buyNumView = rootView.findViewById(R.id.tv_buy_num);
        sellNumLayout = rootView.findViewById(R.id.ll_sell_num);
        sellNumView = rootView.findViewById(R.id.tv_sell_num);

        upPriceLayout = rootView.findViewById(R.id.ll_up_price);
        upPriceView = rootView.findViewById(R.id.tv_up_price);
        downPriceLayout = rootView.findViewById(R.id.ll_down_price);
        downPriceView = rootView.findViewById(R.id.tv_down_price);

        TextView buyPriceTextView = rootView.findViewById(R.id.tv_bPrice);
        TextView sellPriceTextView = rootView.findViewById(R.id.tv_sPrice);
        buyBtn = rootView.findViewById(R.id.btn_buy);
        sellBtn = rootView.findViewById(R.id.btn_sell);
        statusView = (TextView) rootView.findViewById(R.id.tv_status);

        timeTransactionCheck.setOnCheckedChangeListener(checkedListener);
        subIndicator = rootView.findViewById(R.id.subIndicator);
        viewPager = rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        subIndicator.setOnItemClickListener(indexItemListener);
        moreRadioButton.setOnClickListener(this);
        klineSettingRadio.setOnClickListener(this);
        allPageBtn.setOnClickListener(this);
        fastBuyBtn.setOnClickListener(this);
        fastSellBtn.setOnClickListener(this);
        indexNameView.setOnClickListener(this);
        orderTextView.setOnClickListener(this);
        addSelfView.setOnClickListener(this);
        subSelfView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        priceDelLayout.setOnClickListener(this);
        handDelLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        handAddLayout.setOnClickListener(this);
        upPriceLayout.setOnClickListener(this);
        downPriceLayout.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        sellBtn.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        //EditText键盘监听
        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setOnTouchListener(touchListener);
        handEdit.addTextChangedListener(handWatcher);
        stickyNavLayout.setOnStickStateChangeListener(stickStateListener);
        selectedTab = getArguments().getInt("select_page", 0);
        detailAdapter = new DetailAdapter(context);
        detailListView.setAdapter(detailAdapter);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeTransactionCheck.setChecked(!timeTransactionCheck.isChecked());
            }
        });
        klineView.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onTargetChanged(int targetId) {
                QLTrendKLineFragment.this.targetId = targetId;
            }

            @Override
            public void onPeriodChanged(int period) {
            }
        });
    }

    /**
     * Parses the selection saved under "hyinfo" on each call, so callers always see the latest
     * stored instrument; with nothing stored it returns a new blank ZxStockInfo.
     */
    public ZxStockInfo initBase() {
        String value = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(value)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(value, ZxStockInfo.class);
    }

    /**
     * 显示指数
     */
    public void showIndexPopup() {
        // Opens the index list anchored to the strip at the current position. Choosing an entry
        // clears the three texts to placeholders until its quote arrives through showHq10Info with
        // tag 100, and dismissing resets the arrow and releases the popup.
        updateIndexArrow(true);
        indexPopup = new IndexPoupWindow(context, getLifecycle());
        indexPopup.setData(indexStocks);
        indexPopup.refresh();
        indexPopup.show(lineIndexLayout, indexPos);
        indexPopup.setOnItemSelectListener((position) -> {
            indexNameView.setText("- - - -");
            indexNowView.setText("- - - -");
            indexZfView.setText("- - - -");
            indexPos = position;
            StockInfo stockInfo = indexStocks.get(position);
            indexNameView.setText(stockInfo.zqmc);
            hq10Presenter.requestIndexHq(NettyManager.getInstance().getHqNetty(2), stockInfo.market, stockInfo.zqdm, 100);
        });
        indexPopup.setOnDismissListener(() -> {
            L.i(QLTrendKLineFragment.TAG, "setOnDismissListener--->isShowing:" + indexPopup.isShowing());
            updateIndexArrow(indexPopup.isShowing());
            indexPopup.release();
        });
    }

    /**
     * Empty text counts as 0. Decreasing never goes below 1: with a stock step of 100, 300 becomes
     * 200, while 100 stays 100 because 100 - 100 is below 1. Increasing has no upper bound.
     */
    private void adjustVolume(int id) {
        String handNum_S = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handNum_S)) {
            handNum_S = "0";
        }
        try {
            orderVolume = (int) Double.parseDouble(handNum_S);
        } catch (Exception e) {
            return;
        }
        int step = getVolumeStep();
        if (id == R.id.ll_hand_del) {
            if (orderVolume == 1 || orderVolume - step < 1) {
                return;
            }
            orderVolume -= step;
        } else if (id == R.id.ll_hand_add) {
            orderVolume += step;
        }
        handEdit.setText(String.valueOf(orderVolume));
    }

    /**
     * The decimal count comes from the step data when it is complete, else from priceTimes. The
     * resolved price is stepped down or up by NumConverter, a result of 0 or less becomes "0", and
     * writing it to the box triggers a new quantity query.
     */
    private void adjustPrice(int id) {
        int decimalPointCount = stockInfo.priceTimes;
        if (stepPriceBean != null && stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
            decimalPointCount = stepPriceBean.decimalPointLen;
        }
        L.d(TAG, "是数值 进行 + -");
        String price = "";
        if (StringUtils.isNumeric(getEntrustPrice())) {
            if (id == R.id.ll_price_del) {
                price = NumConverter.wtPriceDel(getEntrustPrice(), decimalPointCount);
            } else if (id == R.id.ll_price_add) {
                price = NumConverter.wtPriceAdd(getEntrustPrice(), decimalPointCount);
            }
        } else {
            price = "0";
        }

        if (StringUtils.isNumeric(price) && Double.parseDouble(price) <= 0) {
            price = "0";
        }
        priceEdit.setText(price);

    }

    /**
     * The page index is stored under "select_page" and becomes selectedTab in initViews.
     */
    public static QLTrendKLineFragment newInstance(int page) {
        QLTrendKLineFragment fragment = new QLTrendKLineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Queries the maximum orderable quantity for one side: 0 asks for the buy side with tag 21 and
     * 1 for the sell side with tag 22. The replies (subtype 212 for options, 26 for stocks) fill
     * the matching number view in onMessage. Both views show "- - -" until then.
     */
    private void submitFastOrder(int buyType) {
        // 清空买可数量和卖可数量
        String fastBuyPrice = "0";
        String fastSellPrice = "0";
        buyNumView.setText("- - -");
        sellNumView.setText("- - -");
        final String sPrice = priceEdit.getText().toString().trim();
        // A typed number is used for both sides; for the placeholder the buy price is the best
        // sell price, and the sell price is the best buy price only while the sell button is
        // showing, otherwise it stays "0".
        if (!StringUtils.isEmpty(sPrice)) {
            if (StringUtils.isNumeric(sPrice)) {
                fastBuyPrice = sPrice;
                fastSellPrice = sPrice;
            } else if (StringUtils.isEqual("对手价", sPrice)) {
                // 对手价：买入取卖一价，卖出取买一价
                if (sellStockItem != null) {
                    fastBuyPrice = sellStockItem.stockItem;
                    if (!StringUtils.isNumeric(fastBuyPrice)) {
                        fastBuyPrice = HqUtil.getWtPrice(stockInfo);
                    }
                }
                if (sellBtn.getVisibility() == View.VISIBLE) {
                    if (buyStockItem != null) {
                        fastSellPrice = buyStockItem.stockItem;
                        if (!StringUtils.isNumeric(fastSellPrice)) {
                            fastSellPrice = HqUtil.getWtPrice(stockInfo);
                        }
                    }
                }
            }
        }

        String hydm;

        // Options need the trade login and a shareholder account for the market; stocks need the
        // stock login, main account, fund account, password and a six-character code. A missing
        // value sends no query.
        if (stockType == 10 && app.isTradeLogin) {
            if (app.mTradeqqNet == null) {
                return;
            }
            gdAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
            if (TextUtils.isEmpty(gdAccount)) {
                return;
            }
            app.mTradeqqNet.setHandler(mainHandler);
            QuMaxAmount maxAmount = new QuMaxAmount();
            maxAmount.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            maxAmount.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            maxAmount.market = stockInfo.market == 18 ? 1 : 2;
            maxAmount.jglb = 1;
            maxAmount.fokFlag = 0;
            maxAmount.bdFlag = 0;
            maxAmount.gdzh = gdAccount;
            maxAmount.hydm = stockInfo.zqdm;
            if (buyType == 0) {
                maxAmount.mmlb = 1;
                maxAmount.wtPrice = fastBuyPrice;
                app.mTradeqqNet.queryMaxAmountWithFlag(maxAmount, 21);
            } else if (buyType == 1) {
                maxAmount.mmlb = 2;
                maxAmount.wtPrice = fastSellPrice;
                app.mTradeqqNet.queryMaxAmountWithFlag(maxAmount, 22);
            }
        } else if (stockType == 4 && app.isGpLogin) {
            gdAccount = app.gpAccountInfo.getMainAccount(stockInfo.market);
            if (TextUtils.isEmpty(gdAccount)) {
                return;
            }
            AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
            if (TextUtils.isEmpty(basicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(basicInfo.PassWord)) {
                return;
            }
            hydm = stockInfo.zqdm;
            // Codes that are not exactly six characters, such as seven-character codes, get no
            // quantity query.
            if (TextUtils.isEmpty(hydm) || hydm.length() != 6) {
                return;
            }
            OrderBean maxAmount = new OrderBean();
            maxAmount.gdzh = gdAccount;
            maxAmount.market = stockInfo.market;
            maxAmount.zqType = stockInfo.zqlb;
            if (KcbCybUtil.isKCB(maxAmount.market, maxAmount.zqType)) {
                maxAmount.zqType = 32;
            } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                maxAmount.zqType = 34;
            }
            // Market 43 is queried as market 1 with its type adjusted, matching what submitGpOrder
            // sends for that market.
            if (maxAmount.market == 43) {
                maxAmount.market = 1;
                maxAmount.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, maxAmount.zqType);
            }
            maxAmount.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            maxAmount.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            maxAmount.hydm = stockInfo.zqdm;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                if (buyType == 0) {
                    maxAmount.mmlb = 1;
                    maxAmount.wtPrice = fastBuyPrice;
                    app.mTradegpNet.sendOrderEx26(maxAmount, 1, "0", 21);
                } else if (buyType == 1) {
                    maxAmount.mmlb = 2;
                    maxAmount.wtPrice = fastSellPrice;
                    app.mTradegpNet.sendOrderEx26(maxAmount, 1, "0", 22);
                }
            }
        }
    }

    /**
     * Shows the K-line chart in place of the trend, saves the period, then refreshes the quote
     * (which sets supportQx) before asking for bars, so the bar request sees the current ex-rights
     * support.
     */
    private void switchKLinePeriod(int period, int periodPosition) {
        trendLayout.setVisibility(View.GONE);
        klineView.setVisibility(View.VISIBLE);
        saveKLinePeriod(period, periodPosition);
        requestHq10Data();
        requestKLineData();
    }

    /**
     * Rewrites only the period, position and ex-rights flag of the stored settings, keeping the
     * rest of the JSON, and moves the chart's period marker to the position.
     */
    public void saveKLinePeriod(int period, int periodPosition) {
        klinePeriod = period;
        klinePeriodPos = periodPosition;
        String klineString = SPUtils.getInstance(context).getString("k_setingdata");
        klineSetting = new Gson().fromJson(klineString, KlineSetingInfor.class);
        klineSetting.periodPositon = periodPosition;
        klineSetting.period = period;
        // The stored flag is taken from supportQx, the ex-rights support, not from supportQfq.
        klineSetting.supportQfq = supportQx;
        SPUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(klineSetting));
        if (klineView != null) {
            klineView.setPeriodId(periodPosition);
        }
    }

    /**
     * Event type 4 reloads the screen through onResume, but only while this fragment is visible
     * and its host activity is the current one.
     */
    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        super.onMultiEvent(multiEvent);
        Activity activity = ActivityManagerUtil.getInstance().currentActivity();
        if (!isHidden()) {
            if (multiEvent.getType() == 4) {
                if (activity instanceof QLTrendKlineActivity) {
                    onResume();
                }
            }
        }
    }

    /**
     * Removing deletes the first saved entry with the same code and adding appends the selection;
     * the list is saved as JSON under "zx_data" and the buttons are refreshed.
     */
    private void updateSelfSelect(int viewId) {
        ZxStockInfo zxStockInfo = initBase();
        if (null == zxStockInfo) {
            return;
        }

        if (viewId == R.id.subSelf) {
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, zxStockInfo.zqdm)) {
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
        } else if (viewId == R.id.addSelf) {
            app.mZxStockInfos.add(zxStockInfo);
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        updateSelfSelectButtons();
    }

    /**
     * Checking a radio runs radioChangeListener, which switches the chart; page 5 switches
     * directly by the entry's label, and removing the sticky event stops it from being replayed on
     * the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrendKlinePageEvent event) {
        // Set first so the onResume that follows does not reload the period this event is
        // choosing.
        resumeFlag = true;
        if (event != null) {
            int page = event.subIndex;
            if (page == 0) {
                radioButton1.setChecked(true);
            } else if (page == 1) {
                radioButton2.setChecked(true);
            } else if (page == 2) {
                radioButton3.setChecked(true);
            } else if (page == 3) {
                radioButton4.setChecked(true);
            } else if (page == 4) {
                radioButton5.setChecked(true);
            } else if (page == 5) {
                if (!StringUtils.isEmpty(event.klineName)) {
                    moreRadioButton.setText(event.klineName);
                    switch (event.klineName) {
                        case "5分钟":
                            switchKLinePeriod(4, 0);
                            break;
                        case "15分钟":
                            switchKLinePeriod(6, 1);
                            break;
                        case "30分钟":
                            switchKLinePeriod(7, 2);
                            break;
                        case "60分钟":
                            switchKLinePeriod(5, 3);
                            break;
                        default:

                            break;
                    }
                } else {
                    moreRadioButton.setText("更多");
                }
                moreRadioButton.setChecked(true);
            } else if (page == 6) {
                klineSettingRadio.setChecked(true);
            } else {
                radioButton1.setChecked(true);
            }
            EventBus.getDefault().removeStickyEvent(TrendKlinePageEvent.class);
        }
    }

    /**
     * Merges one quote tick into the intraday series. Each bar stores its minute as tick time plus
     * one: if the last bar holds 100, a tick at 99 updates it, a tick at 100 appends a bar holding
     * 101, and any other time clears the series and requests it again.
     */
    private void updateRealtimeTrend(StockInfo stock) {
        if (null == trendData || trendData.mTrendInfos.isEmpty()) {
            requestTrendData();
            return;
        }
        // Ticks outside the trading time accepted by HqDataUtils.isAvaiable are ignored.
        int hqTime = HqDataUtils.getHqTime(stock.hqtime);
        if (!HqDataUtils.isAvaiable(hqTime, stock)) {
            return;
        }

        // After a suspension has been seen, a complete 241-point series switches to the
        // board-specific trend request instead of updating bars.
        if (needFullTrend && trendData.mTrendInfos.size() == 241) {
            requestTrendByType(stock);//请求数据
            return;
        }

        // 更新最后一条数据
        TrendInfo lastTrend = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
        // The end-of-session time also updates the last bar, so the closing tick lands in the
        // final minute.
        if (hqTime == lastTrend.hqTimeInt - 1 || HqDataUtils.isEndTime(hqTime, stock)) {
            lastTrend.now = stock.now;
            lastTrend.average = stock.average;
            if (trendData.mTrendInfos.size() == 1) {
                lastTrend.volume = stock.volume;
                lastTrend.amount = stock.amount;
            } else {
                // Bar volume is the cumulative volume minus the previous bar's total: a previous
                // total of 5000 and a tick of 5600 gives 600; a single-bar series takes the
                // cumulative values as they are.
                lastTrend.volume = stock.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalVolume;
                lastTrend.amount = stock.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalAmount;
            }
            lastTrend.totalVolume = stock.volume;
            lastTrend.totalAmount = stock.amount;
            lastTrend.lb = stock.lb;
            lastTrend.ccl = stock.cc;
            Message message = Message.obtain();
            message.what = 33;
            message.obj = trendData;
            mainHandler.sendMessage(message);
        } else if (hqTime == lastTrend.hqTimeInt) {
            // 添加数据
            TrendInfo trendInfo = new TrendInfo();
            // The new bar's volume and amount are the tick totals minus the last bar's totals, and
            // its time string is built from the stored minute.
            trendInfo.now = stock.now;
            trendInfo.average = stock.average;
            if (trendData.mTrendInfos.size() == 1) {
                trendInfo.volume = stock.volume - trendData.mTrendInfos.get(0).totalVolume;
                trendInfo.amount = stock.amount - trendData.mTrendInfos.get(0).totalAmount;
            } else {
                trendInfo.volume = stock.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalVolume;
                trendInfo.amount = stock.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalAmount;
            }
            trendInfo.totalVolume = stock.volume;
            trendInfo.totalAmount = stock.amount;
            trendInfo.ccl = stock.cc;
            trendInfo.lb = stock.lb;
            trendInfo.hqTimeInt = hqTime + 1;
            trendInfo.hqTime = STD.getTimeSringhhmm(trendInfo.hqTimeInt);
            trendData.mTrendInfos.add(trendInfo);
            Message message = Message.obtain();
            message.what = 33;
            message.obj = trendData;
            mainHandler.sendMessage(message);
        } else {
            // 重新请求数据
            trendData = null;
            // A gap or a backwards time cannot be patched bar by bar, so the whole series is
            // requested again.
            requestTrendData();
        }
    }

    /**
     * Besides toggling the panel, posts OpenFastTradeEvent with the same flag so other listeners
     * can react to the panel opening or closing.
     */
    private void setFastTradeVisible(boolean visible) {
        if (visible) {
            fastTradeLayout.setVisibility(View.VISIBLE);
        } else {
            fastTradeLayout.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new OpenFastTradeEvent(visible));
    }

    /**
     * Returns (a - b) / b as a percentage rounded half-up to one decimal, and 0 when b is 0 or the
     * values are equal. For example a = 2.5 and b = 2.0 gives 25.0, and a = 1.8 and b = 2.0 gives
     * -10.0.
     */
    public double calcChangePercent(double a, double b) {
        if (b != 0) {
            if (a == b) {
                return 0;
            }
            BigDecimal changePercent = BigDecimal.valueOf((a - b) / b * 100);
            L.i("a=" + a + ",---b=" + b);
            BigDecimal changePercent_resetScale = changePercent.setScale(1, RoundingMode.HALF_UP);
            return changePercent_resetScale.doubleValue();
        }
        return 0;
    }

    /**
     * Tag 100 updates the index strip's price and change percent. The screen's own tag stores the
     * quote, refreshes the header and price limits, asks for trade details, and feeds the trend or
     * K-line chart, whichever is showing.
     */
    @Override
    public void showHq10Info(StockInfo stockInfo, int pagerId, boolean isSEQ) {
        if (stockInfo == null) {
            return;
        }
        trendTabSelected = false;
        if (stockInfo.pageId == 100) {
            L.i(QLTrendKLineFragment.TAG, "showHq10Info--->pageId:" + stockInfo.pageId);
            StockProcess.processHqByKey(indexNowView, stockInfo, 5, context);
            StockItemData stockItem = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
            indexZfView.setText(stockItem.stockItem + "%");
            indexZfView.setTextColor(stockItem.colorId);
        } else if (stockInfo.pageId == pageId) {
            // Sequence updates are accepted only for the code already held, so a late push for a
            // previous instrument does not overwrite the current quote.
            if (!isSEQ) {
                this.stockInfo = stockInfo;
            } else {
                if (this.stockInfo == null || !TextUtils.equals(this.stockInfo.zqdm, stockInfo.zqdm)) {
                    return;
                }
                this.stockInfo = stockInfo;
            }
            updateStockViews(stockInfo, true);

            byte priceTimes = stockInfo.priceTimes;

            requestQQDetail();
            // Only the trend tab rebuilds the ladder and asks for growth-board status on each
            // quote; the K-line tab only passes the quote to its chart.
            if (trendLayout.getVisibility() == View.VISIBLE) {
                trendView.setRealStock(stockInfo);
                updateRealtimeTrend(stockInfo);
                addBuySellViews(stockInfo, timeTransactionCheck.isChecked());
                requestCybData();
            } else if (klineView.getVisibility() == View.VISIBLE) {
                klineView.setStockInfo(stockInfo);
            }

            // On market 45 with a non-zero type and the trend tab open, the status code chooses
            // the text: 'Y' is a full-day halt, 'H' or 'V' a temporary halt, and '.' uses the
            // sub-phase list. Any other code leaves the view visible with its previous text.
            if (stockInfo.market == 45 && stockInfo.zqlb != 0) {
                if (selectedTab == 0) {//当前位置在分时
                    statusView.setVisibility(View.VISIBLE);
                    StockDictInfo dictInfo = StockDictManager.getInstance().getStockDict(stockInfo.zqdm, stockInfo.market);
                    switch (stockInfo.szzqStatus) {
                        case 'Y':
                            statusView.setText("全天停牌");
                            break;
                        case 'H':
                        case 'V':
                            statusView.setText("临时停牌");
                            break;
                        case '.':
                            String subs = STD.getSubTradingPhaseCodeStatus(dictInfo.mSZBSubPhaseList);
                            if (!TextUtils.isEmpty(subs)) {
                                if (TextUtils.equals(subs, "正常交易") || TextUtils.equals(subs, "临时停牌")) {
                                    statusView.setText(subs);
                                } else {
                                    statusView.setText(subs + "成交方式 临时停牌");
                                }
                            } else {
                                statusView.setVisibility(View.GONE);
                            }
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The open state shows the down arrow and the closed state the up arrow, in white for an
     * external skin and black otherwise.
     */
    private void updateIndexArrow(boolean isOpen) {
        boolean isSkin = SkinManager.getInstance().isExternalSkin();
        if (isOpen) {
            DrawableUtils.setAroundDrawable(context, indexNameView, 0, isSkin ? R.mipmap.redarrow_down_white : R.mipmap.redarrow_down_black, 0, 0);
        } else {
            DrawableUtils.setAroundDrawable(context, indexNameView, 0, isSkin ? R.mipmap.redarrow_up_white : R.mipmap.redarrow_up_black, 0, 0);
        }
    }

    /**
     * Posts the quote for other listeners, then updates the headers. The arrow is hidden for
     * options and made invisible while the order-book popup is open, and the board header is shown
     * only for science-and-technology or growth-board instruments, with the sticky header
     * remeasured.
     */
    private void updateHeadViews(StockInfo stockInfo, boolean isHq) {
        if (getActivity() == null) {
            return;
        }
        if (stockInfo == null) {
            return;
        }
        EventBus.getDefault().post(new RefreshStockInfoEvent(stockInfo, isHq));
        if (null != headView) {
            headView.setStockInfo(stockInfo);
            if (HqUtil.isQq(stockInfo.market)) {
                if (null != arrowImage) {
                    arrowImage.setVisibility(View.GONE);
                }
            } else {
                if (null != arrowImage) {
                    if (stockDishPopup != null && stockDishPopup.isShowing()) {
                        arrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (null != kcbHeadView) {
            if (KcbCybUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb)) {
                kcbHeadView.setStockInfo(stockInfo);
                kcbHeadView.setVisibility(View.VISIBLE);
                stickyNavLayout.refreshHeader();
            } else {
                kcbHeadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the held quote's code but the passed instrument's market and type to choose the
     * growth-board or science-and-technology-board trend request; other boards send nothing.
     */
    private void requestTrendByType(StockInfo stockInfo) {
        TrendBean bean = new TrendBean();
        bean.code = this.stockInfo.zqdm;
        if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            hq04Presenter.requestCybTrend(bean);
        } else if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
            hq04Presenter.requestKcbTrend(bean);
        }
    }

    /**
     * Lets other screens close the fast-trade panel; the close is broadcast again through
     * setFastTradeVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseFastTradeEvent event) {
        if (null != event) {
            setFastTradeVisible(false);
        }
    }

    /**
     * Sticky, so a change posted while this fragment was not registered still refreshes the
     * options quota once it registers, if the trade login is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockChangeEvent event) {
        if (null != event) {
            if (app.isTradeLogin && stockType == 10) {
                queryQqHolding();
            }
        }
    }

    /**
     * Trade details arrive as deltas from the first record, so time and price are summed into
     * running totals on the clones, for example prices 1000, +5, -3 become 1000, 1005, 1002. An
     * empty reply posts a null Hq14Event so listeners clear their lists.
     */
    private void handleQQDetails(List<QQDetailResponse> details) {
        if (null == details || details.isEmpty()) {
            EventBus.getDefault().postSticky(new Hq14Event(null, stockInfo));
            return;
        }
        ArrayList<QQDetailResponse> newDetails = new ArrayList<>();
        for (QQDetailResponse detailInfo : details) {
            newDetails.add(detailInfo.clone());
        }

        //累加分时及成交价
        int initTime = 0;
        int initPrice = 0;
        for (QQDetailResponse detailInfo : newDetails) {
            initTime += detailInfo.timeHms;
            initPrice += detailInfo.price;
            detailInfo.timeHms = initTime;
            detailInfo.price = initPrice;
        }
        EventBus.getDefault().postSticky(new Hq14Event(newDetails, stockInfo));
        detailAdapter.setData(newDetails, stockInfo);
        detailListView.setSelection(detailAdapter.getCount() - 1);
        scrollListToBottom();
    }

    /**
     * Keeps the target point shared with other screens and pushes it into the K-line chart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetTargetIdEvent event) {
        if (event != null) {
            targetId = event.targetId;
            if (null != klineView) {
                klineView.setTargetId(targetId);
            }
        }
    }

    /**
     * The second argument is placed in the dialog as its button definition, so the server's text
     * decides which buttons appear.
     */
    private void showRetDialog(String message, String resultState) {
        Bundle mutualBundle = new Bundle();
        mutualBundle.putString("dialog_content", message);
        mutualBundle.putString("dialog_button", resultState);
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(mutualBundle);
        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                sdxFragmentDialog.dismiss();
            }
        });
        sdxFragmentDialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * Only responses with subtype 33 or main type 145 are turned into a Message and handled by
     * onMessage; every other response is ignored here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int what = event.getWhat();
        int arg1 = event.getSubType();
        int arg2 = event.getMainType();

        if (arg1 == 33 || arg2 == 145) {
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getData();
            message.what = what;
            onMessage(message);
        }
    }

    /**
     * Header first, then the price-limit items, which the fast-trade panel and the price check
     * read.
     */
    private void updateStockViews(StockInfo stockInfo, boolean isHq) {
        if (getActivity() == null) {
            return;
        }
        if (stockInfo == null) {
            return;
        }
        updateHeadViews(stockInfo, isHq);
        updatePriceLimits(stockInfo);
    }

    /**
     * Rebuilds the limit, best-bid and best-ask items against the reference price ZRJSJ with the
     * quote's decimals, and sets the volume step texts and the price step text. The price step
     * defaults to 1 at priceTimes decimals unless complete step data exists.
     */
    private void updatePriceLimits(StockInfo stockInfo) {
        if (getActivity() == null) {
            return;
        }
        if (stockInfo == null) {
            return;
        }

        int refPrice = stockInfo.ZRJSJ;

        upStockItem = STD.getStockItemByZRJSJPrice(context, stockInfo.upprice, refPrice, stockInfo.priceTimes, stockInfo.priceTimes);
        downStockItem = STD.getStockItemByZRJSJPrice(context, stockInfo.downprice, refPrice, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData nowStockItem = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        sellStockItem = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[0], refPrice, stockInfo.priceTimes, stockInfo.priceTimes);
        buyStockItem = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[0], refPrice, stockInfo.priceTimes, stockInfo.priceTimes);

        upPriceView.setText(upStockItem.stockItem);
        downPriceView.setText(downStockItem.stockItem);

        handAddUnitView.setText(String.valueOf(getVolumeStep()));
        handDelUnitView.setText(String.valueOf(getVolumeStep()));
        String retString = NumConverter.Int2Decimal(1.0F, stockInfo.priceTimes, stockInfo.priceTimes);
        stepPriceBean = StockTypeUtil.getStockStepPriceBean(this.stockInfo.market, this.stockInfo.zqlb);

        if (stepPriceBean != null && stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
            retString = NumConverter.Int2Decimal(stepPriceBean.priceStep,
                    stepPriceBean.decimalPointLen, stepPriceBean.decimalPointLen);
        }
        addUnitView.setText(retString);
        delUnitView.setText(retString);
    }

    /**
     * Ignores replies for other pages. A single-bar refresh replaces the last bar when the times
     * match, keeping its yesterday value, and asks for the whole series when they differ. A full
     * reply is stored and drawn, after an ex-rights request when the instrument supports it.
     */
    @Override
    public void handleKLineData(boolean isOnlyOneKLine, KLineData data) {
        if (data.pagerId != pageId) {
            return;
        }

        if (isOnlyOneKLine) {
            // 刷新数据
            if (data.mKLineInfos.size() == 1) {
                if (null != klineData && !klineData.mKLineInfos.isEmpty()) {
                    KLineInfo kLineInfo = klineData.mKLineInfos.get(klineData.mKLineInfos.size() - 1);
                    KLineInfo kLineInfo1 = data.mKLineInfos.get(0);
                    // A different time means a new bar has started, which a one-bar update cannot
                    // append, so the series is requested again.
                    if (kLineInfo.time != kLineInfo1.time) {
                        requestKLineData();
                    } else {
                        klineData.mKLineInfos.remove(klineData.mKLineInfos.size() - 1);
                        kLineInfo1.yesterday = kLineInfo.yesterday;
                        klineData.mKLineInfos.add(kLineInfo1);
                    }
                }
            }
        } else {
            klineData = data;
            if (supportQx) {
                QuanXiBean quanxiBean = new QuanXiBean();
                quanxiBean.code = stockInfo.zqdm;
                quanxiBean.market = stockInfo.market;
                quanxiBean.type = 1;
                quanxiBean.isReturnLastDate = 1;
                hq16Presenter.requestQuanXi(quanxiBean);
            } else {
                L.i("mshowKLineNum:mKLineData.mKLineInfos>>>1:" + klineData.mKLineInfos.size());
                // Without ex-rights data the chart is drawn after a 200 ms delay, using whatever
                // ex-rights list is currently held.
                RxTimer.timer(200, () -> {
                    L.i("mshowKLineNum:mKLineData.mKLineInfos>>>2:" + klineData.mKLineInfos.size());
                    klineView.setKLineData(new Gson().toJson(klineData), quanXiList);
                });
            }
        }
    }

    /**
     * Draws the trend with the market of the stored selection.
     */
    private void setTrendChart(TrendData data) {
        ZxStockInfo sockInfo = initBase();
        if (sockInfo != null) {
            trendView.setTrendData(data, sockInfo.market);
        }
    }

    /**
     * Asks the news presenter for type-2 titles of the stored selection.
     */
    @Override
    public NewsTitleBean getNewsTitle() {
        ZxStockInfo sockInfo = initBase();
        if (null == sockInfo) {
            return null;
        }
        NewsTitleBean titleBean = new NewsTitleBean();
        titleBean.market = sockInfo.market;
        titleBean.code = sockInfo.zqdm;
        titleBean.type = 2;
        return titleBean;
    }

    /**
     * On a board-trend error the chart is redrawn with the series already held.
     */
    @Override
    public void showHq04Error(String error) {
        L.d("showHq04_48_104Error>>>" + error);
        setTrendChart(trendData);
    }

    /**
     * Loads the risk disclosure from the assets with "风险等级" replaced by the level from the reply.
     * The button text lists "0,签署" and "1,不签署"; pressing the button with ID 0 signs first when
     * type is "1" and then resends lastOrder.
     */
    private void showRiskSignDialog(final String type, String level) {
        String content = FileUtils.getFromAssets(getContext(), "RiskInvestorAdmit.txt");
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("风险等级", level);
        } else {
            content = "";
        }

        Bundle mutualBundle = new Bundle();
        mutualBundle.putString("dialog_content", content);
        String tmp = "0,签署" + "|" + "1,不签署";
        mutualBundle.putString("dialog_button", tmp);
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(mutualBundle);
        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                String key = item.id;
                if ("0".equals(key)) {
                    if ("1".equals(type)) {
                        signAndSubmit(item.id);
                    }

                    //业务通信
                    if (lastOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
                    }

                }
            }
        });
        sdxFragmentDialog.show(getParentFragmentManager(), "sign");
    }

    /**
     * Only replies tagged 16 are used. An empty list or one for another code clears the cached
     * list and draws with the reply as given, while a matching list is cached for later redraws.
     */
    @Override
    public void handleQuanXiList(QuanXiList obj, int pagerId) {
        if (pagerId != 16) {
            return;
        }
        if (null == obj || obj.size() == 0) {
            if (null != quanXiList) {
                quanXiList.clear();
            }
            klineView.setKLineData(new Gson().toJson(klineData), obj);
            return;
        }
        if (!TextUtils.equals(obj.get(0).zqdm, stockInfo.zqdm)) {
            if (null != quanXiList) {
                quanXiList.clear();
            }
            klineView.setKLineData(new Gson().toJson(klineData), obj);
            return;
        }
        this.quanXiList = obj;
        klineView.setKLineData(new Gson().toJson(klineData), obj);

    }

    @Override
    public void handleNewsList(List<NewsResponse> list) {

    }

    /**
     * Ignored until a quote exists and for anything but growth-board instruments; otherwise the
     * reply is stored, its trading state derived and the header status refreshed.
     */
    @Override
    public void handleHq45(Hq45Bean bean, boolean isHq) {
        if (null == bean) {
            return;
        }
        StockInfo info = this.stockInfo;
        if (null == info) {
            return;
        }
        if (!KcbCybUtil.isCYB(info.market, info.zqlb)) {
            return;
        }
        hq45Bean = bean;
        cybStatus = CybStatusUtil.isTrading(bean, this.stockInfo.zqlb);
        updateCybStatus();
    }

    /**
     * 创业板行情状态
     */
    private Hq45Bean hq45Bean;
    /**
     * Last Hq46 reply, read by updateCybStatus when Hq45 reports no trading.
     */
    private Hq46Bean hq46Bean;

    /**
     * A halted instrument shows "----" and stops here. When flag is false an Hq45 request follows,
     * and its reply refreshes the status again through handleHq45.
     */
    @Override
    public void handleHq46(Hq46Bean hq46Bean, boolean flag) {
        StockInfo info = this.stockInfo;
        if (!KcbCybUtil.isCYB(info.market, info.zqlb)) {
            return;
        }
        cybHalted = CybStatusUtil.isHalted(hq46Bean);
        this.hq46Bean = hq46Bean;
        if (cybHalted) {
            kcbHeadView.setStatus("----");
            return;
        }
        if (!flag) {
            hq45Presenter.requestHq45();
        }
        updateCybStatus();
    }

    /**
     * Appends the board trend points after the held series, numbering them from the last point's
     * time plus 5 and stepping by the held sjc. For example a last time of 100 with sjc 1 gives
     * 106, 107 and so on. With no held series the result has no points, and the chart is set to
     * 266 minutes.
     */
    @Override
    public void handleTrendData(TrendData trendData) {
        if (trendData == null || trendData.mTrendInfos == null) {
            return;
        }

        L.d("showHq04_48_104Info>>>" + trendData.mTrendInfos.size());

        ArrayList<TrendInfo> trendInfos = new ArrayList<>();
        TrendData oldTrendData = this.trendData;
        if (null != oldTrendData && null != oldTrendData.mTrendInfos) {
            // The held list is cloned so appending does not change the series that
            // updateRealtimeTrend keeps patching.
            trendInfos = (ArrayList<TrendInfo>) oldTrendData.mTrendInfos.clone();
        }

        if (!trendInfos.isEmpty()) {
            TrendInfo lastTrendInfo = trendInfos.get(trendInfos.size() - 1);
            // 拼接数据
            int initTime = lastTrendInfo.hqTimeInt + 1 + 4;
            for (TrendInfo info : trendData.mTrendInfos) {
                info.sjc = lastTrendInfo.sjc;
                initTime += info.sjc;
                info.hqTimeInt = initTime;
                info.hqTime = STD.getTimeSringhhmm(initTime);
                trendInfos.add(info);
            }
        }
        TrendData retTrendData = new TrendData();
        retTrendData.pageId = trendData.pageId;
        retTrendData.zqdm = trendData.zqdm;
        retTrendData.market = trendData.market;
        retTrendData.mTrendInfos = trendInfos;
        stockInfo.minuteCount = 266;
        trendView.setRealStock(stockInfo);
        setTrendChart(retTrendData);

    }

    /**
     * Only messages with what 100 are handled. Subtype 14 carries trade details, 33 the trend, 213
     * options order replies, 252 the quota, 212 and 26 the maximum quantities; main type 3 with
     * subtype 0 is a stock order success, and main type 6 with subtype 2 a suitability reply.
     */
    @Override
    public void onMessage(Message msg) {
        L.i(QLTrendKLineFragment.TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what != 100) {
            return;
        }
        if (msg.arg1 == 14) {
            Object object = msg.obj;
            if (object instanceof QQDetailList) {
                QQDetailList qqDetailList = (QQDetailList) object;
                if (qqDetailList.pagerId == pageId) {
                    handleQQDetails(qqDetailList.qqDetails);
                }
            }
        } else if (msg.arg1 == 33) {//分时数据返回
            // The trend reply becomes the held series; boards in the extended-session display get
            // 266 minutes and, when suspended, trigger the board trend request, while everything
            // else gets 241 minutes.
            Object object = msg.obj;
            if (object instanceof TrendData) {
                TrendData newTrendData = (TrendData) object;
                if (newTrendData.pageId == pageId) {
                    boolean isKcb = KcbCybUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb);

                    boolean hqTreadStop = KcbCybStatusUtil.isSuspended(stockInfo.hqtime, stockInfo.kcbStatus);
                    boolean jyTreadStop = KcbCybStatusUtil.isSuspended(stockInfo.hqtime, stockInfo.cybStatus);

                    trendData = newTrendData;
                    if (isKcb && QlMobileApp.getInstance().isShowPHFS) {
                        stockInfo.minuteCount = 266;
                        trendView.setRealStock(stockInfo);
                        setTrendChart(newTrendData);
                        if (hqTreadStop || jyTreadStop) {
                            needFullTrend = true;
                            requestTrendByType(stockInfo);
                        }
                    } else {
                        stockInfo.minuteCount = 241;
                        trendView.setRealStock(stockInfo);
                        setTrendChart(newTrendData);
                    }
                }
            }
        } else if (msg.arg1 == 213) {
            // Each split order reply lowers the count, so the volume is reset and the order number
            // shown only after the last part of a batch has replied.
            splitCount--;
            //保证所有数据都拆分完以后才刷新
            if (splitCount == 0) {
                resetVolumeInput();
                Object object = msg.obj;
                if (object instanceof String) {
                    String contractId = (String) object;
                    showDialog("委托已发送", String.format("委托编号:%s", contractId), true);
                }
            }
        } else if (msg.arg2 == 3 && msg.arg1 == 0) {
            // Field 193 of the reply is shown as the order number.
            MDBFNew mdbf = (MDBFNew) msg.obj;
            showDialog("委托成功", String.format("委托编号:%s", mdbf.getString(193)), true);
        } else if (msg.arg2 == 6 && msg.arg1 == 2 && msg.obj instanceof MDBFNew) {
            // Reads the suitability reply from the stock order network: an empty content resends
            // lastOrder at once, and the flags choose between a plain notice, a notice that
            // resends on OK, a server-defined button dialog, and the full agree/sign dialog.
            MDBFNew mdbf = (MDBFNew) msg.obj;
            String otherFlag = mdbf.getString(433);
            String title = mdbf.getString(1854);
            String posFlag = mdbf.getString(1855);
            String content = mdbf.getString(559);
            String contentAgree = mdbf.getString(1856);
            String contentDisagree = mdbf.getString(1857);
            String riskLevel = mdbf.getString(1862);

            // No text to show means no confirmation is needed, so the held order is sent straight
            // away.
            if (TextUtils.isEmpty(content)) {
                if (lastOrder != null && app != null && app.mTradegpNet != null) {
                    app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
                }
                return;
            }

            if (TextUtils.isEmpty(otherFlag)) {
                showRetInfoWithSign(content);
                return;
            }

            // Without a button definition, flag "1" only informs the user, while any other flag
            // resends the order when OK is pressed.
            if (TextUtils.isEmpty(posFlag)) {
                if ("1".equals(otherFlag)) {

                    showRetInfo(content);
                } else {
                    showRetInfoWithSign(content);
                }
                return;
            }

            if ("1".equals(otherFlag)) {
                showRetDialog(content, posFlag);
            } else {
                showEntrustResultDialog(title, content, posFlag, contentAgree, contentDisagree, riskLevel);
            }
        } else if (msg.arg1 == 252) {
            // The options quota reply feeds parseMdbf.
            Object object = msg.obj;
            if (object instanceof MDBF) {
                MDBF mdbf = (MDBF) object;
                parseMdbf(mdbf);
            }
        } else if (msg.arg1 == 212) {
            // Options maximum quantities: tag 21 fills the buy view and tag 22 the sell view.
            Object object = msg.obj;
            if (object instanceof MustNumBean) {
                MustNumBean numBean = (MustNumBean) object;
                if (numBean.mPageId == 21) {
                    L.d(TAG, "买开:" + numBean.num);
                    buyNumView.setText(numBean.num);
                } else if (numBean.mPageId == 22) {
                    L.d(TAG, "卖开:" + numBean.num);
                    sellNumView.setText(numBean.num);
                }
            }
        } else if (msg.arg1 == 26) {
            // For reversed instruments, submitFastOrder asked the opposite side, so the stock
            // reply is swapped back to keep the number under the button the user pressed.
            Object object = msg.obj;
            if (object instanceof MustNumBean) {
                MustNumBean numBean = (MustNumBean) object;
                if (numBean.mPageId == 21) {
                    L.d(TAG, "买开:" + numBean.num);
                    if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                        sellNumView.setText(numBean.num);
                    } else {
                        buyNumView.setText(numBean.num);
                    }
                } else if (numBean.mPageId == 22) {
                    L.d(TAG, "卖开:" + numBean.num);
                    if (SM_Define.isReversed(stockInfo.market, stockInfo.zqlb)) {
                        buyNumView.setText(numBean.num);
                    } else {
                        sellNumView.setText(numBean.num);
                    }
                }
            }
        }
    }

    /**
     * 显示结果
     *
     * @param title    签署类型标志
     * @param content  对话框内容
     * @param posFlag  对话框按钮
     */
    private void showEntrustResultDialog(final String title, String content, String posFlag, final String contentAgree, final String contentDisagree, final String riskLevel) {
        // Button ID "0" just closes the dialog. Otherwise, when contentAgree is "1" and
        // contentDisagree is not empty, the signing dialog takes over; without it, a title of "1"
        // signs first and then lastOrder is resent.
        Bundle mutualBundle = new Bundle();
        mutualBundle.putString("dialog_content", content);
        mutualBundle.putString("dialog_button", posFlag);
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(mutualBundle);
        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                sdxFragmentDialog.dismiss();
                String key = item.id;
                if ("0".equals(key)) {
                    return;
                }

                boolean isSignIn = false;
                //true需要签名
                if ("1".equals(contentAgree) && !TextUtils.isEmpty(contentDisagree)) {
                    isSignIn = true;
                    showRiskSignDialog(title, riskLevel);
                }
                if (!isSignIn) {
                    if ("1".equals(title)) {
                        signAndSubmit(item.id);
                    }

                    //业务通信
                    if (lastOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendOrder(lastOrder, 0, orderFlag);
                    }
                }
            }
        });
        sdxFragmentDialog.show(getParentFragmentManager(), "retInfo");
    }


    /**
     * Reads the first record and ignores replies with no code or a code other than the held
     * quote's; field 27 becomes the reference price (0 when empty), field 36 the risk flag, and
     * fields 41 and 42 the expiry and margin, which are replaced only when not empty.
     */
    public void parseMdbf(MDBF mdbf) {
        mdbf.moveFirst();
        if (TextUtils.isEmpty(mdbf.getString(20))) return;
        if (!stockInfo.zqdm.equals(mdbf.getString(20))) {
            return;
        }
        if (TextUtils.isEmpty(mdbf.getString(27))) {
            referencePrice = 0L;
        } else {
            referencePrice = Double.parseDouble(mdbf.getString(27));
        }
        riskFlag = mdbf.getInt(36);
        if (!StringUtils.isEmpty(mdbf.getString(41))) {
            expireDate = mdbf.getString(41);
        }
        if (!StringUtils.isEmpty(mdbf.getString(42))) {
            marginText = mdbf.getString(42);
        }
    }

    /**
     * 买入卖出的View
     *
     * @param twoDataView
     */
    private void addBuySellViews(StockInfo stockInfo, boolean twoDataView) {
        // Rebuilds the ladder rows from the two-level or five-level data; the row at index 1 (two
        // levels) or 5 (five levels) is drawn as a separator only, and a null row ends the list
        // early.
        List<SingleBuySellInfo> mInfos;

        if (twoDataView) {
            mInfos = KcbCybUtil.loadTwoDatas(context, stockInfo, true);
        } else {
            mInfos = KcbCybUtil.loadFiveDatas(context, stockInfo, true);
        }
        bsLayout.removeAllViews();
        if (mInfos.size() == 0) {
            return;
        }
        L.e(QLTrendKLineFragment.TAG, "addFiveOrTwoDatesView mInfos.size: " + mInfos.size());
        int divider = twoDataView ? 1 : 5;

        for (int index = 0; index < mInfos.size(); index++) {
            SingleBuySellInfo buySellInfo = mInfos.get(index);
            if (buySellInfo == null) {
                break;
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item2, null);
            ViewHolder holder = new ViewHolder();
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_sub_lst);
            holder.label = (TextView) view.findViewById(R.id.tv_item_sub_sell);
            holder.num = (TextView) view.findViewById(R.id.tv_item_sub_num);
            holder.price = (TextView) view.findViewById(R.id.tv_item_sub_dj);
            holder.divider = view.findViewById(R.id.divider);
            if (index == divider) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.GONE);
                holder.num.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            } else {
                holder.label.setText(buySellInfo.key);
                holder.num.setText(buySellInfo.value == null ? "---" : buySellInfo.value.stockItem);
                if (buySellInfo.value != null) {
                    holder.num.setTextColor(buySellInfo.value.colorId);
                }
                // A price of "0" is shown as "----"; an empty price leaves the layout's default
                // text.
                if ("0".equals(buySellInfo.value2)) {
                    holder.price.setText("----");
                } else if (!TextUtils.isEmpty(buySellInfo.value2)) {
                    holder.price.setText(buySellInfo.value2);
                }
                holder.label.setTextColor(normalTextColor);
            }
            holder.price.setTextColor(context.getResources().getColor(R.color.azure));
            setTextSizeDp(holder.label, 11);
            setTextSizeDp(holder.num, 11);
            setTextSizeDp(holder.price, 11);
            bsLayout.addView(view);
        }
        scrollListToBottom();
    }

    /**
     * Holds the four views of one ladder row while it is filled; each row is inflated fresh, so
     * the holder is not reused.
     */
    class ViewHolder {
        TextView label, num, price;
        View divider;
    }

    /**
     * Sizes are given in dp so the ladder text scales with density rather than with the user's
     * font setting.
     */
    private void setTextSizeDp(TextView textView, int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Opens the quote-login route with from_which_page 2 and marks loginFromPage as 13; a null
     * activity and request code launch it without waiting for a result.
     */
    private void gotoHqLogin(Activity activity, Integer requestCode) {
        app.loginFromPage = 13;
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 2);
        ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", intent, activity, requestCode);
    }

    /**
     * Sends one options order in timed batches: the message's what value counts down the remaining
     * orders, with the odd remainder sent as the final part, and splitCount is set to the batch
     * count so onMessage waits for every reply.
     */
    private class MyHandler extends Handler {
        private int count;  //委托次数
        private final int perOrder;  //每次委托数量
        private OrderBean orderBean;
        private int interval;

        /**
         * The batch count is the volume divided by the batch size, rounded up; for example 75
         * contracts in batches of 30 gives 3. The interval comes from "dp_time" or the string
         * resource default.
         */
        public MyHandler(OrderBean orderBean, int perOrder) {
            this.perOrder = perOrder;
            this.orderBean = orderBean;
            count = orderVolume;
            if (count % perOrder > 0) {
                count = count / perOrder + 1;
            } else {
                count = count / perOrder;
            }

            splitCount = count;

            interval = app.spUtils.getInt("dp_time", Integer.parseInt(getString(R.string.txt_split_interval_time)));
        }

        /**
         * The first message carries the full count and is sent without delay.
         */
        public void start() {
            sendEmptyMessageDelayed(count, 0);
        }

        /**
         * For 75 in batches of 30, messages 3 and 2 each send (75 - 15) / 2 = 30 and message 1
         * sends the remainder of 15; when the volume divides evenly, every part is volume / count.
         * Each part is followed by the next message after the interval.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 0) {

                if (orderVolume % perOrder > 0) {
                    if (msg.what == 1) {
                        orderBean.wtNum = orderVolume % perOrder;
                    } else {
                        orderBean.wtNum = (orderVolume - orderVolume % perOrder) / (count - 1);
                    }
                } else {
                    orderBean.wtNum = orderVolume / count;
                }
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.submitOrder213(orderBean);
                }
                L.i("insen", orderBean.wtNum + "");
                L.i("insen", "num=" + msg.what);
                L.i("insen", "mOrderBean=" + orderBean.wtNum);
                sendEmptyMessageDelayed(msg.what - 1, interval);
            } else {
                // Message 0 ends the countdown without sending an order.
                removeMessages(what);
            }
        }
    }
}
