/*
 * Runs the options-trading home screen. It reads the trade configuration to build a column of menu
 * rows, a paged grid of function icons and six label/value slots for account figures, and switches
 * the layouts between logged-in, logging-in and logged-out states. While logged in it sends
 * asynchronous trade queries through app.mTradeqqNet. The replies come back through mainHandler or
 * ResponseEvent into onMessage, which fills the value slots, totals floating profit, walks the
 * positions one detail query at a time and saves the results to SqliteOperation. Taps go through
 * openFeature, which may first initialise quote data, and then through startFeatureActivity. Taps
 * that need trade rights while logged out go through loginThenOpen, which gets a token and logs in
 * first.
 */
package com.brisavex.common.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.MoneyInfoActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页
 */
public class TradeOptionsFragment_HuaRong extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for this screen.
     */
    private static final String TAG = TradeOptionsFragment_HuaRong.class.getSimpleName();

    /**
     * The six label views; index i pairs with index i of valueViews, labelTexts, valueTexts and
     * keyIds.
     */
    private List<TextView> labelViews = new ArrayList<TextView>();
    /**
     * The six value views, filled in the same order as labelViews.
     */
    private List<TextView> valueViews = new ArrayList<TextView>();
    /**
     * Packet field keys read from section "opt_首页", one per configured title and in the same order
     * as labelTexts; showQuoteFields reads reply fields by these keys.
     */
    private List<Integer> keyIds = new ArrayList<Integer>();
    /**
     * Configured titles for the home figures; can hold more entries than there are views.
     */
    private List<String> labelTexts = new ArrayList<String>();
    /**
     * Values last shown; rebuilt by showQuoteFields, redrawn when a position reply has no records,
     * and slot 1 is replaced by showProfit.
     */
    private List<String> valueTexts = new ArrayList<String>();
    /**
     * Positions from the latest 218 reply; the 252 detail chain in onMessage indexes into it
     * through pendingCount.
     */
    private List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Titles from section "opt_期权首页菜单"; buildMenuItems turns each into a clickable row.
     */
    private ArrayList<String> menuNames;
    /**
     * Function values read alongside menuNames, same order and length.
     */
    private ArrayList<String> menuFuncIds;
    private LinearLayout contentLayout;
    private LinearLayout loginLayout;
    private RelativeLayout reloginLayout;
    private LinearLayout manageLayout;
    /**
     * Packet field key of the real-time risk ratio, taken from the last entry of section
     * "opt_实时风险度"; stays 0 if that section is empty.
     */
    private int fieldId;
    /**
     * Static, so shared by every instance. It gates the 252 detail chain; onPause and the end of
     * the chain set it false, and this class never sets it back to true.
     */
    private static boolean positionLoading = true;
    /**
     * Static gate for the order reply. Once onPause or the first 226 reply clears it, later order
     * queries send nothing.
     */
    private static boolean orderLoading = true;
    /**
     * Number of 252 detail replies still expected; -1 until a 218 reply arrives while
     * positionLoading is true.
     */
    private int pendingCount = -1;
    private TextView loginText;
    /**
     * Cached trade configuration; refreshTradeConfig nulls it so the next reader reloads it from
     * app.getTradeCfg().
     */
    private MIniFile tradeCfg;
    private ViewPager menuPager; // 菜单
    /**
     * Grid of the first menu page.
     */
    private GridView menuGridFirst;
    /**
     * Grid of the most recently built later page; each page after the first overwrites it in
     * loadConfig.
     */
    private GridView menuGridOthers;
    private Dialog expireDialog;
    private ListView expireListView;
    private QuickAdapter<ItemInfo> expireAdapter;
    private LinearLayout dotsLayout;
    /**
     * Contract details collected from 252 replies, saved once the chain ends.
     */
    private List<OptionInfo> optionList = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * Non-blank entries of the function menu, rebuilt on every setupMenuPage call; click listeners
     * index it as page * menuPageSize + position.
     */
    private List<ImgInfo> menuImages = new ArrayList<>();
    private SqliteOperation sqliteOperation;

    /**
     * Icons per menu page; used to count pages and to split menuImages between pages.
     */
    private int menuPageSize = 8;   //默认8个一页
    /**
     * First and second numbers of the "func1" entry; initBase and onMessage use the pair to decide
     * which account query to send.
     */
    private int funcId1 = 0;
    private int funcId2 = 0;

    /**
     * True when this screen is about to open one of its own child screens; onPause then keeps the
     * quote session alive and resets the flag.
     */
    private boolean isJumpToQQPage = false;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_huarong;
    }

    @Override
    public void initAdapter() {
        // Caches the database helper used to save positions, options and orders.
        sqliteOperation = SqliteOperation.getInstance(getActivity());
    }

    @Override
    public void initViews() {
        // Built first so the expiry dialog and its adapter exist before any view work.
        initExpireDialog();

        manageLayout = (LinearLayout) rootView.findViewById(R.id.line_manage);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.line_login);
        reloginLayout = (RelativeLayout) rootView.findViewById(R.id.relative_login);

        menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        ViewGroup.LayoutParams mParams = menuPager.getLayoutParams();
        // The pager starts at a fixed 170 dp; setupMenuPage later replaces this with the first
        // grid's measured height.
        mParams.height = (int) DensityUtils.dp2px(context, 170.0F);
        menuPager.setLayoutParams(mParams);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

        // Added in slot order; loadConfig writes titles by index, so this order decides which
        // title lands in which view.
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe4));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe5));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe6));

        valueViews.add((TextView) rootView.findViewById(R.id.tv_valuel));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value2));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value3));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value4));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value5));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value6));

        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

        manageLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);

        // Must run after the view lookups, because it writes into labelViews, contentLayout,
        // dotsLayout and menuPager.
        loadConfig();
    }

    /**
     * 根据配置初始化Item
     */
    private void loadConfig() {
        L.i("initConfigFile");
        // Reuses the cached configuration and only fetches it from app when it has been cleared.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // New lists each call, so a second load does not append to old menu entries.
        menuNames = new ArrayList<>();
        menuFuncIds = new ArrayList<>();
        labelTexts.clear();
        keyIds.clear();

        // "cn" holds the entry count; entries are keys c1..cn, and fields 1 and 3 of each
        // comma-separated value are taken as title and function.
        int menuCount = tradeCfg.ReadInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            int index = i + 1;
            String key = "c" + index;
            String config = tradeCfg.ReadString("opt_期权首页菜单", key, "");
            String title = STD.getValue(config, 1, ',');
            String value = STD.getValue(config, 3, ',');
            menuNames.add(title);
            menuFuncIds.add(value);
        }

        //初始化基础信息显示Item
        int count = tradeCfg.ReadInt("opt_首页", "cn", 0);
        for (int i = 0; i < count; i++) {
            int index = i + 1;
            String key = "c" + index;
            String config = tradeCfg.ReadString("opt_首页", key, "");
            String title = STD.getValue(config, 1, ',');
            labelTexts.add(title);
            // Only as many titles as there are label views are drawn; extra titles are still kept
            // in labelTexts and keyIds.
            if (i < labelViews.size()) {
                labelViews.get(i).setText(title);
            }

            String value = STD.getValue(config, 3, ',');
            // Field 3 is split again on ':' and its first part is the packet key; a key that does
            // not parse is stored as whatever STD.getValueInt returns.
            int filedKey = STD.getValueInt(value, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            keyIds.add(filedKey);
        }
        // The real-time risk ratio is the field of the last entry of its section.
        int riskCount = tradeCfg.ReadInt("opt_实时风险度", "cn", 0);
        // Each pass overwrites fieldId, so only the last entry counts; with three entries the key
        // comes from c3.
        for (int i = 0; i < riskCount; i++) {
            fieldId = STD.getValueInt(STD.getValue(tradeCfg.ReadString("opt_实时风险度", "c" + (i + 1), ""), 3, ','), 1, ':');
        }
        // Runs after menuNames is filled, because buildMenuItems reads it.
        buildMenuItems();

        //底部滚动菜单
        dotViews.clear();
        // Clears old dots and pages so a repeated load does not duplicate them.
        pageViews.clear();
        dotsLayout.removeAllViews();

        int menuCount2 = tradeCfg.ReadInt("opt_期权首页功能菜单", "cn", 0);
        // Rounds up: 11 icons at 8 per page give ceil(1.375) = 2 pages, 8 give 1, and 0 give 0
        // pages with no adapter content.
        int pageNum = (int) Math.ceil(menuCount2 * 1.0 / menuPageSize);

        L.i(TAG, "menuCount:" + menuCount2 + " pageNum:" + pageNum);
        // The dot row appears only when there are at least two pages.
        dotsLayout.setVisibility(pageNum <= 1 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < pageNum; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView dotView = new ImageView(context);
            // Page 0 gets the selected dot; every other page starts with the normal dot.
            if (i == 0) {
                menuGridFirst = (GridView) view.findViewById(R.id.gv_menu);
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                menuGridOthers = (GridView) view.findViewById(R.id.gv_menu);
                dotView.setImageResource(R.drawable.dot_normal);
            }
            // Called after the grid for page i is assigned, because setupMenuPage fills that
            // field; it has branches for pages 0 and 1 only.
            setupMenuPage(i);

            // Left padding of 15 px spaces the dots apart.
            dotView.setPadding(15, 0, 0, 0);
            dotViews.add(dotView);
            pageViews.add(view);
            dotsLayout.addView(dotView);
        }
        // The adapter and the page listener keep the same pageViews and dotViews lists that were
        // just filled.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(pageViews);
        menuPager.setAdapter(mPagerAdapter);
        menuPager.addOnPageChangeListener(new MyPagerListener(dotViews));
    }

    /**
     * 到期提示信息
     */
    private void initExpireDialog() {
        // A dialog still on screen is dismissed before it is replaced, so it does not stay
        // visible.
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
            expireDialog = null;
        }
        expireDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        expireDialog.setContentView(R.layout.dialog_item_expire_remind);
        // Not cancelable, so only the confirm button closes it.
        expireDialog.setCancelable(false);

        expireListView = (ListView) expireDialog.findViewById(R.id.listview);
        expireDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expireDialog.dismiss();
            }
        });

        // Two row kinds: title rows (type 1) and content rows (type 2), each with its own layout
        // chosen from item.isTitle.
        MultiItemTypeSupport<ItemInfo> mis = new MultiItemTypeSupport<ItemInfo>() {//添加布局适配器
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo item) {
                return item.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int type, ItemInfo item) {
                return item.isTitle ? R.layout.ql_item_notice_title : R.layout.ql_item_opquery_content;
            }
        };

        expireAdapter = new QuickAdapter<ItemInfo>(getActivity(), mis) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // The helper carries the layout it was inflated with, which tells convert which
                // text view to fill.
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };

        expireListView.setAdapter(expireAdapter);
    }

    /**
     * 刷新交易状态
     */
    final void refreshTradeState() {
        // Layouts are set first; the configuration reset and base query follow, and the account
        // and order queries are sent only while logged in.
        updateLoginVisibility();
        refreshTradeConfig();
        if (app.isTradeLogin) {
            refreshAccount();
            queryOrders();
        }
    }

    /**
     * 设置按钮可见性
     */
    private void updateLoginVisibility() {
        // Switches only the manage and relogin layouts; loginLayout keeps whatever state it had.
        if (app.isTradeLogin) {
            manageLayout.setVisibility(View.VISIBLE);
            reloginLayout.setVisibility(View.INVISIBLE);
        } else {
            manageLayout.setVisibility(View.INVISIBLE);
            reloginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 正在登录
     */
    final void showLoginWaiting() {
        // Shows the logging-in state. After 30 s the timer applies the current login flag, so the
        // layouts settle even if no login callback arrives.
        manageLayout.setVisibility(View.INVISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        reloginLayout.setVisibility(View.VISIBLE);
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                applyLoginState(app.isTradeLogin);
                // Cancelling inside the task ends the timer's thread after its single run.
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 30000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the fragment re-registers for events and refreshes; while hidden it
        // unregisters, so replies are not processed.
        if (!hidden) {
            registerEventBus();
            updateLoginVisibility();
            refreshTradeConfig();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Type 3 with "DisconnectQQSucceed" refreshes only while the fragment is visible and
        // resumed; type 4 runs the full trade refresh.
        if (event.getType() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                if (!isHidden() && resumed) {
                    updateLoginVisibility();
                    refreshTradeConfig();
                }
            }
        } else if (event.getType() == 4) {
            refreshTradeState();
        }
    }

    private void refreshTradeConfig() {
        if (app != null) {
            // Dropping the cached configuration makes initBase reload it.
            tradeCfg = null;
            if (app.isTradeLogin) {
                initBase();
            }
        }
    }

    public void refreshAccount() {
        // The configuration decides whether the account area starts from the position query (218)
        // or from the base queries.
        if (app.mConfigInfo.isShowPosition()) {
            queryPosition();
        } else {
            initBase();
        }
    }

    public void initBase() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // "func1" holds two comma-separated numbers. (146, 217) sends the fund query, (16, 7)
        // sends the option position query, and any other pair sends nothing.
        String value = tradeCfg.ReadString("opt_首页", "func1", "");
        funcId1 = STD.getValueInt(value, 1, ',');
        funcId2 = STD.getValueInt(value, 2, ',');
        if (funcId1 == 146 && funcId2 == 217) {
            queryFund();
        }
        if (funcId1 == 16 && funcId2 == 7) {
            queryOptionPosition();
        }
    }

    /**
     * 查询资金
     */
    public void queryFund() {
        // The request carries the account id and trade password taken from app.qqAccountInfo.
        final TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        // Routes the reply to mainHandler, so it reaches onMessage with arg1 217.
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryTrade217(baseBean);
    }

    /**
     * 查询持仓
     */
    public void queryPosition() {
        L.i(TAG, "[146,218] 个股持仓查询");
        // The request carries the same account id and password as the other queries.
        final TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        // No handler is set here; the 218 reply goes to whatever handler mTradeqqNet already
        // holds.
        app.mTradeqqNet.queryPosition218(position);
    }

    /**
     * 查询委托单
     */
    public void queryOrders() {
        try {
            // Sends only while orderLoading is set; the reply arrives in onMessage as arg1 226.
            if (orderLoading) {
                TradeBaseBean baseBean = new TradeBaseBean();
                baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                if (app == null || app.mTradeqqNet == null) {
                    return;
                }
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.queryTrade226(baseBean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void queryOptionPosition() {
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        // The reply is handled in onMessage as arg1 7 and arg2 16, carrying an MDBFNew packet.
        app.mTradeqqNet.queryTrade7(baseBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Work happens only while the fragment is visible, because onHiddenChanged handles the
        // shown-again case.
        if (!isHidden()) {
            registerEventBus();
            refreshTradeState();
            // When not logged in, it fetches a token and logs in; an empty token ends the attempt
            // silently here, while loginThenOpen reports it.
            if (!app.isTradeLogin) {
                QLOptionsSDK.getInstance().getToken(getContext(), false, new GetTokenCallBack() {
                    @Override
                    public void tokenCallBack(String token) {
                        QLOptionsSDK.getInstance().setTokenValue(token);
                        if (!StringUtils.isEmpty(token)) {
                            showLoginWaiting();
                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                                @Override
                                public void onSuccess() {
                                    refreshTradeState();

                                    // A short worker waits 200 ms and then sets the logged-in
                                    // layouts; the finally block applies them even when the sleep
                                    // is interrupted.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                L.e(e.getMessage());
                                                Thread.currentThread().interrupt();
                                            } finally {
                                                applyLoginState(true);
                                            }
                                        }
                                    }.start();
                                }

                                @Override
                                public void onFailure(String error) {
                                    // On failure the error is shown and the layouts fall back to
                                    // the logged-out state.
                                    showMessageDialog("登录期权交易失败:" + error);
                                    applyLoginState(false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void applyLoginState(final boolean loggedIn) {
        try {
            // Callers include timer and worker threads, so the view changes are posted to the UI
            // thread. When the fragment is detached, getActivity() is null and the resulting
            // exception is caught and logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logged in shows the manage area and hides both login layouts; logged out
                    // shows only the relogin layout.
                    if (loggedIn) {
                        manageLayout.setVisibility(View.VISIBLE);
                        loginLayout.setVisibility(View.INVISIBLE);
                        reloginLayout.setVisibility(View.INVISIBLE);
                    } else {
                        manageLayout.setVisibility(View.INVISIBLE);
                        loginLayout.setVisibility(View.INVISIBLE);
                        reloginLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void showPositions(MDBF keyValuePacket) {
        L.d(TAG, "开始加载持仓列表");
        // Ignores replies that arrive after the fragment has left its activity.
        if (getActivity() == null) return;

        List<StockInfo> infoList = new ArrayList<>();
        positionList.clear();
        int recNum = keyValuePacket.getRecordCount();
        L.i(TAG, "recNum:" + recNum);
        // pendingCount is set only while positionLoading is true, as the number of 252 detail
        // replies the chain will wait for.
        if (positionLoading) {
            pendingCount = recNum;
        }
        if (recNum != 0) {
            double cfy = 0;
            for (int i = 0; i < recNum; i++) {
                // Each record is read by numeric field keys into a PositionInfo.
                keyValuePacket.moveToRecord(i);
                PositionInfo positionInfo = new PositionInfo();
                positionInfo.type = keyValuePacket.getInt(26);
                positionInfo.tradeMarket = keyValuePacket.getInt(7);
                positionInfo.kysl = keyValuePacket.getString(31);
                positionInfo.hydm = keyValuePacket.getString(20);
                positionInfo.gdzh = keyValuePacket.getString(5);
                positionInfo.typeName = keyValuePacket.getString(27);
                positionInfo.num = keyValuePacket.getString(34);
                positionInfo.hyType = keyValuePacket.getString(23);
                positionInfo.xj = keyValuePacket.getString(41);
                positionInfo.ccjj = keyValuePacket.getString(48);

                String cfyNum = keyValuePacket.getString(32);

                // A quantity that does not parse stays 0, so that position is listed but adds
                // nothing to the profit total.
                int num = 0;
                try {
                    num = Integer.valueOf(positionInfo.num);
                } catch (Exception e) {
                }
                // Only positions with a positive quantity add to floating profit.
                if (num > 0) {
                    cfy = sumProfit(cfy, cfyNum);
                }
                L.i("isne", cfyNum + "");

                positionList.add(positionInfo);

                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = positionInfo.hydm;
                // Trade market 1 or 18 maps to quote market 18; every other value maps to 19.
                stockInfo.market = (byte) (positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18 ? 18 : 19);
                infoList.add(stockInfo);
            }
            // The summed profit is shown once, after all records are read.
            showProfit(cfy);

            //保存持仓到数据库
            SqliteOperation.getInstance(getActivity()).setPositionInfos(positionList);
            List<Integer> typeList = new ArrayList<>();
            typeList.add(19);
            app.mHqNet.setHandler(mainHandler); //注册
        } else {
            // With no positions, the cached labels and values are drawn again. A floating profit
            // that is empty or contains "-" is blue; any other is red. Only slots that have an
            // entry in both labelTexts and valueTexts are drawn.
            int index = 0;
            for (TextView labelView : labelViews) {
                if (index >= labelTexts.size() || index >= valueTexts.size()) {
                    break;
                }
                // The floating-profit slot gets its colour from the cached value text; every other
                // slot keeps its colour.
                if (labelTexts.get(index).contains("浮动盈亏")) {
                    int color;
                    if (TextUtils.isEmpty(valueTexts.get(index)) || valueTexts.get(index).contains("-")) {
                        color = getResources().getColor(R.color.text_blue);
                    } else {
                        color = getResources().getColor(R.color.text_red);
                    }
                    valueViews.get(index).setTextColor(color);
                }
                labelViews.get(index).setText(labelTexts.get(index));
                valueViews.get(index).setText(valueTexts.get(index));
                index++;
            }
        }

        // Starts the detail chain at the last position; each 252 reply then asks for the one
        // before it (see onMessage). With 3 positions the first request is index 2.
        if (recNum > 0 && positionList != null && positionList.size() == recNum) {
            PositionInfo positionInfo = positionList.get(recNum - 1);
            queryStockDetail(positionInfo.tradeMarket, positionInfo.hydm, positionInfo.gdzh);
        }
    }

    @Override
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Replies are dropped while the fragment is hidden.
        if (msg == null || isHidden()) return;

        // what 100 carries trade replies, with arg1 as the function number and arg2 as the
        // sub-number.
        if (msg.what == 100) {
            if (msg.arg1 == 217) {
                if (msg.obj instanceof MDBF) {
                    MDBF keyValuePacket = (MDBF) msg.obj;
                    //首查7/16和217/146
                    if (funcId2 == 7 && funcId1 == 16) {
                        queryOptionPosition();
                    } else {
                        showQuoteFields(keyValuePacket);
                    }
                }
            } else if (msg.arg1 == 7 && msg.arg2 == 16) {
                // Option position replies use the MDBFNew packet type.
                showQuoteFieldsNew((MDBFNew) msg.obj);
            } else if (msg.arg1 == 218) {
                if (msg.obj instanceof MDBF) {
                    showPositions((MDBF) msg.obj);
                }
            } else if (msg.arg1 == 252 && msg.obj instanceof MDBF && positionLoading) {
                pendingCount--;

                MDBF keyValuePacket = (MDBF) msg.obj;

                OptionInfo optionInfo = new OptionInfo();
                optionInfo.hydm = keyValuePacket.getString(20);
                optionInfo.zqdm = keyValuePacket.getString(28);
                optionInfo.zqmc = keyValuePacket.getString(29);
                // An empty strike reads as 0.0; any other text must parse as a double.
                optionInfo.xqj = TextUtils.isEmpty(keyValuePacket.getString(27)) ? 0.0 : Double.parseDouble(keyValuePacket.getString(27));
                optionInfo.market = keyValuePacket.getInt(7);
                String t = keyValuePacket.getString(23);
                // "C" maps to type 0; any other value, including empty, maps to type 1.
                optionInfo.type = "C".equals(t) ? 0 : 1;
                optionList.add(optionInfo);

                int index = pendingCount - 1;
                L.i(optionInfo.toString() + " index:" + index);
                if (index > -1) {
                    PositionInfo positionInfo = positionList.get(index);
                    queryStockDetail(positionInfo.tradeMarket, positionInfo.hydm, positionInfo.gdzh);
                }

                // Clearing positionLoading ends the chain, so any later 252 reply and any
                // queryStockDetail call is ignored.
                if (pendingCount == 0) {
                    positionLoading = false;
                    sqliteOperation.setOptionInfos(optionList);
                    sqliteOperation.setPositionInfos(positionList);
                    List saveList = sqliteOperation.getMyNoticeItems(Boolean.valueOf(app.isTradeLogin));
                    onListSaved(saveList);
                }
            } else if (msg.arg1 == 226 && msg.obj instanceof MDBF && orderLoading) {
                // Cleared first, so only the first order reply is stored.
                orderLoading = false;
                MDBF keyValuePacket = (MDBF) msg.obj;
                List<OrderQueryInfo> infoList = new ArrayList<>();
                int num = keyValuePacket.getRecordCount();
                // Each order record keeps its contract code, contract type and deal date.
                for (int i = 0; i < num; i++) {
                    keyValuePacket.moveToRecord(i);
                    OrderQueryInfo queryInfo = new OrderQueryInfo();
                    queryInfo.hydm = keyValuePacket.getString(20);
                    queryInfo.hyType = keyValuePacket.getString(23);
                    queryInfo.cjDate = keyValuePacket.getString(53);
                    infoList.add(queryInfo);
                }
                sqliteOperation.setOrderQueryInfos(infoList);
                List saveList = sqliteOperation.getMyNoticeItems(Boolean.valueOf(app.isTradeLogin));
                onListSaved(saveList);
            } else if (108 == msg.arg2 && msg.arg1 == 152) { //风险测评结果
                MDBFNew keyValuePacketV2 = (MDBFNew) msg.obj;
                String accessToken = keyValuePacketV2.getString(1865); //ACCESS_TOKEN
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken", accessToken);
                    jsonObject.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                    String aesEnData = AesUtil.encryptDefault(jsonObject.toString());
                    String md5Token = MD5Util.toMD5(aesEnData);
                    String ENCRYTP_TOKEN = "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s";
                    String result = String.format(Locale.getDefault(), ENCRYTP_TOKEN, aesEnData, md5Token);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_qq");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", result);
                    intent.putExtra("ini_url", app.mConfigInfo.getIniUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
    }

    private void showQuoteFields(MDBF keyValuePacket) {
        // Ignores replies after the fragment has left its activity.
        if (getActivity() == null) return;

        try {
            valueTexts.clear();
            // The risk ratio is checked first, so the warning can appear before the values are
            // drawn.
            String ratio = keyValuePacket.getString(fieldId);
            checkRiskTip(ratio);
            int index = 0;
            // Values follow keyIds order; an empty field shows "- - -". valueTexts keeps every
            // value, even beyond the six views.
            for (Integer key : keyIds) {
                String value = keyValuePacket.getString(key);
                L.i(TAG, "key:" + key);
                String label = labelTexts.get(index);
                if (TextUtils.isEmpty(value)) {
                    value = "- - -";
                }
                valueTexts.add(value);

                if (index < valueViews.size()) {
                    valueViews.get(index).setText(value);
                }

                index++;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void onListSaved(List saveList) {

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Runs on the main thread; an event without a message is ignored.
        if (event.getMessage() != null) {
            onMessage(event.getMessage());
        }
    }

    /**
     * 显示行情数据
     */
    private void showQuoteFieldsNew(MDBFNew keyValuePacket) {
        // Same display logic as showQuoteFields but for MDBFNew packets, and no exception is
        // caught here.
        if (getActivity() == null) return;

        valueTexts.clear();
        // The risk ratio is read with the same fieldId as the MDBF path.
        String ratio = keyValuePacket.getString(fieldId);
        checkRiskTip(ratio);

        int index = 0;
        // Empty fields are drawn as "- - -"; indexes past the sixth view go only into valueTexts.
        for (Integer key : keyIds) {
            String value = keyValuePacket.getString(key);
            L.i(TAG, "key:" + key);
            String label = labelTexts.get(index);
            if (TextUtils.isEmpty(value)) {
                value = "- - -";
            }
            valueTexts.add(value);
            if (index < valueViews.size()) {
                valueViews.get(index).setText(value);
            }

            index++;
        }
    }

    private void setupMenuPage(int pager) {
        // The whole function-menu section is reread on every call, once per page built.
        int menuCount = tradeCfg.ReadInt("opt_期权首页功能菜单", "cn", 0);
        menuImages.clear();
        for (int i = 0; i < menuCount; i++) {
            int index = i + 1;
            String key = "c" + index;
            String config = tradeCfg.ReadString("opt_期权首页功能菜单", key, "");
            // Blank entries are skipped, so grid positions index only the non-blank list.
            if (config.length() > 0) {
                String label = STD.getValue(config, 1, ',');
                String res = STD.getValue(config, 2, ',');
                // Field 2 names a mipmap resource; a name that is not found gives id 0.
                int resId = getResources().getIdentifier(res, "mipmap", context.getPackageName());
                menuImages.add(new ImgInfo(resId, label));
            }
        }

        switch (pager) {
            // Page 0 shows the first menuPageSize entries, for example indices 0 to 7.
            case 0:
                List<ImgInfo> images = new ArrayList<>();
                int index = 0;
                for (ImgInfo imgInfo : menuImages) {
                    if (index < menuPageSize) {
                        images.add(imgInfo);
                    }
                    index++;
                }
                // On the first layout only, the pager takes the grid's measured height; the cast
                // requires the pager's parent to be a LinearLayout.
                menuGridFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            layoutParams.height = menuGridFirst.getMeasuredHeight();
                        }
                    }
                });

                menuGridFirst.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, images) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tv = (TextView) helper.getView(R.id.tv_label);

                        tv.setText(item.label);

                        DrawableUtils.setAroundDrawable(context, tv, 0, item.resId, 0, 0);
                        tv.setCompoundDrawablePadding(10);
                    }
                });
                // The listener stores the page index so a grid position maps back to menuImages.
                menuGridFirst.setOnItemClickListener(new MyOnItemClickListener(pager));
                break;
            // Page 1 shows every entry from menuPageSize on; with 11 entries that is indices 8 to
            // 10.
            case 1:
                List<ImgInfo> images1 = new ArrayList<>();
                int size = menuImages.size();
                for (int i = menuPageSize; i < size; i++) {
                    images1.add(menuImages.get(i));
                }
                menuGridOthers.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, images1) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tv = (TextView) helper.getView(R.id.tv_label);

                        tv.setText(item.label);

                        DrawableUtils.setAroundDrawable(context, tv, 0, item.resId, 0, 0);
                        tv.setCompoundDrawablePadding(10);
                    }
                });
                menuGridOthers.setOnItemClickListener(new MyOnItemClickListener(pager));
                break;
        }


    }


    /**
     * Keeps the dot row in step with the pager.
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {

        private List<ImageView> pageDots;

        /**
         * 这个方法有个参数position，代表哪个页面被选中。
         * 当用手指滑动翻页的时候，如果翻动成功了（滑动的距离够了，页面切换了），
         * 那么这个参数就是即将要显示的那个页面的位置
         */
        @Override
        public void onPageSelected(int position) {
            // Marks the dot at the selected position and resets every other dot.
            for (int i = 0; i < pageDots.size(); i++) {
                if (i == position) {
                    pageDots.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    pageDots.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * Uses the same dot list that loadConfig fills.
         */
        private MyPagerListener(List<ImageView> pageDots) {
            this.pageDots = pageDots;
        }
    }

    /**
     * 适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        private MyPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        //初始化一个页卡 类似ListView中getView方法
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added and returned as the page key, which isViewFromObject
            // compares by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        //销毁一个页卡
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same pre-built view; it stays in the list for reuse.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 显示浮动盈亏
     */
    public void showProfit(double cfy) {
        // Runs only when the configuration shows positions. "#.00" formats 1234.5 as "1234.50",
        // 0.5 as ".50" and -12.3 as "-12.30".
        if (app.mConfigInfo.isShowPosition()) {
            try {
                DecimalFormat sd = new DecimalFormat("#.00");
                String cfyStr = sd.format(cfy);

                //如果是浮动盈亏，更新涨跌的状态
                if (labelTexts.get(1).contains("浮动盈亏")) {
                    int color = cfy > 0 ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    valueViews.get(1).setTextColor(color);
                    valueViews.get(1).setText(cfyStr);
                }
                // Throws if fewer than two values exist; the catch logs it.
                valueTexts.set(1, cfyStr);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Adds one profit text to the running total; empty text leaves the total unchanged.
     */
    private double sumProfit(double all, String cfyNum) {
        double num = 0;
        if (!TextUtils.isEmpty(cfyNum)) {
            if (cfyNum.contains("-")) {
                try {
                    // For "-12.5" the split gives "" and "12.5", so -12.5 is added. A parse
                    // failure here leaves num at 0, which adds nothing.
                    num = Double.parseDouble(cfyNum.split("-")[1]);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }

                num = -num;
            } else {
                try {
                    // Text without "-" is parsed directly; if it fails the total is returned
                    // unchanged.
                    num = Double.parseDouble(cfyNum);
                } catch (Exception e) {
                    L.e(e.getMessage());
                    return all;
                }
            }
            all += num;
        }

        return all;
    }

    /**
     * 查询持仓合约信息
     */
    private void queryStockDetail(int market, String hydm, String gddm) {
        // Sends only while the position chain is active and the trade connection exists; the reply
        // comes back as arg1 252.
        if (positionLoading) {
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.queryQuota252(app.qqAccountInfo.mBasicInfo.ZJZH, market, hydm, gddm);
            }
        }
    }

    /**
     * 实时风险度超过100%时提示
     */
    private void checkRiskTip(String ratio) {
        // An empty ratio skips the check.
        if (TextUtils.isEmpty(ratio)) return;
        // The stored date defaults to today, given as an integer parsed from
        // DateUtils.getCurDate().
        int tip_date = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
        boolean tip = SPUtils.getInstance(context).getBoolean("ssfxd_tip");

        float riskRatio = 0;
        if (!TextUtils.isEmpty(ratio)) {
            // "123.5%" is read as 123.5 after the sign is removed; "1.2" is read as a fraction and
            // becomes 120. Text that does not parse throws to the caller.
            if (ratio.contains("%")) {
                riskRatio = Float.parseFloat(ratio.substring(0, ratio.length() - 1));//把百分号去掉
            } else {
                riskRatio = Float.parseFloat(ratio) * 100;
            }
            L.i(TAG, "实时风险度===" + riskRatio);
        }

        // On a different day than the stored one, the tip shows and today is stored. On the same
        // day it shows only if "ssfxd_tip" is not yet set, and then sets it and stores today.
        if (tip_date != Integer.parseInt(DateUtils.getCurDate())) {

            // The warning fires only above 100, so exactly 100 does not trigger it.
            if (riskRatio > 100) {
                showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else {

            // With no stored date the default is today, so the first check lands here. This method
            // never resets "ssfxd_tip" once it is set.
            if (!tip && riskRatio > 100) {
                showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }

        }
    }

    private void buildMenuItems() {
        // With no menu names it returns before clearing, so rows already in the layout stay.
        if (menuNames == null || menuNames.size() < 1) {
            return;
        }
        contentLayout.removeAllViews();
        int index = 0;
        for (String name : menuNames) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Each row's id is its position in menuNames.
            itemView.setId(index);
            // The last row hides its divider.
            if (index == menuNames.size() - 1) itemView.findViewById(R.id.divide).setVisibility(View.GONE);

            TextView tv = (TextView) itemView.findViewById(R.id.tv_name);
            tv.setText(name);
            View rl_item = itemView.findViewById(R.id.rl_item);
            // The click handler matches on the row title, not on its id.
            rl_item.setOnClickListener(new MyOnClickListener(name));
            contentLayout.addView(itemView);

            index++;
        }
    }

    private class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private int menuPage = 0;

        public MyOnItemClickListener(int menuPage) {
            this.menuPage = menuPage;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Page 1, position 2 maps to menuImages index 10. "行情" opens without login. Each
                // other label opens its feature when logged in, and otherwise passes loginThenOpen
                // a code that maps back to the same feature. An unknown label does nothing.
                ImgInfo imgInfo = menuImages.get(menuPage * menuPageSize + position);
                if (TextUtils.equals(imgInfo.label, "行情")) {
                    openFeature(0);
                } else if (TextUtils.equals(imgInfo.label, "下单")) {
                    if (app.isTradeLogin) {
                        openFeature(1);
                    } else {
                        loginThenOpen(3);
                    }
                } else if (TextUtils.equals(imgInfo.label, "撤单")) {
                    if (app.isTradeLogin) {
                        openFeature(2);
                    } else {
                        loginThenOpen(4);
                    }
                } else if (TextUtils.equals(imgInfo.label, "查询")) {
                    if (app.isTradeLogin) {
                        openFeature(3);
                    } else {
                        loginThenOpen(5);
                    }
                } else if (TextUtils.equals(imgInfo.label, "持仓")) {
                    if (app.isTradeLogin) {
                        openFeature(4);
                    } else {
                        loginThenOpen(6);
                    }
                } else if (TextUtils.equals(imgInfo.label, "行权")) {
                    if (app.isTradeLogin) {
                        openFeature(5);
                    } else {
                        loginThenOpen(7);
                    }
                } else if (TextUtils.equals(imgInfo.label, "锁定")) {
                    if (app.isTradeLogin) {
                        openFeature(6);
                    } else {
                        loginThenOpen(8);
                    }
                } else if (TextUtils.equals(imgInfo.label, "转账")) {
                    if (app.isTradeLogin) {
                        openFeature(7);
                    } else {
                        loginThenOpen(9);
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }

    }

    //触发某个操作时，XXSDK登录，再打开对应的界面
    private void loginThenOpen(final int action) {
        // Token fetch for an action the user asked for; an empty token shows a failure message
        // instead of logging in.
        QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
            @Override
            public void tokenCallBack(String token) {
                QLOptionsSDK.getInstance().setTokenValue(token);
                if (!StringUtils.isEmpty(token)) {
                    showLoginWaiting();
                    QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                        @Override
                        public void onSuccess() {
                            // Action codes: 0 refreshes the screen, 1 opens feature 13, 2 opens
                            // 11, 3 to 9 open features 1 to 7, and 10 opens 10. Any other code
                            // opens nothing.
                            if (action == 0) {
                                refreshTradeState();
                            } else if (action == 1) {
                                openFeature(13);
                            } else if (action == 2) {
                                openFeature(11);
                            } else if (action == 3) {
                                openFeature(1);
                            } else if (action == 4) {
                                openFeature(2);
                            } else if (action == 5) {
                                openFeature(3);
                            } else if (action == 6) {
                                openFeature(4);
                            } else if (action == 7) {
                                openFeature(5);
                            } else if (action == 8) {
                                openFeature(6);
                            } else if (action == 9) {
                                openFeature(7);
                            } else if (action == 10) {
                                openFeature(10);
                            }

                            // After 200 ms the logged-in layouts are applied, also when the sleep
                            // is interrupted.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        L.e(e.getMessage());
                                        Thread.currentThread().interrupt();
                                    } finally {
                                        applyLoginState(true);
                                    }
                                }
                            }.start();
                        }

                        @Override
                        public void onFailure(String error) {
                            // A failed login shows the error and restores the logged-out layouts.
                            showMessageDialog("登录期权交易失败:" + error);
                            applyLoginState(false);
                        }
                    });
                } else {
                    showMessageDialog("登录期权交易失败:无token值");
                }
            }
        });
    }

    class MyOnClickListener implements View.OnClickListener {
        String title;

        public MyOnClickListener(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // Titles are matched with contains, in order. "委托设置" is tested before "设置" because it
            // contains "设置" and would otherwise open the general settings screen.
            if (title.contains("重要通知")) {
                openFeature(8);
            } else if (title.contains("波动指数")) {
                openFeature(9);
            } else if (title.contains("组合申报")) {
                if (app.isTradeLogin) {
                    openFeature(10);
                } else {
                    loginThenOpen(10);
                }
            } else if (title.contains("合并行权")) {
                if (app.isTradeLogin) {
                    openFeature(11);
                } else {
                    loginThenOpen(2);
                }
            } else if (title.contains("合约筛选")) {
                openFeature(12);
            } else if (title.contains("策略交易")) {
                if (app.isTradeLogin) {
                    openFeature(13);
                } else {
                    loginThenOpen(1);
                }
            } else if (title.contains("委托设置")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (title.contains("设置")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        }
    }

    final void openFeature(int index) {
        // The quote check applies only when openFlavor is 75 and the app runs as an SDK; otherwise
        // the feature opens at once.
        if (app.openFlavor == 75 && app.isSdk) {
            if (!NettyManager.getInstance().isConnected(2)) {
                // initializingHq stops a second tap from starting a second initialisation.
                if (!initializingHq) {
                    initializingHq = true;
                    L.d("正在初始化数据,请稍等...");
                    showProgress("正在初始化数据,请稍等...");
                    QLOptionsSDK.getInstance().initHqData(new QLOptionsSDK.HqIsLoginListener() {
                        @Override
                        public void onSuccess() {
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // After quote data is ready a worker waits 1000 ms for feature
                                    // 0 and 500 ms for the others before clearing the flag and
                                    // opening the feature.
                                    if (index == 0) {
                                        SystemClock.sleep(1000);
                                    } else {
                                        SystemClock.sleep(500);
                                    }
                                    initializingHq = false;
                                    dismissProgress();
                                    startFeatureActivity(index);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure a toast is shown and the flag is cleared so the user can
                            // retry.
                            showToast("行情初始化数据失败");
                            initializingHq = false;
                            dismissProgress();
                        }
                    });
                } else {
                    // A tap during initialisation opens nothing; the flag is cleared after 2 s so
                    // a later tap can start again.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            initializingHq = false;
                        }
                    });
                }
            } else {
                startFeatureActivity(index);
            }
        } else {
            startFeatureActivity(index);
        }
    }

    boolean initializingHq = false;

    final void startFeatureActivity(int index) {
        // Set before any launch so onPause keeps the quote session for the child screen.
        isJumpToQQPage = true;
        if (index == 0) {
            Postcard bd = ARouter.getInstance().build("/hq/activity/QQBDActivity");
            bd.withBoolean("isFromHuaRongTradePage", true);
            bd.navigation();
        } else if (index == 1) {
            Intent intent;
            // The configuration chooses between the order screen and the sub-main screen opened at
            // tab 4.
            if (QlMobileApp.getInstance().mConfigInfo.isOrderActivityEnabled()) {
                intent = new Intent(getActivity(), OrderActivity.class);
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            // A ZxStockInfo with market 18 is stored as JSON under "hyinfo" before the order
            // screen opens.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = (byte) 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
            startActivity(intent);
        } else if (index == 2) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (index == 3) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (index == 4) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        } else if (index == 5) {
            startActivity(new Intent(getActivity(), ExerciseActivity.class));
        } else if (index == 6) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (index == 7) {
            startBankTransfer();
        } else if (index == 8) {
            Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        } else if (index == 9) {
            // Routed screens receive "isFromHuaRongTradePage" = true, like feature 0 and feature
            // 12.
            Postcard bd = ARouter.getInstance().build("/hq/activity/BDZSActivity");
            bd.withBoolean("isFromHuaRongTradePage", true);
            bd.navigation();
        } else if (index == 10) {
            Intent intent = new Intent(getActivity(), GroupDepositActivity.class);
            startActivity(intent);
        } else if (index == 11) {
            Intent intent = new Intent(getActivity(), HeBinExerciseActivity.class);
            startActivity(intent);
        } else if (index == 12) {
            Postcard bd = ARouter.getInstance().build("/hq/activity/HybjActivity");
            bd.withBoolean("isFromHuaRongTradePage", true);
            bd.navigation();
        } else if (index == 13) {
            Intent intent = new Intent(getActivity(), QLPolicySelectActivity.class);
            startActivity(intent);
        }
    }

    private void startBankTransfer() {
        // Opens the transfer screen with "BankTrans_Stock" set to true.
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The manage area opens the fund details; the login text runs loginThenOpen(0), which
        // refreshes this screen after login.
        if (id == R.id.line_manage) {
            isJumpToQQPage = true;
            startActivity(new Intent(getActivity(), MoneyInfoActivity.class));
        } else if (id == R.id.tv_login) {
            loginThenOpen(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters events and clears both loading flags, so late detail and order replies are
        // not processed.
        unregisterEventBus();
        positionLoading = false;
        orderLoading = false;
        // Without a trade connection the steps below are skipped, including the reset of
        // isJumpToQQPage.
        if (app.mTradeqqNet == null) return;
        // Detaches this fragment's handler so trade replies no longer reach it.
        app.mTradeqqNet.setHandler(null);

        applyLoginState(app.isTradeLogin);
        // With openFlavor 75 as an SDK, the quote session is closed unless the user is leaving for
        // one of this screen's own child screens.
        if (app.openFlavor == 75 && app.isSdk) {
            L.i("isJumpToQQPage", "===============" + isJumpToQQPage);
            if (!isJumpToQQPage) {
                L.i("isJumpToQQPage", "===============关闭页面" + isJumpToQQPage);
                QLOptionsSDK.getInstance().unInitHq();
            }
        }
        isJumpToQQPage = false;
    }
}
