package com.sellalia.common.net.netty.jy;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.net.netty.common.BaseRespListener;
import com.sellalia.common.net.netty.common.NettyBaseNet;

import org.greenrobot.eventbus.EventBus;

/**
 * Drives the trade net of slot 4 (options) or 5 (stocks) over its connection: once connected it
 * starts the handshake, each frame read goes to the trade net, and a connection the server ends
 * is reported as what 204 (options) or 205 (stocks).
 */
public class OptTradeMDBFRespListener extends BaseRespListener {
    private static final TradeNet[] tradeNets = new TradeNet[6];

    /** A trade net as its connection drives it: TradeQqNet for slot 4, TradeGpNet for slot 5. */
    public interface TradeNet extends IOptTradeNetty {
        /** Starts the handshake on a new connection. */
        void connect();

        /** Parses one frame and delivers its reply; below 0 for a frame that ends the connection. */
        int receive(byte[] frame, int length);
    }

    public OptTradeMDBFRespListener(int slot) {
        super(slot);
    }

    /** Names the trade net that slot's connections serve. */
    public static void setTradeNet(int slot, TradeNet tradeNet) {
        tradeNets[slot] = tradeNet;
    }

    TradeNet getTradeNet() {
        return tradeNets[slot];
    }

    @Override
    public void onConnect(NettyBaseNet net, String address, boolean connected) {
        super.onConnect(net, address, connected);
        if (connected && netty != null) {
            getTradeNet().connect();
        }
    }

    @Override
    public int onFrame(NettyBaseNet net, byte[] frame, int length) {
        return getTradeNet().receive(frame, length);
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
    }
}
