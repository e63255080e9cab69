package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class NumConverter {


    /**
     * 将数据除以10的pow次方转换成小数
     *
     * @param number
     * @param pow
     * @param scale
     * @return String
     */
    public static String Double2Decimal(double number, int pow, int scale) {
        // Divides by 10^pow and rounds HALF_UP, away from zero on ties. For example, 12345 with
        // pow 2 and scale 2 gives "123.45", and -0.125 at scale 2 gives "-0.13".
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(Math.pow(10, pow)), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * double 四舍五入
     *
     * @param number
     * @param pow
     * @param scale
     * @return Double
     */
    public static Double DoubleDecimal(int number, int pow, int scale) {
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(Math.pow(10, pow)), scale, RoundingMode.HALF_UP).doubleValue();
    }


    /**
     * 将数据除以pow转换成小数
     *
     * @param number
     * @param pow
     * @param scale
     * @return String
     */
    public static String Float2Decimal(float number, long pow, int scale) {
        // Here pow is the divisor itself, not an exponent. A zero pow throws ArithmeticException.
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(pow), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * 将数据除以pow转换成小数
     *
     * @param number
     * @param pow
     * @param scale
     * @return float
     */
    public static float FloatDecimal(int number, int pow, int scale) {
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(pow), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 除法 四舍五入取整
     *
     * @param number
     * @param pow
     * @return String
     */
    public static String FloatDecimal(int number, int pow) {
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(pow), 0, RoundingMode.HALF_UP).toString();
    }


    /**
     * 将数据除以10的pow次方转换成小数
     *
     * @param number
     * @param pow
     * @param scale
     * @return String
     */
    public static String Long2Decimal(long number, int pow, int scale) {
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(Math.pow(10, pow)), scale, RoundingMode.HALF_UP).toString();
    }


    /**
     * 将数据除以10的pow次方转换成小数
     *
     * @param number
     * @param pow
     * @param scale
     * @return String 带四舍五入
     */
    public static String Int2Decimal(float number, int pow, int scale) {
        // The float is widened to double first, so 0.1f enters as 0.10000000149011612. Only the
        // rounding to scale hides the extra digits.
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(Math.pow(10, pow)), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * 将数据除以10的pow次方转换成小数(不做舍入)
     *
     * @param number
     * @param pow
     * @return String
     */
    public static String Int2Decimal(int number, int pow) {
        // There is no scale or rounding here. Dividing by a power of ten always terminates, so
        // 12345 with pow 2 gives "123.45".
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(Math.pow(10, pow))).toString();
    }

    /**
     * 按保留小数位四舍五入(pow未使用)
     *
     * @param number
     * @param pow
     * @param scale
     * @return String 带四舍五入
     */
    public static String Int2Decimal2(float number, int pow, int scale) {
        // Dividing by 1 at the given scale only rounds; pow has no effect.
        return BigDecimal.valueOf(number).divide(BigDecimal.valueOf(1), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * 加
     *
     * @param augend
     * @param addend
     * @return
     */
    public static int add(int augend, int addend) {
        // intValue keeps the low 32 bits, so sums outside the int range wrap just as plain int
        // addition does.
        return BigDecimal.valueOf(augend).add(BigDecimal.valueOf(addend)).intValue();
    }

    /**
     * 加法 带四舍五入 保留小数位
     *
     * @param augend
     * @param addend
     * @param scale  保留小数位
     * @return
     */
    public static String add(String augend, String addend, int scale) {
        // 加法
        return new BigDecimal(augend).add(new BigDecimal(addend)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 加法 带四舍五入(不保留小数位)
     *
     * @param augend
     * @param addend
     * @return
     */
    public static int add(String augend, String addend) {
        // The inputs must be plain decimal text; empty or non-numeric text throws
        // NumberFormatException. For example, "1.5" plus "1" gives 2.5, which rounds to 3.
        return new BigDecimal(augend).add(new BigDecimal(addend)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 减
     *
     * @param minuend
     * @param subtrahend
     * @return
     */
    public static int sub(int minuend, int subtrahend) {

        return BigDecimal.valueOf(minuend).subtract(BigDecimal.valueOf(subtrahend)).intValue();
    }

    /**
     * 减法
     *
     * @param minuend
     * @param subtrahend
     * @return
     */
    public static String sub(String minuend, String subtrahend) {
        // 减法
        return "" + new BigDecimal(minuend).subtract(new BigDecimal(subtrahend)).doubleValue();
    }

    /**
     * 乘
     *
     * @param value
     * @param decimals
     * @return
     */
    public static int multiply(float value, int decimals) {
        // Scales value by 10^decimals and rounds to an int. For example, 12.34f widens to about
        // 12.3400002, and decimals 2 gives 1234.
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(Math.pow(10, decimals))).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 乘
     *
     * @param multiplicand
     * @param multiplier
     * @param scale
     * @return
     */
    public static String multiply(String multiplicand, String multiplier, int scale) {
        // The pattern is "0." followed by scale zeros, so scale 2 gives "0.00".
        StringBuilder format = new StringBuilder("0.");
        for (int i = 0; i < scale; i++) {
            format.append("0");
        }
        // DecimalFormat rounds HALF_EVEN, not HALF_UP like the other methods, so 2.345 formats as
        // "2.34". It also uses the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat(format.toString());
        return df.format(new BigDecimal(multiplicand).multiply(new BigDecimal(multiplier)));
    }

    /**
     * 乘
     *
     * @param multiplicand
     * @param multiplier
     * @param coefficient
     * @param scale
     * @return
     */
    public static String multiply(String multiplicand, String multiplier, String coefficient, int scale) {
        StringBuilder format = new StringBuilder("0.");
        for (int i = 0; i < scale; i++) {
            format.append("0");
        }
        DecimalFormat df = new DecimalFormat(format.toString());
        return df.format(new BigDecimal(multiplicand).multiply(new BigDecimal(multiplier)).multiply(new BigDecimal(coefficient)));
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 向上取整
     */
    public static int divideCeil(int dividend, int divisor) {
        // CEILING rounds toward positive infinity at the dividend's scale of 0. So 7/2 gives 4,
        // -7/2 gives -3, and a zero divisor throws.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), RoundingMode.CEILING).intValue();
    }

    public static int divideCeil(int dividend, float divisor) {
        // The float divisor is widened to double. For example, 10 divided by 3.0f gives 4.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), RoundingMode.CEILING).intValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 四舍五入取整
     */
    public static int divide(int dividend, int divisor) {
        // HALF_UP rounds ties away from zero: 5/2 gives 3 and -5/2 gives -3.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 四舍五入取整
     */
    public static int divide(long dividend, int divisor) {
        // The quotient is cut to its low 32 bits by intValue. divideToLongData keeps the full
        // long.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 四舍五入取整
     */
    public static long divideToLongData(long dividend, int divisor) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 四舍五入取整
     */
    public static int divide(long dividend, double divisor) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @return 四舍五入取整
     */
    public static int divide(int dividend, double divisor) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @param scale  保留小数位
     * @return 四舍五入
     */
    public static float divide(int dividend, double divisor, int scale) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 除以10的bar次方
     *
     * @param value
     * @param decimals
     * @param scale  保留小数位
     * @return 四舍五入
     */
    public static float divide(long value, int decimals, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10, decimals)), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @param scale  保留小数位
     * @return 四舍五入，除数为0时返回0
     */
    public static float divide(double dividend, double divisor, int scale) {
        // A zero divisor yields 0 instead of throwing. NaN or infinite inputs make
        // BigDecimal.valueOf throw NumberFormatException.
        if (divisor == 0) {
            return 0;
        }
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @param scale  保留小数位
     * @return 四舍五入，除数为0时返回空串
     */
    public static String divide(float dividend, float divisor, int scale) {
        // A zero divisor yields an empty string, which callers must handle.
        if (divisor == 0) {
            return "";
        }
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * 除
     *
     * @param dividend
     * @param divisor
     * @param scale  保留小数位
     * @return 四舍五入
     */
    public static String divide(String dividend, String divisor, int scale) {
        // The result goes through float, so quotients of 10^7 or more print in exponent form such
        // as "1.0E7".
        return "" + new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    public static String getRoundingModeHALF_UP(double number, int scale) {
        // new BigDecimal(double) keeps the exact binary value, unlike BigDecimal.valueOf. So 2.675
        // at scale 2 gives "2.67", because the stored double is slightly below 2.675.
        BigDecimal bg = new BigDecimal(number);
        return bg.setScale(scale, RoundingMode.HALF_UP).toString();
    }

    public static String max(String firstText, String secondText) {
        BigDecimal first = new BigDecimal(firstText);
        BigDecimal second = new BigDecimal(secondText);
        // The comparison is done on doubles, so "3" against "2.5" returns "3.0".
        return "" + Math.max(first.doubleValue(), second.doubleValue());
    }

    public static String min(String firstText, String secondText) {
        BigDecimal first = new BigDecimal(firstText);
        BigDecimal second = new BigDecimal(secondText);
        return "" + Math.min(first.doubleValue(), second.doubleValue());
    }


    public static String removeDecimalPoint(String value) {
        if (value.contains(".")) {
            // Truncates rather than rounds: "12.9" gives "12" and ".5" gives "".
            return value.substring(0, value.indexOf("."));
        }
        return value;
    }

    /**
     * 差的绝对值
     *
     * @param d1
     * @param d2
     * @return
     */
    public static Double subAbslute(String d1, String d2) {
        BigDecimal subStr = new BigDecimal(d1).subtract(new BigDecimal(d2));
        double f = subStr.doubleValue();
        double flag = 0;
        if (f > flag)
            return f;
        else
            return f * -1;
    }

    /**
     * 申报买入价格增
     *
     * @param price
     * @return
     */
    public static String wtPriceAdd(String price, int scale) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // The step is 10^-scale. For example, scale 2 adds "0.01", so "3.45" becomes "3.46". Empty
        // input returns "".
        return new BigDecimal(price).add(new BigDecimal(Int2Decimal(1f, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 申报卖出价格减
     *
     * @param price
     * @return
     */
    public static String wtPriceDel(String price, int scale) {
        // 减法
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // Subtracts one 10^-scale step with no floor at zero, so "0.00" at scale 2 becomes
        // "-0.01".
        return new BigDecimal(price).subtract(new BigDecimal(Int2Decimal(1f, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 获取日期
     *
     * @param qlTime
     * @return
     */
    public static int getDateFromQLTime(int qlTime) {
        // Unpacks a bit-packed date. Bits 20-31 hold a 12-bit field, bits 16-19 a 4-bit field and
        // bits 11-15 a 5-bit field, and they are combined as field1*10000 + field2*100 + field3
        // into one yyyyMMdd-style int. Each shift is masked, so the sign bit never leaks into a
        // field.
        return 10000 * ((qlTime >> 20) & 0xfff) + 100 * ((qlTime >> 16) & 0xf) + ((qlTime >> 11) & 0x1f);
    }

    /**
     * 获取时间
     *
     * @param qlTime
     * @return
     */
    public static int getTimeFromQLTime(int qlTime) {
        // Bits 6-10 go to the ten-thousands place and the low 6 bits go to the hundreds place, so
        // the result reads as HHmm00 with seconds always 0. For example, 9 in bits 6-10 and 30 in
        // the low bits gives 93000.
        return 100 * (qlTime & 0x3f) + 10000 * ((qlTime >> 6) & 0x1f);
    }
}
