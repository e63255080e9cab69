package com.sellalia.common.app;

/**
 * Asks the quote screen to close its fast-trade panel.
 */
public class CloseFastTradeEvent {
}
