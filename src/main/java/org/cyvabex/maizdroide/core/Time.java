/*
 * Holds a date and time split into int fields and converts through GregorianCalendar in both
 * directions. set copies a Date's fields in, and toCalendar rebuilds a Calendar from them for
 * every format, timestamp, weekday or day calculation. Parsing is strict and always uses
 * Locale.US.
 */
package org.cyvabex.maizdroide.core;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A date and time of day in the device's time zone. hour and minute may be changed directly;
 * every reading is taken from the fields as they stand.
 */
public class Time {

    private static final String MYSQL = "yyyy-MM-dd HH:mm:ss";
    private static final String MYSQL_DATE = "yyyy-MM-dd";
    private static final String[] WEEKDAYS = {
            "Domingo", "Lunes", "Martes", "Mi\u00e9rcoles", "Jueves", "Viernes", "S\u00e1bado"
    };

    /**
     * month is Calendar's zero-based month, 0 for January; only set and toCalendar read or write
     * these private fields.
     */
    private int year, month, day, second, millisecond;
    public int hour;
    public int minute;

    /**
     * Now.
     */
    public Time() {
        set(new Date());
    }

    private void set(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        millisecond = c.get(Calendar.MILLISECOND);
    }

    private Calendar toCalendar() {
        // Calendar is lenient here, so an out-of-range public hour or minute rolls over; for
        // example, hour 25 becomes 01 of the next day.
        Calendar c = new GregorianCalendar(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, millisecond);
        return c;
    }

    private static Date parse(String pattern, String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // format.parse stops at the first character it cannot use, so the index check rejects
        // trailing text, such as a time after a date-only pattern.
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("Not " + pattern + ": " + text, position.getErrorIndex());
        }
        return date;
    }

    /**
     * Uses the device time zone, the same one the fields were read in, so text round-trips
     * unchanged.
     */
    private String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(toCalendar().getTime());
    }

    /**
     * Takes "yyyy-MM-dd HH:mm:ss"; throws on null or anything else.
     */
    public void setFromMysql(String mysql) throws ParseException {
        set(parse(MYSQL, mysql));
    }

    /**
     * Takes "yyyy-MM-dd", at 00:00; throws on null or anything else.
     */
    public void setFromMysqlDate(String mysqlDate) throws ParseException {
        set(parse(MYSQL_DATE, mysqlDate));
    }

    /**
     * Milliseconds since the epoch; the millisecond field counts, and parsed values set it to 0.
     */
    public long getTimestamp() {
        return toCalendar().getTimeInMillis();
    }

    public String toMysql() {
        return format(MYSQL);
    }

    public String toDateMysql() {
        return format(MYSQL_DATE);
    }

    public void addDay() {
        Calendar c = toCalendar();
        // Calendar carries the overflow; for example, day 31 of a 31-day month becomes day 1 of
        // the next month, with the hour and minute kept.
        c.add(Calendar.DAY_OF_MONTH, 1);
        set(c.getTime());
    }

    /**
     * 1 is Sunday through 7 Saturday, as Calendar.DAY_OF_WEEK.
     */
    public int getDayOfTheWeek() {
        return toCalendar().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The day as the date spinner shows it, e.g. "Martes 15/12/2026".
     */
    public String getAsItem() {
        // For example, weekday 3 indexes WEEKDAYS[2], "Martes".
        return WEEKDAYS[getDayOfTheWeek() - 1] + " " + format("dd/MM/yyyy");
    }

    /**
     * "HH:mm".
     */
    public String getSimpleTime() {
        return format("HH:mm");
    }

    /**
     * The date and time as the backend takes an appointment: "dd/MM/yyyy HH:mm".
     */
    public String getAsFormal() {
        return format("dd/MM/yyyy HH:mm");
    }
}
