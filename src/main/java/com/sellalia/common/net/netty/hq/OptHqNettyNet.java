/*
 * A quote connection whose frames go to an OptHqMDBFRespListener; connect(addresses) passes false
 * as the second argument of the base connect.
 */
package com.sellalia.common.net.netty.hq;

import com.sellalia.common.net.netty.common.NettyBaseNet;

import java.util.List;

/**
 * A quote connection: attestation (slot 1), quotes (2, 6, 7) or messages (3).
 */
public class OptHqNettyNet extends NettyBaseNet implements IOptHqNetty {
    public OptHqNettyNet(OptHqMDBFRespListener listener) {
        super(listener);
    }

    public void connect(List<String> addresses) {
        connect(addresses, false);
    }
}
