/*
 * Shows an order screen whose content fragment is chosen by the type code of the current
 * instrument, which is parsed from the JSON stored under "hyinfo" in preferences on every call.
 * The header offers back, refresh (passed on to a registered RefreshListener), a watchlist toggle
 * and a right-hand drawer menu. When enabled, it also shows left and right arrows that cycle
 * through ContractListInfo and rewrite "hyinfo". For type code 4, a handler task repeated every 3
 * seconds between onResume and onPause sends a position query. A matching message is parsed into
 * StockPosition records using field keys from the trade config, saved to preferences and announced
 * with a sticky event. Watchlist membership is decided by comparing zqdm against the application's
 * list, which toggleZx edits and saves as JSON.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.sellalia.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.NotSupportFragment;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.event.RefreshZijinEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockType;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 委托交易界面
 */
public final class OrderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OrderActivity.class.getSimpleName();

    private TextView titleText;         // tv_title工具条标题
    private TextView cancelAllText;     // 全撤按钮
    private TextView backText;          // 返回按钮
    private ImageView refreshImage;     // 刷新按钮
    private ImageView moreImage;        // 更多按钮
    private ImageView zxImage;          // 自选
    private ImageView leftImage, rightImage;
    private DrawerLayout drawerLayout;

    public MenuRightFragment menuRightFragment;
    private MIniFile tradeCfg;

    /**
     * Shared by the header icon, the drawer switch and toggleZx, so toggleZx must only run after
     * this holds the current membership.
     */
    private boolean inZxList = false;   //当前合约 是否在自选列表
    /**
     * Only flips when the drawer is fully opened or fully closed, so onBackPressed treats a
     * half-open drawer as closed.
     */
    private boolean drawerOpened =false; //抽屉菜单是否打开
    /**
     * Read from the intent extra "second_sub_index" (default 0) and passed to the new subject
     * fragment as "lastIndex".
     */
    private int secondSubIndex = 0;
    /**
     * Filled by loadFileKeys. onMessage reads positions 0 to 5, so it needs at least six keys.
     */
    private final List<Integer> fileKeys = new ArrayList<>();
    private final List<StockPosition> stockPositions = new ArrayList<>();
    /**
     * Reused as a scratch object while rows are read. Each row gets a fresh instance, so the list
     * entries are never shared.
     */
    private StockPosition stockPosition;

    // 子界面
    private Fragment subjectFragment;

    /**
     * Reposts itself after every run, so one post from onResume keeps it going every 3000 ms until
     * onPause removes it. The query is sent only while the current instrument has type code 4, but
     * the task keeps rescheduling for other types too.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (StockType.getStockTypeByStock(getZxStockInfo()) == 4) {
                requestPosition();
            }
            mHandler.postDelayed(refreshRunnable, 3000L);
        }
    };

    /**
     * Only one listener is kept, so a later setRefreshListener call replaces the earlier one. When
     * none is set, the refresh button does nothing.
     */
    private RefreshListener refreshListener;

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }


    public interface RefreshListener {
        public void onRefresh();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_order_activity);
    }

    @Override
    protected void initData() {
        updateTitle();
    }

    @Override
    protected void initIntentData() {
        secondSubIndex = getIntent().getIntExtra("second_sub_index", 0);
    }

    @Override
    protected void initViews() {
        FragmentTransaction subjectBuilder = getSupportFragmentManager().beginTransaction();
        // Type code 4 takes a config-selected subject fragment, and type code 10 takes the
        // fragment routed at the options path. Any other type commits an empty transaction, which
        // leaves fl_container as the layout defines it.
        if (StockType.getStockTypeByStock(getZxStockInfo()) == 4) {
            if (qlMobileApp.mConfigInfo.useNewSubjectFragment()) {
                Postcard postcard = ARouter.getInstance().build("/hsstock/fragment/SubjectFragmentNew");
                postcard.withInt("lastIndex", secondSubIndex);
                subjectFragment = (Fragment) postcard.navigation();
                // Router navigation can return null here, so NotSupportFragment is put in its
                // place rather than passing null to replace.
                subjectBuilder.replace(R.id.fl_container, subjectFragment != null ? subjectFragment : new NotSupportFragment());
            } else {
                subjectFragment = ARouterUtils.getFragment("/hsstock/fragment/SubjectFragment");
                subjectBuilder.replace(R.id.fl_container, subjectFragment);
            }
        } else if (StockType.getStockTypeByStock(getZxStockInfo()) == 10) {
            subjectFragment = ARouterUtils.getFragment("/options/fragment/OrderOptionsFragment");
            subjectBuilder.replace(R.id.fl_container, subjectFragment);
        }
        subjectBuilder.commit();

        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        zxImage = (ImageView) findViewById(R.id.iv_zx);
        moreImage = (ImageView) findViewById(R.id.iv_more);
        refreshImage = (ImageView) findViewById(R.id.iv_refresh);
        cancelAllText = (TextView) findViewById(R.id.tv_cancel_all);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);

        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // Locked closed, the drawer cannot be swiped open by the user but can still be opened in
        // code. The more button, through openRightMenu, is therefore the only way in.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        initDrawerListener();
        menuRightFragment = new MenuRightFragment();
        // The listener must be set before the fragment is added, so drawer switch changes reach
        // toggleZx from the start.
        menuRightFragment.setOnAddZxListener(addZxListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.id_right_menu, menuRightFragment);
        transaction.commit();

        // The arrows show only when the config allows contract switching and the instrument has
        // type code 10. Example: the config is on but the type code is 4, so both are GONE.
        leftImage.setVisibility((qlMobileApp.mConfigInfo.showSwitchContract() && StockType.getStockTypeByStock(getZxStockInfo()) == 10) ? View.VISIBLE : View.GONE);
        rightImage.setVisibility((qlMobileApp.mConfigInfo.showSwitchContract() && StockType.getStockTypeByStock(getZxStockInfo()) == 10) ? View.VISIBLE : View.GONE);

        refreshImage.setVisibility(View.VISIBLE);
        refreshImage.setImageResource(R.mipmap.tbt_refresh);
        moreImage.setVisibility(View.VISIBLE);
        zxImage.setVisibility(View.VISIBLE);
        cancelAllText.setVisibility(View.GONE);

        // setImageTintList exists only from API 21, so older devices keep the untinted arrows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (qsdm == 9) {
                ColorStateList colorStateList = SkinManager.getInstance().convertToColorStateList(R.color.color_tint);
                leftImage.setImageTintList(colorStateList);
                rightImage.setImageTintList(colorStateList);
            }
        }
    }


    @Override
    protected void initListeners() {
        // Both arrows share one handler, and switchContract tells them apart by view id.
        RxViewUtil.clicks(1000L, v -> switchContract(v), leftImage, rightImage);
        backText.setOnClickListener(this);
        zxImage.setOnClickListener(zxClickListener);
        moreImage.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult:" + resultCode);
        // Results are forwarded to the subject fragment only when the result code is 990 and the
        // instrument has type code 4. Every other result stops after the log line.
        if (resultCode == 990) {
            if (StockType.getStockTypeByStock(getZxStockInfo()) == 4) {
                if (subjectFragment != null) {
                    subjectFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerOpened) {
            closeDrawer();
        } else {
            finish();
        }
    }

    /**
     * All three keys are blanked first so that a shorter result leaves no stale entry behind.
     * Example: two records write TradeStock_Stock and TradeStock_Stock_US, and TradeStock_Stock_HK
     * stays empty. With zero records, or more than three, all three keys stay empty.
     */
    private void saveTradeStocks() {
        SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock", "");
        SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock_US", "");
        SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock_HK", "");
        if (1 == stockPositions.size()) {
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock", new Gson().toJson(stockPositions.get(0)));
        } else if (2 == stockPositions.size()) {
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock", new Gson().toJson(stockPositions.get(0)));
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock_US", new Gson().toJson(stockPositions.get(1)));
        } else if (3 == stockPositions.size()) {
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock", new Gson().toJson(stockPositions.get(0)));
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock_US", new Gson().toJson(stockPositions.get(1)));
            SPUtils.getInstance(OrderActivity.this).putString("TradeStock_Stock_HK", new Gson().toJson(stockPositions.get(2)));
        }
        L.i(TAG, "TRADESTOCK_STOCK:" + SPUtils.getInstance(OrderActivity.this).getString("TradeStock_Stock"));
        //通知刷新股票资金
        EventBus.getDefault().postSticky(new RefreshZijinEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback here stops the queries while the screen is not in the foreground.
        // Without it, the repost chain would keep running in the background.
        mHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Membership is recomputed on every resume, because another screen may have edited the
        // watchlist meanwhile.
        updateZxStatus();
        if (StockType.getStockTypeByStock(getZxStockInfo()) == 4) {
            requestPosition();
        }
        // The first query is sent at once above, and the repeating task starts 3000 ms later.
        mHandler.postDelayed(refreshRunnable, 3000L);
    }

    private void loadFileKeys() {
        // The config is loaded lazily once and then reused.
        if (tradeCfg == null) {
            tradeCfg = qlMobileApp.getTradeCfg();
        }
        // "cn" holds how many "c<n>" entries follow, and a missing value gives 0 keys. Keys are
        // appended without clearing the list, so after the first call onMessage keeps reading the
        // keys loaded first.
        int count = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        String s;
        for (int i = 0; i < count; i++) {
            //取第3段（逗号分隔）中冒号前的字段号
            s = tradeCfg.ReadString("tra_股票持仓资金", "c" + (i + 1), "");
            s = STD.getValue(s, 3, ',');
            // Worked example: an entry "a,b,12:x,y" gives the third segment "12:x", and its first
            // colon-separated part gives key 12.
            int fileKey = STD.getValueInt(s, 1, ':');
            L.i(TAG, "filedKey:" + fileKey);
            fileKeys.add(fileKey);
        }
    }

    // 通过 股票代码取的 自选股中的 ZxStockInfo
    private void updateZxStatus() {
        // Branches on market only to decide the first flag of updateMenuItems: it is true only for
        // a market matched by HqUtil.isQq, and the isgp and other branches pass the same values.
        ZxStockInfo hyInfo = getZxStockInfo();
        if (hyInfo == null) return;
        if (HqUtil.isgp(hyInfo.market)) {
            menuRightFragment.updateMenuItems(false, true);
        } else if (HqUtil.isQq(hyInfo.market)) {
            menuRightFragment.updateMenuItems(true, true);
        } else {
            menuRightFragment.updateMenuItems(false, true);
        }
        boolean in = false;
        // Membership is an exact zqdm match against the application list; a null zqdm on both
        // sides also counts as a match.
        for (ZxStockInfo zxStockInfo : qlMobileApp.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, hyInfo.zqdm)) {
                in = true;
                break;
            }
        }
        inZxList = in;
        menuRightFragment.setZixuanState(inZxList);
    }

    /**
     * Unlike updateZxStatus, this resets inZxList first, so an instrument with an empty zqdm ends
     * up not in the list and the icon is hidden. The drawer is updated only if it has been
     * created, since setTitle can run this before initViews.
     */
    private void updateZxButton() {
        ZxStockInfo stockInfo = getZxStockInfo();
        inZxList = false;
        if (stockInfo == null || StringUtils.isEmpty(stockInfo.zqdm)) {
            zxImage.setVisibility(View.INVISIBLE);
        } else {
            zxImage.setVisibility(View.VISIBLE);
            //更新自选按钮图标
            boolean in = false;
            for (ZxStockInfo zxStockInfo : qlMobileApp.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo.zqdm, stockInfo.zqdm)) {
                    in = true;
                    break;
                }
            }
            inZxList = in;
            if (inZxList) {
                zxImage.setImageResource(R.mipmap.btn_del_zx);
            } else {
                zxImage.setImageResource(R.mipmap.btn_add_zx);
            }
        }
        if (menuRightFragment != null) {
            menuRightFragment.setZixuanState(inZxList);
        }
    }

    /**
     * 点击自选按钮事件
     */
    public View.OnClickListener zxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleZx();
        }
    };

    /**
     * 滑动菜单自选按钮事件
     */
    private final MenuRightFragment.OnAddZxListener addZxListener = new MenuRightFragment.OnAddZxListener() {
        @Override
        public void onZixuanChanged(boolean isChecked) {
            // toggleZx branches on the value stored here, so isChecked true takes the removal
            // branch and false takes the adding branch.
            inZxList = isChecked;
            // The spinner is shown before toggleZx, which hides it again once the list has been
            // changed and saved.
            menuRightFragment.setProgressVisible(true);
            toggleZx();
        }
    };

    private void openRightMenu() {
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * 自选添加删除
     */
    private void toggleZx() {
        L.d(TAG, "是否已加入自选:" + inZxList);
        ZxStockInfo hyInfo = getZxStockInfo();
        // If no instrument can be read, the toggle is abandoned and nothing is saved.
        if (hyInfo == null) return;
        if (inZxList) {
            inZxList = false;
            for (ZxStockInfo zxStockInfo : qlMobileApp.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo.zqdm, hyInfo.zqdm)) {
                    // Only the first match is removed, and breaking right after the removal stops
                    // the loop from stepping further through the changed list.
                    qlMobileApp.mZxStockInfos.remove(zxStockInfo);
                    break;
                }
            }
            zxImage.setImageResource(R.mipmap.btn_add_zx);
        } else {
            inZxList = true;
            // Nothing checks for duplicates here, so correctness depends on inZxList being
            // accurate before the call.
            qlMobileApp.mZxStockInfos.add(hyInfo);
            zxImage.setImageResource(R.mipmap.btn_del_zx);
        }
        menuRightFragment.setProgressVisible(false);
        menuRightFragment.setZixuanState(inZxList);

        // The whole list is saved as JSON under "zx_data" after every toggle, then MultiEvent(4)
        // is posted so other views can refresh.
        qlMobileApp.spUtils.putString("zx_data", new Gson().toJson(qlMobileApp.mZxStockInfos));
        EventBus.getDefault().post(new MultiEvent(4));
    }

    /**
     * Parses preferences on every call, so callers always see the latest "hyinfo", including one
     * just written by switchContract. An empty string gives a blank ZxStockInfo rather than null,
     * whose zqdm is left for updateZxButton to check.
     */
    public ZxStockInfo getZxStockInfo() {
        String jsonStr = qlMobileApp.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(jsonStr)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(jsonStr, ZxStockInfo.class);
    }

    public void updateTitle() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        setTitle(zxStockInfo == null ? "" : zxStockInfo.name, zxStockInfo == null ? 0 : (int) zxStockInfo.market);
    }

    /**
     * Credentials are copied from the stock account into the request. If mTradegpNet is null,
     * nothing is sent and only the log line runs. The handler is set before sending, so replies
     * arrive through onMessage.
     */
    public void requestPosition() {
        //股票持仓资金
        StockBaseBean bean = new StockBaseBean();
        bean.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
        if (qlMobileApp.mTradegpNet != null) {
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            qlMobileApp.mTradegpNet.sendStockBaseQuery(bean, 0);
        }
        L.d(TAG, "send_146_2" + "bean.zjzh:" + bean.zjzh);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.iv_more) {
            openRightMenu();
        } else if (v.getId() == R.id.iv_refresh) { // 刷新
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    private void setTitle(String title, int marketType) {
        // The watchlist icon is refreshed on every title change, even when the title is empty.
        updateZxButton();
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
            TextSizeUtils.setTextSize(titleText, OrderActivity.this, R.dimen.page_top_title_size);
            HqUtil.showBDMarketDrawableLeft(context, titleText, marketType);
        } else {
            HqUtil.showBDMarketDrawableLeft(context, titleText, -1);
        }
    }

    /**
     * 更新右边按钮  则 交易 左右切换
     *
     */
    private void setNavButtonsVisible(int visibility) {
        if (qlMobileApp.mConfigInfo.showSwitchContract()) {
            leftImage.setVisibility(visibility);
            rightImage.setVisibility(visibility);
        }
    }

    /**
     * 更新 tv_title
     *
     * @param title
     */
    public void updateTitleIfChanged(String title, int marketType) {
        // Skips empty titles and ones equal after trimming. Example: "ABC " against a shown "ABC"
        // leaves the header untouched.
        if (!TextUtils.isEmpty(title) && !titleText.getText().toString().trim().equals(title.trim())) {
            setTitle(title, marketType);
        }
    }

    /**
     * 更新 title 隐藏和显示
     */
    public void updateHeader(String title, int marketType, boolean showRefresh, boolean showZx, boolean showMore) {
        updateTitleIfChanged(title, marketType);
        refreshImage.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        zxImage.setVisibility(showZx ? View.VISIBLE : View.GONE);
        moreImage.setVisibility(showMore ? View.VISIBLE : View.GONE);
    }

    /**
     * 从左右两边切换合约按钮
     */
    private void switchContract(View btn) {
        int position;
        ContractListInfo contractListInfo = ContractListInfo.getInstance();
        position = contractListInfo.currentIndex;
        List<StockInfo> stockInfos = contractListInfo.stockInfos;

        ZxStockInfo hyInfo = getZxStockInfo();
        if (hyInfo == null) return;

        // The arrow visibility is reset from the market before anything else, so a null button
        // still refreshes it.
        if (HqUtil.isQq(hyInfo.market)) {
            setNavButtonsVisible(View.VISIBLE);
        } else if (HqUtil.isgp(hyInfo.market)) {
            setNavButtonsVisible(View.GONE);
        }

        if (btn == null) {
            return;
        }
        if (stockInfos == null || stockInfos.size() == 0) {
            return;
        }
        //首先更新左右合约
        StockInfo stockInfo = null;
        // The index wraps in both directions. Example: with 5 contracts, left from index 0 goes to
        // 4, and right from index 4 goes to 0.
        if (btn.getId() == R.id.iv_left) {
            position--;
            if (position < 0) {
                position = stockInfos.size() - 1;
            }
            stockInfo = stockInfos.get(position);
            contractListInfo.currentIndex = position;
        } else if (btn.getId() == R.id.iv_right) {
            position++;
            if (position > (stockInfos.size() - 1)) {
                position = 0;
            }
            stockInfo = stockInfos.get(position);
            contractListInfo.currentIndex = position;
        }
        if (stockInfo != null) {
            updateTitleIfChanged(stockInfo.zqmc, stockInfo.market);
            ZxStockInfo info = new ZxStockInfo();
            info.name = stockInfo.zqmc;
            info.market = stockInfo.market;
            info.zqdm = stockInfo.zqdm;
            // stockType 0 is stored as "C", and every other value as "P".
            info.hytype = stockInfo.stockType == 0 ? "C" : "P";
            info.priceTimes = stockInfo.priceTimes;
            info.zqlb = stockInfo.zqlb;
            // Rewriting "hyinfo" is what makes later getZxStockInfo calls, the title and the
            // watchlist button see the new contract.
            SPUtils.getInstance(OrderActivity.this).putString("hyinfo", new Gson().toJson(info));
        }
        if (stockInfo != null) {
            EventBus.getDefault().postSticky(new StockChangeEvent(stockInfo.zqdm, stockInfo.market, stockInfo.zqmc_qq));
        }
        // Both events are posted even when neither arrow id matched and no contract changed.
        EventBus.getDefault().postSticky(new MultiEvent(6));
        EventBus.getDefault().postSticky(new MultiEvent(4, Integer.valueOf(6)));

        //刷新版头按钮状态
        updateZxButton();
    }

    /**
     * 监听抽屉关闭 和打开
     */
    private void initDrawerListener() {
        // 使用DrawerListener
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            /**
             * 当抽屉被滑动的时候调用此方法，slideOffset 表示 滑动的幅度（0-1）
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shifts the main content left along with the drawer. Example: a 300 px drawer at
                // offset 0.5 moves child 0 by -150 px.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), -drawerView.getMeasuredWidth() * slideOffset);
            }

            /**
             * 当一个抽屉被完全打开的时候被调用
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                L.d(TAG, "抽屉菜单 打开");
                drawerOpened = true;
                // Each time the drawer opens, the current account numbers are copied into the
                // application fields for the menu to use.
                qlMobileApp.QQZJZH = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
                qlMobileApp.GPZJZH = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            }

            /**
             * 当一个抽屉完全关闭的时候调用此方法
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                L.d(TAG, "抽屉菜单 关闭");
                drawerOpened = false;
            }

            /**
             * 当抽屉滑动状态改变的时候调用此方法 可能是 STATE_IDLE,STATE_SETTLING,STATE_DRAGGING
             * STATE_IDLE是什么都没做时的状态
             * STATE_SETTLING是达到临界值时切换到打开或关闭状态
             * STATE_DRAGGING滑动时的状态
             */
            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });

    }

    @Override
    public void onMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Only this combination of what, arg1 and arg2 rebuilds the positions. Any other message
        // is just logged.
        if (message.what == 100 && message.arg1 == 2 && message.arg2 == 146) {
            dismissProgress();
            Object object = message.obj;
            if (object instanceof MDBF) {
                MDBF mdbf = (MDBF) object;
                loadFileKeys();
                // The list is cleared before refilling, so it mirrors only the latest reply. If
                // the object is not an MDBF, the previous positions remain.
                stockPositions.clear();
                int num = mdbf.getRecordCount();
                L.i(TAG, "recNum:" + num);
                for (int i = 0; i < num; i++) {
                    mdbf.moveToRecord(i);
                    stockPosition = new StockPosition();
                    // Each column is read by the field key at a fixed index: 0 to 5 map in turn to
                    // zzc, zyk, zsz, kqzj, kyzj and fdyk.
                    stockPosition.zzc = mdbf.getString(fileKeys.get(0));
                    stockPosition.zyk = mdbf.getString(fileKeys.get(1));
                    stockPosition.zsz = mdbf.getString(fileKeys.get(2));
                    stockPosition.kqzj = mdbf.getString(fileKeys.get(3));
                    stockPosition.kyzj = mdbf.getString(fileKeys.get(4));
                    stockPosition.fdyk = mdbf.getString(fileKeys.get(5));
                    stockPositions.add(stockPosition);
                }
                // Saved after every reply, even one with no records, which blanks all three stored
                // entries.
                saveTradeStocks();
            }
        }
    }
}
