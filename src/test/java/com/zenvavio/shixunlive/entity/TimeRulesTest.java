// Tests of the time rules the lesson screens rest on: MyTime's day/minute arithmetic, minute
// differences, timestamps, weekdays and text, and the lesson-time labels built by Classtime.
package com.zenvavio.shixunlive.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class TimeRulesTest {

    /**
     * All five fields are joined into one string, so a failure shows the whole time at once rather
     * than only the first field that differs.
     */
    private static void assertTime(String what, int y, int mo, int d, int h, int mi, MyTime t) {
        assertEquals(what, y + "-" + mo + "-" + d + " " + h + ":" + mi,
                t.getYear() + "-" + t.getMonth() + "-" + t.getDay() + " " + t.getHour() + ":" + t.getMinute());
    }

    /** Epoch ms of a local time in the default zone (month 1-based). */
    private static long millis(int y, int mo, int d, int h, int mi) {
        // getInstance fills in the current moment, seconds and milliseconds included.
        Calendar c = Calendar.getInstance();
        // clear() wipes those seconds and milliseconds. Without it, the expected value would
        // differ from MyTime's timestamp by the current second.
        c.clear();
        // Calendar counts months from 0, so the 1-based month is shifted down by one.
        c.set(y, mo - 1, d, h, mi);
        return c.getTimeInMillis();
    }

    @Test
    public void addADayRollsMonthAndYearAndKeepsTheClock() {
        // Each case starts on the last day of something, so the day must roll over. In a leap
        // year, February 28 goes to the 29th; in a common year it goes to March 1.
        MyTime t = new MyTime(2023, 12, 31, 10, 20);
        t.addaday();
        assertTime("year end", 2024, 1, 1, 10, 20, t);
        t = new MyTime(2024, 2, 28, 7, 5);
        t.addaday();
        assertTime("leap year", 2024, 2, 29, 7, 5, t);
        t = new MyTime(2023, 2, 28, 7, 5);
        t.addaday();
        assertTime("common year", 2023, 3, 1, 7, 5, t);
        t = new MyTime(2024, 4, 30, 23, 59);
        t.addaday();
        assertTime("30-day month", 2024, 5, 1, 23, 59, t);
    }

    @Test
    public void addMinuteCarriesIntoHoursDayMonthAndYear() {
        MyTime t = new MyTime(2024, 3, 7, 9, 10);
        // addminute changes the object itself and returns it, so the cases below can chain it onto
        // a new MyTime.
        assertSame(t, t.addminute(20));
        assertTime("no carry", 2024, 3, 7, 9, 30, t);
        assertTime("exactly 60", 2024, 3, 7, 10, 0, new MyTime(2024, 3, 7, 9, 40).addminute(20));
        // 45 + 150 = 195 minutes, which is 3 h 15 min, so 8:45 becomes 11:15.
        assertTime("several hours", 2024, 3, 7, 11, 15, new MyTime(2024, 3, 7, 8, 45).addminute(150));
        // The carry runs through every field: 23:50 plus 20 minutes is 0:10 on the next day, and
        // on the last day of the year that day is January 1.
        assertTime("past midnight", 2025, 1, 1, 0, 10, new MyTime(2024, 12, 31, 23, 50).addminute(20));
    }

    @Test
    public void compareGivesSignedMinutesFromThisToTheArgument() {
        // a to b crosses a month end: 60 minutes up to midnight, then 90 more, 150 in all.
        // Swapping the two flips the sign.
        MyTime a = new MyTime(2024, 1, 31, 23, 0);
        MyTime b = new MyTime(2024, 2, 1, 1, 30);
        // new MyTime(a) builds a separate but equal time, and comparing against it gives 0.
        assertEquals(0, a.compare(new MyTime(a)));
        assertEquals(150, a.compare(b));
        assertEquals(-150, b.compare(a));
        // One whole day (1440 minutes) plus 5 minutes, across a year end.
        assertEquals(1440 + 5, new MyTime(2023, 12, 31, 8, 0).compare(new MyTime(2024, 1, 1, 8, 5)));
    }

    @Test
    public void timestampIsLocalEpochMillisAndLenientOnMonth() {
        // The timestamp is epoch milliseconds in the default zone, written as a decimal string, so
        // it is compared as text with Calendar's value.
        assertEquals(String.valueOf(millis(2024, 3, 7, 12, 5)), new MyTime(2024, 3, 7, 12, 5).gettimestamp());
        assertEquals(String.valueOf(millis(2024, 12, 31, 23, 59)), new MyTime(2024, 12, 31, 23, 59).gettimestamp());
        // Month 13 is not rejected. It gives the first month of the next year, just as the lenient
        // Calendar in millis computes.
        assertEquals("month 13 rolls into the next year",
                String.valueOf(millis(2025, 1, 1, 8, 0)), new MyTime(2024, 13, 1, 8, 0).gettimestamp());
        // The long constructor must read the local fields back out of epoch milliseconds, so
        // converting there and back gives the same timestamp.
        MyTime back = new MyTime(millis(2024, 3, 7, 9, 5));
        assertEquals(new MyTime(2024, 3, 7, 9, 5).gettimestamp(), back.gettimestamp());
    }

    @Test
    public void weekdayNumberRunsMondayZeroToSundaySix() {
        // The first of January in that year is a Monday, and days 2, 5 and 6 later give 2, 5 and
        // 6: the number counts days since Monday.
        assertEquals(0, new MyTime(2024, 1, 1).getweekday());
        assertEquals(2, new MyTime(2024, 1, 3).getweekday());
        assertEquals(5, new MyTime(2024, 1, 6).getweekday());
        assertEquals(6, new MyTime(2024, 1, 7).getweekday());
    }

    @Test
    public void weekdayTextMatchesTheDate() {
        // The text follows the same dates: the seventh is Sunday (getweekday 6) and the first is
        // Monday (0).
        assertEquals("星期日", new MyTime(2024, 1, 7).getweekdaytosting());
        assertEquals("星期一", new MyTime(2024, 1, 1).getweekdaytosting());
        assertEquals("星期六", new MyTime(2024, 1, 6).getweekdaytosting());
    }

    @Test
    public void timeTextPadsMinutesOnly() {
        // Hours are not padded but minutes are, and the colon is the full-width character, not
        // ASCII.
        assertEquals("9：05", new MyTime(9, 5).totimestring());
        assertEquals("9：09", new MyTime(9, 9).totimestring());
        assertEquals("9：10", new MyTime(9, 10).totimestring());
        assertEquals("14：00", new MyTime(14, 0).totimestring());
        // toString puts the date, then two spaces, then the same time text.
        assertEquals("2024年3月7日  9：05", new MyTime(2024, 3, 7, 9, 5).toString());
    }

    @Test
    public void typedClasstimesCarryTheirLabels() {
        // Types 7, 8 and 9 carry fixed labels without times. Type 6 built without times gives
        // null.
        assertEquals("添加多次课", new Classtime(7).toString());
        assertEquals("添加一次课", new Classtime(8).toString());
        assertEquals("尚未添加课节", new Classtime(9).toString());
        assertNull(new Classtime(6).toString());
    }

    @Test
    public void classtimeTextShowsDateWeekdayAndSpan() {
        // Type 6 with a start and an end shows the month, day, weekday, start time and end time
        // joined by an em dash. The end's date is never shown.
        assertEquals("3月7日 星期四 9：05\u201410：30",
                new Classtime(6, new MyTime(2024, 3, 7, 9, 5), new MyTime(2024, 3, 7, 10, 30)).toString());
        assertEquals("3月10日 星期日 14：00\u201415：00",
                new Classtime(6, new MyTime(2024, 3, 10, 14, 0), new MyTime(2024, 3, 10, 15, 0)).toString());
        assertEquals("12月28日 星期六 8：30\u20149：15",
                new Classtime(6, new MyTime(2024, 12, 28, 8, 30), new MyTime(2024, 12, 28, 9, 15)).toString());
    }

    @Test
    public void setEndtimeRebuildsTheTextWithTheNewEnd() {
        Classtime ct = new Classtime(6, new MyTime(2024, 3, 7, 9, 5), new MyTime(2024, 3, 7, 10, 30));
        MyTime end = new MyTime(2024, 3, 7, 11, 0);
        // setEndtime keeps the very object it is given (see assertSame) and rebuilds the label
        // from it.
        ct.setEndtime(end);
        assertSame(end, ct.getEndtime());
        String text = ct.toString();
        // The separator is not pinned here (the setters use '-', the constructor '\u2014').
        assertTrue(text, text.startsWith("3月7日 星期四 9：05"));
        assertTrue(text, text.endsWith("11：00"));
        assertFalse(text, text.contains("10：30"));
        // The length equals that of the same text with a one-character separator, so whatever
        // joins the two times is exactly one character.
        assertEquals(text.length(), "3月7日 星期四 9：05-11：00".length());
    }
}
