/*
 * Base fragment that, on each view creation, loads app and config references, screen size and
 * EventBus registration, inflates the layout from getLayoutId, then calls initViews and
 * initAdapter. When the host is a BaseActivity it also builds a handler that filters messages by
 * their what and arg codes before passing them to onMessage. The dialog and progress dialog live
 * in static fields shared by every instance, so one fragment can replace or close what another
 * opened. EventBus delivers MultiEvent to onMultiEvent and ResponseEvent to handleDbfMessage.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.FengXianView;
import com.sellalia.common.view.RiskView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fragment基类
 */
public abstract class BaseFragment extends SkinBaseFragment implements IView {
    public static int defaultCode = 100;

    // 对话框
    public static DialogUtils dialogUtils;
    // 进度栏
    public static ProgressDialogUtils progressDialog;

    private static final String logTag = BaseFragment.class.getSimpleName();

    /**
     * Set to the hosting activity in initBase, so it stays null until onCreateView runs;
     * showDialog and showToast called earlier receive a null context.
     */
    protected Context context;

    /**
     * Not assigned in this class; the handler reads it only in the isZhhtBrokers branch, where a
     * non-null value keeps messages flowing after the activity is gone.
     */
    public Fragment parentFragment;
    protected View rootView;
    protected QlMobileApp app;
    // 公共handler
    protected MainHandler mainHandler = null;
    // 是否处理错误信息，默认为处理
    protected boolean handleErrors = true;
    // 撤单的委托信息
    protected OrderQueryInfo orderQueryInfo;
    // 是否正在撤单
    protected boolean isCancelling = false;
    // 配置类型
    public int configType;
    /**
     * Like the screen sizes below, this is filled in by initBase and is only valid after
     * onCreateView.
     */
    protected MIniFile iniFile;
    protected int screenWidth;
    protected int screenHeight;
    // Fragment是否处于resume状态
    public boolean resumed;

    // 安全键盘
    public KeyBoardDialogUtils keyBoardDialog;


    /**
     * 初始化配置
     */
    private void initBase() {
        // Runs at the start of every onCreateView, so these fields are refreshed when the view is
        // recreated, and any earlier false value of handleErrors is reset to true.
        handleErrors = true;
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());

        // registerEventBus checks isRegistered first, so recreating the view does not register
        // twice.
        registerEventBus();

        // For any other host, mainHandler stays null and subclasses that post to it must check for
        // that.
        if (getActivity() instanceof BaseActivity) {
            initMainHandler();
        }

    }

    /**
     * 显示对话框
     *
     * @param msg     需要显示的内容
     */
    public void showDialog(String msg, String type, boolean setable) {
        try {
            // Messages containing either phrase produce no dialog at all; null or empty messages
            // are not filtered here and still open one.
            if (!TextUtils.isEmpty(msg) && (msg.contains("解密数据") || msg.contains("接收数据"))) {
                return;
            }
            // Only a dialog that is showing is closed, and because the field is static it may
            // belong to another fragment instance.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            final DialogUtils dialog = new DialogUtils(context, msg, type, null, setable);
            dialogUtils = dialog;
            dialog.show();
            // Both buttons dismiss this dialog, even after a later one has taken the static field.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception from building or showing the dialog is only logged, so the caller gets
            // no signal that nothing appeared.
            L.e(logTag, "DialogShow--->" + e.getMessage());
        }
    }

    public void showDialogNoCancel(String msg, String type) {
        // Unlike showDialog, this neither filters the message nor closes a dialog already showing;
        // it only replaces the static reference and always passes true for the last argument.
        try {
            final DialogUtils dialog = new DialogUtils(context, msg, type, null, true);
            dialogUtils = dialog;
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 消息提示
     *
     * @param msg
     */
    public void showMessageDialog(final String msg) {
        // Null or empty text shows nothing; other text goes to showDialog with an empty type and
        // true for the last argument.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        showDialog(msg, "", true);
    }

    /**
     * 显示进度条
     *
     * @param tip
     */
    public void showProgress(String tip) {
        try {
            // The field is static, so this closes a progress dialog shown by any fragment, not
            // only this one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Built from getActivity() rather than the context field, so it does not depend on
        // initBase having run.
        final ProgressDialogUtils shown = new ProgressDialogUtils(getActivity(), tip);
        progressDialog = shown;
        // The 6000 ms timer calls dismissProgress only if this dialog is still the current one, so
        // a dialog shown later is not closed by an earlier timer.
        progressDialog.show();
        // 6秒后自动关闭进度条
        RxTimer.timer(6000L, () -> {
            if (progressDialog == shown) {
                dismissProgress();
            }
        });
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        try {
            // Unlike showProgress, this closes the dialog even when it is not showing; setting the
            // field to null also makes a pending timer check in showProgress fail.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 注册Event
     */
    public void registerEventBus() {
        try {
            // 默认订阅eventbus
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 反注册EventBus
     */
    public void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Does nothing without an activity, or when peekDecorView returns null because the window
        // has no decor view yet.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getWindow().peekDecorView();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    //抽象类，强制子类实现方法
    public abstract int getLayoutId();

    /**
     * Called right after rootView is inflated, so implementations can look up views on rootView.
     */
    public abstract void initViews();

    /**
     * Called after initViews, so views found there are available to the adapter setup.
     */
    public abstract void initAdapter();

    /**
     * Receives each handler message that the filter in initMainHandler does not stop with an early
     * return, including ones for which an error dialog was already shown.
     */
    public abstract void onMessage(Message msg);

    /**
     * Called by onEvent for every MultiEvent, after any type 1 toast.
     */
    public void onMultiEvent(MultiEvent event) {

    }

    @Override
    public void handlerMsg(Message msg) {

    }

    @Override
    public void showErrorMessage(String msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard dialog is built before super.onCreate, with a number keyboard as the
        // default type.
        keyBoardDialog = new KeyBoardDialogUtils(getActivity());
        keyBoardDialog.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);
        super.onCreate(savedInstanceState);
        // configType is read once per creation; the handler sends error text through
        // TradeUtil.getLoginErrorMsg only when it equals 11.
        configType = QlMobileApp.getInstance().mConfigInfo.getConfigType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initBase must come first because getLayoutId implementations and initViews use context
        // and app; the layout is inflated without attaching, and the framework adds the returned
        // view.
        initBase();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initAdapter();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Because both dialog fields are static, destroying any fragment closes the current dialog
        // and progress dialog, even ones another fragment opened.
        super.onDestroy();
        //关闭进度条
        dismissProgress();
        //移除EventBus
        unregisterEventBus();
        //销毁dialog
        if (dialogUtils != null) {
            // Unlike showDialog, this closes the dialog whether or not it is showing.
            dialogUtils.cancel();
            dialogUtils.dismiss();
            dialogUtils = null;
        }
        //销毁进度弹窗
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MultiEvent event) {
        // POSTING mode runs on the posting thread, so the toast and onMultiEvent run on whatever
        // thread posted; for type 1 the data must be a String or the cast throws.
        if (event.getType() == 1) {
            showToast((String) event.getData());
        }
        onMultiEvent(event);
    }

    @Override
    public void onPause() {
        // requireActivity throws if the fragment is detached; the soft keyboard is hidden only
        // when the activity has a focused view.
        super.onPause();
        resumed = false;
        if (requireActivity().getCurrentFocus() != null) {
            ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Log.i(logTag, "onResume: this is " + this);
    }

    @SuppressLint("HandlerLeak")
    protected void initMainHandler() {
        // Created at most once per instance; later calls reuse the existing handler.
        if (mainHandler == null) {
            mainHandler = new MainHandler(getActivity()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // With isZhhtBrokers true, processing continues if either parentFragment or
                    // the activity is present; otherwise the activity alone must exist.
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        if (parentFragment == null && BaseFragment.this.getActivity() == null) {
                            return;
                        }
                    } else {
                        if (BaseFragment.this.getActivity() == null) {
                            return;
                        }
                    }
                    if (msg == null) {
                        return;
                    }
                    // Cases that return skip onMessage and the risk views below; cases that break
                    // still reach them. For example, what 102 with arg2 1 and arg1 4 returns,
                    // while arg2 1 with arg1 5 breaks, so onMessage still runs but no dialog
                    // appears.
                    switch (msg.what) {
                        case -100: {
                            // The progress dialog is always closed, and the obj text is shown
                            // unless arg1 is 213 or 212.
                            dismissProgress();
                            if (msg.arg1 != 213 && msg.arg1 != 212) {
                                showMessageDialog((String) msg.obj);
                            }
                        }
                        break;
                        case 102: {
                            // The progress dialog closes for every message of this kind, before
                            // any of the code checks that skip the dialog.
                            dismissProgress();
                            if (msg.arg2 == 1 && msg.arg1 == 5) {
                                break;
                            }
                            if (msg.arg1 == 232 || msg.arg1 == 26 || (msg.arg1 == 16 && msg.arg2 == 145)
                                    || (msg.arg2 == 16 && msg.arg1 == 2)) {
                                break;
                            }
                            if (msg.arg1 == 35) {
                                break;
                            }
                            if (msg.arg2 == 1 && msg.arg1 == 4) {
                                return;
                            }

                            // With handleErrors false the dialog is skipped, but onMessage is
                            // still called after the switch.
                            if (!handleErrors) {
                                break;
                            }

                            // A non-String obj never produces a dialog.
                            if (msg.obj instanceof String) {
                                String errorInfo = (String) msg.obj;
                                L.d("异常MSG_RET_ERROR---->BaseFragment", "msg.arg2:" + msg.arg2 + "  msg.arg1:" + msg.arg1 + "   error:" + errorInfo);
                                // Text containing this phrase is suppressed while either login
                                // flag is set; the next condition skips further phrases and one
                                // arg combination.
                                if (errorInfo.contains("连接失败") && (app.isTradeLogin || app.isGpLogin)) {
                                    break;
                                } else if (!TextUtils.isEmpty(errorInfo) && !errorInfo.contains("结果集没有记录") && !errorInfo.contains("接收委托服务器应答数据超时") && !errorInfo.contains("没有返回结果") && !errorInfo.contains("解密数据异常") && !errorInfo.contains("发送数据失败")
                                        && !(msg.arg2 == 16 && msg.arg1 == 114 && errorInfo.contains("没有查询结果"))) {// 去除没有查询结果提示
                                    // These arg1 values never show a dialog, even when the text
                                    // passes every phrase filter.
                                    if (msg.arg1 != 212 && msg.arg1 != 16 && msg.arg1 != 10 && msg.arg1 != 28 && msg.arg1 != 33) {
                                        // The text is rewritten only when arg2 is 146, arg1 is
                                        // 214, isCancelling is true and orderQueryInfo is
                                        // non-null; any kp other than the two matched values gets
                                        // the third text.
                                        if (msg.arg2 == 146 && msg.arg1 == 214 && isCancelling) {// 判断是否撤单
                                            if (orderQueryInfo != null) {
                                                if (TextUtils.equals(orderQueryInfo.kp, "买入开仓")) {
                                                    errorInfo = "撤单无效,无法撤单后再买入";
                                                } else if (TextUtils.equals(orderQueryInfo.kp, "卖出开仓")) {
                                                    errorInfo = "撤单无效,无法撤单后再卖出";
                                                } else {
                                                    errorInfo = "撤单无效,无法撤单后再平仓";
                                                }
                                            }
                                        }

                                        if (configType == 11) {
                                            showMessageDialog(TradeUtil.getLoginErrorMsg(errorInfo));
                                        } else {
                                            showMessageDialog(errorInfo);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        case 106:
                        case 107:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        case 204:
                            // Messages with what 204 are dropped entirely while trade login and
                            // background flags are both set; 205 does the same with isGpLogin.
                            if (app.isTradeLogin && app.IsBackground) {
                                return;
                            }
                            break;
                        case 205:
                            if (app.isGpLogin && app.IsBackground) {
                                return;
                            }
                            break;
                        default:
                            break;
                    }

                    // After onMessage, an MDBF obj opens RiskView for arg1 243 or FengXianView for
                    // arg1 217; other arg1 values open nothing.
                    BaseFragment.this.onMessage(msg);
                    if (msg.obj instanceof MDBF) {
                        if (msg.arg1 == 243) {//风险控制
                            RiskView.getInstance().show(BaseFragment.this.getActivity(), (MDBF) msg.obj);
                        } else if (msg.arg1 == 217) {//风险控制
                            MDBF riskPacket = (MDBF) msg.obj;
                            FengXianView.getInstance().show(BaseFragment.this.getActivity(), riskPacket);
                        }
                    }
                }

            };
        }
    }

    //沉浸式状态栏
    public void initImmersionBar() {
        try {
            // The status bar font is dark unless the string resource equals "true"; any exception
            // is only logged.
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            immersionBar.statusBarDarkFont(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // MAIN mode runs this on the UI thread, and events without a message are ignored.
        if (event.getMessage() != null) {
            handleDbfMessage(event.getMessage());
        }
    }

    public void handleDbfMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Acts only when what is 100, arg1 is 217 and obj is an MDBF; every other message is
        // ignored here.
        if (msg.what == 100) {
            if (msg.arg1 == 217) {//风险控制
                if (msg.obj instanceof MDBF) {
                    MDBF riskPacket = (MDBF) msg.obj;
                    FengXianView.getInstance().show(getActivity(), riskPacket);
                }
            }
        }
    }

    /**
     * 带有“确定”按钮的dialog
     *
     * @param msg        dialog的内容
     * @param buttonText 按钮的文字
     * @param callBack   点击事件回调
     */
    public void showDialogWithButton(String msg, String type, String buttonText, boolean setable, IClickCallBack callBack) {
        try {
            // No listener that dismisses the dialog is installed here, so the callback passed in
            // decides what each button does; a dialog already showing is not closed, and the
            // message is not filtered.
            dialogUtils = new DialogUtils(context, msg, type, null, setable);
            dialogUtils.show();
            dialogUtils.setBtnYesTitle(buttonText);
            dialogUtils.setonClick(callBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 显示环境
     *
     * @param relativeLayoutId
     * @param textViewId
     */
    public void showEnvironment(final int relativeLayoutId, final int textViewId) {
        // Reads from rootView, so it can only be called after onCreateView.
        RelativeLayout rl_environment = (RelativeLayout) rootView.findViewById(relativeLayoutId);
        TextView tv_environment = (TextView) rootView.findViewById(textViewId);
        // The layout becomes visible only when isShowEnvironment is true. The text keeps its
        // layout value for environmentName outside 0 to 2.
        if (app.mConfigInfo.isShowEnvironment()) {
            rl_environment.setVisibility(View.VISIBLE);
            switch (app.environmentName) {
                case 0:
                    tv_environment.setText("正式交易");
                    break;
                case 1:
                    tv_environment.setText("仿真交易");
                    break;
                case 2:
                    tv_environment.setText("测试交易");
                    break;
            }
        }
    }

    /**
     * 是否勾选隐私协议
     *
     * @param checkBoxId
     */
    public boolean isPrivacyChecked(int checkBoxId) {
        CheckBox checkBox = (CheckBox) rootView.findViewById(checkBoxId);

        // When the box is unchecked, a toast is shown and false is returned; when checked, true is
        // returned with no toast.
        if (!checkBox.isChecked()) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
        }

        return checkBox.isChecked();

    }


}
