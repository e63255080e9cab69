package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates written yyyyMMdd.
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
}
