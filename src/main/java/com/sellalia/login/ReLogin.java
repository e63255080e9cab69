package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.TradeLoginBean;

/**
 * Logs in again, with the account's login, on a trade connection reconnected after a drop: start()
 * when the reconnect begins, relogin() once the new connection's handshake is done.
 */
abstract class ReLogin {
    private volatile boolean pending;

    abstract void login(QlMobileApp app);

    static TradeLoginBean loginOf(AccountInfo account) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.zjzh = account.mBasicInfo.ZJZH;
        bean.tradePwd = account.mBasicInfo.PassWord;
        return bean;
    }

    public void start() {
        pending = true;
    }

    public void relogin() {
        if (pending) {
            pending = false;
            login(QlMobileApp.getInstance());
        }
    }

    /** No login again on the next handshake. */
    public void stop() {
        pending = false;
    }
}
