/*
 * The stock trade connection adds nothing to BaseOptTradeNettyNet; its listener's slot 5 selects
 * the stock trade net.
 */
package com.sellalia.common.net.netty.jy.gp;

import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;

/**
 * The stock trade connection (slot 5).
 */
public class OptTradeGpNettyNet extends BaseOptTradeNettyNet {
    public OptTradeGpNettyNet(OptTradeMDBFRespListener listener) {
        super(listener);
    }
}
