/*
 * Stateless consumer shared through one instance: accept casts its argument to OptionsTradeService
 * and calls initPush on it; the private constructor blocks other instances.
 */
package com.valvaria;

import com.sellalia.router.OptionsTradeService;
import com.sellalia.utils.MyConsumer;

public final class TradeServiceConsumer implements MyConsumer {

    public static final TradeServiceConsumer instance = new TradeServiceConsumer();

    private TradeServiceConsumer() {
    }

    @Override
    public final void accept(Object u) {
        ((OptionsTradeService) u).initPush();
    }
}
