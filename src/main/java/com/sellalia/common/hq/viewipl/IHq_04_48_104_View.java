package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.TrendData;

/**
 * Gets the after-hours trend of a 科创板 (reply 48) or 创业板 (reply 104) stock, or its error.
 */
public interface IHq_04_48_104_View {
    void handleTrendData(TrendData trendData);

    void showHq04Error(String error);
}
