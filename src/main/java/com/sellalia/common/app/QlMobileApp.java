package com.sellalia.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.google.gson.Gson;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide state of the app: its environment, its configs and the connections and
 * accounts the screens share. Set up at start by QlApp.initData.
 */
public class QlMobileApp {
    /** The main config (assets). */
    public static final String MAIN_CONFIG = "qlmobile.cfg";
    /** The trade config: downloaded from the trade server into the files dir, else the asset. */
    public static final String TRADE_CONFIG = "trade_server.ini";
    /** The quote config (assets): index lists and quote switches. */
    public static final String HQ_CONFIG = "hq.cfg";

    private static final QlMobileApp instance = new QlMobileApp();

    private Context context;
    private MIniFile mIniFile;
    private MIniFile tradeCfg;
    private MIniFile hqCfg;

    public ConfigInfo mConfigInfo;
    public SPUtils spUtils;
    /** 0 正式交易, 1 仿真交易, 2 测试交易. */
    public int environmentName;
    public String versionText = "";
    public String version = "";
    /** The connected ("netty") path of the trade and quote connections. */
    public boolean isNetty;
    public boolean isSdk;
    /** Logged in to options (期权) / stock (股票) trading. */
    public boolean isTradeLogin;
    public boolean isGpLogin;
    /** No screen of the app is in the foreground. */
    public boolean IsBackground;
    /** An app update is being installed. */
    public boolean isUpdate;
    /** The risk tip ([HaveRiskTip] riskTip) is shown. */
    public boolean IsShowRiskTip;
    /** The page a login was started from, where it goes on after the login. */
    public int loginFromPage;
    /** The fund accounts (资金账号) of the options and stock logins, for the drawer menu. */
    public String QQZJZH;
    public String GPZJZH;
    /** The last trade login's account, name and last login (登录信息回显), shown once by the trade homes. */
    public String echoInfo;
    public int openFlavor;
    /** The ZHHT module's user (brokers 3000 and 40001), which its competition page (我的竞赛) takes after its address. */
    public String ql18FinalUser = "";
    /** The server addresses the connections use and reached. */
    public ConnectAddress mConnectAddress = new ConnectAddress();
    /** The quote connections of NettyManager's slots 2, 6 and 7, and the news connection (slot 3). */
    public OptHqNettyNet mHqNet;
    public OptHqNettyNet mHqNet1;
    public OptHqNettyNet mHqNet2;
    public OptHqNettyNet mMessageNet;
    /** The option underlyings (RequestTmenuInfor). */
    public TMenu mTMenu = new TMenu();
    /** The watch list, kept in pref zx_data. */
    public List<ZxStockInfo> mZxStockInfos = new ArrayList<>();
    /** The watch list's quotes. */
    public List<StockInfo> mStockInfos = new ArrayList<>();
    /** Quote switches ([config] of the quote config): after-hours trend, 科创板/创业板 lists, their name marks. */
    public boolean isShowPHFS;
    public boolean isKCB_CYBGG;
    public boolean isShowUW;
    /** The quote page is being dragged (StickyNavLayoutViewpager): the K-line chart takes no long press. */
    public static boolean isMove;
    /** The option (期权) and stock (股票) trade nets, made at init. */
    public TradeQqNet mTradeqqNet;
    public TradeGpNet mTradegpNet;
    public AccountInfo qqAccountInfo = new AccountInfo();
    public AccountInfo gpAccountInfo = new AccountInfo();
    /** The trade addresses of addr_trade_qq / addr_trade_gp: 0 to try, -1 failed. */
    public Map<String, Integer> qqAddressMap = new HashMap<>();
    public Map<String, Integer> gpAddressMap = new HashMap<>();
    /** Cleared by NettyManager.disconnect for the trade slots. */
    public boolean isqqReconnect;
    public boolean isgpReconnect;
    /** Stock orders go through the suitability check first ([config] gpSdxEnable of the main config). */
    public boolean gpSdxEnable;
    /** The stock positions last queried. */
    public List<StockPosition> lstStock = new ArrayList<>();
    /** The broker chosen from brokers.cfg, null until one is. */
    public BrokersInfo mBrokersInfo;
    /**
     * The stock order screens: buying (else selling), and a limit or after-hours price (else a
     * market price type).
     */
    public boolean isPurchase = true;
    public boolean isMarket = true;
    /** A price handed to the next stock order screen, used once instead of the quote's. */
    public String dishPrice = "";

    private QlMobileApp() {
    }

    public static QlMobileApp getInstance() {
        return instance;
    }

    public void IsPrintLog(boolean isPrintLog) {
        L.isPrint = isPrintLog;
    }

    public void setEnvir(String versionText, String version, int environmentName, boolean isNetty, boolean isSdk, int openFlavor) {
        this.versionText = versionText;
        this.version = version;
        this.environmentName = environmentName;
        this.isNetty = isNetty;
        this.isSdk = isSdk;
        this.openFlavor = openFlavor;
    }

    public void init(Context context, int environmentName) {
        this.context = context.getApplicationContext();
        this.environmentName = environmentName;
        spUtils = SPUtils.getInstance(this.context);
        mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(this.context, MAIN_CONFIG));
        tradeCfg = null;
        MIniFile hq = getHqCfg();
        isShowPHFS = hq.ReadInt("config", "showPHFS", 0) == 1;
        isKCB_CYBGG = hq.ReadInt("config", "kcbCybInfo", 0) == 1;
        isShowUW = hq.ReadInt("config", "showUW", 0) == 1;
        gpSdxEnable = mIniFile.ReadInt("config", "gpSdxEnable", 0) == 1;
        ZxStockInfo[] zx = new Gson().fromJson(spUtils.getString("zx_data"), ZxStockInfo[].class);
        mZxStockInfos = zx == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(zx));
        mTradeqqNet = new TradeQqNet(this);
        mTradegpNet = new TradeGpNet(this);
    }

    public void initQlmobileCfg() {
        mConfigInfo = new ConfigInfo(getMIniFile());
    }

    /** The set-up of an SDK start (QLOptionsSDK), with the environment setEnvir gave. */
    public void initSDKData(Context context) {
        init(context, environmentName);
        initQlmobileCfg();
    }

    /**
     * The SDKs that may start only once the user agreed to the privacy terms; this build holds
     * none besides those the splash starts itself.
     */
    public void initOther(Context context) {
    }

    public Context getContext() {
        return context;
    }

    public MIniFile getMIniFile() {
        return mIniFile;
    }

    /** [login] qsdm of the main config: the firm (broker) this build is for. */
    public int getQSIDFromMIniFile() {
        return mIniFile == null ? 0 : mIniFile.ReadInt("login", "qsdm", 0);
    }

    public synchronized MIniFile getHqCfg() {
        if (hqCfg == null) {
            hqCfg = new MIniFile();
            hqCfg.setData(hqCfg.getFromAssets(context, HQ_CONFIG));
        }
        return hqCfg;
    }

    /** The codes of the watch list. */
    public List<String> getZxCodeList() {
        List<String> codes = new ArrayList<>();
        for (ZxStockInfo info : mZxStockInfos) {
            codes.add(info.zqdm);
        }
        return codes;
    }

    public synchronized MIniFile getTradeCfg() {
        if (tradeCfg == null) {
            tradeCfg = new MIniFile();
            File saved = new File(context.getFilesDir(), TRADE_CONFIG);
            String text = null;
            if (saved.isFile()) {
                byte[] data = new byte[(int) saved.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(saved))) {
                    in.readFully(data);
                    text = new String(data, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    L.e("QlMobileApp", e.getMessage());
                }
            }
            tradeCfg.setData(text != null ? text : tradeCfg.getFromAssets(context, TRADE_CONFIG));
        }
        return tradeCfg;
    }

    /** Keeps a config the server sent under the file name of the given path and reloads it. */
    public synchronized void saveConfigFile(String path, byte[] data) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = TRADE_CONFIG;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(data);
        } catch (IOException e) {
            L.e("QlMobileApp", e.getMessage());
        }
        tradeCfg = null;
    }

    /** Closes the screens in the foreground and ends the process. */
    public void ExitApp() {
        for (Activity activity : new ArrayList<>(SkinBaseFragmentActivity.resumedActivities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
