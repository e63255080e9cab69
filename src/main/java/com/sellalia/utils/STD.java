package com.sellalia.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * C-style string helpers for wire data and config values, and quote text.
 */
public class STD {
    /** The text in buf[off..off+len) up to the first zero byte (UTF-8). */
    public static String strcpy(byte[] buf, int off, int len) {
        int end = off;
        while (end < off + len && end < buf.length && buf[end] != 0) {
            end++;
        }
        return new String(buf, off, end - off, StandardCharsets.UTF_8);
    }

    /** The index-th (from 1) item of a text joined by sep, "" when there is none. */
    public static String getValue(String text, int index, char sep) {
        if (text == null || index < 1) {
            return "";
        }
        String[] items = text.split(Pattern.quote(String.valueOf(sep)), -1);
        return index <= items.length ? items[index - 1] : "";
    }

    /** getValue as a number, 0 when it is none. */
    public static int getValueInt(String text, int index, char sep) {
        try {
            return Integer.parseInt(getValue(text, index, sep).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time in minutes since midnight as "HH:mm". */
    public static String getTimeSringhhmm(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
