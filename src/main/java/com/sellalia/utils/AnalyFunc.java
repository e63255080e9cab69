package com.sellalia.utils;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator maths of the K-line chart. The smoothing methods work in place on the first n values
 * of the array they are given; the first value is the start of the series.
 */
public class AnalyFunc {

    /**
     * Exponential moving average: Y[i] = (2 * X[i] + (period - 1) * Y[i - 1]) / (period + 1),
     * Y[0] = X[0], of the values divided by 10^priceTimes: prices come in their integer units and
     * leave in yuan (1234 with priceTimes 2 counts as 12.34).
     */
    public static void EMA(float[] data, int n, int period, int priceTimes) {
        float unit = (float) Math.pow(10, priceTimes);
        for (int i = 0; i < n; i++) {
            data[i] = i == 0 ? data[0] / unit : (2 * data[i] / unit + (period - 1) * data[i - 1]) / (period + 1);
        }
    }

    /** The DEA line of MACD: the exponential average of DIFF (already in yuan) over period, in place. */
    public static void MACD(float[] dea, int n, int period) {
        EMA(dea, n, period, 0);
    }

    /**
     * Weighted moving average as the RSI uses it: Y[i] = (weight * X[i] + (period - weight) *
     * Y[i - 1]) / period, Y[0] = X[0].
     */
    public static void SMA(long[] data, int n, int period, int weight) {
        for (int i = 1; i < n; i++) {
            data[i] = (weight * data[i] + (period - weight) * data[i - 1]) / period;
        }
    }

    /**
     * The moving average of the close over period bars, for the count bars from startPos on. A bar
     * with fewer than period bars up to it is not shown.
     */
    public static List<KLineMA> MA_DAY(List<KLineInfo> kLines, int period, int startPos, int count) {
        List<KLineMA> list = new ArrayList<>();
        for (int i = startPos; i < startPos + count && i < kLines.size(); i++) {
            KLineMA ma = new KLineMA();
            if (period > 0 && i >= period - 1) {
                long sum = 0;
                for (int j = i - period + 1; j <= i; j++) {
                    sum += kLines.get(j).close;
                }
                ma.MA = (float) sum / period;
                ma.isShow = true;
            }
            list.add(ma);
        }
        return list;
    }
}
