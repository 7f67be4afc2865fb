package com.quaralia.core.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format(new Date(), FULL);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time for a list: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd".
     * Text in another form is returned as it is.
     */
    public static String formatTime(String time) {
        Date date;
        try {
            date = new SimpleDateFormat(FULL, Locale.getDefault()).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(date, "yyyy-MM-dd");
        }
        return now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? format(date, "HH:mm") : format(date, "MM-dd");
    }
}
