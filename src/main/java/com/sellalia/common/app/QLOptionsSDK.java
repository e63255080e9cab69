/*
 * Connects a host app to the options module through one shared instance. That instance drives
 * three login presenters and receives their callbacks as their view. initSdkData must run first:
 * it sets the context and environment and, for flavors 75 and 31, starts the certificate login,
 * whose success closes netty channel 1. entrySdkHomePage and jumpToPage start the market (hq)
 * login on demand, show a progress dialog, wait for its callback and then open a page. Trade pages
 * also fetch a token from the host listener and run the trade login before opening; each login
 * callback clears its listener after reporting.
 */
package com.sellalia.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QQTradeLoginPresenter;
import com.sellalia.newlogin.QQTradeLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class QLOptionsSDK implements ICertView, IHqLoginView, QQTradeLoginView {

    private static final String TAG = "QLOptionsSDK";
    /**
     * Created lazily by getInstance and never reset, so the flags and presenters below last as
     * long as the process.
     */
    private static QLOptionsSDK qlQqbSdkApi;

    /**
     * Static and public, so dialogs from any caller share these fields; the four-argument
     * showDialog and showProgressDialog dismiss the previous dialog before creating a new one.
     */
    public static DialogUtils dialogUtils;
    public static ProgressDialogUtils prodialogUtils;
    private Context mContext;
    /**
     * Source of tokens supplied by the host; only the four-argument initSdkData sets it, and
     * getToken does nothing while it is null.
     */
    private QLOptionsSDKGetTokenListener mQlOptionsSDKGetTokenListener;
    private QqTradeLoginListener mQqTradeLoginListener;
    private HqIsLoginListener mHqIsLoginListener;
    private CertLoginPresenter mCertLoginPresenter;
    private QlghLoginPresenter mQlghLoginPresenter;
    private QQTradeLoginPresenter mQQTradeLoginPresenter;
    private QlMobileApp mQlApp;
    private String token = "";
    /**
     * Set on the first hq login success, so the menu info request runs once per instance however
     * many hq logins follow.
     */
    public boolean isLoadedInporTantData = false;
    /**
     * True while an hq login started by entrySdkHomePage or jumpToPage is pending, so overlapping
     * jumps start no second login; entrySdkHomePage leaves it true after success and checks it
     * with the connection state to skip reloading.
     */
    private boolean isIniteingHq = false;

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public static synchronized QLOptionsSDK getInstance() {
        if (qlQqbSdkApi == null)
            qlQqbSdkApi = new QLOptionsSDK();

        return qlQqbSdkApi;
    }

    /**
     * Must come before every other call: initHqData, hqLoginSuccess and clearLoginInfo use the
     * stored context, and the page methods use mQlApp. Any trade login presenter left from an
     * earlier run is ended. Only flavors 75 and 31 start network work here, through the
     * certificate login.
     */
    public void initSdkData(Context mContext,int SERVERTYPE, int openFlavor){
        this.mContext = mContext;
        mQlApp = QlMobileApp.getInstance();
        mQlApp.setEnvir("", "", SERVERTYPE, true, true, openFlavor);
        mQlApp.initSDKData(mContext);
        endQQTradeLogin();
        if (mQlApp.openFlavor == 75 || mQlApp.openFlavor == 31) {
            initNetData();
        }
    }

    /**
     * Registers the token source before the rest of the init, so that a later jump to a trade page
     * can get a token.
     */
    public void initSdkData(Context mContext,int SERVERTYPE, int openFlavor,
                            QLOptionsSDKGetTokenListener qlOptionsSDKGetTokenListener) {
        this.mQlOptionsSDKGetTokenListener = qlOptionsSDKGetTokenListener;
        initSdkData(mContext,SERVERTYPE,openFlavor);
    }


    private void initNetData() {
        initCertData();
    }

    /**
     * certSuccess drops this presenter again; certFail keeps it.
     */
    private void initCertData() {
        mCertLoginPresenter = new CertLoginPresenter(this, null);
        mCertLoginPresenter.init();
        mCertLoginPresenter.connect();
    }

    /**
     * Destroying the previous presenter first means a repeated call replaces a pending login, and
     * only the latest listener hears the result.
     */
    public void initHqData(HqIsLoginListener hqIsLoginListener){
        this.mHqIsLoginListener = hqIsLoginListener;
        if (mQlghLoginPresenter != null) {
            mQlghLoginPresenter.destroy();
        }
        mQlghLoginPresenter = new QlghLoginPresenter(this, null, mContext);
        mQlghLoginPresenter.init();
        mQlghLoginPresenter.connect();
    }

    /**
     * Any earlier trade login is ended first, so its callbacks cannot reach the new listener.
     */
    public void initQQtradeLoginForHuarong(Context context, QqTradeLoginListener qqTradeLoginListener){
        this.mQqTradeLoginListener = qqTradeLoginListener;
        endQQTradeLogin();
        mQQTradeLoginPresenter = new QQTradeLoginPresenter(this, null,context);
        mQQTradeLoginPresenter.init();
        mQQTradeLoginPresenter.connect();
    }



    @Override
    public void certSuccess() {
        Log.d(TAG, "认证成功");
        // Closes channel 1 once certification succeeds, then releases the presenter so that a
        // later init builds a fresh one.
        NettyManager.getInstance().disconnect(1);
        if (mCertLoginPresenter != null) {
            mCertLoginPresenter.destroy();
            mCertLoginPresenter = null;
        }
    }

    @Override
    public void certFail(String message) {
        L.d(QLOptionsSDK.TAG, "认证失败");
    }

    @Override
    public void hqLoginSuccess() {
        Log.d(TAG, "行情登录成功");
        if(mHqIsLoginListener != null){
            mHqIsLoginListener.onSuccess();
        }
        if (!isLoadedInporTantData) {
            // Uses the application context, so the request is not tied to the activity that
            // started the login.
            RequestTmenuInfor.getInstance(mContext.getApplicationContext()).request();
            isLoadedInporTantData = true;
        }
        // Cleared before the presenter is released, so a late callback notifies no one.
        this.mHqIsLoginListener = null;
        // Destroys the presenter off the calling thread. When the ini QSID is 75 it waits 1000 ms
        // first.
        ThreadPoolManager.getInstance().execute(() -> {
            if (mQlApp.getQSIDFromMIniFile() == 75)
                SystemClock.sleep(1000);
            if (mQlghLoginPresenter != null) {
                mQlghLoginPresenter.destroy();
                mQlghLoginPresenter = null;
            }
        });
    }

    @Override
    public void hqLoginFail(String message) {
        Log.d(TAG, "行情登录失败");
        // The hq presenter is kept after a failure; the next initHqData destroys it.
        if(mHqIsLoginListener != null){
            mHqIsLoginListener.onFailure(message);
        }
        this.mHqIsLoginListener = null;
    }

    @Override
    public void qqLoginSuccess() {
        if(mQqTradeLoginListener != null){
            mQqTradeLoginListener.onSuccess();
        }
        // The listener is cleared and the presenter dropped (it ended itself on reporting), so a
        // later callback neither notifies nor destroys a second time.
        this.mQqTradeLoginListener = null;
        endQQTradeLogin();
    }

    /** Ends the options trade login under way, if any: it reports nothing more. */
    private void endQQTradeLogin() {
        if (mQQTradeLoginPresenter != null) {
            mQQTradeLoginPresenter.destroy();
            mQQTradeLoginPresenter = null;
        }
    }

    @Override
    public void qqLoginFail(String message) {
        Log.d(TAG, "期权交易登录失败");
        // Unlike success, failure keeps the presenter; the next initQQtradeLoginForHuarong or
        // initSdkData ends it.
        if(mQqTradeLoginListener != null){
            mQqTradeLoginListener.onFailure(message);
        }
        this.mQqTradeLoginListener = null;
    }

    /**
     * The view callbacks from here on are empty or return null. The SDK shows its own dialogs
     * through the static fields.
     */
    public void showLoadingView() {

    }

    public void hideLoadingView() {

    }

    public void showMessage(String message) {

    }

    public void showShortToast(String message) {

    }

    public void showLongToast(String message) {

    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void handlerMsg(Message msg) {

    }

    @Override
    public void removeHqPresenter() {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    public void showMessage(String title, String message) {

    }

    public void qqTradeConnectSuccess() {
        Log.d(TAG, "期权交易连成功");
    }

    public void qqTradeConnectFail() {
        // Retries the trade connection only while a login listener is still waiting, that is,
        // between initQQtradeLoginForHuarong and its success or failure report.
        if (mQqTradeLoginListener != null) {
            mQQTradeLoginPresenter.connect();
        }
    }

    /**
     * Flavor 75 opens nothing here; jumpToPage serves it. On an SDK build with flavor 31, the main
     * screen opens at once only when channel 2 is connected and an earlier hq init ran; otherwise
     * the hq login runs first, and the main screen opens even if it fails. Every other case starts
     * SplashActivity.
     */
    public void entrySdkHomePage(final Context hostContext) {
        int openFlavor = mQlApp.openFlavor;
        if (openFlavor == 75)
            return;
        if (mQlApp.isSdk && openFlavor == 31) {
            if (NettyManager.getInstance().isConnected(2) && isIniteingHq) {
                hostContext.startActivity(new Intent(hostContext, QLMainActivity.class));
            } else {
                isIniteingHq = true;
                showProgressDialog("数据加载中,请稍候...", hostContext);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onSuccess() {
                        closeProgressDialog();
                        hostContext.startActivity(new Intent(hostContext, QLMainActivity.class));
                    }

                    @Override
                    public void onFailure(String message) {
                        L.d("初始化数据失败");
                        // Reset on failure so that the next entry retries the login; after success
                        // it stays true.
                        isIniteingHq = false;
                        closeProgressDialog();
                        hostContext.startActivity(new Intent(hostContext, QLMainActivity.class));
                    }
                });
            }
        } else {
            hostContext.startActivity(new Intent(hostContext, SplashActivity.class));
        }
    }

    public interface QqTradeLoginListener {
        void onSuccess();
        void onFailure(String message);
    }
    public interface HqIsLoginListener {
        void onSuccess();
        void onFailure(String message);
    }

    public enum JumpPage {
        PAGE_POSITION,//账户持仓界面
        PAGE_ORDER,//账户委托界面
        PAGE_SEARCH,//查询页面
        PAGE_OPTIONAL,//自选页面
        PAGE_QQHQ,//期权行情界面
        PAGE_TRADE_QQ,//期权交易界面
        PAGE_HOMEPAGE//行情首页界面
    }

    /**
     * Only flavor 75 navigates. If channel 2 is already connected, the page opens at once;
     * otherwise one hq login starts and the page opens when it succeeds. A call made while that
     * login is pending is dropped silently. A failed login only closes the dialog and never calls
     * the listener.
     */
    public void jumpToPage(final Context context,final JumpPage page, final QLOptionsSDKJumpPageListener listener) {
        int openFlavor = mQlApp.openFlavor;
        if (openFlavor != 75)
            return;
        if (NettyManager.getInstance().isConnected(2)) {
            initJumpToPage(context,page, listener);
        } else {
            if(!isIniteingHq){
                isIniteingHq = true;
                L.d("正在初始化数据,请稍等...");
                showProgressDialog("正在初始化数据,请稍等...", context);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onSuccess() {
                        if(page == JumpPage.PAGE_QQHQ){
                            // For PAGE_QQHQ, a pool thread waits 1000 ms before it resets the flag
                            // and opens the page.
                            ThreadPoolManager.getInstance().execute(() -> {
                                SystemClock.sleep(1000);
                                isIniteingHq = false;
                                closeProgressDialog();
                                initJumpToPage(context,page, listener);
                            });
                        }else {
                            isIniteingHq = false;
                            closeProgressDialog();
                            initJumpToPage(context,page, listener);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        L.d("初始化数据失败");
                        isIniteingHq = false;
                        closeProgressDialog();
                    }
                });
            }
        }



    }

    /**
     * Pages take one of three routes. The watchlist and option quotes pages open directly. The
     * home page opens unless the ini QSID is 75, in which case the listener gets jumpFailed. The
     * four trade pages need a fresh token and a trade login first.
     */
    private void initJumpToPage(final Context context, final JumpPage page, QLOptionsSDKJumpPageListener listener) {
        if(page.equals(JumpPage.PAGE_OPTIONAL)||page.equals(JumpPage.PAGE_QQHQ)){
            jumpTopageImpl(context,page);
        } else if(page.equals(JumpPage.PAGE_HOMEPAGE)){
            if(mQlApp.getQSIDFromMIniFile() != 75){
                jumpTopageImpl(context,page);
            }else {
                if(listener != null){
                    listener.jumpFailed("不支持的跳转方式");
                }
            }
        }else if(page.equals(JumpPage.PAGE_POSITION)
                ||page.equals(JumpPage.PAGE_ORDER)
                ||page.equals(JumpPage.PAGE_TRADE_QQ)
                ||page.equals(JumpPage.PAGE_SEARCH)){
            // Asks the host for a new token; with no token listener registered, this callback
            // never runs and nothing opens. The token is stored with setTokenValue, which, unlike
            // setToken, neither starts a login nor clears state.
            getToken(context,true, tokenValue -> { //期权交易登录
                getInstance().setTokenValue(tokenValue);
                if(StringUtils.isEmpty(tokenValue)){
                    showDialog("登录期权交易失败:无token值",context);
                }else {
                    if (mQlApp.isTradeLogin){//期权交易已经登录,直接跳转
                        jumpTopageImpl(context,page);
                    }else {//期权交易没有登录
                        showProgressDialog("期权交易正在登录,请稍等...", context);
                        initQQtradeLoginForHuarong(context, new QqTradeLoginListener() {
                            @Override
                            public void onSuccess() {
                                closeProgressDialog();
                                jumpTopageImpl(context,page);
                            }

                            @Override
                            public void onFailure(String message) {
                                closeProgressDialog();
                                showDialog("登录期权交易失败:"+message,context);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no progress dialog exists; errors while dismissing are only logged.
     */
    public void closeProgressDialog() {
        try {
            if (prodialogUtils != null) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Four pages are opened through the router by path, while the order and home pages start an
     * Intent built here. For the order page, a ZxStockInfo with market 18 is saved as JSON under
     * "hyinfo" before the activity starts. The config flag picks OrderActivity or SubMainActivity
     * opened at sub_index 4.
     */
    final void jumpTopageImpl(final Context context,final JumpPage page) {
        Intent intent = null;
        if (page.equals(JumpPage.PAGE_OPTIONAL)) {
            ARouterUtils.navigate("/hq/activity/ZxActivity");
        } else if (page.equals(JumpPage.PAGE_QQHQ)) {
            ARouterUtils.navigate("/hq/activity/QQBDActivity");
        } else if (page.equals(JumpPage.PAGE_SEARCH)) {
            ARouterUtils.navigate("/options/activity/OptionsQueryActivity");
        } else if (page.equals(JumpPage.PAGE_POSITION)) {
            ARouterUtils.navigate("/options/activity/OptionsOpenActivity");
        } else if (page.equals(JumpPage.PAGE_ORDER)) {
            if(QlMobileApp.getInstance().mConfigInfo.isOrderActivityEnabled()){
                intent = new Intent(context, OrderActivity.class);
            }else {
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            ZxStockInfo mZxStockInfo = new ZxStockInfo();
            mZxStockInfo.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(mZxStockInfo));
        } else if (page.equals(JumpPage.PAGE_TRADE_QQ)) {
            ARouterUtils.navigate("/options/activity/TradeOptionsActivity");
        } else if (page.equals(JumpPage.PAGE_HOMEPAGE)) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            showDialog("暂时不支持的跳转方式",context);
        }
        if(intent != null)
            context.startActivity(intent);
    }

    /**
     * Passes the message as the dialog title with an empty body; an empty message shows nothing.
     */
    final void showDialog(String message, Context context) {
        if (TextUtils.isEmpty(message))
            return;
        showDialog(message, "", true,context);
    }

    private void showDialog(String title, final String message, final boolean iscancel, Context context) {
        try {
            // Titles containing either of these two phrases are dropped without a dialog.
            if (!TextUtils.isEmpty(title) && (title.contains("解密数据") || title.contains("接收数据"))) {
                return;
            }
            // A dialog still showing is dismissed and replaced, so dialogUtils holds at most one
            // dialog from this path.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(context, title, message, null, iscancel);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception E) {
            L.e("BaseActivity--->DialogShow:" + E.getMessage());
        }
    }


    /**
     * Unlike the four-argument form, this overwrites dialogUtils without dismissing a dialog
     * already shown.
     */
    private void showDialog(String title, String message, Context context) {
        try {
            dialogUtils = new DialogUtils(context, title, message, null, true);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception E) {
            L.e("BaseActivity--->DialogShow:" + E.getMessage());
        }
    }

    public void showProgressDialog(String message, Context context) {
        try {
            // An open progress dialog is dismissed and replaced, so closeProgressDialog only ever
            // has to close the latest one.
            if (prodialogUtils != null && prodialogUtils.isShowing()) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        prodialogUtils = new ProgressDialogUtils(context, message);
        prodialogUtils.show();

        // After 6000 ms the task only cancels its own timer; the dialog stays up until
        // closeProgressDialog.
        final Timer timer = new Timer();
        TimerTask task;
        task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        };
        timer.schedule(task, 6000);
    }

    public void setPrintLog(final boolean isPrintLog) {
        QlMobileApp.getInstance().IsPrintLog(isPrintLog);
    }

    /**
     * When no listener was registered, getTokenCallBack is never called.
     */
    public void getToken(Context context, boolean getNewToken, GetTokenCallBack getTokenCallBack) {
        QLOptionsSDKGetTokenListener listener = mQlOptionsSDKGetTokenListener;
        if (listener != null) {
            listener.getToken(context,getNewToken, getTokenCallBack);
        }
    }

    public void unInitHq() {  //断开行情连接
        // Runs on a pool thread and returns at once; the hq disconnect follows after 1000 ms.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(1000);
            NettyManager.getInstance().disconnectHq();
        });
    }

    /**
     * Only stores the token, whereas setToken also resets and restarts the trade login.
     */
    public void setTokenValue(String token) {
        this.token = token;
    }

    public void setToken(String token) {
        // A repeat of the stored non-empty token is ignored while the trade login is up; for
        // example, calling setToken("a") twice after a successful login returns early the second
        // time. Any other value, including the same token when logged out, clears the login state
        // and, if non-empty, starts a new trade login whose success posts MultiEvent(4).
        if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(this.token) && StringUtils.isEqual(token, this.token)) {
            if (mQlApp != null) {
                if (mQlApp.isTradeLogin) {
                    return;
                }
            }
        }
        this.token = token;
        clearLoginInfo();
        if (!StringUtils.isEmpty(token)) {
            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(mContext,new QqTradeLoginListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "登录期权交易成功");
                    EventBus.getDefault().post(new MultiEvent(4));
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "登录期权交易失败:"+message);
                }
            });
        }
    }


    /**
     * 清空数据，断开所有网络连接
     */
    public void clearLoginInfo() {
        // isTradeLogin is reset only when a trade connection object exists. The SQLite clear uses
        // the context from initSdkData.
        if (mQlApp != null) {
            TradeQqNet tradeQqNet = mQlApp.mTradeqqNet;
            if (tradeQqNet != null) {
                mQlApp.isTradeLogin = false;
                tradeQqNet.closeConnect();
            }
        }
        ReLoginForQq.getInstance().stop();
        ReconnectQqNetty.getInstance().stop();
        SqliteOperation.getInstance(mContext).clearAll();
    }

}
