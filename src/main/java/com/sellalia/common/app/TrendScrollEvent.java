package com.sellalia.common.app;

/**
 * The quote page scrolled past its header (true) or back (false).
 */
public class TrendScrollEvent {
    public final boolean isStick;

    public TrendScrollEvent(boolean isStick) {
        this.isStick = isStick;
    }
}
