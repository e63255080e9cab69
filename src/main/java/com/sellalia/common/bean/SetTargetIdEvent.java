package com.sellalia.common.bean;

/**
 * Selects the K-line sub-chart indicator: 0 VOL, 1 MACD, 2 KDJ, 3 RSI.
 */
public class SetTargetIdEvent {
    public int targetId;

    public SetTargetIdEvent(int targetId) {
        this.targetId = targetId;
    }
}
