package com.bralevio.toyotoshi.protocol;

import android.content.Context;
import android.database.Cursor;

import com.bralevio.toyotoshi.R;
import com.bralevio.toyotoshi.ReminderActivity;
import com.bralevio.toyotoshi.broadcaster.Broadcaster;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.model.ReminderNotification;
import com.bralevio.toyotoshi.notifier.Notifier;
import com.bralevio.toyotoshi.service.Servicer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.sql.Sqlite;

/**
 * Reminder PROTO. This class is executed every time the app receives a PROTO="reminder" message.
 */
public class ReminderProtocol extends Protocol {

    /**
     * JSON keys according to the messages sent by the API.
     * <p>
     * The are specific to the "reminder" proto
     */
    private static final String ID_JSON             = "id";
    private static final String BRANCH_ID_JSON      = "branch_id";
    private static final String ORDER_SCHEDULE_JSON = "order_schedule";
    private static final String CREATED_JSON        = "created";

    private static final String BRANCH_JSON         = "Branch";

    /**
     * Android notification group id, it is the alias to stack reminders on Android Notification system
     */
    public static final String REMINDER_GROUP = "Group.reminder";

    /**
     * If true it means that it is a new message (not received before) false otherwise.
     */
    private boolean isNew = false;

    /**
     * Current android context
     */
    private Context context;

    /**
     * Reminder related
     */
    private Reminder reminder;

    public ReminderProtocol(Map<String, String> data) {
        super(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exec(Context context) {
        // store() must run first: it loads the reminder and sets isNew, which the later steps
        // read.
        this.context = context;
        store();
        badge();
        notification();
        broadcast();
    }

    /**
     * Increases {@see Badge} counter for reminders.
     */
    private void badge() {
        if(isNew) {
            Badge badges = Badge.restore(context);
            badges.setReminder(badges.getReminder() + 1);
            badges.persist(context);
        }
        // Always runs, even when the reminder was already stored, so badges are refreshed without
        // being incremented.
        Servicer.with(context).globalBadges();
    }

    /**
     * Adds to Android Notifications system a new Reminder.
     */
    private void notification() {
        if(isNew) {
            SqliteVersion sqlite = SqliteVersion.with(context);
            ReminderNotification notifications = new ReminderNotification(sqlite, context);
            // The notification row uses the reminder id, so a reminder has at most one stored
            // notification.
            notifications.setId(String.valueOf(reminder.getId()));
            notifications.setText(reminder.getText());
            notifications.setCreated(reminder.getCreated());
            notifications.upsert();

            Notifier.NotifierImpl notifier = Notifier.with(context)
                    .setText(notifications.getText())
                    .setTitle(context.getString(R.string.reminder_from_toyotoshi))
                    .setExtra("Reminder.id", String.valueOf(reminder.getId()))
                    .setGroup(REMINDER_GROUP)
                    .setTarget(ReminderActivity.class)
                    .setIcon(R.drawable.icon)
                    .setSmallIcon(R.drawable.small_notif_icon);
            notifier.single();
            // The single notification is posted first. The stack replaces it only when more than
            // one reminder notification is stored.
            stackNotification(notifications, notifier);
        }
    }

    /**
     * Shows a stack of reminders if there is more than only one stored reminder notification.
     *
     * @param notifications {@see ReminderNotification}
     * @param notifier {@see Notifier}
     */
    private void stackNotification(ReminderNotification notifications, Notifier.NotifierImpl notifier) {
        Sqlite.Leakable all = notifications.findAll();
        Cursor cursor = all.getCursor();
        if(cursor.getCount() > 1) {
            ArrayList<String> rawReminders = new ArrayList<String>();
            while (cursor.moveToNext()) {
                notifications.load(cursor);
                // A null text becomes the string "null" through the concatenation.
                rawReminders.add("" + notifications.getText());
            }
            notifier.setBigTitle(context.getString(R.string.app_name))
                    .setText(context.getString(R.string.reminder))
                    .setSummaryText(rawReminders)
                    .stack();
        }
        all.close();
    }

    /**
     * Broadcasts a new {@see Reminder}
     */
    private void broadcast() {
        if(isNew) {
            Broadcaster.with(context).updateBadges();
            Broadcaster.with(context).updateReminders(reminder);
        }
    }

    /**
     * Store the current {@see Reminder}
     */
    private void store() {
        SqliteVersion sqlite = SqliteVersion.with(context);
        reminder = new Reminder(sqlite, context);
        String id = getData().get(ID_JSON);
        // A reminder with an already stored id is ignored, and isNew stays false.
        if(!reminder.findById(id)) {
            // The resource text must contain the {where} and {when} placeholders, which are filled
            // in below.
            String rawMessage = context.getString(R.string.reminder_message);
            String branchId = getData().get(BRANCH_ID_JSON);
            // This key is capitalized, unlike the other keys of the message.
            String branch = getData().get(BRANCH_JSON);
            String orderScheduled = getData().get(ORDER_SCHEDULE_JSON);
// Now
            GregorianCalendar now = new GregorianCalendar();
            // One pattern is used both to parse order_schedule and to write created, so both use
            // the same layout in the device time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            GregorianCalendar order = new GregorianCalendar();
            try {
// Scheduled
                order.setTime(format.parse(orderScheduled));

                reminder.setId(id);
                reminder.setBranchId(branchId);
                reminder.setText(
                        rawMessage.replace("{where}", branch)
                        .replace("{when}", getWhen(now, order))
                );
                // created records the time of receipt on the device, not a value taken from the
                // message.
                reminder.setCreated(format.format(now.getTime()));
                isNew = true;
                reminder.upsert();
            } catch (ParseException e) {
                Logcat.exception("ParseException @ ReminderProtocol::store()", e);
            }
        }
    }

    /**
     * Calculates when is an order from now.
     *
     * @param now A nun-null {@see Calendar} reference to present retrieved from devices calendar.
     * @param order A non-null {@see Calendar} order date reference retrieved from the message.
     *
     * @return A formatted String that expose a user-readable answer of when is an order scheduled
     */
    private String getWhen(Calendar now, Calendar order) {
        // Example output: an order today at 9:05 gives the today text, then the at_hour text,
        // "09:05" and the hours text.
        StringBuilder response = new StringBuilder();
        int today_d = now.get(Calendar.DAY_OF_MONTH);
        int today_m = now.get(Calendar.MONTH);
        int today_y = now.get(Calendar.YEAR);
        int order_d = order.get(Calendar.DAY_OF_MONTH);
        int order_m = order.get(Calendar.MONTH);
        int order_y = order.get(Calendar.YEAR);
        // Only the calendar date is compared; the time of day does not affect the label.
        boolean isToday = today_d == order_d && today_m == order_m && today_y == order_y;
        // Every date other than today gets the tomorrow label, so the text is only accurate for
        // orders at most one day ahead.
        if(isToday)
            response.append(context.getString(R.string.today));
        else
            response.append(context.getString(R.string.tomorrow));
        // HOUR_OF_DAY is 0 to 23, so times use a 24-hour clock, for example 21:30 rather than
        // 9:30.
        int hour = order.get(Calendar.HOUR_OF_DAY);
        int minute = order.get(Calendar.MINUTE);
        response.append(" ").append(context.getString(R.string.at_hour)).append(" ")
                .append(String.format("%02d", hour)).append(":")
                .append(String.format("%02d", minute)).append(" ")
                .append(context.getString(R.string.hours));
        return response.toString();
    }
}
