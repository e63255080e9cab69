package com.valvaria;

import android.app.Application;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.qianlongqqb.minsheng.R;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.ForegroundServiceUtil;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.RouteGroups;
import com.sellalia.utils.CrashHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * The Application of tests and tries: QlApp.initData(app)'s steps in their order (environment 1,
 * firm 50), leaving out only the signature check, which no build here passes.
 */
public class TestQlApplication extends Application {
    public static final String VERSION_TEXT = "内部版本号:V5.10.0.50 B022-223(20220909)";
    public static final String VERSION = "V5.10.0.50(20220909)";

    @Override
    public void onCreate() {
        super.onCreate();
        freshEventBus();
        freshConnections();
        // Nor with an earlier test's polling timer (the options trade home's, whose screen no test ends).
        RxTimer.cancelIntervalTimer();
        freshSdk();
        Realm.init(this);
        LitePal.initialize(this);
        RouteGroups.register();
        int environmentName = 1;
        ARouter.init(this);
        MyOptional.ofNullable(ARouterUtils.getOptionsTradeService()).ifPresent(TradeServiceConsumer.instance);
        MyOptional.ofNullable(ARouterUtils.getJpushService()).ifPresent(new JpushInitConsumer(this));
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().load();
        LiveEventBusUtils.init(this);
        ContractListInfo.init();
        // QlApp.checkSighFile(this) stands here in the app's own start.
        QlMobileApp app = QlMobileApp.getInstance();
        app.IsPrintLog(true);
        app.setEnvir(VERSION_TEXT, VERSION, environmentName, true, false, 50);
        app.init(this, environmentName);
        app.initQlmobileCfg();
        if (app.mConfigInfo.isEnvironmentSwitchable()) {
            int name = SPUtils.getInstance(this).getInt("environment_name", 0);
            if (name != environmentName) {
                app.IsPrintLog(name != 0);
                app.setEnvir(VERSION_TEXT, VERSION, name, true, false, 50);
                app.init(this, name);
            }
        }
        if (ForegroundServiceUtil.Companion.isSupported(50)) {
            ForegroundServiceUtil.Companion.setTitle(getResources().getString(R.string.ql_app_name));
            ForegroundServiceUtil.Companion.setIcon(R.mipmap.appicon);
            ForegroundServiceUtil.Companion.setContent(VERSION_TEXT);
        }
        CrashHandler.getInstance().init(this);
    }

    /**
     * A test starts as a new process does, with an event bus of its own: Robolectric keeps static
     * state across tests but drops the main looper's queue after each, which would leave the old
     * bus waiting forever on a main-thread delivery it had queued.
     */
    private static void freshEventBus() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nor with an earlier test's SDK session, which QLOptionsSDK keeps in its one instance, or with
     * the options trade home's loads of positions, orders and combinations done for a login.
     */
    private static void freshSdk() {
        try {
            Field instance = QLOptionsSDK.class.getDeclaredField("qlQqbSdkApi");
            instance.setAccessible(true);
            instance.set(null, null);
            for (String name : new String[]{"needPositionReload", "needOrderReload", "needGroupReload"}) {
                Field reload = TradeOptionsFragment.class.getDeclaredField(name);
                reload.setAccessible(true);
                reload.set(null, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nor with an earlier test's connections: a new trade connection would take over their reply
     * handler (NettyManager.connectTradeQq), and their frames would reach this test's nets.
     */
    private static void freshConnections() {
        if (NettyManager.instance != null) {
            for (int slot = 1; slot <= 7; slot++) {
                NettyManager.instance.disconnect(slot);
            }
            NettyManager.instance = null;
        }
    }
}
