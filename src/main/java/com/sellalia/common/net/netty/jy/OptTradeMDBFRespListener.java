package com.sellalia.common.net.netty.jy;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.net.netty.common.BaseRespListener;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.login.ReLoginForGp;
import com.sellalia.login.ReLoginForQq;

import org.greenrobot.eventbus.EventBus;

/**
 * Drives the trade net of slot 4 (TradeQqNet, options) or 5 (TradeGpNet, stocks) over its
 * connection: once connected it starts the handshake, each frame read goes to the trade net, a
 * handshake reply on a reconnected connection logs in again, and a connection the server ends is
 * reported as what 204 (options) or 205 (stocks) and, while logged in, reconnected.
 */
public class OptTradeMDBFRespListener extends BaseRespListener {
    public OptTradeMDBFRespListener(int slot) {
        super(slot);
    }

    /** The trade net this connection's requests are framed by. */
    IOptTradeNetty getTradeNet() {
        QlMobileApp app = QlMobileApp.getInstance();
        return slot == 4 ? app.mTradeqqNet : app.mTradegpNet;
    }

    @Override
    public void onConnect(NettyBaseNet net, String address, boolean connected) {
        super.onConnect(net, address, connected);
        if (connected && netty != null) {
            if (slot == 4) {
                QlMobileApp.getInstance().mTradeqqNet.connect();
            } else {
                QlMobileApp.getInstance().mTradegpNet.connect();
            }
        }
    }

    @Override
    public int onFrame(NettyBaseNet net, byte[] frame, int length) {
        QlMobileApp app = QlMobileApp.getInstance();
        int ret = slot == 4 ? app.mTradeqqNet.receive(frame, length) : app.mTradegpNet.receive(frame, length);
        if (ret > 0 && (frame[0] & 0xFF) == 146 && frame[1] == 0) {
            if (slot == 4) {
                ReLoginForQq.getInstance().relogin();
            } else {
                ReLoginForGp.getInstance().relogin();
            }
        }
        return ret;
    }

    @Override
    public void onClose(NettyBaseNet net) {
        int what = slot == 4 ? 204 : 205;
        Handler handler = net.getHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, 0, 0, 0));
        }
        Message message = new Message();
        message.what = what;
        message.obj = 0;
        EventBus.getDefault().post(new ResponseEvent(1, what, 0, 0, 0, message));
        QlMobileApp app = QlMobileApp.getInstance();
        if (slot == 4 && app.isTradeLogin) {
            ReconnectQqNetty.getInstance().start();
        } else if (slot == 5 && app.isGpLogin) {
            ReconnectGpNetty.getInstance().start();
        }
    }
}
