package com.sellalia.newlogin;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.receiver.NetChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 期权交易登录 of the SDK: connects the options trade connection (addr_trade_qq) and, once the
 * server answered the handshake, logs the account_qq account in with the host app's token. Like
 * the one-shot listeners, it ends once it has reported the login's result.
 */
public class QQTradeLoginPresenter {
    private final QlMobileApp app = QlMobileApp.getInstance();
    private final Context context;
    private QQTradeLoginView view;

    public QQTradeLoginPresenter(QQTradeLoginView view, Lifecycle lifecycle, Context context) {
        this.view = view;
        this.context = context;
        if (lifecycle != null) {
            lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroy();
                }
            });
            init();
        }
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void connect() {
        app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
    }

    /** No result is reported after it. */
    public void destroy() {
        view = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetChangeEvent event) {
        if (view != null && !event.isConnected) {
            view.qqTradeConnectFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (view == null || event.getType() != 1 || event.getMainType() != 146) {
            return;
        }
        view.handlerMsg(event.getMessage());
        if (event.getSubType() == 0 && event.getWhat() == 100) {
            view.qqTradeConnectSuccess();
            QLOptionsSDK.getInstance().getToken(context, false, token -> {
                TradeLoginBean bean = new TradeLoginBean();
                bean.zjzh = app.spUtils.getString("account_qq");
                bean.tradePwd = token;
                app.mTradeqqNet.login(bean);
            });
        } else if (event.getSubType() == 1) {
            // The result is reported once; after it this presenter answers nothing more.
            QQTradeLoginView reported = view;
            destroy();
            if (event.getWhat() == 100) {
                app.isTradeLogin = true;
                reported.qqLoginSuccess();
            } else {
                reported.qqLoginFail(String.valueOf(event.getData()));
            }
        }
    }
}
