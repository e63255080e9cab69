package com.sellalia.common.net.netty.common;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.utils.L;

import io.reactivex.functions.Consumer;

/**
 * What a connection of one of NettyManager's slots (1 rz, 2/6/7 hq, 3 message, 4 qq, 5 gp)
 * reports to. It keeps the address the connection tried in QlMobileApp.mConnectAddress and, while
 * a net is set, reports a failed connect to the connect callback with false.
 */
public abstract class BaseRespListener {
    protected final int slot;
    protected INetty netty;
    private Consumer<Boolean> connectCallback;

    public BaseRespListener(int slot) {
        this.slot = slot;
    }

    public void setConnectCallback(Consumer<Boolean> connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void setNetty(INetty netty) {
        this.netty = netty;
    }

    /** The net tried address; connected tells whether it answered. */
    public void onConnect(NettyBaseNet net, String address, boolean connected) {
        ConnectAddress addresses = QlMobileApp.getInstance().mConnectAddress;
        switch (slot) {
            case 1:
                addresses.rzConnectedAddress = address;
                break;
            case 2:
                addresses.hqConnectedAddress = address;
                break;
            case 6:
                addresses.hqConnectedAddress1 = address;
                break;
            case 7:
                addresses.hqConnectedAddress2 = address;
                break;
            case 4:
                addresses.qqConnectedAddress = address;
                break;
            case 5:
                addresses.gpConnectedAddress = address;
                break;
        }
        if (!connected && netty != null && connectCallback != null) {
            try {
                connectCallback.accept(false);
            } catch (Exception e) {
                L.e("netty", "connect callback: " + e);
            }
        }
    }

    /** One whole frame read from the server; below 0 the connection is closed. */
    public int onFrame(NettyBaseNet net, byte[] frame, int length) {
        return length;
    }

    /** The connection ended without disconnect() being called. */
    public void onClose(NettyBaseNet net) {
    }
}
