package com.sellalia.utils;

import java.util.Locale;

/**
 * 希腊字母 (Greeks: fields 172 delta, 173 gamma, 174 vega, 175 theta, 176 rho)
 */
public class ToolUtil {

    public static boolean isXiNaZiMuKey(int key) {
        return key >= 172 && key <= 176;
    }

    public static String formatXiNaZiMuValue(double value) {
        return String.format(Locale.US, "%.4f", value);
    }
}
