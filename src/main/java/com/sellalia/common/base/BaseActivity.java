package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity基类. onCreate runs the hooks in this order: initIntentData, initContentView, initViews,
 * initData, initListeners. Messages sent to mHandler (the handler given to the trade and quote
 * connections) reach onMessage on the main thread; a refused reply (-100, 102) also closes the
 * progress and shows the server's text, as BaseFragment's handler does.
 */
public abstract class BaseActivity extends SkinBaseFragmentActivity {
    protected QlMobileApp qlMobileApp;
    protected Context context;
    // 主配置
    protected MIniFile iniFile;
    // 交易配置
    protected MIniFile tradeCfg;
    protected MainHandler mHandler;
    // 券商代码 ([login] qsdm)
    protected int qsdm;
    protected int screenWidth;
    protected boolean isForeground;
    private ProgressDialogUtils progressDialog;
    // 提示框 of showTipDialog
    protected DialogUtils mDialog;
    // the last one of showMessageDialog
    private DialogUtils messageDialog;

    /** Reads the starting intent; runs before the content view exists. */
    protected abstract void initIntentData();

    /** Sets the content view. */
    protected abstract void initContentView(Bundle savedInstanceState);

    /** Finds the views. */
    protected abstract void initViews();

    /** Fills the views. */
    protected abstract void initData();

    /** Attaches the listeners. */
    protected abstract void initListeners();

    public abstract void onMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qlMobileApp = QlMobileApp.getInstance();
        context = this;
        iniFile = qlMobileApp.getMIniFile();
        tradeCfg = qlMobileApp.getTradeCfg();
        qsdm = qlMobileApp.getQSIDFromMIniFile();
        screenWidth = ScreenUtils.getScreenWidth(this);
        mHandler = new MainHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                boolean refused = msg.what == -100 || msg.what == 102;
                if (refused) {
                    dismissProgress();
                }
                // A refused (1,4) goes nowhere else, as in BaseFragment.
                if (msg.what == 102 && msg.arg2 == 1 && msg.arg1 == 4) {
                    return;
                }
                onMessage(msg);
                // After onMessage: a screen that closed on it shows nothing more.
                if (refused && !isRefusalSilent(msg)) {
                    showMessageDialog(msg.what == 102 && qlMobileApp.mConfigInfo.getConfigType() == 11 ? TradeUtil.getLoginErrorMsg((String) msg.obj) : (String) msg.obj);
                }
            }
        };
        EventBus.getDefault().register(this);
        initIntentData();
        initContentView(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    /**
     * A refused reply (-100, 102) whose text BaseFragment's handler does not show: -100 of 212 and
     * 213; 102 that is not text, of (1,5), 232, 26, (145,16), (16,2), 35, 212, 16, 10, 28, 33,
     * 连接失败 while logged in, and the texts of no records, timeouts and failed sends.
     */
    private boolean isRefusalSilent(Message msg) {
        if (msg.what == -100) {
            return msg.arg1 == 212 || msg.arg1 == 213;
        }
        if (!(msg.obj instanceof String) || (msg.arg2 == 1 && msg.arg1 == 5) || msg.arg1 == 232 || msg.arg1 == 26
                || (msg.arg1 == 16 && msg.arg2 == 145) || (msg.arg2 == 16 && msg.arg1 == 2) || msg.arg1 == 35) {
            return true;
        }
        String errorInfo = (String) msg.obj;
        return (errorInfo.contains("连接失败") && (qlMobileApp.isTradeLogin || qlMobileApp.isGpLogin)) || errorInfo.contains("结果集没有记录")
                || errorInfo.contains("接收委托服务器应答数据超时") || errorInfo.contains("没有返回结果") || errorInfo.contains("解密数据异常")
                || errorInfo.contains("发送数据失败") || (msg.arg2 == 16 && msg.arg1 == 114 && errorInfo.contains("没有查询结果"))
                || msg.arg1 == 212 || msg.arg1 == 16 || msg.arg1 == 10 || msg.arg1 == 28 || msg.arg1 == 33;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        qlMobileApp.IsBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The next screen is resumed before this one stops, so only leaving the app leaves none.
        qlMobileApp.IsBackground = resumedActivities.isEmpty();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Type 1 carries a toast text; every event then goes to onMultiEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent event) {
        if (event.getType() == 1) {
            showToast((String) event.getData());
        }
        onMultiEvent(event);
    }

    public void onMultiEvent(MultiEvent event) {
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * 消息提示; empty text shows nothing. It takes the place of the one it showed before, so a text
     * that a subclass and this base both show stands once.
     */
    public void showMessageDialog(String msg) {
        if (TextUtils.isEmpty(msg) || isFinishing()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new DialogUtils(context, msg, "", null, true);
        messageDialog.show();
    }

    /**
     * 提示框 with OK and cancel; the callback closes it through mDialog.
     */
    public void showTipDialog(String title, String msg, IClickCallBack callBack) {
        mDialog = new DialogUtils(context, title, msg, null, false);
        mDialog.setonClick(callBack);
        mDialog.show();
    }

    public void showProgress(String tip) {
        dismissProgress();
        progressDialog = new ProgressDialogUtils(context, tip);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** A dialog with a title and its text, closed by OK. */
    public void showTipDialog(String title, String msg) {
        if (!isFinishing()) {
            new DialogUtils(context, title, msg, null, true).show();
        }
    }

    /** 处理中: a progress dialog that the back key cancels, which runs onCancel. */
    public void showLoading(Runnable onCancel) {
        showProgress("处理中...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> onCancel.run());
    }

    public void hideLoading() {
        dismissProgress();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
