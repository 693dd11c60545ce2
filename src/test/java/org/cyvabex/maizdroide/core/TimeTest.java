/*
 * Checks that Time parses MySQL datetime and date text and produces its Spanish display forms. It
 * also covers day arithmetic across a year boundary, direct edits of its fields and millisecond
 * timestamps. Missing, truncated, trailing or impossible input must raise ParseException.
 */
package org.cyvabex.maizdroide.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import org.junit.Test;

public class TimeTest {

    @Test
    public void readsAndWritesMysqlAndTheAppsFormats() throws Exception {
        Time time = new Time();
        time.setFromMysql("2030-12-31 23:45:10");
        // The 3 goes with the Tuesday that getAsItem names Martes, so days count from Sunday as 1.
        assertEquals(3, time.getDayOfTheWeek());
        assertEquals("Martes 31/12/2030", time.getAsItem());
        assertEquals("23:45", time.getSimpleTime());
        assertEquals("31/12/2030 23:45", time.getAsFormal());

        time.addDay();
        assertEquals("2031-01-01 23:45:10", time.toMysql());
        time.hour = 8;
        time.minute = 5;
        assertEquals("2031-01-01 08:05:10", time.toMysql());

        Time date = new Time();
        date.setFromMysqlDate("2031-01-01");
        assertEquals("2031-01-01 00:00:00", date.toMysql());
        // Both values fall on the same day, so they differ by 08:05:10: 28,800,000 + 300,000 +
        // 10,000 = 29,110,000 ms.
        assertEquals(8 * 3600000L + 5 * 60000L + 10000L, time.getTimestamp() - date.getTimestamp());
    }

    @Test
    public void refusesMissingOrMalformedText() {
        Time time = new Time();
        assertThrows(ParseException.class, () -> time.setFromMysql(null));
        assertThrows(ParseException.class, () -> time.setFromMysql("2030-12-31"));
        assertThrows(ParseException.class, () -> time.setFromMysql("2030-12-31 10:00:00 extra"));
        // February has no 30th, so the parse is expected to be strict rather than roll over into
        // March.
        assertThrows(ParseException.class, () -> time.setFromMysqlDate("2030-02-30"));
        assertThrows(ParseException.class, () -> time.setFromMysqlDate(""));
    }
}
