package com.sellalia.common.app;

import android.content.Context;

/**
 * Set by the host app of the SDK: gives the token of its user (a fresh one when getNewToken) to
 * the callback.
 */
public interface QLOptionsSDKGetTokenListener {
    void getToken(Context context, boolean getNewToken, GetTokenCallBack callBack);
}
