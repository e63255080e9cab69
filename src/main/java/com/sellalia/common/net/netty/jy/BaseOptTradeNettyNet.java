/*
 * A trade connection that does no framing of its own: both send calls are passed on to the trade
 * net that its listener picks for the slot.
 */
package com.sellalia.common.net.netty.jy;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.NettyBaseNet;

/**
 * A trade connection (slot 4 or 5). Requests sent on it are framed by the slot's trade net.
 */
public abstract class BaseOptTradeNettyNet extends NettyBaseNet implements IOptTradeNetty {
    protected BaseOptTradeNettyNet(OptTradeMDBFRespListener listener) {
        super(listener);
    }

    /**
     * The cast holds because the constructor accepts only an OptTradeMDBFRespListener.
     */
    public OptTradeMDBFRespListener getResponseListener() {
        return (OptTradeMDBFRespListener) listener;
    }

    /**
     * Returns whatever the trade net returns: the options net for slot 4, the stock net otherwise.
     */
    @Override
    public int sendRequest(int mainType, int childType, MDBFNew packet) {
        return getResponseListener().getTradeNet().sendRequest(mainType, childType, packet);
    }

    @Override
    public int sendRequestMdbf(int mainType, int childType, MDBF packet) {
        return getResponseListener().getTradeNet().sendRequestMdbf(mainType, childType, packet);
    }
}
