package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.TradeLoginBean;

/**
 * Logs in again, with the account's login, on an option trade connection reconnected after a drop
 * (QlMobileApp.isqqReconnect) once its handshake is done.
 */
public class ReLoginForQq {
    private static final ReLoginForQq instance = new ReLoginForQq();

    public static ReLoginForQq getInstance() {
        return instance;
    }

    public void relogin() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.isqqReconnect) {
            app.isqqReconnect = false;
            app.mTradeqqNet.login(loginOf(app.qqAccountInfo));
        }
    }

    static TradeLoginBean loginOf(AccountInfo account) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.zjzh = account.mBasicInfo.ZJZH;
        bean.tradePwd = account.mBasicInfo.PassWord;
        return bean;
    }

    /** No login again on the next handshake. */
    public void stop() {
        QlMobileApp.getInstance().isqqReconnect = false;
    }
}
