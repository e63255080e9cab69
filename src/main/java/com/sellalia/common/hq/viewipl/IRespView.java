package com.sellalia.common.hq.viewipl;

/**
 * Gets one kind of reply.
 */
public interface IRespView<T> {
    void onResp(T resp);
}
