package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;

/**
 * Logs in again on a stock trade connection reconnected after a drop (QlMobileApp.isgpReconnect)
 * once its handshake is done.
 */
public class ReLoginForGp {
    private static final ReLoginForGp instance = new ReLoginForGp();

    public static ReLoginForGp getInstance() {
        return instance;
    }

    public void relogin() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.isgpReconnect) {
            app.isgpReconnect = false;
            app.mTradegpNet.sendLogin(ReLoginForQq.loginOf(app.gpAccountInfo));
        }
    }

    /** No login again on the next handshake. */
    public void stop() {
        QlMobileApp.getInstance().isgpReconnect = false;
    }
}
