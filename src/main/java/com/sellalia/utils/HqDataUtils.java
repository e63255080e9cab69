package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;

/**
 * Trading minutes (minutes since midnight): sessions 9:30-11:30 and 13:00-15:00.
 */
public class HqDataUtils {
    private static final int[][] SESSIONS = {{570, 690}, {780, 900}};

    /** The minute of a QL time. */
    public static int getHqTime(int qlTime) {
        return (qlTime >> 6 & 0x1f) * 60 + (qlTime & 0x3f);
    }

    public static boolean isAvaiable(int hqTime, StockInfo info) {
        for (int[] session : SESSIONS) {
            if (hqTime >= session[0] && hqTime <= session[1]) {
                return true;
            }
        }
        return false;
    }

    /** The last minute of a session. */
    public static boolean isEndTime(int hqTime, StockInfo info) {
        return hqTime == SESSIONS[0][1] || hqTime == SESSIONS[1][1];
    }
}
