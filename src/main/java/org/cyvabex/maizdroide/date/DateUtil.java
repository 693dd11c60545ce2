/*
 * Formats the current moment and converts "year-month-day" strings, optionally followed by a space
 * and a time, into display forms or calendars, and counts whole days between two such dates.
 * conversor builds a local-midnight Calendar that deltaDays uses for both ends, while the two
 * readable methods log and return their input unchanged when it cannot be split or parsed.
 */
package org.cyvabex.maizdroide.date;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.cyvabex.maizdroide.core.Logcat;

public class DateUtil {

    private static final String SLASH = "/";
    
    /**
     * Uses the default time zone and locale, with a new formatter built on each call.
     */
    public static String now(){
        Date dt = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(dt);
    }

    public static String today(){
        Date dt = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(dt);
    }

    /**
     * Keeps the text before the first space and reorders its dash-separated parts as
     * day/month/year; input with fewer than three parts throws inside the try and is handed back
     * as given.
     */
    public static String readableDate(String date){
        try {
            String [] segments = date.split(" ")[0].split("-");
            return segments[2] + SLASH +segments[1] + SLASH+segments[0];
        } catch(Exception e){
            Logcat.exception("Exception @ DateUtil::readableDate()", e);
            return date;
        }
    }

    public static String readableHumanDate(String date){
        try {
            String[] segments = date.split(" ")[0].split("-");
            DateFormatSymbols symbols = new DateFormatSymbols();
            // Month number 3 picks index 2; in an English locale that is "March", and the next
            // lines keep "M" plus "ar" to give "Mar".
            String month = symbols.getMonths()[Integer.parseInt(segments[1])-1];
            String firstUp = month.substring(0,1).toUpperCase();
            String threeMonth = month.substring(1,3);
            return segments[2] + " " + firstUp+threeMonth + " " +segments[0];
        } catch(Exception e){
            Logcat.exception("Exception @ DateUtil::readableHumanDate()", e);
            return date;
        }
    }

    /**
     * Expects only the date part: any text after the day, such as a time, makes parseInt throw,
     * and nothing here catches it. clear() zeroes the time fields, so the result is local midnight
     * of that day.
     */
    public static Calendar conversor(String date){
        Calendar calendar = Calendar.getInstance();
        String dateParts[] = date.split("-");
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1])-1);
        calendar.set(Calendar.DATE, Integer.parseInt(dateParts[2]));
        return calendar;
    }

    public static long deltaDays(String d1, String d2){
        Calendar end = conversor(d2);
        Calendar start = conversor(d1);
        long diff = end.getTimeInMillis() - start.getTimeInMillis();
        // Across a daylight-saving change a span of whole days is an hour short or long; the
        // offsets put that hour back.
        diff += end.get(Calendar.DST_OFFSET) - start.get(Calendar.DST_OFFSET);
        // toDays truncates toward zero, and a d2 earlier than d1 gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
}
