package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;

/**
 * What the options-trade login (QQTradeLoginPresenter) reports to; its trade replies go to
 * handlerMsg.
 */
public interface QQTradeLoginView extends IView {
    void qqLoginSuccess();

    void qqLoginFail(String msg);

    /** The trade server answered the handshake. */
    void qqTradeConnectSuccess();

    /** No trade server could be reached. */
    void qqTradeConnectFail();
}
