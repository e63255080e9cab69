package com.sellalia.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 沪深股票交易服务: what other modules ask of the stock-trade module.
 */
public interface HSstockTradeService extends IProvider {

    /** The router hands its context over once, when it makes the service. */
    @Override
    default void init(Context context) {
        attachContext(context);
    }

    void attachContext(Context context);
}
