package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.KLineData;

/**
 * Gets K-line bars (reply 32); isOnlyOneKLine marks a pushed last bar.
 */
public interface IHq32View {
    void handleKLineData(boolean isOnlyOneKLine, KLineData data);
}
