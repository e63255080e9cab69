package com.sellalia.common.bean;

/**
 * 券商选择: the broker picked from brokers.cfg (QLSelectBrokersActivity), posted on the event bus.
 */
public class BrokersEvent {
    public final BrokersInfo brokersInfo;

    public BrokersEvent(BrokersInfo brokersInfo) {
        this.brokersInfo = brokersInfo;
    }
}
