package com.sellalia.event;

/**
 * The stock funds (TradeStock_Stock prefs) were stored anew (sticky).
 */
public class RefreshZijinEvent {
}
