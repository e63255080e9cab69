package com.sellalia.options.qqtrade.bean;

import com.sellalia.common.bean.PositionInfo;

/**
 * EventBus news of the options positions: one was selected (with it), the positions need a
 * refresh, the user goes to ordering, or picks a contract.
 */
public class PositionEvent {
    public enum EventType {
        REFRESH, SELECTED, SWITCH_TO_ORDER, SELECT_CONTRACT
    }

    public final EventType type;
    public final PositionInfo positionInfo;

    public PositionEvent(EventType type, PositionInfo positionInfo) {
        this.type = type;
        this.positionInfo = positionInfo;
    }
}
