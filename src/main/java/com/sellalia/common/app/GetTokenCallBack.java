package com.sellalia.common.app;

/**
 * What the host app hands a token to (QLOptionsSDK.getToken).
 */
public interface GetTokenCallBack {
    void tokenCallBack(String token);
}
