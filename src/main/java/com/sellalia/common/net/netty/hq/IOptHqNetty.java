package com.sellalia.common.net.netty.hq;

/**
 * A quote connection as the quote requests are sent on it.
 */
public interface IOptHqNetty {
    /** Queues a frame for the server; returns length, or -1 while not connected. */
    int sendBytes(byte[] buf, int offset, int length);
}
