/*
 * A single eager instance watches slot 5 and, on each tick while that slot is down, restarts the
 * stock login and resets its addresses.
 */
package com.sellalia.common.reconnect;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.ReLoginForGp;

import java.util.ArrayList;

/**
 * Reconnects the stock trade connection after a drop while logged in.
 */
public class ReconnectGpNetty extends ReconnectNetty {
    private static final ReconnectGpNetty instance = new ReconnectGpNetty();

    private ReconnectGpNetty() {
        super(5);
    }

    public static ReconnectGpNetty getInstance() {
        return instance;
    }

    /**
     * Starts ReLoginForGp before the stock trade net gets an empty address list, so that a login
     * is already pending when the connection comes back.
     */
    @Override
    void reconnect(QlMobileApp app) {
        ReLoginForGp.getInstance().start();
        app.mTradegpNet.setNettyAddressList(new ArrayList<>());
    }
}
