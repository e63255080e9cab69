/*
 * Bootstraps the application either as a full app or as an embedded SDK. Every public entry point
 * funnels into the five-argument initData, which first starts the router, then initializes any
 * push and trade services the router can supply. The app path sets up skins, the event bus, the
 * contract list and the signature check, configures the environment, and may re-initialize against
 * a stored environment; the SDK path hands everything to QLOptionsSDK. Crash handling is installed
 * last on both paths.
 */
package com.valvaria;

import android.app.Application;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDKGetTokenListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.SignCheck;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.CrashHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.QsInforUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;

public class QlApp {
    /**
     * Logging flag passed to QlMobileApp; it is changed only when a stored environment differs
     * from the requested one.
     */
    private static boolean IsDebug = true;

    /**
     * Compares the app's signature with the SHA-1 expected for id 50 and ends the process when
     * they do not match.
     */
    private static void checkSighFile(Application application) {
        String signFileSha1 = QsInforUtils.getSighnFileSha1(50);
        SignCheck signCheck = new SignCheck(application, signFileSha1);
        if (!signCheck.check()) {
            ToastUtils.showToast(application, "非正常签名");
            System.exit(0);
        }
    }

    public static void initData(Application application) {
        // Defaults: app mode, environment 1, firm id 50, no token listener.
        initData(application, false, 1, 50, null);
    }

    public static void initHuaRongSDKData(Application application, int environmentName, QLOptionsSDKGetTokenListener qLOptionsSDKGetTokenListener) {
        initData(application, false, environmentName, 50, qLOptionsSDKGetTokenListener);
    }

    private static void initSkinManage(Application application) {
        SkinManager.getInstance().init(application);
        SkinManager.getInstance().load();
    }

    public static void initData(Application application, int environmentName) {
        initData(application, false, environmentName, 50, null);
    }

    /**
     * 数据初始化
     */
    public static void initData(Application application, boolean isSdk,
                                int environmentName,
                                int firmId,
                                QLOptionsSDKGetTokenListener listener) {
        // The router is initialized before the service lookups below, which go through it.
        ARouter.init(application);
        // 路由注入
        MyOptional.ofNullable(ARouterUtils.getOptionsTradeService()).ifPresent(TradeServiceConsumer.instance);
        // As with the trade service above, the push service is initialized only when the router
        // returns a non-null instance.
        MyOptional.ofNullable(ARouterUtils.getJpushService()).ifPresent(new JpushInitConsumer(application));
        if (!isSdk) {
            initSkinManage(application);
            LiveEventBusUtils.init(application);
            ContractListInfo.init();
            // Runs after skin and event-bus setup; a mismatch exits the process before any
            // environment setup.
            checkSighFile(application);//检查签名
            QlMobileApp.getInstance().IsPrintLog(IsDebug);
            QlMobileApp.getInstance().setEnvir("内部版本号:V5.10.0.50 B022-223(20220909)", "V5.10.0.50(20220909)", environmentName, true, false, 50);
            QlMobileApp.getInstance().init(application, environmentName);
            QlMobileApp.getInstance().initQlmobileCfg();
            // The stored "environment_name" (default 0) overrides the requested environment.
            // When they match, the re-initialization is skipped and setup continues below.
            if (QlMobileApp.getInstance().mConfigInfo.isEnvironmentSwitchable()) {
                int name = SPUtils.getInstance(application).getInt("environment_name", 0);
                if (name != environmentName) {
                    // A stored environment of 0 turns logging off; any other stored value turns it
                    // on.
                    IsDebug = (name != 0);
                    QlMobileApp.getInstance().IsPrintLog(IsDebug);
                    QlMobileApp.getInstance().setEnvir("内部版本号:V5.10.0.50 B022-223(20220909)", "V5.10.0.50(20220909)", name, true, false, 50);
                    QlMobileApp.getInstance().init(application, name);
                }
            }
            // Notification title, icon and text are set only for firm ids the foreground-service
            // helper supports.
            if (ForegroundServiceUtil.Companion.isSupported(firmId)) {
                ForegroundServiceUtil.Companion.setTitle(application.getResources().getString(R.string.ql_app_name));
                ForegroundServiceUtil.Companion.setIcon(R.mipmap.appicon);
                ForegroundServiceUtil.Companion.setContent("内部版本号:V5.10.0.50 B022-223(20220909)");
            }
        } else {
            if (listener != null) {
                // The token listener is passed on only when one is given.
                QLOptionsSDK.getInstance().initSdkData(application, environmentName, firmId, listener);
            } else {
                QLOptionsSDK.getInstance().initSdkData(application, environmentName, firmId);
            }
        }
        // Runs on both the app path and the SDK path.
        CrashHandler.getInstance().init(application);
    }
}
