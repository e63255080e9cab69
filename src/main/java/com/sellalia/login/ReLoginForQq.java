package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;

/**
 * Logs in again on the option trade connection after a reconnect.
 */
public class ReLoginForQq extends ReLogin {
    private static final ReLoginForQq instance = new ReLoginForQq();

    public static ReLoginForQq getInstance() {
        return instance;
    }

    @Override
    void login(QlMobileApp app) {
        app.mTradeqqNet.login(loginOf(app.qqAccountInfo));
    }
}
