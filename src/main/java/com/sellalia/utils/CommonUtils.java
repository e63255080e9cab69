package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.seldato.skin.manager.util.StringUtils;

/**
 * 数值显示
 */
public class CommonUtils {

    /**
     * value/unit in at most about six characters: 万 and 亿 above four digits.
     */
    public static String limitStringWidth(long value, int unit) {
        return StringUtils.formatAmount((double) value / unit);
    }

    public static double format2Double(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
