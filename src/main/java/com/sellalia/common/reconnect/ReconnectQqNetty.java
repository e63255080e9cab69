/*
 * A single eager instance watches slot 4 and, on each tick while that slot is down, restarts the
 * options login and resets its addresses.
 */
package com.sellalia.common.reconnect;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.ReLoginForQq;

import java.util.ArrayList;

/**
 * Reconnects the option trade connection after a drop while logged in.
 */
public class ReconnectQqNetty extends ReconnectNetty {
    private static final ReconnectQqNetty instance = new ReconnectQqNetty();

    private ReconnectQqNetty() {
        super(4);
    }

    public static ReconnectQqNetty getInstance() {
        return instance;
    }

    /**
     * Starts ReLoginForQq before the options trade net gets an empty address list, so that a login
     * is already pending when the connection comes back.
     */
    @Override
    void reconnect(QlMobileApp app) {
        ReLoginForQq.getInstance().start();
        app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
    }
}
