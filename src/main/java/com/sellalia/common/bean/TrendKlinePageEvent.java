package com.sellalia.common.bean;

/**
 * Selects a chart tab of the quote screen: 0 分时, 1 日K, 2 周K, 3 月K, 4 年K, 5 a minute period
 * named klineName (5分钟, 15分钟, 30分钟, 60分钟), 6 the K-line settings.
 */
public class TrendKlinePageEvent {
    public int subIndex;
    public String klineName;

    public TrendKlinePageEvent(int subIndex, String klineName) {
        this.subIndex = subIndex;
        this.klineName = klineName;
    }
}
