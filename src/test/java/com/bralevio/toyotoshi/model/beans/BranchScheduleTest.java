/*
 * Exercises the schedule choices of Branch: time slots for a chosen day, dates for a chosen
 * branch, and the display of a stored schedule. Hours are minutes from midnight, so putMonday(540,
 * 660) is 09:00 to 11:00. Every list begins with a placeholder whose value is empty, which labels
 * skips. MONDAY lies in the future, so the clock does not cut its slots.
 */
package com.bralevio.toyotoshi.model.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import com.bralevio.toyotoshi.SplashActivity;
import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

import org.cyvabex.maizdroide.AppActivity;
import org.cyvabex.maizdroide.core.Time;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BranchScheduleTest {

    private static final String MONDAY = "2030-01-07";

    /**
     * Starts each branch with an empty Schedule, so every test adds only the hours it needs.
     */
    private static Branch branch(int id, Branch.InDayDisponibility today, int interval) {
        Branch branch = new Branch();
        branch.setId(id);
        branch.setName("Branch " + id);
        branch.setInDayDisponibility(today);
        branch.setAtentionInterval(interval);
        branch.setSchedule(new Branch.Schedule());
        return branch;
    }

    private static ArrayList<Branch> list(Branch... branches) {
        return new ArrayList<>(List.of(branches));
    }

    private static List<String> labels(ArrayList<SpinnerItem> items) {
        List<String> labels = new ArrayList<>();
        for (SpinnerItem item : items.subList(1, items.size())) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * A day item carries the same yyyy-MM-dd text as its label and its value.
     */
    private static SpinnerItem day(String date) {
        return new SpinnerItem(date, date);
    }

    @Test
    public void slotsStepByTheIntervalSplitAtNoonAndComeSortedOnce() {
        Branch branch = branch(1, Branch.InDayDisponibility.ALL, 30);
        // The overlapping hours 09:00–11:00 and 10:00–13:00 give each half-hour start once and in
        // order: 09:00 to 11:30 before noon, then 12:00 and 12:30. 13:00, the end itself, is not
        // offered.
        branch.getSchedule().putMonday(600, 780);
        branch.getSchedule().putMonday(540, 660);

        ArrayList<SpinnerItem> morning =
                Branch.Schedule.TimeRange.getMorningItems(list(branch), 1, day(MONDAY));
        ArrayList<SpinnerItem> noon =
                Branch.Schedule.TimeRange.getNoonItems(list(branch), 1, day(MONDAY));

        assertEquals("", morning.get(0).getValue());
        assertEquals(List.of("09:00", "09:30", "10:00", "10:30", "11:00", "11:30"), labels(morning));
        assertEquals(List.of("12:00", "12:30"), labels(noon));
        // Values use HH:mm:ss where labels show HH:mm, and index 2 is 12:30 because index 0 is the
        // placeholder.
        assertEquals("12:30:00", noon.get(2).getValue());
    }

    @Test
    public void anIntervalUnderFiveMinutesStepsByFive() {
        Branch branch = branch(1, Branch.InDayDisponibility.ALL, 0);
        // 600 to 615 with an interval of 0 gives 10:00, 10:05 and 10:10, and 10:15, the end, is
        // left out.
        branch.getSchedule().putMonday(600, 615);

        assertEquals(List.of("10:00", "10:05", "10:10"), labels(
                Branch.Schedule.TimeRange.getMorningItems(list(branch), 1, day(MONDAY))));
    }

    @Test
    public void pastClosedOrUnreadableDaysOfferOnlyThePlaceholder() {
        Branch branch = branch(1, Branch.InDayDisponibility.ALL, 30);
        branch.getSchedule().putMonday(540, 1080);

        // A past Monday, a Tuesday with no hours and a date not in yyyy-MM-dd form each give only
        // the placeholder.
        assertEquals(1, Branch.Schedule.TimeRange.getMorningItems(list(branch), 1, day("2020-01-06")).size());
        assertEquals(1, Branch.Schedule.TimeRange.getNoonItems(list(branch), 1, day("2030-01-08")).size());
        assertEquals(1, Branch.Schedule.TimeRange.getNoonItems(list(branch), 1, day("07/01/2030")).size());
    }

    /**
     * Selects an entry in a real Spinner and asks getDateItems for its dates. Positions 0 and 1
     * are the branches, and position 2 is the extra Gone item, whose id 99 matches no branch.
     */
    private static ArrayList<SpinnerItem> dates(ArrayList<Branch> branches, int position) {
        AppActivity app = Robolectric.buildActivity(SplashActivity.class).create().get();
        Spinner spinner = new Spinner(app);
        ArrayList<SpinnerItem> items = Branch.extractBranchItems(branches);
        items.add(new SpinnerItem("Gone", "99"));
        spinner.setAdapter(new SpinnerAdapter(app, items));
        spinner.setSelection(position);
        return Branch.Schedule.getDateItems(spinner, branches);
    }

    @Test
    public void datesAreTheNextFifteenDaysWithASlotAndTodayOnlyAsTheBranchAllows() {
        Branch none = branch(1, Branch.InDayDisponibility.NONE, 60);
        Branch onlyNoon = branch(2, Branch.InDayDisponibility.ONLY_NOON, 60);
        // none is open all day except on Sunday, and onlyNoon is open every day, but only from 0
        // to 720.
        for (String weekday : Branch.DAYS) {
            onlyNoon.getSchedule().putDay(weekday, 0, 720);
            if (!Branch.SUNDAY.equals(weekday)) {
                none.getSchedule().putDay(weekday, 0, 1440);
            }
        }
        ArrayList<Branch> branches = list(none, onlyNoon);

        List<String> expected = new ArrayList<>();
        List<String> notSundays = new ArrayList<>();
        Time day = new Time();
        // The expected dates start tomorrow and run for 15 days in the getAsItem form, and a
        // getDayOfTheWeek of 1 is the Sunday that none skips. Neither list includes today.
        for (int i = 1; i <= 15; i++) {
            day.addDay();
            expected.add(day.getAsItem());
            if (day.getDayOfTheWeek() != 1) {
                notSundays.add(day.getAsItem());
            }
        }
        assertEquals(notSundays, labels(dates(branches, 0)));
        assertEquals(expected, labels(dates(branches, 1)));
        // The values use the toDateMysql form, not the label form.
        assertEquals(new Time().toDateMysql().length(), dates(branches, 1).get(1).getValue().length());
        // The Gone item selects no branch, so there is no list at all.
        assertNull(dates(branches, 2));

        // An absent in-day disponibility offers no today, the other days as the schedule allows.
        Branch unknown = branch(3, null, 60);
        unknown.setSchedule(onlyNoon.getSchedule());
        assertEquals(expected, labels(dates(list(unknown), 0)));
    }

    @Test
    public void aStoredScheduleIsShownUnlessPastOrUnreadable() {
        SpinnerItem future = Branch.Schedule.getScheduleItem(MONDAY + " 09:30:00");
        // The label adds the weekday name and a dd/MM/yyyy HH:mm form, while the value keeps the
        // stored text.
        assertEquals("Lunes 07/01/2030 09:30", future.getLabel());
        assertEquals(MONDAY + " 09:30:00", future.getValue());
        // A past time gives an empty value, and text with no time gives the placeholder label.
        assertEquals("", Branch.Schedule.getScheduleItem("2020-01-06 09:30:00").getValue());
        assertEquals("-- Seleccione Fecha y Hora --",
                Branch.Schedule.getScheduleItem(MONDAY).getLabel());
    }
}
