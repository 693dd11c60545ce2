/*
 * Parses branch records from a map-shaped response into Branch objects, each with a weekly
 * Schedule of minute ranges, and turns them into SpinnerItem lists for picking a branch, then a
 * date, then an hour. extractBranches walks the list under the branches key through fromBlob,
 * which builds the Schedule with Schedule.fromBlob and TimeRange.fromBlob. getDateItems reads the
 * branch id from the selected spinner entry, then moves a Time forward one day at a time and keeps
 * each day for which getMorningItems or getNoonItems still find a future slot. Those two methods
 * split a day's ranges at MORNING_LIMIT, and every list they return starts with a prompt item
 * whose value is empty.
 */
package com.bralevio.toyotoshi.model.beans;

import android.widget.Spinner;

import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;
import com.bralevio.toyotoshi.view.items.SpinnerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cyvabex.maizdroide.core.Floats;
import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.core.Time;

/**
 * Holds one branch's fields; instances are built by fromBlob through the implicit no-argument
 * constructor and setters.
 */
public class Branch {
    //Main Keys
    private static final String BRANCHES_KEY          = "branches";
    public static final String  ID_KEY                = "id";
    public static final String  NAME_KEY              = "name";
    public static final String  ADDRESS_KEY           = "address";
    private static final String APPOINTMENT_TELEPHONE_KEY = "AppointmentTelephone";
    public static final String  TELEPHONE_KEY         = "Telephone";
    public static final String  STATUS_KEY            = "status";
    private static final String CAN_REPAIR_KEY        = "can_repair";
    public static final String  ATENTION_INTERVAL_KEY = "atention_interval";
    public static final String  IN_DAY_DISPONIBILITY_KEY = "in_day_disponibility";

    /**
     * Key of the nested map whose entries, one per day code in DAYS, hold lists of x/y range maps.
     */
    public static final String BRANCH_WEEKDAY = "BranchWeekday";

    /**
     * Day codes serve both as keys in the BRANCH_WEEKDAY map and as keys of Schedule's table;
     * getDayKey maps Calendar day constants onto them.
     */
    public static final String MONDAY           = "mon";
    public static final String TUESDAY          = "tue";
    public static final String WEDNESDAY        = "wed";
    public static final String THURSDAY         = "thu";
    public static final String FRIDAY           = "fri";
    public static final String SATURDAY         = "sat";
    public static final String SUNDAY           = "sun";
    /**
     * Wire strings for InDayDisponibility; fromString and toString convert between these and the
     * enum constants.
     */
    public static final String DISP_NONE        = "none";
    public static final String DISP_ONLY_NOON   = "only_noon";
    public static final String DISP_ALL         = "all";

    /**
     * Order in which Schedule.fromBlob reads the week; each code listed here must be present in
     * the weekday map.
     */
    public static String[] DAYS = new String[]
            {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};

    private static final String LAT_KEY = "lat";
    private static final String LNG_KEY = "lng";
    /**
     * Keys of a range map's start and end, both read as strings holding minutes past midnight.
     */
    public static final  String X       = "x";
    public static final  String Y       = "y";

    private ArrayList<String>   appointmentTelephones;
    private int                 id;
    private String              name;
    private String              address;
    /**
     * Step in minutes between offered slots; the slot builders raise it to
     * Hardcode.MINIMAL_INTERVAL when it is smaller.
     */
    private int                 atentionInterval;
    private ArrayList<String>   telephones;
    /**
     * Null when the blob held an unrecognised or missing value, since fromString returns null in
     * that case.
     */
    private InDayDisponibility  inDayDisponibility;
    private Schedule            schedule;
    private boolean             status;
    private float               lat;
    private float               lng;
    private boolean canRepair;

    /**
     * Parses the whole blob again on every call and returns the first branch whose id matches, or
     * null when none does.
     */
    public static Branch findById(Map blob, int id) {
        for (Branch branch: extractBranches(blob)){
            if(branch.getId() == id)
                return branch;
        }
        return null;
    }
    /**
     * Linear search over branches that are already parsed; returns the first match or null, and
     * getDateItems treats null as no dates to offer.
     */
    protected static Branch extractBranchFromId(ArrayList<Branch> branchArrayList, int id){
        for (Branch branch: branchArrayList) {
            if(branch.getId() == id)
                return branch;
        }

        return null;
    }

    public boolean isCanRepair() { return canRepair; }

    public void setCanRepair(boolean canRepair) { this.canRepair = canRepair; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public ArrayList<String> getTelephones() { return telephones; }

    public void setAppointmentTelephones(ArrayList<String> appointmentTelephones) {
        this.appointmentTelephones = appointmentTelephones; }

    public ArrayList<String> getAppointmentTelephones() { return appointmentTelephones; }

    public void setTelephones(ArrayList<String> telephones) { this.telephones = telephones; }

    public int getAtentionInterval() { return atentionInterval; }

    public void setAtentionInterval(int atentionInterval) {
        this.atentionInterval = atentionInterval; }

    public InDayDisponibility getInDayDisponibility() { return inDayDisponibility; }

    public void setInDayDisponibility(InDayDisponibility inDayDisponibility) {
        this.inDayDisponibility = inDayDisponibility; }

    public Schedule getSchedule() { return schedule; }

    public void setSchedule(Schedule schedule) { this.schedule = schedule; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isStatus() { return status; }

    public void setStatus(boolean status) { this.status = status; }

    public float getLat() { return lat; }

    public void setLat(float lat) { this.lat = lat;
    }

    public float getLng() { return lng; }

    public void setLng(float lng) { this.lng = lng; }
    /**
     * Reads one branch map. id and atention_interval arrive as strings and are parsed, so a
     * missing or non-numeric value throws; status and can_repair must be Boolean objects, and
     * unboxing a missing one throws NullPointerException. Any such exception reaches
     * extractBranches, which then drops the whole list.
     */
    public static Branch fromBlob (Map blob) {
        int id                          = Integer.valueOf((String) blob.get(ID_KEY));
        int atentionInterval            = Integer.valueOf((String) blob.get(ATENTION_INTERVAL_KEY));
        String name                     = (String) blob.get(NAME_KEY);
        String address                  = (String) blob.get(ADDRESS_KEY);
        String in_day_disponibility     = (String) blob.get(IN_DAY_DISPONIBILITY_KEY);
        // Both telephone lists are stored as the same list objects found in the blob, so later
        // changes to the blob's lists show in the branch.
        ArrayList<String> telephone     = (ArrayList<String>) blob.get(TELEPHONE_KEY);
        ArrayList<String> apptTelephone = (ArrayList<String>) blob.get(APPOINTMENT_TELEPHONE_KEY);
        boolean status                  = (boolean) blob.get(STATUS_KEY);
        boolean canRepair               = (boolean) blob.get(CAN_REPAIR_KEY);
        // The schedule is read from this same branch map, under the BRANCH_WEEKDAY key.
        Schedule schedule               = Schedule.fromBlob(blob);
        float lat                       = Floats.extractor(blob.get(LAT_KEY));
        float lng                       = Floats.extractor(blob.get(LNG_KEY));

        Branch branch = new Branch();
        branch.setCanRepair(canRepair);
        branch.setId(id);
        branch.setLat(lat);
        branch.setLng(lng);
        branch.setName(name);
        branch.setStatus(status);
        branch.setAddress(address);
        branch.setAtentionInterval(atentionInterval);
        // todayExpired offers no today for a value other than the three known strings.
        branch.setInDayDisponibility(InDayDisponibility.fromString(in_day_disponibility));
        branch.setTelephones(telephone);
        branch.setAppointmentTelephones(apptTelephone);
        branch.setSchedule(schedule);

        return branch;
    }
    /**
     * Any failure, including a missing branches key or one malformed branch, is logged and yields
     * null instead of a partial list; an empty list yields an empty result.
     */
    public static ArrayList<Branch> extractBranches (Map blob){
        try {
            ArrayList<Map>  branchArrayList = (ArrayList<Map>) blob.get(BRANCHES_KEY);
            ArrayList<Branch> branches= new ArrayList<>();
            // Calling toString on a missing list throws here, and the catch turns that into a null
            // result.
            Logcat.debug("Branches: " + branchArrayList.toString());

            for (Map map : branchArrayList)
                branches.add(Branch.fromBlob(map));

            return branches;
        }
        catch (Exception e){
            Logcat.exception("Exception Branch::extractBranches()",e);
            return null;
        }
    }

    /**
     * Maps each branch to an item labelled with its name and valued with its id as a string;
     * getDateItems later parses that value back with Integer.parseInt. A null list makes the loop
     * throw, which is logged and gives null.
     */
    public static ArrayList<SpinnerItem> extractBranchItems(ArrayList<Branch> branchArrayList){
        try {
            ArrayList<SpinnerItem> items = new ArrayList<>();
            for (Branch branch: branchArrayList) {
                items.add(new SpinnerItem(branch.getName(),String.valueOf(branch.getId())));
            }

            return items;
        }
        catch (Exception e){
            Logcat.exception("Exception Branch::extractBranchItems()",e);
            return null;
        }
    }
    /**
     * A null from extractBranches makes the inner overload's loop throw, and that overload catches
     * it, so this wrapper returns null on any parse failure.
     */
    public static ArrayList<SpinnerItem> extractBranchItems(Map blob){
        try {
            ArrayList<Branch> branchArrayList = extractBranches(blob);

            return extractBranchItems(branchArrayList);
        }
        catch (Exception e){
            Logcat.exception("Exception Branch::extractBranchItems()",e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "Branch{" +
                "appointmentTelephones=" + appointmentTelephones +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", atentionInterval=" + atentionInterval +
                ", telephones=" + telephones +
                ", inDayDisponibility=" + inDayDisponibility +
                ", schedule=" + schedule +
                ", status=" + status +
                ", lat=" + lat +
                ", lng=" + lng +
                ", canRepair=" + canRepair +
                '}';
    }

    /**
     * How much of the current day a branch offers: none of it, only slots from MORNING_LIMIT on,
     * or slots from both halves; only todayExpired acts on it.
     */
    public enum InDayDisponibility {
        NONE,ONLY_NOON,ALL;

        /**
         * Matches exact, case-sensitive strings; null or any other value gives null rather than a
         * default constant. Example: "all" gives ALL, while "ALL" gives null.
         */
        public static InDayDisponibility fromString(String s){
            if (DISP_NONE.equals(s))
                return NONE;
            else if (DISP_ONLY_NOON.equals(s))
                return ONLY_NOON;
            else if (DISP_ALL.equals(s))
                return ALL;
            else
                return null;
        }

        @Override
        public String toString() {
            switch (this) {
                case ALL:
                    return DISP_ALL;
                case ONLY_NOON:
                    return DISP_ONLY_NOON;
                case NONE:
                    return DISP_NONE;
                default:
                    return "";
            }
        }
    }

    /**
     * Weekly opening hours kept as a map from day code to a list of TimeRange; the constructor
     * seeds all seven days with empty lists, so getDay returns an empty list rather than null for
     * any code in DAYS.
     */
    public static class Schedule {
                                                 //weekday    Start, End
        private HashMap<String,ArrayList<TimeRange>> table;

        /**
         * Fills a fresh Schedule from the blob's BRANCH_WEEKDAY map; a missing weekday map or a
         * missing day entry makes this method throw NullPointerException, which propagates through
         * Branch.fromBlob.
         */
        public static Schedule fromBlob(Map blob){
            Schedule schedule = new Schedule();

            Map week = (Map) blob.get(BRANCH_WEEKDAY);

            for (String day:Branch.DAYS) {
                //TODO check this cast; seems dangerous
                ArrayList<Map> hours = (ArrayList<Map>) week.get(day);

                for (Map xy : hours) {
                    // putDay only adds to days already in the table, and the constructor has
                    // created a list for every entry of DAYS.
                    schedule.putDay(day, TimeRange.fromBlob(xy));
                }
            }

            return schedule;
        }
        /**
         * Placeholder list holding only the date-and-hour prompt, whose empty value marks that
         * nothing is chosen yet.
         */
        public static ArrayList<SpinnerItem> getDefaultItems (){
            ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();

            items.add(new SpinnerItem("-- Seleccione Fecha y Hora --",""));

            return items;
        }
        /**
         * Returns null when the selected id matches no branch; otherwise the date prompt followed
         * by one item per bookable day, labelled by getAsItem and valued with the date in MySQL
         * format. An empty or non-numeric selected value throws NumberFormatException out of this
         * method.
         */
        public static ArrayList<SpinnerItem> getDateItems(Spinner spinner, ArrayList<Branch> branches){
            int branchId = Integer.parseInt(((SpinnerAdapter)spinner.getAdapter())
                    .getSpinnerItem(spinner.getSelectedItemPosition()).getValue());
            ArrayList<SpinnerItem> items = new ArrayList<>();

            Branch branch = Branch.extractBranchFromId(branches,branchId);
            // Default First Value
            items.add(new SpinnerItem("-- Seleccione Fecha --",""));
            //If found
            if (null != branch) {

                // This one Time object is moved forward in place, so each pass of the loop tests
                // the next calendar day.
                Time now = new Time();

                // i runs 0..DAYS_TO_SHOW inclusive, so it covers today plus the next 15 days. A day
                // is kept only if it still has a bookable hour.
                for (int i = 0; i <= Hardcode.DAYS_TO_SHOW; i++) {
                    // Day zero is judged by the branch's in-day disponibility; every later day
                    // only by whether any morning or noon slot remains.
                    boolean expired = true;
                    // Exclude first day if appropriated
                    if (i == 0)
                        expired = todayExpired(branch,now);
                    else
                        expired = ! dayAvailable(branch,now);

                    // The label is taken before addDay, so it names the day that was just tested.
                    String itemText = now.getAsItem();
                    if (! expired) {
                        String dateMysql = now.toDateMysql();
                        items.add(new SpinnerItem(itemText, dateMysql));
                        Logcat.debug(itemText + " not expired!");
                    }
                    else
                        Logcat.debug(itemText + " expired!");

                    // Add one day to time
                    now.addDay();
                }

                return items;
            }
            else {
                return null;
            }
        }

        /**
         * Wraps the branch in a one-element list so the slot builders can look it up by id, then
         * asks both halves of the day for slots. Each result starts with the prompt item, so a
         * size above 1 means at least one real slot remains.
         */
        private static boolean dayAvailable(Branch branch, Time now){
            ArrayList<Branch> branches = new ArrayList<>();

            branches.add(branch);

            // Label and value are both the MySQL date, because the slot builders read only the
            // value.
            SpinnerItem item = new SpinnerItem(now.toDateMysql(),now.toDateMysql());

            ArrayList<SpinnerItem> noonItems    = Branch.Schedule.TimeRange.getNoonItems(branches, branch.getId(),item);
            ArrayList<SpinnerItem> morningItems = Branch.Schedule.TimeRange.getMorningItems(branches, branch.getId(),item);

            if (noonItems.size() > 1 || morningItems.size() > 1 )
                return true;
            else
                return false;
        }

        /**
         * Checks if the given day is expired or has no schedule left,
         * according to the branch in-day disponibility
         */
        private static boolean todayExpired(Branch branch, Time time) {

            // Same one-branch list and date item as dayAvailable, so the same slot builders can be
            // reused for today.
            ArrayList<Branch> branches = new ArrayList<>();

            branches.add(branch);

            SpinnerItem item = new SpinnerItem(time.toDateMysql(),time.toDateMysql());

            // An absent or unknown disponibility offers no today, as the default case below.
            if (branch.getInDayDisponibility() == null)
                return true;
            // Now we have to estimate Time to Ends
            switch (branch.getInDayDisponibility()){
                // NONE closes today whatever slots remain in the schedule.
                case NONE:
                    Logcat.debug("Branch Today Disp is NONE");
                    return true;
                // Only slots at or after MORNING_LIMIT count here, so morning slots still left
                // today never keep the day open.
                case ONLY_NOON:
                    Logcat.debug("Branch Today Disp is ONLY_NOOE");

                   ArrayList<SpinnerItem> noonItems = Branch.Schedule.TimeRange.getNoonItems(branches, branch.getId(),item);

                    // Def item counts as 1
                    if (noonItems.size() > 1 )
                        return false;
                    else
                        return true;

                // noonItems was declared in the ONLY_NOON case; all cases of a switch share one
                // scope, so it is assigned here rather than declared again. Example: at 13:00
                // every morning slot is already past, so only a noon slot can keep today open.
                case ALL:
                    Logcat.debug("Branch Today Disp is ALL");

                    ArrayList<SpinnerItem> morningItems = Branch.Schedule.TimeRange.getMorningItems(branches, branch.getId(),item);
                    noonItems                           = Branch.Schedule.TimeRange.getNoonItems(branches, branch.getId(),item);

                    // Def item counts as 1
                    if (noonItems.size() > 1 || morningItems.size() > 1 )
                        return false;
                    else
                        return true;
                default:
                    return true;
            }
        }

        /**
         * Turns a stored MySQL datetime into a single item labelled with date and time; a parse
         * failure or a moment already past falls back to the date-and-hour prompt with an empty
         * value.
         */
        public static SpinnerItem getScheduleItem(String dateValue){
            String label, value;

            Time scheduled = new Time();

            try {
                scheduled.setFromMysql(dateValue);

                Time now = new Time();

                // The throw sends a past moment into the same fallback branch as an unparsable
                // string.
                if ( now.getTimestamp() > scheduled.getTimestamp() ) {
                    throw new Exception("Expired Schedule!");
                }

                label = scheduled.getAsItem()+" "+ scheduled.getSimpleTime();
                value = dateValue;
            }
            catch (Exception e) {
                Logcat.exception("Exception @ Branch.Schedule::getScheduleItem()",e);
                label = "-- Seleccione Fecha y Hora --";
                value = "";
            }

            return new SpinnerItem(label,value);
        }
        /**
         * Each drop method puts a new empty list under its day, so after these seven calls the
         * table holds every code in DAYS.
         */
        public Schedule(){
            table = new HashMap<String, ArrayList<TimeRange>>();
            //Empty times
            this.dropMonday();
            this.dropTuesday();
            this.dropWednesday();
            this.dropThursday();
            this.dropFriday();
            this.dropSaturday();
            this.dropSunday();
        }

        /**
         * Ignores day codes that are not in the table, unlike the putMonday family, which index
         * the table directly.
         */
        public void putDay(String weekDay, TimeRange time) {
            if (table.containsKey(weekDay)){
                table.get(weekDay).add(time);
            }
        }
        public void putDay(String weekDay, int x, int y) {
            if (table.containsKey(weekDay)){
                table.get(weekDay).add(new TimeRange(x,y));
            }
        }

        /**
         * Relies on the constructor having created the day's list; dropMonday clears the day by
         * putting a new list in its place.
         */
        public void putMonday(int x, int y) {
            table.get(Branch.MONDAY).add(new TimeRange(x,y));
        }

        public void dropMonday(){
            table.put(MONDAY, new ArrayList<TimeRange>());
        }

        public void putTuesday (int x, int y) {
            table.get(Branch.TUESDAY).add(new TimeRange(x,y));
        }

        public void dropTuesday(){
            table.put(TUESDAY, new ArrayList<TimeRange>());
        }

        public void putWednesday (int x, int y) {
            table.get(Branch.WEDNESDAY).add(new TimeRange(x,y));
        }

        public void dropWednesday(){
            table.put(WEDNESDAY, new ArrayList<TimeRange>());
        }

        public void putThursday (int x, int y) {
            table.get(Branch.THURSDAY).add(new TimeRange(x,y));
        }

        public void dropThursday(){
            table.put(THURSDAY, new ArrayList<TimeRange>());
        }

        public void putFriday(int x, int y) {
            table.get(Branch.FRIDAY).add(new TimeRange(x,y));
        }

        public void dropFriday(){
            table.put(FRIDAY, new ArrayList<TimeRange>());
        }

        public void putSaturday (int x, int y) {
            table.get(Branch.SATURDAY).add(new TimeRange(x,y));
        }

        public void dropSaturday(){
            table.put(SATURDAY, new ArrayList<TimeRange>());
        }

        public void putSunday (int x, int y) {
            table.get(Branch.SUNDAY).add(new TimeRange(x,y));
        }

        public void dropSunday(){
            table.put(SUNDAY, new ArrayList<TimeRange>());
        }
        /**
         * Returns the live table, so a caller's changes alter this schedule.
         */
        public HashMap<String, ArrayList<TimeRange>> getDays(){
            return table;
        }
        /**
         * Null only for a key outside the seven day codes, including the null that getDayKey gives
         * for an unknown Calendar value; the slot builders then throw inside their try and return
         * only the prompt.
         */
        public ArrayList<TimeRange> getDay(String key){
            if (table.containsKey(key))
                return table.get(key);
            else
                return null;
        }
        /**
         * Translates java.util.Calendar day constants, where SUNDAY is 1 and SATURDAY is 7, into
         * day codes; any other value gives null.
         */
        public static String getDayKey(int day){
            switch (day){
                case Calendar.SUNDAY:
                    return SUNDAY;
                case Calendar.MONDAY:
                    return MONDAY;
                case Calendar.TUESDAY:
                    return TUESDAY;
                case Calendar.WEDNESDAY:
                    return WEDNESDAY;
                case Calendar.THURSDAY:
                    return THURSDAY;
                case Calendar.FRIDAY:
                    return FRIDAY;
                case Calendar.SATURDAY:
                    return SATURDAY;
                default:
                    return null;
            }
        }
        /**
         * A span in minutes past midnight; the slot loops treat x as the inclusive start and y as
         * the exclusive end, and a range with x not below y yields no slots.
         */
        public static class TimeRange {
            private int     x,y;
            /**
             * 720 minutes is 12:00; slots before it count as morning, slots at or after it as
             * noon.
             */
            public final static int MORNING_LIMIT = 720;

            /**
             * Both ends arrive as strings; a missing or non-numeric one throws
             * NumberFormatException.
             */
            public static TimeRange fromBlob (Map blob){
                int x = Integer.parseInt((String)blob.get(Branch.X));
                int y = Integer.parseInt((String)blob.get(Branch.Y));

                return new TimeRange(x,y);
            }
            public TimeRange(int x, int y) {
                this.x = x;
                this.y = y;
            }
            public int getX() {
                return x;
            }
            public void setX(int x) {
                this.x = x;
            }
            public int getY() {
                return y;
            }
            public void setY(int y) {
                this.y = y;
            }
            /**
             * Steps through each range of the selected date's weekday from x by the attention
             * interval while below y, keeps minutes before MORNING_LIMIT that are still in the
             * future, removes duplicates, sorts them and appends them after the prompt. Example
             * with a step of 30: range 540 to 660 gives 09:00, 09:30, 10:00 and 10:30, while 660
             * itself is excluded. Any exception, such as an unknown branch id or an unparsable
             * date, is logged and leaves only the prompt.
             */
            public static ArrayList<SpinnerItem> getMorningItems (ArrayList<Branch> branches,int branchId, SpinnerItem date){
                ArrayList<SpinnerItem> items = new ArrayList<>();
                Branch branch = Branch.extractBranchFromId(branches,branchId);

                // Default First Value
                items.add(new SpinnerItem("-- Seleccione Hora --",""));

                Time selectedDate = new Time();
                Time now = new Time();

                try {
                    // The date is parsed once; each candidate slot then sets hour and minute on
                    // this same object before it is compared with now.
                    selectedDate.setFromMysqlDate(date.getValue());

                    String key = Branch.Schedule.getDayKey(selectedDate.getDayOfTheWeek());

                    ArrayList<Schedule.TimeRange> ranges = branch.getSchedule().getDay(key);
                    ArrayList<Integer> foundMorning = new ArrayList<>();

                    for (Schedule.TimeRange range: ranges) {
                        int x = range.getX();
                        int y = range.getY();
                        int sep = branch.getAtentionInterval();
                        // Any interval below Hardcode.MINIMAL_INTERVAL is replaced by that minimum
                        // before it is used as the step.
                        sep = sep < Hardcode.MINIMAL_INTERVAL ? Hardcode.MINIMAL_INTERVAL : sep;

                        while(x < y){
                            if ( x < MORNING_LIMIT){
                                // Overlapping ranges can produce the same minute twice; this check
                                // keeps one item per minute.
                                if ( ! foundMorning.contains(x)) {
                                    // Example: x = 570 gives h = 9 and m = 30.
                                    int h = x / 60;
                                    int m = x - (h * 60);
                                    selectedDate.hour = h;
                                    selectedDate.minute = m;
                                    // Check if future
                                    if ( now.getTimestamp() < selectedDate.getTimestamp() ) {
                                        foundMorning.add(x);
                                    }
                                }
                            }

                            x+=sep;
                        }
                    }

                    // Ranges may come in any order, so the minutes are sorted before they become
                    // items.
                    Collections.sort(foundMorning);

                    for (int val: foundMorning) {
                        String text = Branch.Schedule.TimeRange.minutesToString(val);
                        // The value appends seconds, so 570 gives the text 09:30 and the value
                        // 09:30:00.
                        items.add(new SpinnerItem(text,text+":00"));
                    }
                }
                catch (Exception e){
                    Logcat.exception("Exception @ Branch::getMorningItems()",e);
                }

                return items;
            }

            /**
             * Zero-pads hours and minutes to two digits; 605 gives 10:05. Values of 1440 or more
             * give hours past 23, so 1500 gives 25:00.
             */
            public static String minutesToString(int minutes) {
                int h = minutes / 60;
                int m = minutes - (h * 60);

                StringBuilder hour = new StringBuilder(String.format("%02d",h));
                StringBuilder min = new StringBuilder(String.format("%02d",m));

                return hour.append(":").append(min).toString();
            }
            /**
             * Same walk as getMorningItems, but it keeps only minutes at or after MORNING_LIMIT;
             * dayAvailable and todayExpired rely on both methods putting the prompt item first.
             */
            public static ArrayList<SpinnerItem> getNoonItems (ArrayList<Branch> branches,int branchId, SpinnerItem date){
                ArrayList<SpinnerItem> items = new ArrayList<>();
                Branch branch = Branch.extractBranchFromId(branches,branchId);

                // Default First Value
                items.add(new SpinnerItem("-- Seleccione Hora --",""));

                Time selectedDate = new Time();
                Time now = new Time();

                try {
                    selectedDate.setFromMysqlDate(date.getValue());

                    String key = Branch.Schedule.getDayKey(selectedDate.getDayOfTheWeek());

                    ArrayList<Schedule.TimeRange> ranges = branch.getSchedule().getDay(key);
                    ArrayList<Integer> foundNoon = new ArrayList<>();

                    for (Schedule.TimeRange range: ranges) {
                        int x = range.getX();
                        int y = range.getY();
                        int sep = branch.getAtentionInterval();
                        sep = sep < Hardcode.MINIMAL_INTERVAL ? Hardcode.MINIMAL_INTERVAL : sep;

                        while(x < y){
                            // Example with a step of 30: range 690 to 780 visits 690, 720 and 750;
                            // 690 is skipped as morning, while 720 and 750 are kept if they are
                            // still in the future.
                            if ( x >= MORNING_LIMIT){
                                if ( ! foundNoon.contains(x)) {
                                    int h = x / 60;
                                    int m = x - (h * 60);
                                    selectedDate.hour = h;
                                    selectedDate.minute = m;
                                    // Check if future
                                    if ( now.getTimestamp() < selectedDate.getTimestamp() ) {
                                        foundNoon.add(x);
                                    }
                                }
                            }

                            x+=sep;
                        }
                    }

                    Collections.sort(foundNoon);

                    for (int val: foundNoon) {
                        String text = Branch.Schedule.TimeRange.minutesToString(val);
                        items.add(new SpinnerItem(text,text+":00"));
                    }
                }
                catch (Exception e){
                    Logcat.exception("Exception @ Branch::getNoonItems()",e);
                }

                return items;
            }


        }
    }
}
