package com.elvedex.mobile.easyfridge;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date helpers.
 */
class Utils {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /* Whole calendar days from the date of "from" to the date of "to"; the time of day is ignored */
    static long daysBetween(Calendar from, Calendar to) {
        return dayNumber(to) - dayNumber(from);
    }

    /* Days since the epoch of the calendar's date, counted in UTC so that no day has 23 or 25 hours */
    private static long dayNumber(Calendar c) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / MILLIS_PER_DAY;
    }
}
