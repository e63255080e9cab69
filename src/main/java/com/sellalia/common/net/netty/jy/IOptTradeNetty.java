package com.sellalia.common.net.netty.jy;

import android.os.Handler;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

/**
 * A trade connection as the screens and TradeNetProcess send on it.
 */
public interface IOptTradeNetty {
    int sendRequest(int mainType, int childType, MDBFNew packet);

    int sendRequestMdbf(int mainType, int childType, MDBF packet);

    int sendBytes(byte[] buf, int offset, int length);

    void setHandler(Handler handler);

    Handler getHandler();
}
