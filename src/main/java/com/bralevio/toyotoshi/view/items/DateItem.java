/*
 * Turns timestamps written as "yyyy-MM-dd HH:mm:ss" into short display strings. toString gives the
 * time as HH:mm when the timestamp falls on the current local day, and the day and month as dd/MM
 * otherwise. popup gives the day, " de ", the month name and, only when the year differs from the
 * current one, the year, using month to look up the name. Both methods return "" for null and hand
 * back the input unchanged, after logging, when it cannot be parsed.
 */
package com.bralevio.toyotoshi.view.items;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.cyvabex.maizdroide.core.Logcat;

public class DateItem {
    /**
     * Example: a timestamp with time 09:05 on today's date gives "09:05", and one on day 7 of
     * another month gives a day-and-month string such as "07/03".
     */
    public static String toString(String timestamp) {

        if(timestamp == null) {
            return "";
        }
        
        try {

            // The formatter and both calendars use the default time zone, so "today" is judged in
            // device-local time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(timestamp);

            Date current = new Date();

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            Calendar currentCalendar = new GregorianCalendar();
            currentCalendar.setTime(current);

            int dateYear = calendar.get(Calendar.YEAR);
            int dateMonth = calendar.get(Calendar.MONTH);
            int dateDay = calendar.get(Calendar.DAY_OF_MONTH);

            int currentYear = currentCalendar.get(Calendar.YEAR);
            int currentMonth = currentCalendar.get(Calendar.MONTH);
            int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

            // All three fields must match, because the same day number in another month or year is
            // not today.
            boolean isToday = (dateYear == currentYear) && (dateMonth == currentMonth) && (dateDay == currentDay);
            StringBuilder builder = new StringBuilder();

            if(isToday) {
                builder.append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)));
                builder.append(":");
                builder.append(String.format("%02d", calendar.get(Calendar.MINUTE)));                
            } else {
                builder.append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                builder.append("/");
                // Calendar.MONTH counts from zero, so month index 2 prints as "03".
                builder.append(String.format("%02d", calendar.get(Calendar.MONTH) + 1));                               
            }

            return builder.toString();

        } catch(ParseException e) {
            Logcat.exception("ParseException @ DateItem::toString()", e);
        }

        // Reached only after a ParseException, so unreadable input is shown as it came in.
        return timestamp;
    }
    
    
    /**
     * A single line summary of the date
     * 
     * @param timestamp
     * @return A date summary
     */

    public static String popup(String timestamp) {

        if(timestamp == null) {
            return "";
        }
        
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(timestamp);

            Date current = new Date();

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            Calendar currentCalendar = new GregorianCalendar();
            currentCalendar.setTime(current);

            int dateYear = calendar.get(Calendar.YEAR);
            int dateMonth = calendar.get(Calendar.MONTH);
            int dateDay = calendar.get(Calendar.DAY_OF_MONTH);

            int currentYear = currentCalendar.get(Calendar.YEAR);
            StringBuilder builder = new StringBuilder();

            builder.append(String.format("%02d", dateDay));
            builder.append(" de ");
            // Passes the zero-based Calendar.MONTH value, which matches the 0-11 positions in the
            // month-name array.
            builder.append(DateItem.month(dateMonth));

            // The year is shown only for other years, e.g. "05 de <month>, <year>", while a date
            // in the current year stops after the month name.
            if(currentYear != dateYear) {
                builder.append(", ");
                builder.append(calendar.get(Calendar.YEAR));
            
            }
            
            return builder.toString();
            
        } catch(ParseException e) {
            Logcat.exception("ParseException @ DateItem::popup()", e);
        }

        return timestamp;
        
    }
    
    /**
     * Retrieves the localized month
     * 
     * @param month
     * @return the localized month in effect
     */

    private static String month(int month) {
        // Month names come from the default locale, so the language of the text depends on device
        // settings.
        DateFormatSymbols dfs = new DateFormatSymbols();
        return dfs.getMonths()[month];
    }
}
