/*
 * Shows the logged-in stock trading account's home screen: a header with name, account number and
 * broker icon; a four-value asset panel whose values can be masked; trade shortcut buttons; and a
 * menu list built from the trade INI configuration. initBase is the entry point on resume, on
 * un-hide and after a disconnect event. It reloads the configuration, redraws the header and sends
 * the asset and position queries listed in the "tra_首页" func entries. Replies come back through
 * onMessage, which fills the asset panel and caches up to three position records. A 3000 ms loop
 * repeats the asset query while the fragment is resumed.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.ReLoginForGp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 类描述：交易-股票
 */
public final class TradeStockFragment extends BaseFragment implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = TradeStockFragment.class.getSimpleName();

    // ------------------------------- View -------------------------------
    private LinearLayout llZjxq;
    /**
     * Paired with llZjxq: showMaskedLayout keeps exactly one of the two visible, and onClick sends
     * both to the same fund detail screen.
     */
    private LinearLayout llZjxq1;
    private CheckBox checkboxPwd;
    // 总资产：
    private TextView tvTotalAssets;
    private TextView tvTotalAssetsMasked; // 总资产(遮蔽后)
    // 最新市值：
    private TextView tvMarketValue;
    private TextView tvMarketValueMasked; // 市值(遮蔽后)
    // 可用资金：
    private TextView tvAvailableFunds;
    private TextView tvAvailableMasked;   // 可用资金(遮蔽后)
    // 账户浮亏盈亏：
    private TextView tvFloatPnl;
    private TextView tvFloatPnlMasked;    // 浮亏盈亏(遮蔽后)

    // 用户信息
    private TextView tvCustomer; // 客户：
    private TextView tvAccount;  // 账户管理
    private TextView tvAccountNo;

    // 交易按钮
    private TextView tvTradeBuy;
    private TextView tvTradeSell;
    private TextView tvPosition;
    private TextView tvCancelOrder;
    private TextView tvQuery;
    private LinearLayout llContent;
    private Button btnStockOut;
    private ImageView ivIcon;

    // ------------------------------- data -------------------------------
    private final List<TextView> labelsRow1 = new ArrayList<>();
    /**
     * initViews adds four label views to each row. loadHomeConfig writes the same configured
     * caption into slot i of both rows, so the plain and masked panels always show the same
     * captions.
     */
    private final List<TextView> labelsRow2 = new ArrayList<>();
    /**
     * Holds the last record built by updatePositions. That same object is also the last entry of
     * positionList.
     */
    private StockPosition stockPosition;
    /**
     * Holds MDBF field keys in "tra_首页" c1..cN order. Its position decides the target in
     * showAccountAssets: 0 total assets, 1 floating P&L, 2 market value, 3 available funds.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();
    /**
     * MDBF field keys from "tra_股票持仓资金". updatePositions reads positions 0..5 of this list, so the
     * section must give at least six entries.
     */
    private final List<Integer> positionFieldKeys = new ArrayList<>();
    /**
     * Rebuilt on every asset reply. Its first three entries are persisted by
     * saveStockPositionCache.
     */
    private final List<StockPosition> positionList = new ArrayList<>();
    /**
     * Menu captions from "tra_股票首页菜单". menuValues is filled in parallel, so position i in one list
     * matches position i in the other.
     */
    private ArrayList<String> menuNames;
    private ArrayList<String> menuValues;
    /**
     * Assigned only by the logout button for brokers where isZhhtBrokers() is true. certSuccess
     * checks it for null, so the cert result is acted on only after that path ran.
     */
    private CertLoginPresenter certLoginPresenter;
    /**
     * Guards the 152 reply so that at most one risk-check web page opens per request.
     * onRiskEvaluationClick clears it before sending, and onMessage sets it after handling.
     */
    private boolean webViewOpened = false;
    /**
     * 配置文件
     */
    private MIniFile tradeCfg;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. It
     * only drives the periodic refresh.
     */
    private final Handler mHandler = new Handler();
    /**
     * Self-rescheduling poll. Each run sends the asset query without a progress dialog and then
     * posts itself again 3000 ms later. onResume starts the loop and onPause removes it, so it
     * runs only while the fragment is resumed.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            L.i("123", "111");
            requestStockBaseInfo(false);
            mHandler.postDelayed(mRefreshRunnable, 3000);
        }
    };

    /**
     * Returns a new, empty UserInfo on every call. Nothing from the logged-in account is filled
     * in.
     */
    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    @Override
    public void certSuccess() {
        // Only set when the logout button started a cert login. On success the presenter is
        // detached, netty connection 1 is disconnected and the ZHHT module reloads its account.
        if (certLoginPresenter != null) {
            certLoginPresenter.destroy();
            NettyManager.getInstance().disconnect(1);
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(QqZhhtServiceConsumer.INSTANCE);
        }
    }

    @Override
    public void certFail(final String errorMsg) {
    }

    /**
     * One instance per menu row, holding that row's caption. A tap dispatches on the caption text,
     * not on a position or id.
     */
    class MyOnClickListener implements View.OnClickListener {
        String menuTitle;

        public MyOnClickListener(String menuTitle) {
            this.menuTitle = menuTitle;
        }

        @Override
        public void onClick(View v) {
            // The branches use substring tests, and the first match wins. A caption containing
            // both "风险等级对照表" and "风险测评" therefore opens the table, and a caption matching none of
            // the phrases does nothing.
            if (menuTitle.contains("银证转账")) {
                openBankTransfer();
            } else if (menuTitle.contains("修改交易密码")) {
                openModifyTradePwd();
            } else if (menuTitle.contains("修改口令密码")) {
                openModifyPasswordPwd();
            } else if (menuTitle.contains("修改资金密码")) {
                openModifyFundPwd();
            } else if (menuTitle.contains("风险等级对照表")) {
                openRiskLevelTable();
            } else if (menuTitle.contains("投资者适当性评估")) {
                openSuitabilityAssessment();
            } else if (menuTitle.contains("电子签名约定书")) {
                openElectronicSignatureAgreement();
            } else if (menuTitle.contains("风险测评")) {
                onRiskEvaluationClick();
            } else if (menuTitle.contains("账户基础信息")) {
                openAccountInfo();
            } else if (menuTitle.contains("待办事项")) {
                openPendingTasks();
            }
        }
    }

    /**
     * Opens the routed pending-tasks screen with from_where "from_gp" and token_flag "1", titled
     * with the txt_sdx_dbsx string.
     */
    private void openPendingTasks() {
        Postcard t = ARouter.getInstance().build("/options/activity/AnXinAgencyActivity");
        t.withString("from_where", "from_gp");
        t.withString("token_flag", "1");
        t.withString("title", getString(R.string.txt_sdx_dbsx));
        t.navigation();
    }

    /**
     * Here from_where is passed as the int 2, unlike the string extra used by openPendingTasks.
     */
    private void openAccountInfo() {
        Postcard t = ARouter.getInstance().build("/options/activity/LianXunAccountInfoActivity");
        t.withInt("from_where", 2);
        t.navigation();
    }

    /**
     * Three paths are chosen in order. First, the fragment's configType equal to 78. Second,
     * app.mConfigInfo.getConfigType() equal to 13. Otherwise, a plain RiskCheckActivity launch
     * with a questionnaire title.
     */
    private void onRiskEvaluationClick() {
        if (configType == 78) {
            String mutualInfoUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
            if (TextUtils.isEmpty(mutualInfoUrl)) {
                // Fallback target used when the account's QQBIniURL is empty. It goes down the
                // non-http branch below.
                mutualInfoUrl = "./QLSys/cyRisk.ql,1";
            }
            // A value starting with "http" is handed to the system browser via ACTION_VIEW. Any
            // other value is treated as a local path followed by a comma-separated index.
            if (mutualInfoUrl.toLowerCase().startsWith("http") || mutualInfoUrl.toLowerCase().startsWith("https")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse(mutualInfoUrl);
                intent.setData(url);
                startActivity(intent);
            } else {
                // The index is the first character of the part after the first comma. For
                // "./QLSys/cyRisk.ql,1", split gives ["./QLSys/cyRisk.ql", "1"], so the index is
                // "1". If there is no comma, urls[1] throws, the exception is swallowed and "1" is
                // kept.
                String protocalIndex = "1";
                try {
                    String[] urls = mutualInfoUrl.split(",");
                    protocalIndex = urls[1].substring(0, 1);
                    L.d(TAG, "mutualInfoClick: " + protocalIndex);
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", protocalIndex);
                    bundle.putInt("from_where", 2);
                    intent.putExtras(bundle);
                    // Started for result with request code 1, unlike the other risk-check
                    // launches, which use plain startActivity.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else if (app.mConfigInfo.getConfigType() == 13) {
            // Cleared before sending so that the coming 152 reply is allowed to open the web page
            // in onMessage.
            webViewOpened = false;
            connectGpTrade("2");
        } else {
            try {
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 2);
                bundle.putString("paper_title", "风险测评");//分类问卷的标题
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * The three password screens share one route and differ only in pwd_type: 1 for trade, 4 for
     * passcode and 2 for fund, following their menu captions.
     */
    private void openModifyTradePwd() {
        Postcard t = ARouter.getInstance().build("/options/activity/ModfiyPwdActivity");
        t.withBoolean("modfiy_pwd", false);
        t.withInt("pwd_type", 1);
        t.navigation();
    }

    private void openModifyPasswordPwd() {
        Postcard t = ARouter.getInstance().build("/options/activity/ModfiyPwdActivity");
        t.withBoolean("modfiy_pwd", false);
        t.withInt("pwd_type", 4);
        t.navigation();
    }

    private void openModifyFundPwd() {
        Postcard t = ARouter.getInstance().build("/options/activity/ModfiyPwdActivity");
        t.withBoolean("modfiy_pwd", false);
        t.withInt("pwd_type", 2);
        t.navigation();
    }

    /**
     * Loads the URL from the feng_xian_url string resource in the in-app web view.
     */
    private void openRiskLevelTable() {
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", getString(R.string.feng_xian_url));
        startActivity(intent);
    }


    /**
     * Launch failures, including a null activity, are caught and logged, so a tap after detach
     * does nothing.
     */
    private void openSuitabilityAssessment() {
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 2);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * is_stock true is passed so the agreement screen is opened for the stock account.
     */
    private void openElectronicSignatureAgreement() {
        try {
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * Does nothing for a null or empty menuNames, leaving any rows already present. Otherwise it
     * clears llContent and inflates one row per caption.
     */
    private void buildMenuViews() {
        if (menuNames == null || menuNames.size() < 1) {
            return;
        }

        llContent.removeAllViews();
        int index = 0;
        for (String str : menuNames) {
            View item = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // The view id is the row index, so ids run 0..n-1 in menu order.
            item.setId(index);
            // Only the last row hides its divider. With three menus, rows 0 and 1 keep it and row
            // 2 drops it.
            if (index == menuNames.size() - 1) {
                item.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            TextView name = (TextView) item.findViewById(R.id.tv_name);
            name.setText(str);
            item.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(str));
            llContent.addView(item);
            index++;
        }
    }


    /**
     * EventBus delivers this on the main thread. Only events carrying a Message are forwarded to
     * onMessage.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getMessage() != null) {
            onMessage(event.getMessage());
        }
    }

    /**
     * 主动请求股票基本信息
     *
     * @param isShowProgress false:请求时不显示进度条 true:请求时显示进度条
     */
    public void requestStockBaseInfo(boolean isShowProgress) {
        // Sends nothing when no stock trade connection exists. The isShowProgress dialog is
        // dismissed by onMessage on any reply.
        if (app.mTradegpNet == null) {
            return;
        }
        if (isShowProgress) {
            showProgress("请求数据,请稍后...");
        }
        StockBaseBean bean = new StockBaseBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradegpNet != null) {
            // Routes this connection's replies to mainHandler, which onPause later clears. Without
            // this, a reply would go to whichever handler was set last.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBaseQuery(bean, 0);
        }
        L.d(TAG, "send_146_2" + "bean.zjzh:" + bean.zjzh);
    }

    /**
     * Always rebuilds both menu lists and fieldKeys, then the menu rows. A later call therefore
     * replaces the earlier configuration rather than appending to it.
     */
    private void loadHomeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        menuNames = new ArrayList<>();
        menuValues = new ArrayList<>();
        // Section count "cn" defaults to 0, which yields empty lists. buildMenuViews then leaves
        // llContent untouched.
        int menuCount = tradeCfg.ReadInt("tra_股票首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            String key = "c" + (i + 1);
            String tmps = tradeCfg.ReadString("tra_股票首页菜单", key, "");
            // Each cN entry is a comma-separated record. The caption and the value are taken from
            // fields 1 and 3 via STD.getValue.
            String menuNmae = STD.getValue(tmps, 1, ',');
            String menuValue = STD.getValue(tmps, 3, ',');
            menuNames.add(menuNmae);
            menuValues.add(menuValue);
        }
        // The count comes from the same section that dispatchFuncConfig reads with "funcnum". Each
        // entry i writes into labelsRow1.get(i) and labelsRow2.get(i), which hold four views, so
        // "cn" is expected to be at most four.
        int funcCount = tradeCfg.ReadInt("tra_首页", "cn", 0);
        fieldKeys.clear();
        for (int i = 0; i < funcCount; i++) {
            String key = "c" + (i + 1);
            String tmps = tradeCfg.ReadString("tra_首页", key, "");
            String name = STD.getValue(tmps, 1, ',');
            labelsRow1.get(i).setText(name);
            labelsRow2.get(i).setText(name);
            String col = STD.getValue(tmps, 3, ',');
            // Field 3 of the entry is itself split on ':', and its first part is the integer MDBF
            // key used to read the value from the asset reply.
            int filedKey = STD.getValueInt(col, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
        }
        buildMenuViews();
    }

    /**
     * Rebuilds positionFieldKeys from "tra_股票持仓资金" using the same "field 3, then first ':' part"
     * rule as loadHomeConfig.
     */
    private void loadPositionFieldKeys() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int size = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        positionFieldKeys.clear();
        for (int j = 0; j < size; j++) {
            String key = "c" + (j + 1);
            String tmp = tradeCfg.ReadString("tra_股票持仓资金", key, "");
            String col = STD.getValue(tmp, 3, ',');
            int filedKey = STD.getValueInt(col, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            positionFieldKeys.add(filedKey);
        }
    }

    /**
     * All three keys are blanked first, so any key without a matching record ends up empty.
     * Records go in list order into the plain, _US and _HK keys. With zero records, or more than
     * three, all three keys stay empty.
     */
    private void saveStockPositionCache() {
        SPUtils.getInstance(getContext()).putString("TradeStock_Stock", "");
        SPUtils.getInstance(getContext()).putString("TradeStock_Stock_US", "");
        SPUtils.getInstance(getContext()).putString("TradeStock_Stock_HK", "");
        if (1 == positionList.size()) {
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock", new Gson().toJson(positionList.get(0)));
        } else if (2 == positionList.size()) {
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock", new Gson().toJson(positionList.get(0)));
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock_US", new Gson().toJson(positionList.get(1)));
        } else if (3 == positionList.size()) {
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock", new Gson().toJson(positionList.get(0)));
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock_US", new Gson().toJson(positionList.get(1)));
            SPUtils.getInstance(getContext()).putString("TradeStock_Stock_HK", new Gson().toJson(positionList.get(2)));
        }
    }

    /**
     * Uses app.mTMenu if it has items. Otherwise it falls back to the JSON stored under
     * "txbj_menu", and adopts it into app.mTMenu only if it parses to a non-empty list.
     */
    private void prepareTradeMenu() {
        TMenu mTMenu = app.mTMenu;
        if (mTMenu == null || mTMenu.menuList.isEmpty()) {
            // Gson returns null for a missing or empty stored string, which the null check below
            // covers.
            TMenu parsedMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
            if (parsedMenu != null && parsedMenu.menuList.size() > 0) {
                mTMenu = parsedMenu;
                app.mTMenu = mTMenu;
            }
        }
        // With no menu from either source, it returns before writing "hyinfo". The trade screen
        // then opens with whatever "hyinfo" already held.
        if (app.mTMenu == null || app.mTMenu.menuList.size() <= 0) {
            return;
        }
        TypeTmenu typeTmenu = app.mTMenu.menuList.get(0);

        // Stores a fresh ZxStockInfo(1) as JSON under "hyinfo" in the shared preferences.
        ZxStockInfo zxStockInfo = new ZxStockInfo(1);
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
    }

    /**
     * Shown only when getQSIDFromMIniFile() returns 61 or 50, echoInfo is non-empty and the
     * "isRemindLastLoginInfor" flag is true.
     */
    private void showLastLoginInfoDialog() {
        if (app.getQSIDFromMIniFile() == 61 || app.getQSIDFromMIniFile() == 50) {
            boolean isRemindLastLoginInfor = app.spUtils.getBoolean("isRemindLastLoginInfor", false);
            // Both buttons clear the flag, so the dialog appears once per time the flag is set.
            // Touching outside cannot dismiss it, which leaves the flag set.
            if (!StringUtils.isEmpty(app.echoInfo) && isRemindLastLoginInfor) {
                final DialogUtils dialog = new DialogUtils(context, "登录信息回显", app.echoInfo, null, true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }

                    @Override
                    public void onClickOk() {
                        dialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }
                });
            }
        }
    }

    /**
     * 刷新账户信息
     */
    private void refreshAccountInfo() {
        // Reads the masking preference directly, not from the checkbox, so it matches whatever
        // onCheckedChanged last stored.
        if (app == null) {
            return;
        }
        // When masking is on, the name and account are masked before display. The
        // same checkbox state also switches the asset layouts.
        if (isDeIdentificationEnabled()) {
            tvCustomer.setText("欢迎您," + StringUtils.truncateWithStars(1, app.gpAccountInfo.mBasicInfo.NAME));
            tvAccountNo.setText("账号:" + StringUtils.maskSensitive(app.gpAccountInfo.mBasicInfo.ZJZH));
        } else {
            tvCustomer.setText("欢迎您," + app.gpAccountInfo.mBasicInfo.NAME);
            tvAccountNo.setText("账号:" + app.gpAccountInfo.mBasicInfo.ZJZH);
        }

    }

    /**
     * Shared with the checkbox through the "is_de_identification_gp" preference. The default is
     * false, meaning unmasked.
     */
    private boolean isDeIdentificationEnabled() {
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_gp", false);
    }


    /**
     * BankTrans_Stock is passed as false to the transfer route.
     */
    private void openBankTransfer() {
        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/GPTransferActivity");
        postcard.withBoolean("BankTrans_Stock", false);
        postcard.navigation();
    }


    /**
     * The base class handles the event first. A re-init happens only on a type-3 event whose data
     * is the string "DisconnectGPSucceed", and only if the fragment is both visible and resumed.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String && TextUtils.equals("DisconnectGPSucceed", (String) event.getData()) && !isHidden() && resumed) {
            initBase();
        }
    }

    /**
     * Un-hiding re-runs initBase, because hidden fragments get no onResume of their own.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    /**
     * Stops the poll and detaches this fragment's handler from the connection. The catch covers a
     * null mTradegpNet, so onPause never throws.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            mHandler.removeCallbacks(mRefreshRunnable);
            app.mTradegpNet.setHandler(null);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * EventBus is registered only when configType is 49, and onDestroy unregisters under the same
     * condition.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (configType == 49) {
            registerEventBus();
        }
        if (!isHidden()) {
            initBase();
            showLastLoginInfoDialog();
        }
        // Starts the refresh loop even while hidden, so a hidden-but-resumed fragment keeps
        // polling.
        mHandler.postDelayed(mRefreshRunnable, 3000);
    }


    /**
     * Mirrors the conditional registration in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configType == 49) {
            unregisterEventBus();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_stock;
    }

    /**
     * Unified-order mode relabels the first two buttons as plain buy and sell. Config types 3002
     * and 3001 hide the sell button entirely.
     */
    @Override
    public void initAdapter() {
        if (app.mConfigInfo.isUnifiedOrder()) {
            tvTradeBuy.setText("买入");
            tvTradeSell.setText("卖出");
        }
        if (app.mConfigInfo.getConfigType() == 3002 || app.mConfigInfo.getConfigType() == 3001) {
            tvTradeSell.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and attaches the click and check listeners. The label lists are filled in
     * the row-by-row order that loadHomeConfig and fieldKeys rely on.
     */
    @Override
    public void initViews() {
        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tvCustomer = (TextView) rootView.findViewById(R.id.tv_customer);
        tvAccountNo = (TextView) rootView.findViewById(R.id.tv_khh);
        tvCustomer = (TextView) rootView.findViewById(R.id.tv_customer);
        tvAccount = (TextView) rootView.findViewById(R.id.tv_account);
        tvAccount.setOnClickListener(this);

        checkboxPwd = (CheckBox) rootView.findViewById(R.id.checkbox_pwd);
        // The listener is attached before setChecked below. If the stored flag is true,
        // onCheckedChanged fires and writes the same value back, shows the masked layout and
        // refreshes the header text.
        checkboxPwd.setOnCheckedChangeListener(this);
        TextView tv_label = (TextView) rootView.findViewById(R.id.tv_label);
        TextView tv_label2 = (TextView) rootView.findViewById(R.id.tv_label2);
        TextView tv_label3 = (TextView) rootView.findViewById(R.id.tv_label3);
        TextView tv_label4 = (TextView) rootView.findViewById(R.id.tv_label4);
        labelsRow1.add(tv_label);
        labelsRow1.add(tv_label2);
        labelsRow1.add(tv_label3);
        labelsRow1.add(tv_label4);

        TextView tv_label5 = (TextView) rootView.findViewById(R.id.tv_label_1);
        TextView tv_label6 = (TextView) rootView.findViewById(R.id.tv_label2_1);
        TextView tv_label7 = (TextView) rootView.findViewById(R.id.tv_label3_1);
        TextView tv_label8 = (TextView) rootView.findViewById(R.id.tv_label4_1);
        labelsRow2.add(tv_label5);
        labelsRow2.add(tv_label6);
        labelsRow2.add(tv_label7);
        labelsRow2.add(tv_label8);

        tvTotalAssets = (TextView) rootView.findViewById(R.id.tv_zzc);
        tvMarketValue = (TextView) rootView.findViewById(R.id.tv_zsz);
        tvAvailableFunds = (TextView) rootView.findViewById(R.id.tv_kequ);
        tvFloatPnl = (TextView) rootView.findViewById(R.id.tv_fdyk);

        tvTotalAssetsMasked = (TextView) rootView.findViewById(R.id.tv_zzc_1);
        tvMarketValueMasked = (TextView) rootView.findViewById(R.id.tv_zsz_1);
        tvAvailableMasked = (TextView) rootView.findViewById(R.id.tv_kequ_1);
        tvFloatPnlMasked = (TextView) rootView.findViewById(R.id.tv_fdyk_1);
        // 交易按钮
        tvTradeBuy = (TextView) rootView.findViewById(R.id.tv_trade_buy);
        tvTradeBuy.setOnClickListener(this);
        tvTradeSell = (TextView) rootView.findViewById(R.id.tv_trade_sell);
        tvTradeSell.setOnClickListener(this);
        btnStockOut = (Button) rootView.findViewById(R.id.btn_stock_out);
        btnStockOut.setOnClickListener(this);
        tvPosition = (TextView) rootView.findViewById(R.id.tv_position);
        tvPosition.setOnClickListener(this);
        tvCancelOrder = (TextView) rootView.findViewById(R.id.tv_chedan);
        tvCancelOrder.setOnClickListener(this);
        tvQuery = (TextView) rootView.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);

        llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);

        llZjxq = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        llZjxq.setOnClickListener(this);

        llZjxq1 = (LinearLayout) rootView.findViewById(R.id.ll_zjxq_1);
        llZjxq1.setOnClickListener(this);


        // The explicit showMaskedLayout call covers the unchecked case, where setChecked(false)
        // changes nothing and the listener does not fire.
        checkboxPwd.setChecked(isDeIdentificationEnabled());
        showMaskedLayout(checkboxPwd.isChecked());
    }

    /**
     * Runs only while the stock account is logged in, so the header and queries never run without
     * an account.
     */
    public void initBase() {
        if (app != null && app.isGpLogin) {
            // Forces the loaders below to fetch a fresh configuration handle.
            tradeCfg = null;
            if (app.mBrokersInfo != null) {
                String iconName = "appicon_" + app.mBrokersInfo.qsdm;
                // Looks up "appicon_" plus the broker code as a mipmap. getIdentifier returns 0
                // when no such resource exists, and the default login_icon is used instead.
                int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                L.i(TAG, "imgId:" + imgId);
                ivIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
            }

            // The config must load before dispatchFuncConfig sends queries, so that fieldKeys is
            // ready when the asset reply arrives.
            loadHomeConfig();

            refreshAccountInfo();
            // 股票资产处理，dispatchFuncConfig();里面会进行请求
            dispatchFuncConfig();
        }
    }


    /**
     * Reads "funcnum" and the func1..funcN entries from "tra_首页". The first two comma fields of
     * each entry are a main and child type.
     */
    private void dispatchFuncConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int funcCount = tradeCfg.ReadInt("tra_首页", "funcnum", 0);
        if (funcCount <= 0) {
            return;
        }
        for (int i = 0; i < funcCount; i++) {
            String key = "func" + (i + 1);
            String funcContent = tradeCfg.ReadString("tra_首页", key, "");
            int mainType = STD.getValueInt(funcContent, 1, ',');
            int childType = STD.getValueInt(funcContent, 2, ',');
            L.i(TAG, "mainType:" + mainType + " childType:" + childType);
            // The pair 146/10 sends the position query and 146/2 sends the asset query. Entries
            // with other pairs are ignored, and repeated entries send repeated queries.
            if (mainType == 146 && childType == 10) {
                requestStockPositions(false);
            }
            if (mainType == 146 && childType == 2) {
                requestStockBaseInfo(false);
            }
        }
    }

    /**
     * Fills the four asset slots in fieldKeys order, reading each key from the reply's current
     * record. Masked views always get "****" but share the value's color. A fifth or later key is
     * read and logged but displayed nowhere.
     */
    private void showAccountAssets(MDBF data) {
        if (getActivity() == null || data == null) {
            return;
        }
        int index = 0;
        for (int key : fieldKeys) {
            String value = data.getString(key);
            L.i(TAG, "key:" + key + " value:" + value);
            // Empty values get per-slot defaults: "" for total assets and market value, "0.0" for
            // floating P&L and "0.00%" for available funds.
            if (index == 0) {
                tvTotalAssets.setText(TextUtils.isEmpty(value) ? "" : value);
                tvTotalAssetsMasked.setText("****");
            } else if (index == 1) {
                tvFloatPnl.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                tvFloatPnlMasked.setText("****");
                // Blue is used when the value is empty or contains "-", and red otherwise. For
                // example, "-12.30" shows blue and "12.30" shows red.
                int color = TextUtils.isEmpty(value) || value.contains("-") ? getResources().getColor(R.color.text_blue) : getResources().getColor(R.color.text_red);
                tvFloatPnl.setTextColor(color);
                tvFloatPnlMasked.setTextColor(color);
            } else if (index == 2) {
                tvMarketValue.setText(TextUtils.isEmpty(value) ? "" : value);
                tvMarketValueMasked.setText("****");
            } else if (index == 3) {
                tvAvailableFunds.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                tvAvailableMasked.setText("****");
                int color = TextUtils.isEmpty(value) || value.contains("-") ? getResources().getColor(R.color.text_blue) : getResources().getColor(R.color.text_red);
                tvAvailableFunds.setTextColor(color);
                tvAvailableMasked.setTextColor(color);
            }
            index++;
        }
        // The same reply also carries the position records, so the panel and the cache always come
        // from one response.
        updatePositions(data);
    }

    /**
     * Reloads positionFieldKeys, clears positionList, and builds one StockPosition per record from
     * keys 0..5. When the reply has no records it returns before caching, so the three stored keys
     * keep their previous values.
     */
    private void updatePositions(MDBF data) {
        if (getActivity() == null || data == null) {
            return;
        }
        loadPositionFieldKeys();
        positionList.clear();
        int recNum = data.getRecordCount();
        if (recNum <= 0) {
            return;
        }
        L.i(TAG, "recNum:" + recNum);

        for (int i = 0; i < recNum; i++) {
            // Each field read applies to the record selected here, so the move must come before
            // the getString calls.
            data.moveToRecord(i);
            stockPosition = new StockPosition();
            stockPosition.zzc = data.getString(positionFieldKeys.get(0));
            stockPosition.zyk = data.getString(positionFieldKeys.get(1));
            stockPosition.zsz = data.getString(positionFieldKeys.get(2));
            stockPosition.kqzj = data.getString(positionFieldKeys.get(3));
            stockPosition.kyzj = data.getString(positionFieldKeys.get(4));
            stockPosition.fdyk = data.getString(positionFieldKeys.get(5));

            positionList.add(stockPosition);
        }
        saveStockPositionCache();
    }

    /**
     * Sends request 152 with the credentials of qqAccountInfo, not gpAccountInfo. The reply is
     * routed to mainHandler, which is created here if it does not yet exist.
     */
    private void connectGpTrade(String strNl) {
        showProgress(getString(R.string.loading));
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradegpNet.setHandler(mainHandler);
        TradeNetProcess.sendStringRequest152(app.mTradegpNet, app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, strNl);
    }

    /**
     * Dismisses the progress dialog for every message first. Only what 100 is handled, and arg1
     * picks the reply kind.
     */
    @Override
    public void onMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 100:
                L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (msg.arg1 == 2) {
                    dismissProgress();
                    if (msg.obj instanceof MDBF) {
                        showAccountAssets((MDBF) msg.obj);
                    }
                } else if (msg.arg1 == 152) {
                    dismissProgress();
                    // A repeated 152 reply is dropped after the first one opened the page, until
                    // onRiskEvaluationClick clears the flag again.
                    if (webViewOpened) {
                        return;
                    }
                    MDBFNew packet = (MDBFNew) msg.obj;
                    // The token is read from field 1865 of the reply.
                    String token = packet.getString(1865);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", token);
                        jsonObject.put("acctCode", app.gpAccountInfo.mBasicInfo.ZJZH);
                        // The token and fund account go into a JSON object, which is AES-encrypted
                        // with AesUtil.encryptDefault. The ciphertext's MD5 serves as the check
                        // value, and both are passed to the risk-check web page as a query-style
                        // TOKEN_VALUE.
                        String encryp = AesUtil.encryptDefault(jsonObject.toString());
                        String validate = MD5Util.toMD5(encryp);
                        String tokenValue = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encryp, validate);
                        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                        intent.putExtra("from_where", "from_gp");
                        intent.putExtra("title", getString(R.string.txt_rise_check));
                        intent.putExtra("TOKEN_VALUE", tokenValue);
                        intent.putExtra("ini_url", app.mConfigInfo.getRiskCheckUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                    // Set even when building the intent threw, so a failed attempt also blocks
                    // further 152 replies.
                    webViewOpened = true;
                }
                break;
        }
    }


    /**
     * A sticky subscription, so a type-3 LoginEvent posted before registration is still delivered.
     * It acts only for configType 49 once the view exists and the stock account is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(LoginEvent event) {
        if (configType == 49 && event.getType() == 3 && btnStockOut != null && app.isGpLogin) {
            btnStockOut.callOnClick();
            // Removing the sticky event stops it from triggering another logout when the
            // subscriber registers again.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Dispatches on view id. Position, cancel and query use the shared order screen only in
     * unified-order mode. Otherwise each opens its own screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_account) {
            Intent gpAccountIntent = new Intent(getActivity(), AccountManageActivity.class);
            gpAccountIntent.putExtra("from_which_page_account", 11);
            requireActivity().startActivity(gpAccountIntent);
        } else if (id == R.id.btn_stock_out) {
            // For brokers where isZhhtBrokers() is true, the service from getQqZhhtService() is
            // logged out and a cert login is started. Its success path is handled in certSuccess.
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(service -> service.logout());
                certLoginPresenter = new CertLoginPresenter(this, getLifecycle());
                certLoginPresenter.start();
            }
            // 断开netty
            OptTradeMDBFRespListener respListener = ((BaseOptTradeNettyNet) app.mTradegpNet.netty).getResponseListener();
            respListener.setNetty(null);

            // The logged-in flag is cleared along with closing the connection and stopping both
            // re-login and reconnect helpers. initBase and the LoginEvent handler check this flag.
            app.isGpLogin = false;
            app.mTradegpNet.closeConnect();
            ReLoginForGp.getInstance().stop();
            ReconnectGpNetty.getInstance().stop();

            // 未登录期权交易时离开当前页面，否则刷新交易页
            if (!app.isTradeLogin) {
                if (getActivity() instanceof QLMainActivity) {
                    QLMainActivity activity = (QLMainActivity) getActivity();
                    activity.switchTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
                return;
            }
            // When the option trade login is still active, the parent TradeFragment is switched to
            // index 0 and redrawn.
            if (getParentFragment() instanceof TradeFragment) {
                ((TradeFragment) getParentFragment()).selectedIndex = 0;
                ((TradeFragment) getParentFragment()).showSelectedFragment();
            }
        } else if (id == R.id.tv_trade_buy) {
            // The buy tab is index 0. It sets isPurchase and isMarket true before opening either
            // the order screen or SubMainActivity at sub_index 4.
            prepareTradeMenu();
            app.isPurchase = true;
            app.isMarket = true;
            if (app.mConfigInfo.isOrderActivityEnabled()) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("second_sub_index", 0);
                requireActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("second_sub_index", 0);
                intent.putExtra("sub_index", 4);
                intent.putExtra("is_stock", true);
                requireActivity().startActivity(intent);
            }
        } else if (id == R.id.tv_trade_sell) {
            prepareTradeMenu();
            // Unified-order sell sets isPurchase false with isMarket true. The other mode sets
            // isPurchase true with isMarket false. Both then open tab index 1.
            if (app.mConfigInfo.isUnifiedOrder()) {
                app.isPurchase = false;
                app.isMarket = true;
            } else {
                app.isPurchase = true;
                app.isMarket = false;
            }
            if (app.mConfigInfo.isOrderActivityEnabled()) {
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("second_sub_index", 1);
                requireActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("second_sub_index", 1);
                intent.putExtra("sub_index", 4);
                intent.putExtra("is_stock", true);
                requireActivity().startActivity(intent);
            }
        } else if (id == R.id.tv_position) {
            // Tab indexes in the shared order screen are 2 for positions, 3 for cancel and 4 for
            // query.
            if (app.mConfigInfo.isUnifiedOrder()) {
                prepareTradeMenu();
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("second_sub_index", 2);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    intent.putExtra("second_sub_index", 2);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);
                }
            } else {
                ARouterUtils.navigate("/hsstock/activity/StockOpenActivity");
            }
        } else if (id == R.id.tv_chedan) {
            if (app.mConfigInfo.isUnifiedOrder()) {
                prepareTradeMenu();
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("second_sub_index", 3);
                    requireActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    intent.putExtra("second_sub_index", 3);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);
                }
            } else {
                ARouterUtils.navigate("/hsstock/activity/StockWithdrawActivity");
            }
        } else if (id == R.id.tv_query) {
            if (app.mConfigInfo.isUnifiedOrder()) {
                prepareTradeMenu();
                if (app.mConfigInfo.isOrderActivityEnabled()) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("second_sub_index", 4);
                    requireActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    intent.putExtra("second_sub_index", 4);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);
                }
            } else {
                startActivity(new Intent(getActivity(), StockQueryActivity.class));
            }
        } else if (id == R.id.ll_zjxq || id == R.id.ll_zjxq_1) {
            // Both asset layouts open the fund detail screen with query type "tra_资金信息详情" for the
            // stock account.
            ARouter.getInstance().build("/options/activity/MoneyDetailActivity").withString("query_type", "tra_资金信息详情").withBoolean("is_stock", true).navigation();
        }
    }

    /**
     * 主动请求股票持仓数据
     *
     * @param isShowProgress false:不显示进度条 true：显示进度条
     */
    public void requestStockPositions(boolean isShowProgress) {
        // Mirrors requestStockBaseInfo: nothing is sent without a connection, and replies go to
        // mainHandler.
        if (app.mTradegpNet == null) {
            return;
        }
        if (isShowProgress) {
            showProgress("请求数据,请稍后...");
        }
        StockPos pos = new StockPos();
        pos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // The query starts at offset 0 with market 0 and num 50.
        pos.start = 0;
        pos.market = 0;
        pos.num = 50;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockPosQuery(pos);
        }
        L.e(TAG, "send_146_10");

    }

    /**
     * Persists the new masking choice first, because refreshAccountInfo reads it from preferences.
     * It then swaps the asset layouts and redraws the name and account.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.checkbox_pwd) {
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_gp", isChecked);
            showMaskedLayout(isChecked);
            refreshAccountInfo();
        }
    }

    /**
     * Exactly one of the two asset layouts is visible at a time. Checked shows ll_zjxq_1, and
     * unchecked shows ll_zjxq.
     */
    private void showMaskedLayout(boolean isChecked) {
        if (isChecked) {
            llZjxq.setVisibility(View.GONE);
            llZjxq1.setVisibility(View.VISIBLE);
        } else {
            llZjxq.setVisibility(View.VISIBLE);
            llZjxq1.setVisibility(View.GONE);
        }
    }
}
