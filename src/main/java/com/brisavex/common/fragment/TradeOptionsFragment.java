/*
 * Runs the options trading home page: it shows the account holder and a row of fund figures whose
 * labels and field keys come from the trade config file, plus a configurable menu and buttons that
 * lead to the order, cancel, open, lock and query screens. On resume it reloads the config and
 * sends trade requests for fund, position, order and group data, and every reply comes back
 * through mainHandler into onMessage, which dispatches on msg.arg1 and msg.arg2. The fund replies
 * fill the index-aligned lists labelNames, fieldKeys and valueTexts before the values are written
 * into four parallel lists of slot views. A holding reply starts a quote request and a chain of
 * per-contract detail requests, and the detail, order and group results are stored through
 * SqliteOperation and shown in an expiry reminder dialog. A 15-second timer repeats the fund and
 * holding queries until onPause cancels it, and three static flags make the reminder data load
 * once per login until the logout button resets them.
 */
package com.brisavex.common.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.PurchaseLimitApplicationActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
import com.brisavex.ui.caifu.sdx.CaiFuModifyYuLiuXinInfoActivity;
import com.brisavex.ui.lianxun.sdx.LianXunAccountInfoActivity;
import com.brisavex.yun.activity.YunWebActivity;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.sdx.SDXManageActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
* Function : 交易界面
*/
public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = TradeOptionsFragment.class.getSimpleName();

    private ImageView iconView;//券商信息
    private TextView customerText;//客户信息
    private TextView accountText;//交易账号
    private TextView manageText;//账户管理
    private TextView orderText;//委托下单
    private TextView cancelOrderText;//委托撤单
    private TextView positionText;//我要开仓
    private TextView lockText;//权利仓锁定解锁
    private TextView queryText;//查询
    private Button unLoginButton;//注销

    /**
     * Masking switch. Its checked state is saved under is_de_identification_qq, decides which of
     * the two fund panels is visible, and decides whether refreshAccountInfo masks the name and
     * account.
     */
    private CheckBox pwdCheckBox;

    private LinearLayout contentLayout; //首页其他菜单容器布局
    /**
     * Plain fund panel, visible while masking is off. Tapping either this panel or the masked one
     * opens MoneyDetailActivity for the opt_银衍资金表 query.
     */
    private LinearLayout zjxqLayout; // 资金详情布局
    /**
     * Masked fund panel, visible while the checkbox is checked. Its value views (subValueViews)
     * are always given "****" instead of the real figure, so only the labels and colours carry
     * information there.
     */
    private LinearLayout zjxqDetailLayout; // 资金详情布局 去除标识
    /**
     * Slot views for the fund row. labelViews, valueViews, subLabelViews and subValueViews are
     * indexed together and grow from four to six entries for config types 31 and 35, so all four
     * lists must stay the same length.
     */
    private List<TextView> labelViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    private List<TextView> subLabelViews = new ArrayList<>();
    private List<TextView> subValueViews = new ArrayList<>();
    /**
     * Packet field keys read by loadConfig, index-aligned with labelNames. There is one key per
     * configured fund item, and the items may outnumber the view slots.
     */
    private List<Integer> fieldKeys = new ArrayList<>();
    private List<String> labelNames = new ArrayList<>();
    /**
     * Display strings from the latest fund reply, index-aligned with fieldKeys. The list is
     * cleared and refilled on each fund reply, and updateProfit and the no-position path of
     * showPositions read it.
     */
    private List<String> valueTexts = new ArrayList<>();
    /**
     * Menu titles from the opt_期权首页菜单 section. MyOnClickListener matches them by substring, so the
     * config text alone decides which screen a row opens.
     */
    private ArrayList<String> menuTitles; //首页其他菜单名称
    private ArrayList<String> menuCodes;  //首页其他菜单功能码
    private MIniFile configFile;
    /**
     * Field key tested by checkRiskTip. When the real-time risk section lists several entries, the
     * last one read wins; the key stays 0 while that section is empty.
     */
    private int riskFieldKey;//实时风险度key

    private SqliteOperation sqliteOperation;
    /**
     * Rebuilt from each holding reply. updateProfit rewrites fdyk and nowPrice on these same
     * objects, and the 252 detail chain picks positions from it by index.
     */
    private List<PositionInfo> positions = new ArrayList<>();//持仓
    private double totalFloatProfit = 0;//浮动盈亏
    /**
     * Number of 252 detail replies still expected. It is -1 until a holding reply sets it to the
     * record count while needPositionReload is true.
     */
    private int remainingCount = -1;//记录剩余数量
    /**
     * Contracts collected from 252 replies during one detail chain. They are stored and cleared
     * when the chain ends, and also cleared when a non-empty holding reply arrives.
     */
    private List<OptionInfo> optionInfos = new ArrayList<>();//期权持仓到期数据
    /**
     * Set once a holding reply has been parsed into positions. It is only used to log how long the
     * detail chain took.
     */
    private long lastQueryTime;//记录刷新持仓时间

    /**
     * Tags sent with quote requests and read back from the quote reply (arg1 36). 50 marks quotes
     * for option positions and 51 marks quotes for group positions.
     */
    private int positionPageId = 50;
    private int groupPageId = 51;
    private List<GroupPositionInfo> groupPositions = new ArrayList<>();
    private TextView accountAnalyzeView;//账户分析
    private Dialog remindDialog;
    private ListView listView;
    private QuickAdapter quickAdapter;
    private CertLoginPresenter certPresenter;

    /**
     * These three flags are static, so they outlive this fragment instance. Once the detail chain,
     * the order reply or the group reply has been consumed, later replies of that kind are ignored
     * until the logout button sets all three back to true.
     */
    private static boolean needPositionReload = true;//持仓
    private static boolean needOrderReload = true;//委托
    private static boolean needGroupReload = true;//组合

    /**
     * Rebuilds the menu rows from menuTitles. A null or empty list returns early and leaves the
     * previous rows on screen; otherwise each row gets its position as view id and a listener that
     * keeps its title.
     */
    private void renderMenu() {
        if (menuTitles == null || menuTitles.size() < 1) {
            return;
        }
        contentLayout.removeAllViews();
        int index = 0;
        for (String title : menuTitles) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            view.setId(index);
            TextView tv_name = view.findViewById(R.id.tv_name);
            tv_name.setText(title);
            MyOnClickListener myOnClickListener = new MyOnClickListener(title);
            view.findViewById(R.id.rl_item).setOnClickListener(myOnClickListener);
            contentLayout.addView(view);
            index++;
        }
    }

    /**
     * Opens suitability management with from_where 1 and a fixed title. Any exception thrown while
     * building or starting the intent is caught here, so a missing host activity does not crash
     * the tap.
     */
    private void openSuitabilityManage() {
        try {
            Intent intent = new Intent(getActivity(), SDXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            bundle.putString("title_name", "适当性管理");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Opens the pending-items screen. Its title uses the txt_sdx_dbsx string, which is also the
     * text MyOnClickListener matches to reach this method.
     */
    private void openAnXinAgency() {
        Intent intent = new Intent(getActivity(), AnXinAgencyActivity.class);
        intent.putExtra("from_where", "from_qq");
        intent.putExtra("token_flag", "1");
        intent.putExtra("title", getString(R.string.txt_sdx_dbsx));
        startActivity(intent);
    }

    private void openLianXunAccount() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", 1);
        Intent intent = new Intent(getActivity(), LianXunAccountInfoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens a web view titled 风险等级对照表 whose address comes from the feng_xian_url string resource.
     */
    private void openRiskTable() {
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", getString(R.string.feng_xian_url));
        startActivity(intent);
    }

    /**
     * Routes a menu tap by testing the row title with contains, in a fixed order where the first
     * match wins. 合并行权 must stay ahead of 行权, which it contains, or merged exercise rows would
     * open the plain exercise screen. A title that matches nothing does nothing.
     */
    class MyOnClickListener implements View.OnClickListener {
        String title;

        public MyOnClickListener(String title) {
            this.title = title;
        }

        /**
         * Opens the competition page: the service's competition URL with app.ql18FinalUser
         * appended, titled with the row title.
         */
        public void openCompetitionPage(QqZhhtService service) {
            PageUtils.openUrlPage(context, title, service.getCompetitionUrl() + app.ql18FinalUser, false);
        }

        @Override
        public void onClick(View v) {
            if (title.contains("合并行权")) {
                startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
            } else if (title.contains("止盈止损设置")){
                Intent intent = new Intent(getActivity(), YunWebActivity.class);
                startActivity(intent);
            } else if (title.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (title.contains("银衍转账")) {
                openBankTransfer();
            } else if (title.contains("委托风格")) {
                // Started from the fragment with request code 1, so the result comes back to this
                // fragment. The reserved-info screen below uses request code 60 in the same way.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (title.contains("修改交易密码")) {
                openTradePwdModify();
            } else if (title.contains("修改口令密码")) {
                openLoginPwdModify();
            } else if (title.contains("修改资金密码")) {
                openFundPwdModify();
            } else if (title.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (title.contains("组合申报")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            } else if (title.contains("风险等级对照表")) {
                openRiskTable();
            } else if (title.contains("投资者适当性评估")) {
                openInvestorSuitability();
            } else if (title.contains("电子签名约定书")) {
                openEsignAgreement();
            } else if (title.contains("风险测评")) {
                onRiskTestClick();
            } else if (title.contains("账户基础信息")) {
                openLianXunAccount();
            } else if (title.contains("适当性管理")) {
                openSuitabilityManage();
            } else if (title.contains(getString(R.string.txt_sdx_dbsx))) {
                openAnXinAgency();
            } else if (title.contains("修改预留信息")) {
                startActivityForResult(new Intent(getActivity(), CaiFuModifyYuLiuXinInfoActivity.class), 60);
            } else if (title.contains("买入额度申请")) {
                startActivity(new Intent(getActivity(), PurchaseLimitApplicationActivity.class));
            } else if (title.contains("我的竞赛")){
                // Without a trade login it records loginFromPage 1 and routes to the login page
                // instead. After login, the competition page opens only when ARouterUtils returns
                // a QqZhhtService.
                if (!app.isTradeLogin){
                    app.loginFromPage = 1;
                    ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity");
                    return;
                }
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(this::openCompetitionPage);
            }
        }
    }

    private void openEsignAgreement() {
        try {
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", false);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * The three password screens share ModfiyPwdActivity with modfiy_pwd true and differ only in
     * pwd_type. The fund password uses 2, the login password 4 and the trade password 1, matching
     * the menu titles that call each method.
     */
    private void openFundPwdModify() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 2);
        getActivity().startActivity(intent);
    }

    private void openLoginPwdModify() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 4);
        getActivity().startActivity(intent);
    }

    private void openTradePwdModify() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 1);
        getActivity().startActivity(intent);
    }

    /**
     * Reads funcnum entries func1..funcN from the opt_首页 section and sends one query for each
     * recognised number pair; other pairs are only logged. For example, entries giving the pairs
     * (146,217) and (16,10) send a fund query and then a group position query.
     */
    private void loadMainFunctions() {
        if (configFile == null) {
            configFile = app.getTradeCfg();
        }
        // With no funcnum key the count defaults to 0 and no query is sent.
        int funcnum = configFile.ReadInt("opt_首页", "funcnum", 0);
        int funcID;
        for (int i = 0; i < funcnum; i++) {
            funcID = i + 1;
            String key = "func" + funcID;
            String value = configFile.ReadString("opt_首页", key, "");
            final int funcMid = STD.getValueInt(value, 1, ',');
            final int funcSunid = STD.getValueInt(value, 2, ',');
            L.i(LOG_TAG, "mainType:" + funcMid + " childType:" + funcSunid);

            // Four pairs are recognised: 146/221 sends the option position request, 146/217 the
            // fund query, 16/7 the newer fund query and 16/10 the group position request.
            if (funcMid == 146 && funcSunid == 221) {
                queryOptionPosition();
            }
            if (funcMid == 146 && funcSunid == 217) {
                queryFundAccount(false);
            }
            if (funcMid == 16 && funcSunid == 7) {
                queryPositionList(false);
            }

            if (funcMid == 16 && funcSunid == 10) {
                queryPortfolio();
            }
        }
    }

    /**
     * 点击风险测评
     */
    private void onRiskTestClick() {
        // Config type 78 takes the address from the account's basic info. An http or https address
        // opens in an external browser through ACTION_VIEW; anything else is treated as a local
        // paper reference whose index is passed to RiskCheckActivity.
        if (configType == 78) {
            String riskEvaluation = app.qqAccountInfo.mBasicInfo.QQBIniURL;//风险测评地址
            if (TextUtils.isEmpty(riskEvaluation)) {
                // Fallback reference used when the account carries no address. It yields paper
                // index 1 below.
                riskEvaluation = "./QLSys/cyRisk.ql,1";
            }
            if (riskEvaluation.toLowerCase().startsWith("http")
                    || riskEvaluation.toLowerCase().startsWith("https")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(riskEvaluation);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                String proticalIndex = "1";
                try {
                    // Takes the first character after the first comma: "./QLSys/cyRisk.ql,1" gives
                    // "1" and "x,23" gives "2". With no comma, or nothing after it, the index
                    // access throws, the exception is swallowed and the default "1" stays.
                    proticalIndex = riskEvaluation.split(",")[1].substring(0, 1);
                    L.d(LOG_TAG, "mutualInfoClick: " + proticalIndex);
                } catch (Exception e) {
                    // 解析失败时使用默认序号
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", proticalIndex);
                    bundle.putInt("from_where", 1);
                    intent.putExtras(bundle);
                    requireActivity().startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else if (configType == 13) {
            // Config type 13 first asks the server for a token through queryRequest. The reply
            // (arg2 108, arg1 152) is handled in onMessage, which opens the web risk check.
            queryRequest("2");
        } else {
            // Every other config type opens the local questionnaire titled 风险测评 without a paper
            // index.
            try {
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 1);
                bundle.putString("paper_title", "风险测评");
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Sends the group declaration query with an empty comboCode. The handler is attached first so
     * the reply reaches onMessage, and nothing is sent without a trade connection.
     */
    private void requestGroupDeposit() {
        if (mainHandler == null) {
            initMainHandler();
        }
        GroupDepositBean groupDepositBean = new GroupDepositBean();
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;//口令密码、交易密码
        groupDepositBean.comboCode = "";
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryGroupDeposit114(groupDepositBean);
    }

    /**
     * Runs once immediately and then every 15 s (15 * 1000 ms). Each tick sends a fund query and,
     * 200 ms later, a holding query, spacing the two requests apart. onPause cancels the interval
     * and onResume starts it again.
     */
    private void startPolling() {
        RxTimer.interval(0, 15 * 1000, () -> {
            queryFundAccount(false);//资金账户查询
            RxTimer.timer(200, () -> {
                queryStockHolding(); //个股持仓
            });
        });
    }

    /**
     * Reads the masking choice saved by onCheckedChanged; it is false when the choice was never
     * saved.
     */
    private boolean isDeIdentified() {
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_qq", false);
    }

    /**
     * Drops the cached config so loadConfig and loadMainFunctions read it again, sets the broker
     * icon, and then runs loadConfig before loadMainFunctions. That order matters because the
     * replies to the queries loadMainFunctions sends are laid out with the labelNames and
     * fieldKeys that loadConfig builds.
     */
    private void reloadData() {
        if (app == null) {
            return;
        }
        configFile = null;
        if (app.mBrokersInfo != null) {
            String qsID = "appicon_" + app.mBrokersInfo.qsdm;
            // getIdentifier returns 0 when no mipmap named appicon_<qsdm> exists, and in that case
            // the default login icon is shown.
            int imgId = getResources().getIdentifier(qsID, "mipmap", context.getPackageName());
            L.i(LOG_TAG, "imgId:" + imgId);
            iconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        }
        loadConfig();
        refreshAccountInfo();
        loadMainFunctions();
        // QSID 11 also triggers the RequestAcuntInfor request after the config and queries are in
        // place.
        if (app.getQSIDFromMIniFile() == 11) {
            RequestAcuntInfor.getInstance().request();
        }
    }

    /**
     * Redraws the greeting and account line. It is called from reloadData and again whenever the
     * masking box changes.
     */
    private void refreshAccountInfo() {
        if (app != null) {
            // With the masking switch on, name and account are masked (StringUtils) before
            // display.
            if (isDeIdentified()) {
                customerText.setText("欢迎您," + StringUtils.truncateWithStars(1, app.qqAccountInfo.mBasicInfo.NAME));
                accountText.setText("账号:" + StringUtils.maskSensitive(app.qqAccountInfo.mBasicInfo.ZJZH));
            } else {
                customerText.setText("欢迎您," + app.qqAccountInfo.mBasicInfo.NAME);
                accountText.setText("账号:" + app.qqAccountInfo.mBasicInfo.ZJZH);
            }
        }
    }

    //投资者适当性评估
    private void openInvestorSuitability() {
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    //银衍转账
    private void openBankTransfer() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    /**
     * Reads three sections of the trade config, each with a count cn and entries c1..cN. The menu
     * section yields titles and codes, the home section yields a label and a field key per fund
     * item, and the real-time risk section yields riskFieldKey.
     */
    private void loadConfig() {
        L.i("initConfigFile");
        if (configFile == null) {
            configFile = app.getTradeCfg();
        }
        final String sectionTradeMainPage = "opt_期权首页菜单";
        final String sectionMainPage = "opt_首页";
        final String sectionRealTimeRisk = "opt_实时风险度";

        //首页其它菜单
        menuTitles = new ArrayList<>();
        menuCodes = new ArrayList<>();
        // These two lists are cleared in place because other code keeps indexing them, while the
        // menu lists above are replaced outright.
        labelNames.clear();
        fieldKeys.clear();

        int cn = configFile.ReadInt(sectionTradeMainPage, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String value = configFile.ReadString(sectionTradeMainPage, key, "");
            String title = STD.getValue(value, 1, ',');
            String code = STD.getValue(value, 3, ',');
            menuTitles.add(title);
            menuCodes.add(code);
        }
        cn = configFile.ReadInt(sectionMainPage, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String value = configFile.ReadString(sectionMainPage, key, "");
            String title = STD.getValue(value, 1, ',');
            labelNames.add(title);
            // Only entries that have a view slot get their label now. Extra entries stay in
            // labelNames and fieldKeys, where updateFundValues uses them to compare the two risk
            // figures.
            if (i < labelViews.size()) {
                this.labelViews.get(i).setText(title);
                this.subLabelViews.get(i).setText(title);
            }
            // The field key comes from the third comma-separated part of the entry, taken up to
            // its first colon and read as a number.
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            L.i(LOG_TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
        }
        cn = configFile.ReadInt(sectionRealTimeRisk, "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String value = configFile.ReadString(sectionRealTimeRisk, key, "");
            riskFieldKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
        }
        // The menu rows are rebuilt last, after menuTitles has been replaced.
        renderMenu();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_options;
    }

    /**
     * Builds the expiry reminder dialog. Any dialog still showing is dismissed first, and the new
     * one can only be closed by its confirm button. Its list has two row layouts, title rows and
     * content rows, chosen by ItemInfo.isTitle.
     */
    private void initRemindDialog() {
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
        remindDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        remindDialog.setContentView(R.layout.dialog_item_expire_remind);
        remindDialog.setCancelable(false);
        listView = (ListView) remindDialog.findViewById(R.id.listview);
        remindDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
            }
        });
        MultiItemTypeSupport<ItemInfo> multiItemTypeSupport = new MultiItemTypeSupport<ItemInfo>() {
            @Override
            public int getLayoutId(int i, ItemInfo res) {
                return res.isTitle ? R.layout.ql_item_notice_title : R.layout.ql_item_opquery_content;
            }

            @Override
            public int getItemViewType(int i, ItemInfo res) {
                return res.isTitle ? 1 : 2;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        quickAdapter = new QuickAdapter<ItemInfo>(getActivity(), multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // Title rows put item.label in the title view and content rows put it in the label
                // view; no other ItemInfo field is shown.
                if (helper.layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (helper.layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        listView.setAdapter(quickAdapter);
    }

    @Override
    public void initViews() {
        // Clears the local database before any query is sent, so the reminder data is rebuilt from
        // this session's replies.
        PushManager.getInstance().buildAccountBean();
        SqliteOperation.getInstance(getActivity()).clearAll();
        initRemindDialog();
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        customerText = (TextView) rootView.findViewById(R.id.tv_customer);
        accountText = (TextView) rootView.findViewById(R.id.tv_account);
        manageText = (TextView) rootView.findViewById(R.id.tv_manage);
        pwdCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_pwd);

        manageText.setOnClickListener(this);
        pwdCheckBox.setOnCheckedChangeListener(this::onCheckedChanged);

        // The four base slots. The order in which they are added here is the order in which config
        // entries are laid out on screen.
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label4));

        subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label_1));
        subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label2_1));
        subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label3_1));
        subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label4_1));

        valueViews.add((TextView) rootView.findViewById(R.id.tv_zzc));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fdyk));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_yzybzj));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fxd));

        subValueViews.add((TextView) rootView.findViewById(R.id.tv_zzc_1));
        subValueViews.add((TextView) rootView.findViewById(R.id.tv_fdyk_1));
        subValueViews.add((TextView) rootView.findViewById(R.id.tv_yzybzj_1));
        subValueViews.add((TextView) rootView.findViewById(R.id.tv_fxd_1));

        // Config types 31 and 35 each add two more slots and make their separator lines visible;
        // every other type keeps four slots.
        int qsId = app.mConfigInfo.getConfigType();
        if (qsId == 31) {
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label5));
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label6));
            valueViews.add((TextView) rootView.findViewById(R.id.tv_drpcyk));
            valueViews.add((TextView) rootView.findViewById(R.id.tv_kyzj));
            subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label5_1));
            subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label6_1));
            subValueViews.add((TextView) rootView.findViewById(R.id.tv_drpcyk_1));
            subValueViews.add((TextView) rootView.findViewById(R.id.tv_kyzj_1));
            rootView.findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_drpcyk_1).setVisibility(View.VISIBLE);
        }

        if (qsId == 35) {
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label7));
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label8));
            valueViews.add((TextView) rootView.findViewById(R.id.tvAvailable));
            valueViews.add((TextView) rootView.findViewById(R.id.tvZhBzj));
            subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label7_1));
            subLabelViews.add((TextView) rootView.findViewById(R.id.tv_label8_1));
            subValueViews.add((TextView) rootView.findViewById(R.id.tvAvailable_1));
            subValueViews.add((TextView) rootView.findViewById(R.id.tvZhBzj_1));
            rootView.findViewById(R.id.line_AvailableAndZhBzj).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_AvailableAndZhBzj_1).setVisibility(View.VISIBLE);
        }

        orderText = (TextView) rootView.findViewById(R.id.tv_order);
        orderText.setOnClickListener(this);
        cancelOrderText = (TextView) rootView.findViewById(R.id.tv_cancelOrder);
        cancelOrderText.setOnClickListener(this);
        positionText = (TextView) rootView.findViewById(R.id.tv_position);
        positionText.setOnClickListener(this);
        lockText = (TextView) rootView.findViewById(R.id.tv_lock);
        lockText.setOnClickListener(this);
        queryText = (TextView) rootView.findViewById(R.id.tv_query);
        queryText.setOnClickListener(this);
        unLoginButton = (Button) rootView.findViewById(R.id.btn_unLogin);
        unLoginButton.setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        zjxqLayout = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        zjxqDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_zjxq_1);
        zjxqLayout.setOnClickListener(this);
        zjxqDetailLayout.setOnClickListener(this);
        accountAnalyzeView = rootView.findViewById(R.id.tvAccountAnalyze);

        // The account analysis link is shown only for config type 45 when the config enables it.
        // Tapping it opens the configured URL, titled with the link's own text.
        if (qsId == 45) {
            boolean isAccountAnalyze = app.mConfigInfo.isShowAccountAnalyze();
            accountAnalyzeView.setVisibility(isAccountAnalyze ? View.VISIBLE : View.GONE);
        } else {
            accountAnalyzeView.setVisibility(View.GONE);
        }

        accountAnalyzeView.setOnClickListener(v -> {
            PageUtils.openUrlPage(context, accountAnalyzeView.getText().toString(), app.mConfigInfo.getAccountAnalyzeUrl(), false);
        });
        // Restores the saved masking choice and shows the matching panel. setChecked only calls
        // onCheckedChanged when the state actually changes.
        pwdCheckBox.setChecked(isDeIdentified());
        setZjxqVisible(pwdCheckBox.isChecked());
    }

    @Override
    public void initAdapter() {
        sqliteOperation = SqliteOperation.getInstance(getActivity());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(Message msg) {
        if (isHidden()) {
            return;
        }
        L.i(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        int what = msg.what;
        if (what == 100) {
            dismissProgress();
            // Fund reply 217. Brokers that use the 16/7 query answer it by sending that query,
            // whose reply is handled in the next branch; other brokers fill the fund row from this
            // packet.
            if (msg.arg1 == 217) {
                if (msg.obj instanceof MDBF) {
                    MDBF packet = (MDBF) msg.obj;
                    if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()){
                        queryPositionList(false);
                    }else {
                        updateFundValues(packet);//更新资金数据
                    }
                }
            }else if (msg.arg2 == 16 && msg.arg1 == 7){
                if (msg.obj instanceof MDBFNew) {
                    MDBFNew packetNew = (MDBFNew) msg.obj;
                    updateFundValuesNew(packetNew);//更新资金数据
                }
            } else if (msg.arg1 == 218) {
                if (msg.obj instanceof MDBF) {
                    MDBF packet = (MDBF) msg.obj;
                    showPositions(packet);//个股持仓
                }
            } else if (msg.arg1 == 36) {
                if (msg.obj instanceof List) {
                    List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                    if (stockInfos == null || stockInfos.size() == 0) return;
                    //持仓信息
                    if (stockInfos.get(0) != null && stockInfos.get(0).pageId == positionPageId) {
                        // Floating profit is recomputed from quotes only when the total is
                        // configured to come from positions.
                        if (app.mConfigInfo.isCalcTotalFdyk()) {
                            updateProfit(stockInfos);//更新浮动盈亏
                        }
                    }
                    //组合信息
                    else if (stockInfos.get(0) != null && stockInfos.get(0).pageId == groupPageId) {
                        // The group quote reply is consumed once per login. Each group position
                        // takes the expiry date of the quote that matches either of its leg codes,
                        // leg 1 checked first; the results are stored and shown as reminders.
                        if (needGroupReload) {
                            needGroupReload = false;
                            for (GroupPositionInfo info : groupPositions) {
                                if (stockInfos != null) {
                                    for (StockInfo stockInfo : stockInfos) {
                                        if (info == null || stockInfo == null || StringUtils.isEmpty(stockInfo.zqdm)) {
                                            continue;
                                        }
                                        if (!StringUtils.isEmpty(info.LegCode1) && TextUtils.equals(stockInfo.zqdm, info.LegCode1)) {
                                            info.dqDate = stockInfo.dqDate;
                                        } else if (!StringUtils.isEmpty(info.LegCode2) && TextUtils.equals(stockInfo.zqdm, info.LegCode2)) {
                                            info.dqDate = stockInfo.dqDate;
                                        }
                                    }
                                }
                            }
                            sqliteOperation.setGroupPositionInfos(groupPositions);
                            List<ItemInfo> itemInfos = sqliteOperation.getMyNoticeItems(app.isTradeLogin);
                            showRemindList(itemInfos);
                        }
                    }
                }
            } else if (msg.arg1 == 252) {//期权持仓订单详情
                if (msg.obj instanceof MDBF) {
                    if (!needPositionReload) {
                        return;
                    }
                    // One step of the detail chain: each 252 reply lowers remainingCount, records
                    // the contract, and requests the position one index lower. With 3 positions,
                    // showPositions asks for index 2; replies then leave remainingCount at 2 (ask
                    // index 1), 1 (ask index 0) and 0 (no request; store and show reminders).
                    --remainingCount;
                    MDBF positionPacket = (MDBF) msg.obj;
                    OptionInfo optionInfo = new OptionInfo();
                    optionInfo.hydm = positionPacket.getString(20);
                    optionInfo.zqdm = positionPacket.getString(28);
                    optionInfo.zqmc = positionPacket.getString(29);
                    optionInfo.dqDate = positionPacket.getString(40);
                    // An empty strike field becomes 0 instead of being passed to parseDouble.
                    if (TextUtils.isEmpty(positionPacket.getString(27))) {
                        optionInfo.xqj = 0;
                    } else {
                        optionInfo.xqj = Double.parseDouble(positionPacket.getString(27));
                    }
                    optionInfo.market = positionPacket.getInt(7);
                    // Type 0 for a contract marked "C"; 1 for any other value, including an empty
                    // one.
                    optionInfo.type = "C".equals(positionPacket.getString(23)) ? 0 : 1;
                    optionInfos.add(optionInfo);
                    int index = remainingCount - 1;
                    L.i(optionInfo.toString() + " index:" + index);
                    if (index > -1) {
                        PositionInfo position = positions.get(index);
                        queryOrderDetail(position.tradeMarket, position.hydm, position.gdzh);
                    }
                    // Options and positions are written, and the reminder list is built, only when
                    // the last reply arrives. The chain flag is then cleared so that any further
                    // 252 replies are ignored.
                    if (remainingCount == 0) {
                        needPositionReload = false;
                        sqliteOperation.setOptionInfos(optionInfos);
                        sqliteOperation.setPositionInfos(positions);
                        long curTime = System.currentTimeMillis();
                        Log.i("curTime", "curTime:" + (curTime - lastQueryTime));
                        List<ItemInfo> itemInfos = sqliteOperation.getMyNoticeItems(app.isTradeLogin);
                        showRemindList(itemInfos);
                        Log.i("curTime", "curTime1:" + (System.currentTimeMillis() - curTime));
                        // Cleared after storing so the next chain starts from an empty list.
                        optionInfos.clear();
                    }
                }
            } else if (msg.arg1 == 226) {//期权委托查询
                if (msg.obj instanceof MDBF) {
                    if (!needOrderReload) {
                        return;
                    }
                    // The flag is cleared before parsing, so a repeated 226 reply is ignored even
                    // if parsing this one throws.
                    needOrderReload = false;
                    MDBF orderPacket = (MDBF) msg.obj;
                    List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                    int num = orderPacket.getRecordCount();
                    String hydm;
                    String hyType;
                    String cjDate;
                    // Builds one OrderQueryInfo per record from the contract code, type and date
                    // fields. The list is handed to SqliteOperation and the reminder list is
                    // rebuilt from the stored data.
                    for (int i = 0; i < num; i++) {
                        orderPacket.moveToRecord(i);
                        OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
                        hydm = orderPacket.getString(20);
                        hyType = orderPacket.getString(23);
                        cjDate = orderPacket.getString(53);
                        orderQueryInfo.hydm = hydm;
                        orderQueryInfo.hyType = hyType;
                        orderQueryInfo.cjDate = cjDate;
                        orderQueryInfos.add(orderQueryInfo);
                    }
                    sqliteOperation.setOrderQueryInfos(orderQueryInfos);
                    List<ItemInfo> itemInfos = sqliteOperation.getMyNoticeItems(app.isTradeLogin);
                    showRemindList(itemInfos);
                }
            } else if (msg.arg1 == 114 && msg.arg2 == 16) {//组合查询
                if (msg.obj instanceof MDBFNew) {
                    MDBFNew packetNew = (MDBFNew) msg.obj;
                    loadGroupPositions(packetNew);
                }
            } else if (108 == msg.arg2 && msg.arg1 == 152) {
                //风险等级测评结果返回
                dismissProgress();
                // Token reply for the web risk check. The token and the account go into a JSON
                // object, which is encrypted with AesUtil and hashed with MD5Util; both strings
                // are passed as the ENCRYPT/VALIDATE query pairs to a web view at the configured
                // risk check URL. Any failure is caught, and then the page is not opened.
                MDBFNew packetV2 = (MDBFNew) msg.obj;
                String accessToken =  packetV2.getString(1865);
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("accessToken", accessToken);
                    paramJson.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                    String encrypt = AesUtil.encryptDefault(paramJson.toString());
                    String md5Encrypt = MD5Util.toMD5(encrypt);
                    String tokenValue = String.format(Locale.getDefault(),"ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s",encrypt,md5Encrypt);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_qq");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", tokenValue);
                    intent.putExtra("ini_url", app.mConfigInfo.getRiskCheckUrl());
                    startActivity(intent);
                }catch (Exception e){
                    L.e(e.getMessage());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(LoginEvent event) {
        // Only config type 49 uses this handler, which is why that type stays registered through
        // onPause and onHiddenChanged. A type 3 event during a trade login runs the logout
        // button's click.
        if (configType != 49) return;
        if (event.getType() == 3 && unLoginButton != null && app.isTradeLogin) {
            unLoginButton.callOnClick();
            // Sticky events are delivered again on every register, so removing this one stops a
            // later registration from triggering a second logout.
            EventBus.getDefault().removeStickyEvent(event);//确保只注销交易一次
        }
    }

    /**
     * Recomputes each position's floating profit from the quote reply and, when configured, writes
     * their total into value slot 1 and redraws the row. It returns early until a fund reply has
     * filled valueTexts.
     */
    private void updateProfit(List<StockInfo> stockInfos) {
        if (stockInfos == null || stockInfos.size() < 1 || valueTexts.isEmpty()) {
            return;
        }
        if (app.mConfigInfo.isCalcFdyk()) {
            for (PositionInfo position : positions) {
                for (StockInfo stockInfo : stockInfos) {
                    if (stockInfo == null || position == null || StringUtils.isEmpty(position.hydm)
                            || StringUtils.isEmpty(stockInfo.zqdm)) {
                        continue;
                    }
                    if (!TextUtils.equals(position.hydm, stockInfo.zqdm)) {
                        continue;
                    }
                    // The quote price is used only when the position has no price of its own.
                    // jrjsj is preferred when positive, otherwise now is used, and both are scaled
                    // by priceTimes.
                    if (StringUtils.isEmpty(position.nowPrice)) {
                        if (stockInfo.jrjsj > 0) {
                            position.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                        } else {
                            position.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                        }
                    }
                    try {
                        double fdyk;
                        // Buy positions gain as the price rises: (nowPrice − CBJ) × num × VOLUNIT.
                        // Sell positions gain as it falls: (|CBJ| − nowPrice) × num × VOLUNIT.
                        // Example: a buy with nowPrice 0.25, CBJ 0.20, num 3 and VOLUNIT 10000
                        // gives about 1499.99999, which rounds HALF_UP to 1500.0; the same figures
                        // on a sell give −1500.0.
                        if (position.type == 0) {//买仓
                            fdyk = (Double.parseDouble(position.nowPrice) - Double.parseDouble(position.CBJ)) * Integer.parseInt(position.num) * stockInfo.VOLUNIT;
                        } else {//卖仓
                            fdyk = (Math.abs(Double.parseDouble(position.CBJ)) - Double.parseDouble(position.nowPrice)) * Integer.parseInt(position.num) * stockInfo.VOLUNIT;
                        }
                        BigDecimal value = BigDecimal.valueOf(fdyk);
                        position.fdyk = String.valueOf(value.setScale(2, RoundingMode.HALF_UP).doubleValue());
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
        // Only positions whose fdyk is numeric count toward the total. The sum replaces
        // valueTexts[1], so the second configured fund item is the one overwritten.
        if(app.mConfigInfo.isCalcTotalFdyk()){
            totalFloatProfit = 0;
            for (PositionInfo position : positions) {
                if (position != null && !StringUtils.isEmpty(position.fdyk) && StringUtils.isNumeric(position.fdyk)) {
                    totalFloatProfit += Double.parseDouble(position.fdyk);
                }
            }
            int totalFloatProfitIndex = 1;
            valueTexts.set(totalFloatProfitIndex, "" + BigDecimal.valueOf(totalFloatProfit).setScale(2, RoundingMode.HALF_UP).doubleValue());
            //插入数据
            int index = 0;
            // Every slot is redrawn. Profit slots are blue when the value is empty or contains "-"
            // and red otherwise, and the masked value views get "****".
            for (TextView textView : labelViews) {
                if (labelNames.get(index).contains("盈亏")) {
                    int color;
                    int blue = getResources().getColor(R.color.text_blue);
                    int red = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(index)) || valueTexts.get(index).contains("-")) {
                        color = blue;
                    } else {
                        color = red;
                    }
                    valueViews.get(index).setTextColor(color);
                    subValueViews.get(index).setTextColor(color);
                }
                labelViews.get(index).setText(labelNames.get(index));
                subLabelViews.get(index).setText(labelNames.get(index));
                valueViews.get(index).setText(valueTexts.get(index));
                subValueViews.get(index).setText("****");
                index++;
            }
        }
    }

    /**
     * Needs at least two items; a null, empty or single-item list leaves the dialog closed. The
     * dialog is shown before its adapter receives the new rows.
     */
    private void showRemindList(List list) {
        if (list == null || list.isEmpty() || list.size() == 1) {
            return;
        }
        remindDialog.show();
        quickAdapter.replaceAll(list);
    }

    /**
     * Warns when risk is above 100, at most once per day. The stored date defaults to today, so on
     * first use the ssfxd_tip flag decides; on a later day the warning shows again and only the
     * stored date is updated.
     */
    private void checkRiskTip(String riskStr) {
        int lastDate = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate())); //未取到时间默认当天
        boolean riskTip = SPUtils.getInstance(context).getBoolean("ssfxd_tip");
        float riskValue = 0;
        if (!TextUtils.isEmpty(riskStr)) {
            // Only the last character is cut when a "%" is present: "105.3%" becomes 105.3, which
            // triggers the warning. An empty string leaves the value at 0, so no warning is shown.
            if (riskStr.contains("%")) {
                riskStr = riskStr.substring(0, riskStr.length() - 1);
            }
            riskValue = Float.parseFloat(riskStr);
            L.i(LOG_TAG,"实时风险度==="+riskValue);
        }
        if (lastDate != Integer.parseInt(DateUtils.getCurDate())) { //每天只提示一次
            if (riskValue > 100) {
                showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else {
            if (!riskTip) {
                if (riskValue > 100) {
                    showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                    SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
                    SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
                }
            }
        }
    }

    /**
     * Used for config type 208 when the used amount is zero. It copies each configured field as
     * text, except key 53, which is derived as field 46 / field 23 × 100 rounded to one decimal:
     * 30 and 120 give "25.0%", and an empty or zero divisor gives "0.0%". Only valueTexts is
     * filled; the views are left alone.
     */
    private void fillValues(List<String> valueList, List<Integer> keyList, MDBF packet) {
        String insideValue = packet.getString(46);
        String totalValue = packet.getString(23);
        if (TextUtils.isEmpty(insideValue)) {
            insideValue = "0.0";
        }
        if (TextUtils.isEmpty(totalValue)) {
            totalValue = "0.0";
        }
        // 遍历数据key
        for (Integer key : keyList) {
            if (key == 53) { // 53为风险度字段
                double a = Double.parseDouble(insideValue);
                double b = Double.parseDouble(totalValue);
                double value = 0.0;
                if (b != 0) {
                    value = BigDecimal.valueOf(a / b * 100)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                valueList.add(value + "%");
            } else {
                valueList.add(packet.getString(key));
            }
        }
    }

    /**
     * Same derivation for the newer packet: key 1747 becomes field 1781 / field 210 × 100, rounded
     * HALF_UP to one decimal, and every other key is copied as it is.
     */
    private void fillValuesNew(List<String> valueList, List<Integer> keyList, MDBFNew packetNew) {
        String insideValue = packetNew.getString(1781);
        String totalValue = packetNew.getString(210);
        if (TextUtils.isEmpty(insideValue)) {
            insideValue = "0.0";
        }
        if (TextUtils.isEmpty(totalValue)) {
            totalValue = "0.0";
        }
        for (Integer key : keyList) {
            if (key == 1747) {//风险度
                double a = Double.parseDouble(insideValue);
                double b = Double.parseDouble(totalValue);
                double value = 0.0;
                if (b != .0) {
                    value = BigDecimal.valueOf(a / b * 100)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                valueList.add(value + "%");
            } else {
                valueList.add(packetNew.getString(key));
            }
        }
    }

    /**
     * Sends the 146/218 holding query, whose reply is handled by showPositions. It attaches no
     * handler itself, so the reply goes to whichever handler an earlier query set on mTradeqqNet.
     */
    public void queryStockHolding() {
        L.i(LOG_TAG, "[146,218] 个股持仓查询");
        TradePosition trade = new TradePosition();
        trade.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        trade.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.queryPosition218(trade);
        }
    }

    /**
     * Sends the 16/7 query, whose reply (arg2 16, arg1 7) fills the fund row through
     * updateFundValuesNew. isRemind shows a progress dialog, which the what-100 branch of
     * onMessage dismisses.
     */
    public void queryPositionList(boolean isRemind) {
        if (mainHandler == null) {
            initMainHandler();
        }
        if (isRemind) {
            showProgress("请求数据,请稍后...");
        }
        TradeBaseBean baseRequest = new TradeBaseBean();
        baseRequest.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseRequest.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryTrade7(baseRequest);
    }

    /**
     * Sends the 226 order query only while needOrderReload is set, so nothing is sent after the
     * first reply of a login. Any exception is caught here.
     */
    public void queryAccountData() {
        try {
            //期权委托查询
            if (needOrderReload) {
                if (mainHandler == null) {
                    initMainHandler();
                }
                TradeBaseBean baseRequest = new TradeBaseBean();
                baseRequest.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                baseRequest.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                if (app == null || app.mTradeqqNet == null) {
                    return;
                }
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.queryTrade226(baseRequest);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Sends the 16/10 group position request through TradeNetProcess, with the handler attached
     * first; it returns early when there is no trade connection.
     */
    public void queryPortfolio(){
        if(app.mTradeqqNet == null){
            return;
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradePosition trade = new TradePosition();
        trade.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        trade.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendPositionRequest(app.mTradeqqNet, trade,
                16, 10);
    }

    /**
     * Sends the 221 option position request with the account and password from the basic info.
     */
    public void queryOptionPosition() {
        if (mainHandler == null) {
            initMainHandler();
        }
        TradePosition trade = new TradePosition();
        trade.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        trade.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendPositionWithType(trade, 221);
    }

    /**
     * Sends the 217 fund query that the polling timer repeats. progressDialog shows a progress
     * dialog, which the reply dismisses.
     */
    public void queryFundAccount(boolean progressDialog) {
        if (mainHandler == null) {
            initMainHandler();
        }
        if (progressDialog) {
            showProgress("请求数据,请稍后...");
        }
        TradeBaseBean baseRequest = new TradeBaseBean();
        baseRequest.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseRequest.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.queryTrade217(baseRequest);
    }

    /**
     * 查询持仓合约详情
     *
     * @param tradeMarket 市场
     * @param hydm        合约代码
     * @param gdzh        股东账号
     */
    private void queryOrderDetail(int tradeMarket, String hydm, String gdzh) {
        if (needPositionReload) {
            if (mainHandler == null) {
                initMainHandler();
            }
            if (app == null || app.mTradeqqNet == null) {
                return;
            }
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQuota252(app.qqAccountInfo.mBasicInfo.ZJZH, tradeMarket, hydm, gdzh);
        }
    }

    /**
     * Only for QSID 61: shows the last-login echo text while the isRemindLastLoginInfor flag is
     * set. Either button clears the flag, so the dialog appears once until the flag is set again.
     */
    private void showLastLoginEcho() {
        if (app.getQSIDFromMIniFile() == 61) {
            boolean isRemind = app.spUtils.getBoolean("isRemindLastLoginInfor", false);
            if (!StringUtils.isEmpty(app.echoInfo) && isRemind) {
                DialogUtils dialogUtils = new DialogUtils(context, "登录信息回显", app.echoInfo, null, true);
                dialogUtils.setCanceledOnTouchOutside(false);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        dialogUtils.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }
                });
            }
        }
    }

    //更新期权资金数据
    private void updateFundValues(MDBF packet) {
        if (getActivity() == null) {
            return;
        }
        valueTexts.clear();
        String paySum = packet.getString(21);//已用金额
        checkRiskTip(packet.getString(riskFieldKey));//风险度提示
        // Config type 208 with a zero used amount takes the fillValues path, which only refills
        // valueTexts and leaves the views as they are.
        if (Double.parseDouble(TextUtils.isEmpty(paySum) ? "0.0" : paySum) == 0 && configType == 208) {
            fillValues(valueTexts, fieldKeys, packet);
        } else {
            int realTimeRiskIndex = 0;
            int riskIndex = 0;
            int filedIndex = 0;
            //填值
            for (Integer key : fieldKeys) {
                String valueText = packet.getString(key);
                L.i(LOG_TAG, "key:" + key);
                final String label = labelNames.get(filedIndex);
                // Records where the risk item and the real-time risk item sit. Both stay 0 when no
                // label mentions them.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        realTimeRiskIndex = filedIndex;
                    } else {
                        riskIndex = filedIndex;
                    }
                }
                if (label.contains("风险度") && !valueText.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(valueText)) {
                            // "12.5" becomes "12.5%". A value that cannot be parsed is kept as it
                            // came.
                            valueText = Float.parseFloat(valueText) + "%";
                        }
                    } catch (Exception ex) {
                        L.e(LOG_TAG, ex.toString());
                    }
                }
                if (TextUtils.isEmpty(valueText)) {
                    valueText = "0.0";
                }
                valueTexts.add(valueText);
                filedIndex++;
            }
            //插入数据
            int index = 0;
            for (TextView textView : labelViews) {
                if (labelNames.get(index).contains("盈亏")) {
                    int color;
                    int blue = getResources().getColor(R.color.text_blue);
                    int red = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(index)) || valueTexts.get(index).contains("-")) {
                        color = blue;
                    } else {
                        color = red;
                    }
                    valueViews.get(index).setTextColor(color);
                    subValueViews.get(index).setTextColor(color);
                }
                //需要显示实时风险度时，最后一项显示风险度与实时风险度中较大的一项
                if (valueTexts.size() > labelViews.size()) {
                    if (index >= labelViews.size() - 1) {
                        float riskValue = Float.parseFloat(valueTexts.get(riskIndex).split("%")[0]);
                        float realTimeRiskValue = Float.parseFloat(valueTexts.get(realTimeRiskIndex).split("%")[0]);
                        if (riskValue > realTimeRiskValue) {
                            labelViews.get(index).setText(labelNames.get(riskIndex));
                            subLabelViews.get(index).setText(labelNames.get(riskIndex));
                            valueViews.get(index).setText(valueTexts.get(riskIndex));
                            subValueViews.get(index).setText("****");
                        } else {
                            labelViews.get(index).setText(labelNames.get(realTimeRiskIndex));
                            subLabelViews.get(index).setText(labelNames.get(realTimeRiskIndex));
                            valueViews.get(index).setText(valueTexts.get(realTimeRiskIndex));
                            subValueViews.get(index).setText("****");
                        }
                    } else {
                        labelViews.get(index).setText(labelNames.get(index));
                        subLabelViews.get(index).setText(labelNames.get(index));
                        valueViews.get(index).setText(valueTexts.get(index));
                        subValueViews.get(index).setText("****");
                    }
                } else {
                    labelViews.get(index).setText(labelNames.get(index));
                    subLabelViews.get(index).setText(labelNames.get(index));
                    // When the total floating profit comes from positions, this slot keeps the
                    // value updateProfit wrote instead of the fund figure.
                    if (!(app.mConfigInfo.isCalcTotalFdyk() && labelNames.get(index).contains("浮动盈亏"))) {//浮动盈亏由持仓计算时，不显示资金浮动盈亏
                        valueViews.get(index).setText(valueTexts.get(index));
                        subValueViews.get(index).setText("****");
                    }
                }
                index++;
            }
        }
    }

    //更新期权资金数据新
    private void updateFundValuesNew(MDBFNew packetNew) {
        if (getActivity() == null) {
            return;
        }
        valueTexts.clear();
        String paySum = packetNew.getString(198);//已用金额
        checkRiskTip(packetNew.getString(riskFieldKey));//风险度提示
        if (Double.parseDouble(TextUtils.isEmpty(paySum) ? "0.0" : paySum) == 0 && configType == 208) {
            fillValuesNew(valueTexts, fieldKeys, packetNew);
        } else {
            int realTimeRiskIndex = 0;
            int riskIndex = 0;
            int filedIndex = 0;
            //填值
            for (Integer key : fieldKeys) {
                String valueText = packetNew.getString(key);
                L.i(LOG_TAG, "key:" + key);
                // For config type 63, the value for key 1748 is computed by TradeUtil.getBzj from
                // the whole packet instead of being read from one field.
                if (key == 1748 && configType == 63){
                    valueText = TradeUtil.getBzj(packetNew);
                }
                final String label = labelNames.get(filedIndex);
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        realTimeRiskIndex = filedIndex;
                    } else {
                        riskIndex = filedIndex;
                    }
                }
                if (label.contains("风险度") && !valueText.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(valueText)) {
                            valueText = Float.parseFloat(valueText) + "%";
                        }
                    } catch (Exception ex) {
                        L.e(LOG_TAG, ex.toString());
                    }
                }
                if (TextUtils.isEmpty(valueText)) {
                    valueText = "0.0";
                }
                valueTexts.add(valueText);
                filedIndex++;
            }
            //插入数据
            int index = 0;
            for (TextView textView : labelViews) {
                if (labelNames.get(index).contains("盈亏")) {
                    int color;
                    int blue = getResources().getColor(R.color.text_blue);
                    int red = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(index)) || valueTexts.get(index).contains("-")) {
                        color = blue;
                    } else {
                        color = red;
                    }
                    valueViews.get(index).setTextColor(color);
                    subValueViews.get(index).setTextColor(color);
                }
                //需要显示实时风险度时，最后一项显示风险度与实时风险度中较大的一项
                if (valueTexts.size() > labelViews.size()) {
                    if (index >= labelViews.size() - 1) {
                        float riskValue = Float.parseFloat(valueTexts.get(riskIndex).split("%")[0]);
                        float realTimeRiskValue = Float.parseFloat(valueTexts.get(realTimeRiskIndex).split("%")[0]);
                        if (riskValue > realTimeRiskValue) {
                            labelViews.get(index).setText(labelNames.get(riskIndex));
                            subLabelViews.get(index).setText(labelNames.get(riskIndex));
                            valueViews.get(index).setText(valueTexts.get(riskIndex));
                            subValueViews.get(index).setText("****");
                        } else {
                            labelViews.get(index).setText(labelNames.get(realTimeRiskIndex));
                            subLabelViews.get(index).setText(labelNames.get(realTimeRiskIndex));
                            valueViews.get(index).setText(valueTexts.get(realTimeRiskIndex));
                            subValueViews.get(index).setText("****");
                        }
                    } else {
                        labelViews.get(index).setText(labelNames.get(index));
                        subLabelViews.get(index).setText(labelNames.get(index));
                        valueViews.get(index).setText(valueTexts.get(index));
                        subValueViews.get(index).setText("****");
                    }
                } else {
                    labelViews.get(index).setText(labelNames.get(index));
                    subLabelViews.get(index).setText(labelNames.get(index));
                    if (!(app.mConfigInfo.isCalcTotalFdyk() && labelNames.get(index).contains("浮动盈亏"))) {//浮动盈亏由持仓计算时，不显示资金浮动盈亏
                        valueViews.get(index).setText(valueTexts.get(index));
                        subValueViews.get(index).setText("****");
                    }
                }
                index++;
            }
        }
    }

    /**
     * 显示持仓信息
     */
    private void showPositions(MDBF packet) {
        L.d(LOG_TAG,"开始加载持仓列表");
        if (getActivity() == null){
            return;
        }

        List<StockInfo> tempList = new ArrayList<>();
        positions.clear();
        int num = packet.getRecordCount();
        L.i(LOG_TAG, "recNum:" + num);
        if (needPositionReload) {
            remainingCount = num;
        }
        // With no positions, the labels are redrawn from the values already in valueTexts; slots
        // that no fund reply has filled yet are left as they are.
        if (num == 0) {  //无持仓时，重置UI
            int index = 0;
            for (TextView textView : labelViews) {
                if (index >= valueTexts.size()) break;
                if (labelNames.get(index).contains("盈亏")) {
                    int color;
                    int blue = getResources().getColor(R.color.text_blue);
                    int red = getResources().getColor(R.color.text_red);
                    if (TextUtils.isEmpty(valueTexts.get(index)) || valueTexts.get(index).contains("-")) {
                        color = blue;
                    } else {
                        color = red;
                    }
                    valueViews.get(index).setTextColor(color);
                    subValueViews.get(index).setTextColor(color);
                }
                labelViews.get(index).setText(labelNames.get(index));
                subLabelViews.get(index).setText(labelNames.get(index));
                valueViews.get(index).setText(valueTexts.get(index));
                subValueViews.get(index).setText("****");
                index++;
            }
        }else {
            optionInfos.clear();
            // Field 34 feeds both num and sjcc, and field 41 feeds both xj and nowPrice, so
            // updateProfit uses the server price unless it is empty.
            for (int i = 0; i < num; i++) {
                packet.moveToRecord(i);
                PositionInfo position = new PositionInfo();
                position.tradeMarket = packet.getInt(7);
                position.gdzh = packet.getString(5);
                position.zjzh = packet.getString(1);
                position.hyName = packet.getString(22); //合约名称
                position.hydm = packet.getString(20);
                position.typeName = packet.getString(27);
                position.kysl = packet.getString(31);
                position.fdyk = packet.getString(32);
                position.typeName = packet.getString(27);
                position.isHasPosition = true;
                position.num = packet.getString(34);
                position.hyType = packet.getString(23);
                position.bdFlag = packet.getInt(28);
                position.bdName = packet.getString(29);
                position.bdNum = packet.getString(54);
                position.sjcc = packet.getString(34); //实际持仓
                position.cjsz = packet.getString(35);
                position.CBJ = packet.getString(40); //持仓成本价
                position.bzj = packet.getString(33); //保证金
                position.xqyk = packet.getString(52);
                position.totalloss = packet.getString(37);
                position.drpcyk = packet.getString(38);
                position.ljpcyk = packet.getString(39); //累计平仓盈亏
                position.buyCb = packet.getString(36); //买入成本
                position.type = packet.getInt(26); //买卖标志
                position.xj = packet.getString(41); //现价
                position.nowPrice = packet.getString(41); //现价
                position.ccjj = packet.getString(48); //持仓均价
                position.fdyk = packet.getString(32); //浮动盈亏
                positions.add(position);
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = position.hydm;
                int marketType = position.tradeMarket;
                byte market;
                // Quote market 18 when tradeMarket is 1, and 19 for any other value.
                if (marketType == 1) {
                    market = 18;
                } else {
                    market = 19;
                }
                stockInfo.market = market;
                tempList.add(stockInfo);
            }
            // Positions are stored before the quotes are requested, so the stored data does not
            // wait for the detail chain.
            sqliteOperation.setPositionInfos(positions);
            queryHq(tempList, positionPageId);

        }
        if (positions == null || num == 0) {
            return;
        }
        // Starts the chain at the last position; each 252 reply then requests the one before it,
        // down to index 0.
        if (positions.size() == num) {
            //全部持仓信息完毕后更新时间
            lastQueryTime = System.currentTimeMillis();
            PositionInfo position = positions.get(num - 1);
            //从最后一条开始查询，其余由252回包逐条查询
            queryOrderDetail(position.tradeMarket, position.hydm, position.gdzh);
        }
    }

    /**
     * Checked shows the masked panel and hides the plain one; unchecked does the reverse.
     */
    private void setZjxqVisible(boolean visiable) {
        if (visiable) {
            zjxqLayout.setVisibility(View.GONE);
            zjxqDetailLayout.setVisibility(View.VISIBLE);
        } else {
            zjxqLayout.setVisibility(View.VISIBLE);
            zjxqDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Saves the choice so isDeIdentified and the next initViews see it, then swaps the panels
        // and re-renders name and account.
        if (buttonView.getId() == R.id.checkbox_pwd) {
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_qq", isChecked);
            setZjxqVisible(isChecked);
            refreshAccountInfo();
        }
    }

    /**
     * Parses a 16/114 group reply, numbering entries from 1, and requests quotes tagged 51 for one
     * leg per group: LegCode1, or LegCode2 when leg 1 is empty. Market 1 maps to 18 and 2 to 19;
     * any other market is cast to a byte as it is.
     */
    private void loadGroupPositions(MDBFNew packetNew) {
        groupPositions.clear();
        List<StockInfo> stockInfos = new ArrayList<>();
        int num = packetNew.getRecordCount();
        for (int i = 0; i < num; i++) {
            packetNew.moveToRecord(i);
            GroupPositionInfo groupPositionInfo = new GroupPositionInfo();
            groupPositionInfo.xuhao = i + 1;
            groupPositionInfo.comboName = packetNew.getString(397);
            groupPositionInfo.market = packetNew.getInt(22);
            groupPositionInfo.comboCode = packetNew.getString(1767);
            groupPositionInfo.LegDirect1 = packetNew.getInt(1770);
            groupPositionInfo.LegCode1 = packetNew.getString(1769);
            groupPositionInfo.LegName1 = packetNew.getString(1729);
            groupPositionInfo.LegType1 = packetNew.getString(1727);
            groupPositionInfo.LegDirect2 = packetNew.getInt(1700);
            groupPositionInfo.LegCode2 = packetNew.getString(1771);
            groupPositionInfo.LegName2 = packetNew.getString(1734);
            groupPositionInfo.LegType2 = packetNew.getString(1732);
            groupPositionInfo.kysl = packetNew.getString(212);
            groupPositionInfo.comboId = packetNew.getString(1768);
            groupPositions.add(groupPositionInfo);
            StockInfo stockInfo = new StockInfo();
            if (!StringUtils.isEmpty(groupPositionInfo.LegCode1)) {
                stockInfo.zqdm = groupPositionInfo.LegCode1;
            } else {
                stockInfo.zqdm = groupPositionInfo.LegCode2;
            }
            if (groupPositionInfo.market == 1) {
                stockInfo.market = 18;
            } else if (groupPositionInfo.market == 2) {
                stockInfo.market = 19;
            } else {
                stockInfo.market = (byte) groupPositionInfo.market;
            }
            stockInfos.add(stockInfo);
        }
        queryHq(stockInfos, groupPageId);
    }

    /**
     * Requests quotes for the given contracts with a fixed list of quote field ids. The pageId is
     * read back from the first StockInfo in the reply, which is how onMessage tells the two kinds
     * of request apart. Nothing is sent without a quote connection.
     */
    private void queryHq(List<StockInfo> stockInfos, int pageId) {
        List<Integer> reqHq = new ArrayList<>();
        reqHq.add(10);
        reqHq.add(30);
        reqHq.add(19);
        reqHq.add(11);
        reqHq.add(5);
        reqHq.add(3);
        reqHq.add(4);
        reqHq.add(32);
        reqHq.add(9);
        reqHq.add(2);
        reqHq.add(170);
        reqHq.add(188);
        reqHq.add(72);
        reqHq.add(73);
        reqHq.add(163);
        reqHq.add(189);
        reqHq.add(160);

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQuotes(app.mHqNet, stockInfos, reqHq, pageId);
        }
    }

    /**
     * Sends the 152 request with url as its parameter ("2" from onRiskTestClick) and shows a
     * loading dialog, which the reply branch in onMessage dismisses.
     */
    private void queryRequest(String url) {
        if (app.mTradeqqNet == null) {
            return;
        }

        if (mainHandler == null) {
            initMainHandler();
        }
        showProgress(getString(R.string.loading));
        app.mTradeqqNet.setHandler(mainHandler);
        TradeQqNet tradeqqNet = app.mTradeqqNet;
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        String pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendStringRequest152(tradeqqNet, zjzh, pwd,url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Config type 49 stays registered so its logout event still arrives while paused. Polling
        // stops and the trade handler is detached, so replies that arrive later are not passed to
        // onMessage through it.
        if (configType != 49) {
            unregisterEventBus();
        }
        RxTimer.cancelIntervalTimer();
        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_manage) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            startActivity(intent);
        } else if (id == R.id.tv_order) {//显示合约列表
            Intent intent;
            // The config decides between the contract picker and tab 4 of SubMainActivity. Either
            // way, a ZxStockInfo with market 18 is saved as JSON under hyinfo first.
            if (QlMobileApp.getInstance().mConfigInfo.isChooseContract()) {
                intent = new Intent(context, ChooseContractActivity.class);
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            ZxStockInfo mZxStockInfo = new ZxStockInfo();
            mZxStockInfo.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(mZxStockInfo));
            startActivity(intent);
        } else if (id == R.id.tv_cancelOrder) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (id == R.id.tv_position) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        } else if (id == R.id.tv_lock) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (id == R.id.tv_query) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (id == R.id.btn_unLogin) {
            ((BaseOptTradeNettyNet) app.mTradeqqNet.nettyClient).getResponseListener().setNetty(null);
            //注销
            app.mTradeqqNet.closeConnect();
            // By this point the response listener's netty reference has been cleared and the
            // connection closed. The login flag and the three reload flags are then reset, so the
            // next login loads the reminder data again.
            app.isTradeLogin = false;
            needPositionReload = true;
            needOrderReload = true;
            needGroupReload = true;
            // Relogin, reconnect and the shared thread pool are stopped after the flags are reset.
            ReLoginForQq.getInstance().stop();
            ReconnectQqNetty.getInstance().stop();
            ThreadPoolManager.getInstance().shutdown();
            // Inside QLMainActivity the first tab is selected; inside TradeActivity the activity
            // finishes.
            if (getActivity() instanceof QLMainActivity) {
                ((QLMainActivity) getActivity()).switchTab(0);
            } else if (getActivity() instanceof TradeActivity) {
                getActivity().finish();
            }
            SqliteOperation.getInstance(getActivity()).clearAll();
            // For the broker type checked by isZhhtBrokers, the service is logged out and a cert
            // presenter is started. certSuccess or certFail later unregisters the event bus.
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()){
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(QqZhhtService::logout);
                certPresenter = new CertLoginPresenter(this, getLifecycle());
                certPresenter.start();
            }
        } else if (id == R.id.ll_zjxq || id == R.id.ll_zjxq_1) {
            Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
            intent.putExtra("query_type", "opt_银衍资金表");
            intent.putExtra("is_stock", false);
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while visible: registers for events, shows the login echo, reloads config and
        // account, then sends the fund or holding query, the order query and the group query and
        // starts polling. reloadData runs first so that replies find labelNames and fieldKeys
        // already filled.
        if (!isHidden()) {
            // This broker type gets a new handler on every resume; the other types create one on
            // demand in the query methods.
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                initMainHandler();
            }
            registerEventBus();
            showLastLoginEcho();
            reloadData();
            //刷新时也取资金
            queryByConfig();
            queryAccountData();
            requestGroupDeposit();
            startPolling();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment re-registers and reloads config and account, but does not restart
        // polling or the order and group queries. Hiding it unregisters, except for config type
        // 49.
        if (!hidden) {
            registerEventBus();
            reloadData();
        } else {
            if (configType != 49) unregisterEventBus();
        }
    }

    /**
     * Chooses the first query for the fund row: holdings when the total profit comes from
     * positions; otherwise the 16/7 query for brokers that use it, or else the 217 fund query.
     */
    public void queryByConfig(){
        if (app.mConfigInfo.isCalcTotalFdyk()) {
            queryStockHolding();//个股持仓
        } else {
            if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()){
                queryPositionList(false);
            }else {
                queryFundAccount(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy as well, which covers config type 49, the type that onPause and
        // onHiddenChanged leave registered.
        unregisterEventBus();
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Reloads config and account after a type 3 event carrying "DisconnectQQSucceed", but only
        // while the fragment is visible and resumed.
        if (event.getType() == 3){
            if (event.getData() instanceof String){
                if (TextUtils.equals("DisconnectQQSucceed",(String)event.getData())){
                    if(!this.isHidden() && resumed){
                        reloadData();
                    }
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
    }

    @Override
    public UserInfo getUserInfo() {
        // The cert presenter is given a new, empty UserInfo on every call.
        return new UserInfo();
    }

    @Override
    public void certSuccess() {
        // The presenter is destroyed and NettyManager disconnect(1) is called only when logout
        // started a presenter. The event bus is unregistered for both success and failure.
        if (certPresenter != null){
            certPresenter.destroy();
            NettyManager.getInstance().disconnect(1);
        }
        unregisterEventBus();
    }

    @Override
    public void certFail(String result) {
        unregisterEventBus();
    }
}
