/*
 * Plain JUnit tests check that Utils.daysBetween returns the signed difference in calendar dates,
 * whatever the time of day and across a daylight-saving change. The at helper builds each exact
 * instant in a chosen time zone.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/* Utils.daysBetween counts calendar days, whatever the time of day. */
public class UtilsTest {

    private static Calendar at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        Calendar c = new GregorianCalendar(zone);
        // set() leaves seconds and milliseconds from the current time untouched, so clear() first
        // makes each instant exact.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    @Test
    public void countsWholeCalendarDaysAcrossMidnightAndIntoThePast() {
        TimeZone zone = TimeZone.getDefault();
        // Months are zero-based, so 11 is December. Two minutes across midnight count as 1, and so
        // do the nearly 48 hours on the next line.
        assertEquals(1, Utils.daysBetween(at(zone, 2026, 11, 18, 23, 59), at(zone, 2026, 11, 19, 0, 1)));
        assertEquals(1, Utils.daysBetween(at(zone, 2026, 11, 18, 0, 1), at(zone, 2026, 11, 19, 23, 59)));
        assertEquals(0, Utils.daysBetween(at(zone, 2026, 11, 18, 23, 59), at(zone, 2026, 11, 18, 0, 0)));
        // A later first argument gives a negative result: December 30 is 3 days before January 2,
        // across the year change.
        assertEquals(-3, Utils.daysBetween(at(zone, 2027, 0, 2, 8, 0), at(zone, 2026, 11, 30, 20, 0)));
    }

    @Test
    public void aDayWithAClockChangeStillCountsOnce() {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        // Month 2 is March, and Berlin moves to summer time on the 29th, making that day 23 hours
        // long. Noon on the 28th to 00:30 on the 30th is 35.5 real hours, yet the result must be 2
        // calendar days.
        assertEquals(2, Utils.daysBetween(at(berlin, 2026, 2, 28, 12, 0), at(berlin, 2026, 2, 30, 0, 30)));
    }
}
