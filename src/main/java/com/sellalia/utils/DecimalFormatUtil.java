package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Sums shown in the position summaries: format0 a whole number (quantities), format3 three
 * decimals, both rounded half up.
 */
public class DecimalFormatUtil {

    public static String format0(double value) {
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    public static String format3(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).toPlainString();
    }
}
