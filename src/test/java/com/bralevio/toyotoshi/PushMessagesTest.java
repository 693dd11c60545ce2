/*
 * Robolectric tests for push handling: each message goes through Backend.push into
 * MessagingService, and the test then checks the stored Notice or Reminder, the Badge counters,
 * the posted notification, the broadcast and the started badge service. Notices are told apart by
 * id, and reminders get Spanish text built from their branch and schedule. Open list screens are
 * expected to take in new messages live and reset their badge. The last test runs GlobalBadges
 * directly and reads the count it broadcasts to the launcher.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.protocol.NoticeTarget;
import com.bralevio.toyotoshi.service.GlobalBadges;
import com.bralevio.toyotoshi.view.adapters.NoticeAdapter;
import com.bralevio.toyotoshi.view.adapters.NotifMenuAdapter;
import com.bralevio.toyotoshi.view.adapters.ReminderAdapter;

import java.util.List;

import org.cyvabex.maizdroide.core.Time;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void notice(String id, String text) {
        // PROTO selects the handler; "notice" is one of the two values acted on, the other being
        // "reminder".
        Backend.push("PROTO", "notice", "id", id, "notice_text", text, "notice_img", "pic-" + id,
                "created", "2026-12-15 10:00:00", "expires", "2030-01-01");
    }

    /**
     * Returns the date a number of days from today in MySQL form plus the given time, so reminder
     * texts can be checked against today and tomorrow.
     */
    private static String at(int days, String time) {
        Time day = new Time();
        for (int i = 0; i < days; i++) {
            day.addDay();
        }
        return day.toDateMysql() + " " + time;
    }

    private void reminder(String id, String schedule) {
        Backend.push("PROTO", "reminder", "id", id, "branch_id", "1", "Branch", "Taller Central",
                "order_schedule", schedule, "created", "2026-12-15 10:00:00");
    }

    /**
     * Notifications are posted with the group name as tag and id 0, so a later message in the same
     * group replaces the earlier one.
     */
    private Notification posted(String group) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(group, 0);
    }

    private List<Intent> broadcasts() {
        return shadowOf(context).getBroadcastIntents();
    }

    @Test
    public void aNoticeIsStoredCountedNotifiedBroadcastAndItsPictureSaved() {
        notice("7", "Frenos con descuento");

        Notice stored = new Notice(context);
        // The string id "7" is stored and found as the number 7, and the broadcast carries it as a
        // long.
        assertTrue(stored.findById(7));
        assertEquals("Frenos con descuento", stored.getText());
        assertEquals("2030-01-01", stored.getExpires());
        assertEquals(1, Badge.restore(context).getNotice());
        Notification single = posted("Group.notice");
        assertEquals("Frenos con descuento", single.extras.getString(Notification.EXTRA_TEXT));
        // Each new notice starts the GlobalBadges service, which passes the count on to the
        // launcher.
        assertEquals(GlobalBadges.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        Intent update = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.bralevio.toyotoshi.NOTICES_UPDATER", update.getAction());
        assertEquals(7L, update.getLongExtra("Notice.id", 0));
        // A garbage collection while the picture loads must not lose it.
        Backend.until(() -> {
            System.gc();
            return new NoticeTarget(context, stored).hasFile();
        });
    }

    @Test
    public void aRepeatedNoticeChangesNothingAndASecondOneStacks() {
        notice("7", "Frenos con descuento");
        int sent = broadcasts().size();
        // Pushing the same id again changes nothing: the count stays at 1, no broadcast is added,
        // and the notification is still a single one rather than a group summary.
        notice("7", "Frenos con descuento");
        assertEquals(1, Badge.restore(context).getNotice());
        assertEquals(sent, broadcasts().size());
        assertFalse((posted("Group.notice").flags & Notification.FLAG_GROUP_SUMMARY) != 0);

        // A second distinct notice turns the notification into a group summary with one text line
        // per notice.
        notice("8", "Cambio de aceite");
        assertEquals(2, Badge.restore(context).getNotice());
        Notification stack = posted("Group.notice");
        assertTrue((stack.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(2, stack.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void aReminderIsStoredWithItsTextCountedAndNotified() {
        reminder("3", at(1, "09:05:00"));

        Reminder stored = new Reminder(context);
        assertTrue(stored.findById(3));
        // The text is built from the "Branch" name and the schedule's day and time, with the
        // seconds dropped.
        assertEquals("Le recordamos su cita en Taller Central mañana a las 09:05 hs.", stored.getText());
        assertEquals(1, stored.getBranchId());
        assertEquals(1, Badge.restore(context).getReminder());
        assertEquals(stored.getText(),
                posted("Group.reminder").extras.getString(Notification.EXTRA_TEXT));
        Intent update = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.bralevio.toyotoshi.REMINDER_UPDATER", update.getAction());
    }

    @Test
    public void theWhenTextIsTodayOrElseTomorrowOnATwentyFourHourClock() {
        // A date of today reads "hoy", and any later date, here three days ahead, reads "mañana".
        // Times are shown on a 24-hour clock.
        reminder("4", at(0, "21:30:00"));
        reminder("5", at(3, "07:00:00"));
        // A schedule that is not a date-time is not stored and is not counted, so only two
        // reminders reach the badge.
        reminder("6", "tomorrow");

        Reminder stored = new Reminder(context);
        assertTrue(stored.findById(4));
        assertTrue(stored.getText().endsWith(" hoy a las 21:30 hs."));
        assertTrue(stored.findById(5));
        assertTrue(stored.getText().endsWith(" mañana a las 07:00 hs."));
        assertFalse(stored.findById(6));
        assertEquals(2, Badge.restore(context).getReminder());
    }

    @Test
    public void aMessageWithAnUnknownProtoDoesNothing() {
        // An unknown PROTO value and a message with no PROTO key are both ignored: nothing is
        // stored, counted, started or broadcast.
        Backend.push("PROTO", "promo", "id", "9", "notice_text", "?");
        Backend.push("id", "9");

        assertFalse(new Notice(context).findById(9));
        assertEquals(0, Badge.restore(context).getNotice());
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void openScreensShowTheNewMessageLive() {
        notice("7", "Frenos con descuento");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // A notice that arrives while the list is open appears at the top, and the open screen
        // keeps the notice badge at 0.
        notice("8", "Cambio de aceite");
        NoticeAdapter noticeRows = (NoticeAdapter) ((ListView) notices.findViewById(R.id.list)).getAdapter();
        assertEquals(2, noticeRows.getCount());
        assertEquals(8, noticeRows.getItem(0).getNotice().getId());
        assertEquals(0, Badge.restore(context).getNotice());

        NotificationsMenuActivity menu =
                Robolectric.buildActivity(NotificationsMenuActivity.class).setup().get();
        reminder("3", at(1, "09:05:00"));
        NotifMenuAdapter counters = (NotifMenuAdapter) ((ListView) menu.findViewById(R.id.list)).getAdapter();
        // Row 0 of the notifications menu counts reminders, and its counter follows the push while
        // the screen is open.
        assertEquals(1, counters.getItem(0).getCounter());

        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertEquals(View.GONE, reminders.findViewById(R.id.empty).getVisibility());
        // A new reminder goes to the top of the open list. The list screen zeroes the reminder
        // badge, and the menu's counter drops to 0 with it.
        reminder("4", at(1, "10:00:00"));
        ReminderAdapter reminderRows = (ReminderAdapter) ((ListView) reminders.findViewById(R.id.list)).getAdapter();
        assertEquals(4, reminderRows.getItem(0).getReminder().getId());
        assertEquals(0, Badge.restore(context).getReminder());
        assertEquals(0, counters.getItem(0).getCounter());
    }

    private int badgeHandedOn(int reminders, int notices) {
        // Badge takes notices first and reminders second, the reverse of this method's parameters.
        new Badge(notices, reminders).persist(context);
        // Earlier broadcasts are cleared so that index 0 is the one GlobalBadges sends.
        broadcasts().clear();
        Robolectric.buildService(GlobalBadges.class).create().startCommand(0, 1);
        // GlobalBadges broadcasts on another thread, so the test polls for it.
        Backend.until(() -> !broadcasts().isEmpty());
        Intent badge = broadcasts().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // Returns -1 when the broadcast has no "badge_count".
        return badge.getIntExtra("badge_count", -1);
    }

    @Test
    public void theLauncherBadgeIsTheTotalOfRemindersAndNotices() {
        // A home launcher, which this machine has none of; ShortcutBadger picks its badger by it.
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(context.getPackageManager());
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "test.launcher";
        launcher.activityInfo.name = "test.launcher.Home";
        packages.addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);

        // The count is reminders plus notices: 3 + 2 = 5. A total of 0 is still broadcast rather
        // than skipped.
        assertEquals(5, badgeHandedOn(3, 2));
        assertEquals(0, badgeHandedOn(0, 0));
    }
}
