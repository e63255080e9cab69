/*
 * Runs the app's start-up sequence. onCreate either binds an emulator-check service, whose result
 * can show emulator and root prompts, or goes straight to the risk warning dialog. Confirming that
 * dialog sets up analytics and crash reporting and then calls startLogin; cancelling calls
 * startLogin directly. startLogin runs CertLoginPresenter under an eight-second timeout message,
 * and its success chains into QlghLoginPresenter. Certificate failure, hq login failure and the
 * timeout all end in hqLoginSuccess, which opens the main activity and finishes this one, and
 * loginInProgress keeps login from starting twice.
 */
package com.sellalia.common.basenew;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.service.FengXianService;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.manager.StockDictManager;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.ClassUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for both login presenters and as the listener for the risk warning dialog, so
 * their callbacks all arrive on this activity.
 */
public final class SplashActivity extends BaseActivityNew
        implements ICertView, IHqLoginView, RiskWarningDialogUtils.RiskOnclickLisenner {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private QlghLoginPresenter qlghLoginPresenter;
    private CertLoginPresenter certLoginPresenter;
    /**
     * Set by confirm and cleared by cancel; only the confirm path passes it on to
     * handlePrivacyConfirmed.
     */
    private boolean confirmed = false;
    /**
     * Re-entry guard for startLogin; it is set when login begins and cleared only when no network
     * is found, so once a presenter has started, later calls return at once.
     */
    private boolean loginInProgress = false;
    // Message 888 is the login timeout
    @SuppressLint({"HandlerLeak", "CheckResult"})
    public MainHandler timeoutHandler = new MainHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Only a 888 message counts, and only while no app update is flagged; it is handled as
            // a login failure with an empty message, which still moves on to the main screen, and
            // the locally stored stock dictionary is then loaded.
            Flowable.just(msg.what).filter(new Predicate<Integer>() {
                @Override
                public boolean test(Integer integer) {
                    return integer == 888 && !app.isUpdate;
                }
            }).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    hqLoginFail("");
                    StockDictManager.getInstance().loadLocalDict();
                }
            });
        }
    };


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 121 is handled; on a grant login starts, while a denial or an empty
        // result leaves the splash screen waiting.
        if (requestCode == 121) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLogin();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initSettingData(Bundle savedInstanceState) {
        // K-line settings are seeded once: when no stored JSON exists, a default KlineSetingInfor
        // is serialised with Gson and saved, so later reads always find a value.
        String klinesettinginfo = SPUtils.getInstance(SplashActivity.this).getString("k_setingdata");
        // The is_pingcang flag is reset to false on every launch, whether or not settings already
        // existed.
        SPUtils.getInstance(SplashActivity.this).putBoolean("is_pingcang", false);
        if (klinesettinginfo == null || klinesettinginfo.isEmpty()) {
            Gson gson = new Gson();
            KlineSetingInfor kLineSettingInfo = new KlineSetingInfor();
            String jsonStr = gson.toJson(kLineSettingInfo);
            SPUtils.getInstance(SplashActivity.this).putString("k_setingdata", jsonStr);
        }
    }

    public void registerEventBus() {
        try {
            // Registration is checked first so repeated calls do not throw, and any exception is
            // only logged.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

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
     * Empty handler; it gives EventBus a subscriber method to find when this activity registers.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MultiEvent event) {
    }

    private void bindEmulatorCheckService() {
        // The service class is looked up through ClassUtil; when it returns null nothing is bound,
        // and this path shows no dialog.
        Class<?> emulatorCheckService = ClassUtil.getEmulatorCheckServiceClass();
        if (emulatorCheckService != null) {
            Intent service = new Intent(this, emulatorCheckService);
            bindService(service, emulatorCheckConnection, BIND_AUTO_CREATE);
        }
    }

    private void initThirdPartySdks() {
        TCAgentUtil.init(activity);
        app.initOther(this.getApplicationContext());
    }

    private void initBonreeAgent() {
        // The agent starts only when the configured APM type is 13; environment 0 uses the
        // production keys, any other environment the test keys, and the SDK class is reached by
        // name through reflection.
        if (app.mConfigInfo.getApmType() == 13) {
            String appKey;
            String appSecretKey;
            if (app.environmentName == 0) {
                appKey = app.mConfigInfo.getBonreeAppKey();
                appSecretKey = app.mConfigInfo.getBonreeSecretKey();
            } else {
                appKey = app.mConfigInfo.getTestBonreeAppKey();
                appSecretKey = app.mConfigInfo.getTestBonreeSecretKey();
            }
            ClassUtil.getBonreeClassMethod("com.bonree.sdk.agent.Bonree", appKey, appSecretKey, SplashActivity.this);
        }
    }

    private void startLogin() {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        // The risk-tip service starts before the network check, so it runs even when login stops
        // for lack of network.
        startFengXianService();
        // 判断网络是否连接
        if (NetUtils.isNetWorkConnected(this)) {
            certLoginPresenter = new CertLoginPresenter(this, getLifecycle());
            certLoginPresenter.start();
            // Message 888 arrives after 8000 ms unless onDestroy removes it first, and the handler
            // above then takes the failure path.
            timeoutHandler.sendEmptyMessageDelayed(888, 8000);
        } else {
            final DialogUtils dialog = new DialogUtils(context, "当前网络不可用，请检查网络连接", "", null, true);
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
            // Clearing the guard lets a later call, such as a permission grant or cancel, try
            // login again.
            loginInProgress = false;
        }
    }

    private void startFengXianService() {
        // The service starts only when the stored riskTip value is 1 (default 0); API 26 and above
        // need startForegroundService to start it.
        int riskTip = miniFile.ReadInt("HaveRiskTip", "riskTip", 0);
        if (riskTip == 1) {
            app.IsShowRiskTip = true;
            Intent mIntent = new Intent(this, FengXianService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mIntent);
            } else {
                startService(mIntent);
            }
        }
    }

    private void showRiskWarningDialog() {
        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(this, this);
    }

    private void setStatusBarColor() {
        try {
            int apiVersion = Build.VERSION.SDK_INT;
            // API 21 is the first level with setStatusBarColor; the translucent flag is cleared
            // and system-bar drawing enabled so the colour shows.
            if (apiVersion >= 21) {
                Window window = getWindow();
                // 取消透明方式
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 颜色
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_bg_red));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, QLMainActivity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back from the main screen does not return
        // here.
        finish();
    }

    @Override
    public void confirm(final int id) {
        // The dialog id is ignored; any confirm counts as acceptance and runs the SDK set-up
        // before login.
        confirmed = true;
        L.i(TAG, "confirm：" + confirmed);
        handlePrivacyConfirmed(confirmed);
    }

    @Override
    public void cancel() {
        confirmed = false;
        // Declining still goes on to login, but skips handlePrivacyConfirmed and its SDK and
        // crash-report set-up.
        startLogin();
    }

    @Override
    public UserInfo getUserInfo() {
        // No user is supplied to the presenters from this screen.
        return null;
    }

    @Override
    public void certSuccess() {
        // The certificate presenter is destroyed and NettyManager disconnected with argument 1
        // before QlghLoginPresenter is created for the second login step.
        if (certLoginPresenter != null) {
            certLoginPresenter.destroy();
        }
        NettyManager.getInstance().disconnect(1);
        certLoginPresenter = null;
        qlghLoginPresenter = new QlghLoginPresenter(this, getLifecycle(),activity,this);
        qlghLoginPresenter.start();
    }

    @Override
    public void certFail(String msg) {
        // A certificate failure does not stop start-up: after the toast and loading the local
        // dictionary it takes the same path as a successful login.
        ToastUtils.showToast(this, msg);
        StockDictManager.getInstance().loadLocalDict();
        hqLoginSuccess();
    }

    @Override
    public void hqLoginSuccess() {
        // Every login outcome ends here: the presenter is released, menu info requested, miniFile
        // refreshed from the app, and the main activity opened.
        if (qlghLoginPresenter != null) {
            qlghLoginPresenter.destroy();
        }
        qlghLoginPresenter = null;
        RequestTmenuInfor.getInstance(getApplicationContext()).request();
        miniFile = app.getMIniFile();
        startMainActivity();
        // For the Zhht broker build, loginFromPage is set to 4 and, if the router returns a
        // QqZhhtService, ZhhtLoginConsumer passes it to loginWithZhhtService.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            app.loginFromPage = 4;
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService())
                    .ifPresent(new ZhhtLoginConsumer(this));
        }
    }

    @Override
    public void removeHqPresenter() {
        // Destroys the presenter but keeps the reference, while hqLoginSuccess also sets it to
        // null.
        if (qlghLoginPresenter != null) {
            qlghLoginPresenter.destroy();
        }
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginEnd() {
    }

    @Override
    public void hqLoginFail(String msg) {
        // msg is empty when called from the timeout handler; the failure still leads to the main
        // screen through hqLoginSuccess.
        ToastUtils.showToast(this, msg);
        hqLoginSuccess();
    }

    private final ServiceConnection emulatorCheckConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unbinding at once makes this a single query: the binder is used only for the one
            // emulatorCheck call below.
            SplashActivity.this.unbindService(this);
            Object det = ClassUtil.emulatorCheck(service);
            try {
                // The result is read as text, so only a value whose string parses as true counts
                // as an emulator; null, any other value or an exception goes straight to the risk
                // warning dialog.
                if (det != null && Boolean.parseBoolean(String.valueOf(det))) {
                    showConfirmDialog("提示", "检测到您当前为模拟器环境,是否继续运行?", false,
                            new IClickCallBack() {
                                @Override
                                public void onClickCancel() {
                                    // Refusing to run on an emulator exits the app.
                                    app.ExitApp();
                                }

                                @Override
                                public void onClickOk() {
                                    if (NetUtils.isDeviceRooted()) {
                                        // Cancelling the root notice does nothing, so only OK goes
                                        // on to the risk warning dialog.
                                        showConfirmDialog("提示", "检测到您当前设备已经Root.", true,
                                                new IClickCallBack() {
                                                    @Override
                                                    public void onClickCancel() {
                                                    }

                                                    @Override
                                                    public void onClickOk() {
                                                        showRiskWarningDialog();
                                                    }
                                                });
                                    } else {
                                        showRiskWarningDialog();
                                    }
                                }
                            });
                } else {
                    showRiskWarningDialog();
                }
            } catch (Exception e) {
                showRiskWarningDialog();
                L.e(e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from a started activity is handled as a completed login.
        if (resultCode == 100) {
            hqLoginSuccess();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity = this;
        super.onCreate(savedInstanceState);
        getPackageManager();
        registerEventBus();
        initBonreeAgent();
        // Status bar colouring is skipped when the configured QSID is 9.
        if (app.getQSIDFromMIniFile() != 9) {
            setStatusBarColor();
        }
        AppStatusManager.getInstance().setAppStatus(1);
        // Emulator checking runs only for brokers that support the new privacy flow and outside
        // SDK mode; otherwise the risk dialog is shown at once. Both paths reach the risk dialog
        // unless the service class is missing or the app exits.
        if (ScreenShotUtil.isSupportNewPrivacyBroker() && !app.isSdk) {
            bindEmulatorCheckService();
        } else {
            showRiskWarningDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutHandler != null) {
            // Removing message 888 keeps the timeout from firing into a destroyed activity.
            timeoutHandler.removeMessages(888);
        }
        unregisterEventBus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In SDK mode only this activity closes; in the standalone app the whole app exits.
        if (!app.isSdk)
            app.ExitApp();
        else
            finish();
    }

    public void loginWithZhhtService(QqZhhtService service) {
        // Only the password from the service is copied into a new UserInfo before the service logs
        // in with this activity.
        UserInfo userInfo = new UserInfo();
        userInfo.password = service.getUserPassword();
        service.login(this, userInfo);
    }

    private void handlePrivacyConfirmed(final boolean confirmed) {
        if (confirmed) {
            boolean isAgreeAndPermission = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
            // QSID 61 reads its own agreement key; when agreement was given but
            // AppStatusService.checkStatus fails, the activity finishes without login.
            if (qsid == 61) {
                isAgreeAndPermission = app.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
            }
            if (isAgreeAndPermission && !AppStatusService.checkStatus(activity)) {
                finish();
                return;
            }
            initThirdPartySdks();
            // Crash reporting starts only after agreement: in environment 0 always, in environment
            // 1 only for QSIDs 63, 29 and 11, and in other environments never.
            if (app.environmentName == 0) {
                if (isAgreeAndPermission) {
                    ClassUtil.initCrashReport("com.tencent.bugly.crashreport.CrashReport", activity,
                            getString(R.string.ql_appid), false);
                }
            } else if (app.environmentName == 1) {
                if (app.getQSIDFromMIniFile() == 63
                        || app.getQSIDFromMIniFile() == 29
                        || app.getQSIDFromMIniFile() == 11) {
                    if (isAgreeAndPermission) {
                        ClassUtil.initCrashReport("com.tencent.bugly.crashreport.CrashReport", activity,
                                getString(R.string.ql_appid), false);
                    }
                }
            }

            startLogin();
        }
    }
}
