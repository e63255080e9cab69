package com.sellalia.common.net.netty.common;

/**
 * A connection of NettyManager's slots.
 */
public interface INetty {
    boolean isConnected();

    void disconnect();
}
