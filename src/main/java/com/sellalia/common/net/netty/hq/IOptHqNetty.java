package com.sellalia.common.net.netty.hq;

/**
 * A quote connection as the quote requests are sent on it.
 */
public interface IOptHqNetty {
}
