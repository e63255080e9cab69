package com.sellalia.hq.manager;

/**
 * What the K-line requests know of the periods: the trading days in one bar of a period, so that
 * weeks, months and years can be built from that many day bars each.
 */
public class KLineDataManager {
    private static final KLineDataManager instance = new KLineDataManager();

    public static KLineDataManager getInstance() {
        return instance;
    }

    /** Periods 2 week (5 days), 3 month (23), 12 year (250); 1 for any other. */
    public int getPeriodMultiple(byte period) {
        switch (period) {
            case 2:
                return 5;
            case 3:
                return 23;
            case 12:
                return 250;
            default:
                return 1;
        }
    }
}
