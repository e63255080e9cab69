package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money in Chinese capital numerals (大写金额), as written on cheques and
 * applications: "30000" gives 叁万元整, "10000.5" gives 壹万元伍角, "1002003" gives
 * 壹佰万零贰仟零叁元整.
 */
public class ConvertUpMoney {
    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};

    /** The amount (a decimal number) in capitals, rounded to the fen; "" when it is not a number. */
    public static String toChinese(String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return "";
        }
        String sign = value.signum() < 0 ? "负" : "";
        value = value.abs();
        long yuan = value.longValue();
        int cents = value.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();
        StringBuilder text = new StringBuilder();
        if (yuan > 0) {
            text.append(integerPart(yuan)).append("元");
        }
        int jiao = cents / 10;
        int fen = cents % 10;
        if (cents == 0) {
            return sign + (yuan == 0 ? "零元" : text) + "整";
        }
        if (jiao > 0) {
            text.append(DIGITS[jiao]).append("角");
        } else if (yuan > 0) {
            text.append("零");
        }
        if (fen > 0) {
            text.append(DIGITS[fen]).append("分");
        }
        return sign + text;
    }

    /** The yuan in groups of four digits, a 零 standing for each run of zeros inside. */
    private static String integerPart(long yuan) {
        StringBuilder text = new StringBuilder();
        boolean zero = false;
        String digits = Long.toString(yuan);
        int length = digits.length();
        for (int i = 0; i < length; i++) {
            int d = digits.charAt(i) - '0';
            int place = length - 1 - i;
            if (d == 0) {
                zero = true;
            } else {
                if (zero && text.length() > 0) {
                    text.append("零");
                }
                zero = false;
                text.append(DIGITS[d]).append(UNITS[place % 4]);
            }
            if (place % 4 == 0 && place > 0) {
                // A group's name is written when the group holds a digit.
                int groupStart = Math.max(0, i - 3);
                if (Long.parseLong(digits.substring(groupStart, i + 1)) > 0) {
                    text.append(GROUPS[place / 4]);
                }
            }
        }
        return text.toString();
    }
}
