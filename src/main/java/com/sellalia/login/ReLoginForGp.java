package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;

/**
 * Logs in again on the stock trade connection after a reconnect.
 */
public class ReLoginForGp extends ReLogin {
    private static final ReLoginForGp instance = new ReLoginForGp();

    public static ReLoginForGp getInstance() {
        return instance;
    }

    @Override
    void login(QlMobileApp app) {
        app.mTradegpNet.sendLogin(loginOf(app.gpAccountInfo));
    }
}
