/*
 * The option trade connection adds nothing to BaseOptTradeNettyNet; its listener's slot 4 selects
 * the options trade net.
 */
package com.sellalia.common.net.netty.jy.qq;

import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;

/**
 * The option trade connection (slot 4).
 */
public class OptTradeQqNettyNet extends BaseOptTradeNettyNet {
    public OptTradeQqNettyNet(OptTradeMDBFRespListener listener) {
        super(listener);
    }
}
