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
        return format("yyyyMMdd");
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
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

    private static Calendar calendar(String ymd) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        try {
            calendar.setTime(format().parse(ymd));
        } catch (ParseException e) {
            return null;
        }
        return calendar;
    }

    /** A date written in one pattern, written in another; "" when it is no date of the first. */
    public static String convertorDate(String date, String fromPattern, String toPattern) {
        try {
            return format(toPattern).format(format(fromPattern).parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** A date written in the pattern as a Calendar; today when it is no date. */
    public static Calendar convertorCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format(pattern).parse(date));
        } catch (ParseException | NullPointerException e) {
            L.e("DateUtils", date + " is no date of " + pattern);
        }
        return calendar;
    }

    /** Both dates in one week (Monday to Sunday). */
    public static boolean isSameDateOfWeek(String date1, String date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        return c1 != null && c2 != null && c1.getWeekYear() == c2.getWeekYear()
                && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
    }

    public static boolean isSameDateOfMonth(String date1, String date2) {
        return date1.length() == 8 && date2.length() == 8 && date1.substring(0, 6).equals(date2.substring(0, 6));
    }

    public static boolean isSameDateOfYear(String date1, String date2) {
        return date1.length() == 8 && date2.length() == 8 && date1.substring(0, 4).equals(date2.substring(0, 4));
    }

    /**
     * A K-line time as shown under the chart: a day (yyyyMMdd) as 2024-06-14, a minute bar's QL
     * time (NumConverter) as 06-14 13:30.
     */
    public static String convert2KLineTime1(int time) {
        if (time >= 100000000) {
            int date = NumConverter.getDateFromQLTime(time);
            int hm = NumConverter.getTimeFromQLTime(time) / 100;
            return String.format(Locale.CHINA, "%02d-%02d %02d:%02d", date / 100 % 100, date % 100, hm / 100, hm % 100);
        }
        return String.format(Locale.CHINA, "%04d-%02d-%02d", time / 10000, time / 100 % 100, time % 100);
    }

    /** The day (yyyyMMdd) of a K-line time, a day or a minute bar's QL time. */
    public static String convert2DataYMD(int time) {
        return String.valueOf(time >= 100000000 ? NumConverter.getDateFromQLTime(time) : time);
    }

    /** The date (yyyyMMdd) days before ymd. */
    public static String getDataOfBefore(int days, String ymd) {
        Calendar calendar = calendar(ymd);
        if (calendar == null) {
            return "";
        }
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format().format(calendar.getTime());
    }

    /** The day the given number of months before today, in the pattern. */
    public static String getLastMonthDate(int months, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return format(pattern).format(calendar.getTime());
    }

    /** The day the given number of days before today, in the pattern. */
    public static String getLastDayDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(pattern).format(calendar.getTime());
    }

    /** A month, day or time unit as two digits: 5 gives "05". */
    public static String unitFormat(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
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
