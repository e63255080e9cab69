package com.sellalia.common.kcbcyb;

import com.sellalia.utils.HqDataUtils;

/**
 * Whether the continuous trading of a 科创板/创业板 stock has stopped: the quote's time is at or
 * past the 15:00 close, or its status marks a halt (Y all day, H or V for now).
 */
public class KcbCybStatusUtil {
    private static final int CLOSE = 15 * 60;

    public static boolean isSuspended(int hqtime, char status) {
        return HqDataUtils.getHqTime(hqtime) >= CLOSE || status == 'Y' || status == 'H' || status == 'V';
    }
}
