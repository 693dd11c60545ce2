/*
 * Robolectric tests of the app's screens after the splash has stored form data from the stub
 * backend: the main menu, workshops, reminders with their map, notices with their picture viewer,
 * and the notifications menu. Rows are built straight from each ListView's adapter and clicked,
 * and the intent each click starts is read from the activity's shadow. Reminders and notices are
 * put in place with Backend.push before the screen is built, so the screen reads them from
 * storage.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevio.toyotoshi.model.Badge;
import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.protocol.NoticeTarget;
import com.bralevio.toyotoshi.view.items.DateItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void fetchFormData() throws Exception {
        backend = Backend.start();
        Backend.fetch();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // A row is built fresh from the adapter with no view to reuse, so each call gives a new
        // view with its own click handling.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String opened(Activity activity) {
        // Takes the started intent off the shadow's queue, so repeated calls see one started
        // activity each, or null when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theMenuOpensItsFourScreensAndShowsTheDoneDialogOnce() {
        // POSTER_DONE set to 1, as an accepted send passes it, makes the menu show the "done"
        // dialog.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class,
                new Intent(context, MenuActivity.class).putExtra("POSTER_DONE", 1)).setup();
        MenuActivity menu = controller.get();

        // Row order of the menu: booking, workshops, reminders, notices.
        Class<?>[] screens = {PersonalDataActivity.class, WorkshopsActivity.class,
                ReminderActivity.class, NoticeActivity.class};
        assertEquals(4, ((ListView) menu.findViewById(R.id.list)).getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            row(menu, i).performClick();
            assertEquals(screens[i].getName(), opened(menu));
        }

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.accept).performClick();
        assertFalse(done.isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        // Pausing and resuming must not show the dialog again once it has been accepted, so the
        // number of shown dialogs stays the same.
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void workshopsListTheActiveBranchesAndCallTheirNumbers() {
        WorkshopsActivity workshops = Robolectric.buildActivity(WorkshopsActivity.class).setup().get();

        // Two active branches are expected. The first lists two phone numbers, and tapping its
        // first appointment phone starts ACTION_CALL with a tel: URI.
        assertEquals(2, ((ListView) workshops.findViewById(R.id.list)).getAdapter().getCount());
        View central = row(workshops, 0);
        assertEquals("Taller Central", text(central, R.id.label));
        assertEquals("Av. Mariscal López 1234", text(central, R.id.address));
        LinearLayout phones = central.findViewById(R.id.phonelist);
        assertEquals(2, phones.getChildCount());
        assertEquals("(021) 600-100", ((TextView) phones.getChildAt(0)).getText().toString());
        ((LinearLayout) central.findViewById(R.id.appointment_phonelist)).getChildAt(0).performClick();
        Intent call = shadowOf(workshops).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0981123456", call.getDataString());

        View north = row(workshops, 1);
        assertEquals("Taller Norte", text(north, R.id.label));
        // A branch without appointment phones has no appointment view in its row at all, so the
        // lookup returns null.
        assertNull(north.findViewById(R.id.appointment));
    }

    @Test
    public void remindersListNewestFirstAndOpenTheirBranchOnTheMap() {
        ActivityController<ReminderActivity> empty = Robolectric.buildActivity(ReminderActivity.class).setup();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.empty).getVisibility());
        // The empty screen is destroyed before the pushes, so they are read from storage by the
        // next instance rather than taken in live.
        empty.pause().stop().destroy();
        Backend.push("PROTO", "reminder", "id", "3", "branch_id", "1", "Branch", "Taller Central",
                "order_schedule", "2030-01-07 09:00:00");
        // This reminder has no branch_id; its popup is expected to hide the map button.
        Backend.push("PROTO", "reminder", "id", "4", "Branch", "Taller Norte",
                "order_schedule", "2030-01-08 09:00:00");
        assertEquals(2, Badge.restore(context).getReminder());

        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).putExtra("Reminder.id", "3")).setup().get();
        assertEquals(0, Badge.restore(context).getReminder());
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification("Group.reminder", 0));
        assertEquals(View.GONE, reminders.findViewById(R.id.empty).getVisibility());
        // Row 0 holds the newer reminder, the one without a branch.
        assertTrue(text(row(reminders, 0), R.id.text).contains("Taller Norte"));

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(popup.findViewById(android.R.id.content), R.id.text).contains("Taller Central"));
        popup.findViewById(R.id.map_button).performClick();
        Intent map = shadowOf(reminders).getNextStartedActivity();
        // The map button passes the reminder's branch id as a long extra.
        assertEquals(1L, map.getLongExtra(MapActivity.BRANCH_ID, 0));

        MapActivity branch = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        branch.findViewById(R.id.navigation_btn).performClick();
        Intent navigation = shadowOf(branch).getNextStartedActivity();
        // Navigation is a "google.navigation:q=lat,lng" intent aimed at the maps app package,
        // built from the branch's stored coordinates.
        assertEquals("google.navigation:q=-25.2865,-57.647", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        row(reminders, 0).performClick();
        View noBranch = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_button);
        assertEquals(View.GONE, noBranch.getVisibility());

        // An id with no stored branch makes the map screen finish and go to the reminders screen.
        MapActivity unknown = Robolectric.buildActivity(MapActivity.class,
                new Intent(context, MapActivity.class).putExtra(MapActivity.BRANCH_ID, 99L)).setup().get();
        assertTrue(unknown.isFinishing());
        assertEquals(ReminderActivity.class.getName(), opened(unknown));
    }

    private static void pushNotice(String id, String expires) {
        Backend.push("PROTO", "notice", "id", id, "notice_text", "Aviso " + id, "notice_img",
                "pic", "created", "2026-12-15 10:00:00", "expires", expires);
    }

    @Test
    public void noticesShowTheirPopupWithPictureAndExpiryAndOpenThePicture() {
        // The picture is downloaded in the background; waiting for its file means the popup can
        // show it.
        pushNotice("7", "2030-01-01");
        Notice seven = new Notice(context);
        seven.findById(7);
        Backend.until(() -> new NoticeTarget(context, seven).hasFile());

        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(context, NoticeActivity.class).putExtra("Notice.id", "7")).setup().get();
        View popup = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content);
        assertEquals("Aviso 7", text(popup, R.id.text));
        // The date is expected as DateItem.popup formats it, and the expiry line shows because the
        // expiry date has not passed yet.
        assertEquals(DateItem.popup("2026-12-15 10:00:00"), text(popup, R.id.date));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.expires).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.image).getVisibility());
        popup.findViewById(R.id.image).performClick();
        Intent picture = shadowOf(notices).getNextStartedActivity();
        // The viewer gets the file path of the downloaded picture, not a URL.
        assertEquals(new NoticeTarget(context, seven).getPrivatePath(),
                picture.getStringExtra(ImageViewActivity.PRIVATE_PATH));
        // Read from the file, not from memory, and a garbage collection during the load must not
        // lose the picture.
        com.squareup.picasso.Picasso.with(context).invalidate(
                new java.io.File(picture.getStringExtra(ImageViewActivity.PRIVATE_PATH)));
        // Calling invalidate first makes the viewer decode the picture from the file rather than
        // from Picasso's memory cache.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, picture).setup().get();
        ImageView image = viewer.findViewById(R.id.image);
        Backend.until(() -> {
            System.gc();
            return image.getDrawable() != null;
        });
        assertFalse(viewer.isFinishing());

        // A notice that has already expired hides the expiry line. Its file is deleted first, so
        // the download that opening the popup starts again can be seen recreating it.
        pushNotice("8", "2020-01-01");
        Notice eight = new Notice(context);
        eight.findById(8);
        new java.io.File(new NoticeTarget(context, eight).getPrivatePath()).delete();
        // The newest notice, id 8, is in row 0.
        row(notices, 0).performClick();
        View expired = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content);
        assertEquals("Aviso 8", text(expired, R.id.text));
        assertEquals(View.GONE, expired.findViewById(R.id.expires).getVisibility());
        Backend.until(() -> new NoticeTarget(context, eight).hasFile());

        // A path with no file makes the viewer finish with a toast instead of showing an empty
        // image.
        ImageViewActivity missing = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(context, ImageViewActivity.class).putExtra(ImageViewActivity.PRIVATE_PATH,
                        context.getFilesDir() + "/notices/none")).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("No hay imagen para mostrar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNotificationsMenuShowsBothEntriesWithTheirCounters() {
        // Stored as 0 notices and 2 reminders.
        new Badge(0, 2).persist(context);
        NotificationsMenuActivity menu =
                Robolectric.buildActivity(NotificationsMenuActivity.class).setup().get();

        View reminders = row(menu, 0);
        assertEquals("2", text(reminders, R.id.counter));
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.counter_wrapper).getVisibility());
        View notices = row(menu, 1);
        // A counter of zero hides its wrapper rather than showing "0".
        assertEquals(View.GONE, notices.findViewById(R.id.counter_wrapper).getVisibility());
        notices.performClick();
        assertEquals(NoticeActivity.class.getName(), opened(menu));
    }
}
