package com.solbevio.code.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date strings: readings "yyyy-MM-dd HH:mm:ss", day/week/month rows "yyyy-MM-dd". Weeks run
 * Sunday to Saturday; a quarter is a calendar quarter (13 week slots).
 */
public class TimeUtil {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format;
    }

    /**
     * Parses with the pattern given, else as date-time, else as date; null when nothing fits.
     */
    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        for (String p : new String[]{pattern, DATE_TIME, DATE}) {
            try {
                return format(p).parse(text.trim());
            } catch (ParseException | IllegalArgumentException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static Calendar calendar(String text) {
        Date date = parse(text, DATE);
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static String date(Calendar c) {
        return format(DATE).format(c.getTime());
    }

    /**
     * "" when src does not parse.
     */
    public static String dateFormatChange(String src, String fromPattern, String toPattern) {
        Date date = parse(src, fromPattern);
        return date == null ? "" : format(toPattern).format(date);
    }

    public static String dateTimeChange(Date date) {
        return format(DATE_TIME).format(date);
    }

    public static String getCurDate() {
        return format(DATE).format(new Date());
    }

    public static String getCurDateAndTime() {
        return format(DATE_TIME).format(new Date());
    }

    public static String getCurrentTime(String pattern) {
        return format(pattern).format(new Date());
    }

    /**
     * Epoch milliseconds of a date-time or date string; 0 when it does not parse.
     */
    public static long getTimestamp(String dateTime) {
        Date date = parse(dateTime, DATE_TIME);
        return date == null ? 0 : date.getTime();
    }

    public static String parseTimes(long millis) {
        return format(DATE_TIME).format(new Date(millis));
    }

    /**
     * The date-time one month earlier: the start of the first sync window.
     */
    public static String getSyncMonth(String dateTime) {
        Date date = parse(dateTime, DATE_TIME);
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        c.add(Calendar.MONTH, -1);
        return format(DATE_TIME).format(c.getTime());
    }

    /**
     * Number of days in the month of the date.
     */
    public static int getDaysWithDate(String date) {
        Calendar c = calendar(date);
        return c == null ? 0 : c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * {Sunday, Saturday} of the week holding the date.
     */
    public static String[] getWeekDateRange(String date) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        String first = date(c);
        c.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{first, date(c)};
    }

    public static String[] getMonthDateRange(String date) {
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = date(c);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, date(c)};
    }

    /**
     * {first day, last day} of the calendar quarter holding the date.
     */
    public static String[] getQuarterDateRange(String date) {
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        String first = date(c);
        c.add(Calendar.MONTH, 2);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, date(c)};
    }

    /**
     * Week slot (0..13) of the date inside its quarter; -1 when it does not parse.
     */
    public static int getQuarterWeekIndex(String date) {
        if (parse(date, DATE) == null) {
            return -1;
        }
        return (int) (compareTime(date, getQuarterDateRange(date)[0]) / 7);
    }

    public static boolean isSameWeek(String date1, String date2) {
        return getWeekDateRange(date1)[0].equals(getWeekDateRange(date2)[0]);
    }

    public static String addOneDay(String date) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return date(c);
    }

    public static String minusOneDay(String date) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return date(c);
    }

    /**
     * The date-time (or date, when given a date) {@code days} days earlier.
     */
    public static String minusDay(String dateTime, int days) {
        boolean hasTime = dateTime.trim().length() > DATE.length();
        Date date = parse(dateTime, hasTime ? DATE_TIME : DATE);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return format(hasTime ? DATE_TIME : DATE).format(c.getTime());
    }

    private static long dayNumber(String dateOrDateTime) {
        SimpleDateFormat utc = format(DATE);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc.parse(dateOrDateTime.trim()).getTime() / DAY_MILLIS;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Calendar days from b to a (a - b); the time of day is ignored.
     */
    public static long compareTime(String a, String b) {
        return dayNumber(a) - dayNumber(b);
    }

    /**
     * Calendar days between the two dates, never negative.
     */
    public static long getGapDays(String a, String b) {
        return Math.abs(compareTime(a, b));
    }

    /**
     * Full years since the birthday; 0 when it is missing or does not parse.
     */
    public static int getAgeThroughBirthday(String birthday) {
        Calendar birth = calendar(birthday);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The reading's date and time in the user's locale, e.g. "Jan 5, 2024, 8:30 AM".
     */
    public static String formatReportDate(Context context, String weightTime) {
        Date date = parse(weightTime, DATE_TIME);
        if (date == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(date);
    }
}
