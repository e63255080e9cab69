package com.sellalia.common.reconnect;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Reconnects a trade connection (slot 4 options, 5 stocks) that dropped while logged in: every 5 s
 * until it is up, a new connection to the saved addresses, to log in again once its handshake is
 * done (ReLoginForQq, ReLoginForGp). stop() ends it.
 */
abstract class ReconnectNetty {
    private final int slot;
    private Disposable timer;

    ReconnectNetty(int slot) {
        this.slot = slot;
    }

    /** Connects the trade net again, to log in again after the handshake. */
    abstract void reconnect(QlMobileApp app);

    public synchronized void start() {
        if (timer == null) {
            timer = Observable.interval(0, 5, TimeUnit.SECONDS).subscribe(t -> tick());
        }
    }

    private synchronized void tick() {
        if (NettyManager.getInstance().isConnected(slot)) {
            stop();
        } else {
            reconnect(QlMobileApp.getInstance());
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }
}
