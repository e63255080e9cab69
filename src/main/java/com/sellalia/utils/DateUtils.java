package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates written yyyyMMdd, and in the patterns the date pickers and queries use.
 */
public class DateUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    /** Today. */
    public static String getCurDate() {
        return format().format(new Date());
    }

    /** The days from earlier to later; -1 when either is no date. */
    public static int daysBetween(String later, String earlier) {
        SimpleDateFormat format = format();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) TimeUnit.MILLISECONDS.toDays(format.parse(later).getTime() - format.parse(earlier).getTime());
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /** The days from today to date. */
    public static int daysBetweenCurDate(String date) {
        return daysBetween(date, getCurDate());
    }

    /** A date written in one pattern, written in another; "" when it is no date of the first. */
    public static String convertorDate(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(parse(date, fromPattern));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** A date written in the pattern as a Calendar; today when it is no date. */
    public static Calendar convertorCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(parse(date, pattern));
        } catch (ParseException | NullPointerException e) {
            L.e("DateUtils", date + " is no date of " + pattern);
        }
        return calendar;
    }

    /** The day the given number of months before today, in the pattern. */
    public static String getLastMonthDate(int months, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /** A month, day or time unit as two digits: 5 gives "05". */
    public static String unitFormat(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    private static Date parse(String date, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format.parse(date);
    }

    /** The month of a yyyyMMdd date: 20240626 gives "6月". */
    public static String convertMonth(int date) {
        return date / 100 % 100 + "月";
    }

    /** The year and month of a yyyyMMdd date: 20240626 gives "2024年06月". */
    public static String convertYearMonth(Integer date) {
        return date / 10000 + "年" + unitFormat(date / 100 % 100) + "月";
    }
}
