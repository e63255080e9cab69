/*
 * Static string helpers: null-or-empty and blank checks, regex tests for signed decimals and 6–18
 * character passwords, 万/亿 formatting of amounts, and asterisk masking. The methods keep no state
 * beyond the two precompiled patterns.
 */
package cn.seldato.skin.manager.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEqual(String str, String other) {
        return ObjectUtils.isEquals(str, other);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNumeric(String str) {
        // str must not be null; matches whole strings like "12", "-3" or "0.50", but not "+1",
        // ".5" or "1e3".
        return numberPattern.matcher(str).matches();
    }

    /**
     * Letters, digits and the listed ASCII symbols only, 6 to 18 of them; a space fails.
     */
    private static final Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\{\\}\\|\\:\\\\\"\\<\\\\>\\\\?\\\\`\\=\\[\\]\\;\\,\\.\\/\\-]{6,18}$");

    public static boolean isValidPassword(String str) {
        if (TextUtils.isEmpty(str)) return false;
        return passwordPattern.matcher(str).matches();
    }


    private static final Pattern numberPattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    /**
     * 万或亿，保留两为小数
     */
    @SuppressLint("DefaultLocale")
    public static String formatAmount(double price) {
        // The digit count of the rounded absolute value picks the unit, and the sign is kept:
        // 9999.5 rounds to "10000" and gives 1.00万, 123456 gives 12.35万, 1234567890 gives 12.35亿.
        String value = String.format("%.0f", Math.abs(price));
        if (value.length() >= 5 && value.length() <= 8) {
            return BigDecimal.valueOf(price / 10000F).setScale(2, RoundingMode.HALF_UP).toString() + "万";
        } else if (value.length() >= 9) {
            return BigDecimal.valueOf(price / 100000000F).setScale(2, RoundingMode.HALF_UP).toString() + "亿";
        } else {
            return String.format("%.0f", price);
        }
    }

    public static String toIntString(String str) {
        if (isNumeric(str)) {
            // The cast truncates toward zero: "-3.7" gives "-3".
            return String.valueOf((int) Double.parseDouble(str));
        } else {
            return str;
        }
    }

    public static String maskSensitive(String data) {
        if (TextUtils.isEmpty(data)) return "";
        // Four asterisks whatever the hidden length: "ABCDEFGHIJ" gives "ABCD****GHIJ", "ABCDEF"
        // gives "****CDEF"; four or fewer characters come back as is.
        if (data.length() > 8) {
            String top = data.substring(0, 4);
            String last = data.substring(data.length() - 4, data.length());
            return top + "****" + last;
        } else if (data.length() > 4 && data.length() <= 8) {
            String last = data.substring(data.length() - 4, data.length());
            return "****" + last;
        } else {
            return data;
        }
    }

    /**
     * 截取字符展示标记
     */
    public static String truncateWithStars(int cutOffIndex, String content) {
        if (TextUtils.isEmpty(content)) return "";
        String tmp = "";
        if (content.length() > cutOffIndex) {
            tmp = content.substring(0, cutOffIndex);
            // One asterisk per character past the cut: cutOffIndex 3 and "abcdef" give "abc***".
            for (int i = cutOffIndex; i < content.length(); i++) {
                tmp += "*";
            }
        }
        return tmp;
    }

    /**
     * 含有*标记时返回默认值
     */
    public static String replaceIfMasked(String data, String defData) {
        // data must not be null; any asterisk, such as one from maskSensitive, selects defData.
        if (data.contains("*")) {
            return defData;
        } else {
            return data;
        }
    }

}
