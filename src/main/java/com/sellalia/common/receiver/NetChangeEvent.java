package com.sellalia.common.receiver;

/**
 * Posted on EventBus when a connection could not be made (false).
 */
public class NetChangeEvent {
    public final boolean isConnected;

    public NetChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
