/*
 * Checks how DateUtil turns MySQL-style text into readable forms, counts the days between two
 * dates and formats the current date and time. Also checks that MD5.hash gives lowercase hex
 * digests.
 */
package org.cyvabex.maizdroide.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import org.cyvabex.maizdroide.crypto.MD5;
import org.junit.Test;

public class DateUtilAndMD5Test {

    @Test
    public void datesReadAsTheirCommentsSay() {
        assertEquals("15/12/2026", DateUtil.readableDate("2026-12-15 10:30:00"));
        // Text that is not a full datetime comes back unchanged.
        assertEquals("15/12", DateUtil.readableDate("15/12"));
        Locale locale = Locale.getDefault();
        try {
            // The month abbreviation follows the default locale, so the locale is pinned here and
            // restored in finally, leaving other tests their own.
            Locale.setDefault(Locale.US);
            assertEquals("07 Mar 2026", DateUtil.readableHumanDate("2026-03-07 08:00:00"));
            assertEquals("2026-13-07", DateUtil.readableHumanDate("2026-13-07"));
        } finally {
            Locale.setDefault(locale);
        }
        // There are 16 days to the end of the month, plus 1, giving 17. A first date later than
        // the second gives a negative count.
        assertEquals(17, DateUtil.deltaDays("2026-12-15", "2027-01-01"));
        assertEquals(-1, DateUtil.deltaDays("2026-03-01", "2026-02-28"));
        TimeZone zone = TimeZone.getDefault();
        try {
            // Madrid's clocks go forward on 29 March 2026.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
            // Across the clock change the span is 47 hours, which divided by 24 and truncated
            // would give 1. The expected 2 counts calendar days instead.
            assertEquals(2, DateUtil.deltaDays("2026-03-28", "2026-03-30"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(DateUtil.now().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(DateUtil.now().substring(0, 10), DateUtil.today());
    }

    @Test
    public void theDigestIsThirtyTwoHexDigitsOfEveryByte() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hash(""));
        // The leading zeros show that each byte keeps both of its hex digits.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5.hash("363"));
        assertEquals("97e5094e8302a2129151f075165779e2", MD5.hash("ñandú"));
    }
}
