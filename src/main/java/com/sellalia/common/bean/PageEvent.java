package com.sellalia.common.bean;

/**
 * Asks the shown trade page to switch: subIndex names the page (4 the stock trade page),
 * secondSubIndex its tab (0 buy, 1 sell, 2 positions, 3 cancel, 4 query).
 */
public class PageEvent {
    public int subIndex;
    public int secondSubIndex;

    public PageEvent(int subIndex, int secondSubIndex) {
        this.subIndex = subIndex;
        this.secondSubIndex = secondSubIndex;
    }
}
