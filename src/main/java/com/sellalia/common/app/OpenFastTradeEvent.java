package com.sellalia.common.app;

/**
 * The quote screen's fast-trade panel opened (true) or closed (false).
 */
public class OpenFastTradeEvent {
    public final boolean isOpen;

    public OpenFastTradeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
