/*
 * Pins down the TimeUtil date helpers with string-in, string-out assertions. They cover
 * reformatting between patterns, the week, month and quarter a day falls in, whole-day
 * differences, epoch milliseconds, the sync start and age from a birthday. Ranges come back as
 * two-element arrays holding the start and end day in yyyy-MM-dd form. All inputs are literal
 * strings except in the age test, which builds birthdays from the current clock so it holds on any
 * run date.
 */
package com.solbevio.code.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date rules of records, charts and sync.
 */
public class UtilTimeTest {

    @Test
    public void reformatsRecordTimesAndServerKeys() {
        // A shorter output pattern simply drops fields: the 07:05 of the input is parsed but not
        // printed.
        assertEquals("2024-03-09", TimeUtil.dateFormatChange("2024-03-09 07:05:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // day rows are widened for Timestamp.valueOf
        assertEquals("2024-03-09 00:00:00", TimeUtil.dateFormatChange("2024-03-09", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
        // server stats keys both ways, and the five-y pattern of the e-mail report
        assertEquals("20240309", TimeUtil.dateFormatChange("2024-03-09", "yyyy-MM-dd", "yyyyMMdd"));
        // The compact yyyyMMdd key and the dashed day must convert both ways without loss.
        assertEquals("2024-03-09", TimeUtil.dateFormatChange("20240309", "yyyyMMdd", "yyyy-MM-dd"));
        // With five y letters on the parse side the four-digit year still parses, and the output
        // puts month-day first and the year after the comma.
        assertEquals("03-09,2024 07:05", TimeUtil.dateFormatChange("2024-03-09 07:05:00", "yyyyy-MM-dd HH:mm:ss", "MM-dd,yyyy HH:mm"));
        // a date-only row given with the date-time pattern still parses; garbage gives ""
        assertEquals("07:05", TimeUtil.dateFormatChange("2024-03-09 07:05:00", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // The parse pattern wants a time part this input lacks, yet the day comes through, so
        // callers may pass either row shape with one pattern.
        assertEquals("2024-03-09", TimeUtil.dateFormatChange("2024-03-09", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // Malformed text and null both return the empty string instead of throwing, so callers
        // check for "" rather than catching.
        assertEquals("", TimeUtil.dateFormatChange("--", "yyyy-MM-dd", "yyyy-MM-dd"));
        assertEquals("", TimeUtil.dateFormatChange(null, "yyyy-MM-dd", "yyyy-MM-dd"));
    }

    @Test
    public void chartPeriodsRunSundayToSaturdayMonthAndCalendarQuarter() {
        // 2024-03-01 is a Friday: its week starts Sunday 02-25 (leap year)
        assertArrayEquals(new String[]{"2024-02-25", "2024-03-02"}, TimeUtil.getWeekDateRange("2024-03-01 10:00:00"));
        // A Sunday opens its own week, so 2024-03-10 is the start and Saturday 03-16 the end.
        assertArrayEquals(new String[]{"2024-03-10", "2024-03-16"}, TimeUtil.getWeekDateRange("2024-03-10"));
        // The month range ends on the real last day; the day counts below show February gives 29
        // in leap 2024 and 28 in 2023.
        assertArrayEquals(new String[]{"2024-02-01", "2024-02-29"}, TimeUtil.getMonthDateRange("2024-02-14"));
        assertEquals(29, TimeUtil.getDaysWithDate("2024-02-01"));
        assertEquals(28, TimeUtil.getDaysWithDate("2023-02-01"));
        // May lies in the second calendar quarter, April 1 to June 30.
        assertArrayEquals(new String[]{"2024-04-01", "2024-06-30"}, TimeUtil.getQuarterDateRange("2024-05-20"));
        // the previous period is found from the day before the start
        assertArrayEquals(new String[]{"2024-01-01", "2024-03-31"},
                TimeUtil.getQuarterDateRange(TimeUtil.minusOneDay("2024-04-01")));
        // Weeks are counted Sunday to Saturday from the quarter's first day. 2024-04-01 is a
        // Monday, so Saturday 04-06 is still week 0 and Monday 04-08 falls in week 1. Saturday
        // 06-29 closes the week that starts 84 days after Sunday 03-31, which is week 12.
        assertEquals(0, TimeUtil.getQuarterWeekIndex("2024-04-06"));
        assertEquals(1, TimeUtil.getQuarterWeekIndex("2024-04-08"));
        assertEquals(12, TimeUtil.getQuarterWeekIndex("2024-06-29"));
        // Either side may carry a time part, and the week boundary is Sunday: Saturday 03-09 and
        // Sunday 03-10 are in different weeks.
        assertTrue(TimeUtil.isSameWeek("2024-03-10", "2024-03-16 23:00:00"));
        assertFalse(TimeUtil.isSameWeek("2024-03-09", "2024-03-10"));
        // Single-day steps cross month and year ends, including the leap day.
        assertEquals("2024-03-01", TimeUtil.addOneDay("2024-02-29"));
        assertEquals("2023-12-31", TimeUtil.minusOneDay("2024-01-01"));
    }

    @Test
    public void dayDifferencesIgnoreTheTimeOfDay() {
        // The result is the signed day difference, first minus second, taken on calendar dates.
        // Two minutes across midnight count as 1, and any two times on the same day give 0.
        assertEquals(1, TimeUtil.compareTime("2024-03-10 00:01:00", "2024-03-09 23:59:00"));
        assertEquals(-3, TimeUtil.compareTime("2024-03-07", "2024-03-10 12:00:00"));
        assertEquals(0, TimeUtil.compareTime("2024-03-10", "2024-03-10 18:00:00"));
        // The unsigned gap is 8 in both argument orders, though only about 7.4 days of clock time
        // lie between the two values.
        assertEquals(8, TimeUtil.getGapDays("2024-03-10 08:00:00", "2024-03-02 22:00:00"));
        assertEquals(8, TimeUtil.getGapDays("2024-03-02 22:00:00", "2024-03-10 08:00:00"));
        // The result keeps the shape of the input and carries a time part only when one was given.
        assertEquals("2024-02-29 07:30:00", TimeUtil.minusDay("2024-03-01 07:30:00", 1));
        assertEquals("2024-02-29", TimeUtil.minusDay("2024-03-01", 1));
    }

    @Test
    public void syncWindowAndTimestampsRoundTrip() {
        // The round trip is exact to the second only while parsing and formatting use the same
        // pattern and zone.
        long ms = TimeUtil.getTimestamp("2024-03-31 10:20:30");
        assertEquals("2024-03-31 10:20:30", TimeUtil.parseTimes(ms));
        // A bare day counts as its midnight, and text that does not parse gives 0 instead of
        // throwing.
        assertEquals(TimeUtil.getTimestamp("2024-03-31 00:00:00"), TimeUtil.getTimestamp("2024-03-31"));
        assertEquals(0, TimeUtil.getTimestamp("bad"));
        // the first sync goes back one month
        assertEquals("2024-02-29 10:20:30", TimeUtil.getSyncMonth(TimeUtil.parseTimes(ms)));
    }

    @Test
    public void ageCountsFullYearsOnly() {
        // Thirty years back from today gives exactly 30. One day later the birthday has not yet
        // come this year, so the age is 29.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -30);
        assertEquals(30, TimeUtil.getAgeThroughBirthday(f.format(c.getTime())));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, TimeUtil.getAgeThroughBirthday(f.format(c.getTime())));
        // A missing or empty birthday gives 0.
        assertEquals(0, TimeUtil.getAgeThroughBirthday(null));
        assertEquals(0, TimeUtil.getAgeThroughBirthday(""));
    }
}
