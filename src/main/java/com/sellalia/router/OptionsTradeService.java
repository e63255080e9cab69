package com.sellalia.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 期权交易服务: what other modules ask of the options-trade module.
 */
public interface OptionsTradeService extends IProvider {

    /** The router hands its context over once, when it makes the service. */
    @Override
    default void init(Context context) {
        setContext(context);
    }

    void setContext(Context context);

    void initPush();
}
