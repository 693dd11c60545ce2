/*
 * Robolectric tests for the three booking steps, the confirm screen and the send. Before each test
 * the stub backend is started and the splash is run, so brands, models, branches and slots are
 * already stored. Each step test fills in its screen, destroys the activity, reads the values back
 * from the stored "FormField::" keys, and then builds a new instance to check that the fields come
 * back. The confirm tests skip the steps and write the same keys straight into the "config"
 * preferences through storeBooking.
 */
package com.bralevio.toyotoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevio.toyotoshi.view.adapters.SpinnerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private StubBackend backend;

    @Before
    public void fetchFormData() throws Exception {
        // The backend has to be listening before fetch, because the splash downloads from it.
        backend = Backend.start();
        Backend.fetch();
    }

    @After
    public void stopBackend() {
        // Stopping after each test frees the fixed port for the next test's start.
        backend.stop();
    }

    private static void type(FormActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(FormActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * setSelection only queues the selection callback, so idling the main looper lets dependent
     * spinners refill before the next assertion.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast assumes every spinner here uses the app's SpinnerAdapter, which exposes each item's
     * label and value.
     */
    private static SpinnerAdapter items(Spinner spinner) {
        return (SpinnerAdapter) spinner.getAdapter();
    }

    @Test
    public void personalDataIsKeptAcrossLeavingTheScreen() {
        ActivityController<PersonalDataActivity> controller =
                Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity form = controller.get();
        type(form, R.id.field_name, "Ana");
        type(form, R.id.field_last_name, "Pérez");
        type(form, R.id.field_document, "80012345");
        type(form, R.id.field_phonenumber, "0981 123456");
        type(form, R.id.field_email, "ana@example.com");
        // Document-type position 1 is stored as "ruc", as the assertion on FormField::doctype
        // shows.
        select(form.findViewById(R.id.field_doctype), 1);
        // The "both" option is stored as "email_telefono", and its label turns red,
        // rgb(191,22,28), while the other labels stay grey, rgb(102,102,102).
        form.findViewById(R.id.field_notiftype_both).performClick();
        // The values are expected to be stored once the activity is torn down, so readConfig is
        // called after destroy.
        controller.pause().stop().destroy();

        assertEquals("Ana", form.readConfig("FormField::name"));
        assertEquals("ruc", form.readConfig("FormField::doctype"));
        assertEquals("email_telefono", form.readConfig("FormField::notiftype"));

        // A fresh instance has no in-memory state, so these values can only come from the stored
        // keys.
        PersonalDataActivity again = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals("Pérez", text(again, R.id.field_last_name));
        assertEquals("0981 123456", text(again, R.id.field_phonenumber));
        assertEquals(1, ((Spinner) again.findViewById(R.id.field_doctype)).getSelectedItemPosition());
        assertEquals(Color.rgb(191, 22, 28),
                ((TextView) again.findViewById(R.id.label_notiftype_both)).getCurrentTextColor());
        assertEquals(Color.rgb(102, 102, 102),
                ((TextView) again.findViewById(R.id.label_notiftype_email)).getCurrentTextColor());
    }

    @Test
    public void carBrandTapsFillTheModelsAndTheCarIsKept() {
        ActivityController<CarDataActivity> controller =
                Robolectric.buildActivity(CarDataActivity.class).setup();
        CarDataActivity form = controller.get();
        LinearLayout grid = form.findViewById(R.id.brand_container);
        // The brand grid is two rows of cells, and the first row holds at least the two brands
        // tapped below.
        assertEquals(2, grid.getChildCount());
        View first = ((LinearLayout) grid.getChildAt(0)).getChildAt(0);
        View second = ((LinearLayout) grid.getChildAt(0)).getChildAt(1);
        Spinner models = form.findViewById(R.id.field_model_id);
        // Before any brand is chosen the model spinner holds a single item.
        assertEquals(1, models.getAdapter().getCount());

        // Tapping a brand fills its models, here two items. Tapping the same brand again clears
        // its selection and the spinner goes back to one item.
        first.performClick();
        assertEquals("Corolo", items(models).getSpinnerItem(0).getLabel());
        assertEquals(2, models.getAdapter().getCount());
        first.performClick();
        assertEquals(1, models.getAdapter().getCount());
        second.performClick();
        assertEquals("Dutro", items(models).getSpinnerItem(0).getLabel());
        // Picks position 1 of the second brand's models, the model stored below as id 22.
        select(models, 1);
        ((LinearLayout) grid.getChildAt(1)).getChildAt(2).performClick();
        assertEquals("Dutro", items(models).getSpinnerItem(0).getLabel());
        assertEquals(1, models.getSelectedItemPosition());
        type(form, R.id.field_year, "2019");
        type(form, R.id.field_km, "45000");
        type(form, R.id.field_cardocument, "ABC123");
        controller.pause().stop().destroy();

        // Ids are stored as strings: brand 2 and model 22. The restored spinner then reselects
        // model 22 by its label.
        assertEquals("2", form.readConfig("FormField::brand_id"));
        assertEquals("22", form.readConfig("FormField::model_id"));

        CarDataActivity again = Robolectric.buildActivity(CarDataActivity.class).setup().get();
        Spinner restored = again.findViewById(R.id.field_model_id);
        assertEquals("Ranger 300", items(restored).getSpinnerItem(restored.getSelectedItemPosition()).getLabel());
        assertEquals("45000", text(again, R.id.field_km));
    }

    private static void tap(View view) {
        // A touch event needs a timestamp from the uptime clock; the same value serves as both
        // down time and event time.
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_UP at (1,1) is sent, and the schedule field is expected to open its date
        // dialog on it. Idling afterwards lets the dialog show.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workshopAndTimeAreChosenFromTheBranchSlotsAndKept() {
        ActivityController<ScheduleActivity> controller =
                Robolectric.buildActivity(ScheduleActivity.class).setup();
        ScheduleActivity form = controller.get();
        // An extra idle after setup, so the spinners whose contents come from posted work are
        // filled before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner branch = form.findViewById(R.id.field_branch_id);
        Spinner type = form.findViewById(R.id.field_type);
        Spinner service = form.findViewById(R.id.field_service_id);
        // Three items each, which may include a leading prompt entry.
        assertEquals(3, branch.getAdapter().getCount());
        assertEquals(3, type.getAdapter().getCount());

        // Choosing branch position 1 narrows the types to one, and going back to position 0
        // restores all three. Type position 1 hides the service spinner, and type 0 shows it
        // again.
        select(branch, 1);
        assertEquals(1, type.getAdapter().getCount());
        select(branch, 0);
        assertEquals(3, type.getAdapter().getCount());
        select(type, 1);
        assertEquals(View.GONE, service.getVisibility());
        select(type, 0);
        assertEquals(View.VISIBLE, service.getVisibility());

        Spinner schedule = form.findViewById(R.id.field_order_schedule);
        tap(schedule);
        // The latest dialog is the day picker that the tap opened.
        Dialog dates = ShadowDialog.getLatestDialog();
        Spinner days = dates.findViewById(R.id.field_date);
        int last = days.getAdapter().getCount() - 1;
        String day = items(days).getSpinnerItem(last).getValue();
        // Index 0 is skipped; every real day offered must not start with "Domingo", so Sundays are
        // never offered.
        for (int i = 1; i <= last; i++) {
            assertTrue(!items(days).getSpinnerItem(i).getLabel().startsWith("Domingo"));
        }
        // Choosing a day opens a second dialog with the times.
        select(days, last);
        Dialog times = ShadowDialog.getLatestDialog();
        Spinner morning = times.findViewById(R.id.field_morning);
        // Nine morning slots, with index 2 at 08:30. Choosing one closes the time dialog and puts
        // a single item in the schedule spinner, with value "<day value> 08:30:00".
        assertEquals(9, morning.getAdapter().getCount());
        assertEquals("08:30", items(morning).getSpinnerItem(2).getLabel());
        select(morning, 2);
        assertTrue(!times.isShowing());
        assertEquals(day + " 08:30:00", items(schedule).getSpinnerItem(0).getValue());

        select(service, 2);
        type(form, R.id.field_comment, "Ruido al frenar");
        // The service and comment are set last, so the restore below checks all three kinds of
        // field together.
        controller.pause().stop().destroy();

        ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        Spinner kept = again.findViewById(R.id.field_order_schedule);
        // The label is checked only by its ending, because its day part is formatted apart from
        // the stored value.
        assertTrue(items(kept).getSpinnerItem(0).getLabel().endsWith(" 08:30"));
        assertEquals(day + " 08:30:00", again.readConfig("FormField::order_schedule"));
        assertEquals(2, ((Spinner) again.findViewById(R.id.field_service_id)).getSelectedItemPosition());
        assertEquals("Ruido al frenar", text(again, R.id.field_comment));
    }

    /**
     * What the three steps store for a booking, with the slot a week from now at 08:30.
     */
    private static String storeBooking(String email, String year) {
        // Mode 0 is MODE_PRIVATE, and "config" is the store that readConfig reads from.
        android.content.SharedPreferences.Editor config = org.robolectric.RuntimeEnvironment
                .getApplication().getSharedPreferences("config", 0).edit();
        org.cyvabex.maizdroide.core.Time slot = new org.cyvabex.maizdroide.core.Time();
        // Seven calls to addDay give the same weekday next week, so the slot lands on a day the
        // schedule step also offers.
        for (int i = 0; i < 7; i++) {
            slot.addDay();
        }
        String[][] fields = {
                {"name", "Ana"}, {"last_name", "Pérez"}, {"document", "80012345"}, {"doctype", "ruc"},
                {"telephone", "0981 123456"}, {"email", email}, {"notiftype", "email_telefono"},
                {"brand_id", "2"}, {"model_id", "22"}, {"year", year}, {"km", "45000"},
                {"cardoctype", "chapa"}, {"cardocument", "ABC123"}, {"branch_id", "1"},
                {"order_schedule", slot.toDateMysql() + " 08:30:00"}, {"type", "mantenimiento"},
                {"service_id", "2"}, {"comment", "Ruido al frenar"}};
        for (String[] field : fields) {
            config.putString("FormField::" + field[0], field[1]);
        }
        // commit writes synchronously, so the ConfirmActivity built straight after sees every key.
        config.commit();
        // Returns the slot in the form the confirm screen is expected to show: the Time item label
        // plus " 08:30".
        return slot.getAsItem() + " 08:30";
    }

    @Test
    public void confirmShowsWhatTheStepsStoredByName() {
        // An empty email should hide the email row rather than show a blank value.
        String slot = storeBooking("", "2019");
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();

        assertEquals("Ana Pérez", text(confirm, R.id.personal_data_fullname));
        // The document type is shown upper-cased ahead of the number. Brand id 2, model id 22,
        // service id 2 and branch id 1 are shown by the names the splash stored for them.
        assertEquals("RUC 80012345", text(confirm, R.id.personal_data_document));
        assertEquals("0981 123456", text(confirm, R.id.personal_data_phonenumber));
        assertEquals(View.GONE, confirm.findViewById(R.id.personal_data_email).getVisibility());
        assertEquals("Contactarme por correo electrónico y teléfono",
                text(confirm, R.id.personal_data_contact));
        assertEquals("Hinoda", text(confirm, R.id.car_data_brand));
        assertEquals("Ranger 300", text(confirm, R.id.car_data_model));
        assertEquals("Año: 2019", text(confirm, R.id.car_data_year));
        assertEquals("Kilometraje: 45000", text(confirm, R.id.car_data_km));
        assertEquals("CHAPA ABC123", text(confirm, R.id.car_data_document));
        assertEquals("10.000 km", text(confirm, R.id.car_data_service));
        assertEquals("Comentario: Ruido al frenar", text(confirm, R.id.car_data_comment));
        assertEquals("Taller Central", text(confirm, R.id.schedule_data_branch));
        assertEquals(slot, text(confirm, R.id.schedule_data_order_schedule));

        // A car document number whose type was never set shows alone.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .remove("FormField::cardoctype").commit();
        ConfirmActivity noType = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        assertEquals("ABC123", text(noType, R.id.car_data_document));
    }

    @Test
    public void anAcceptedSendOpensTheMenuAndClearsTheAppointment() {
        storeBooking("ana@example.com", "2019");
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();

        // The send runs off the main thread, so the test waits until a started activity is queued.
        confirm.findViewById(R.id.send).performClick();
        Backend.until(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        android.content.Intent menu = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The menu is started with POSTER_DONE set to 1, which ScreensTest shows opens the
        // confirmation dialog.
        assertEquals(1, menu.getIntExtra("POSTER_DONE", 0));
        // After an accepted send the appointment slot is reset to an empty string, while the other
        // fields are left in place.
        assertEquals("", confirm.readConfig("FormField::order_schedule"));
        // The stub keys recorded bookings by id, and this first booking is expected under 1. The
        // device id sent with it is expected to be "1".
        java.util.Map<String, String> booked = backend.getBookings().get(1L);
        assertEquals("22", booked.get("model_id"));
        assertEquals("1", booked.get("device_id"));
        assertTrue(booked.get("order_schedule").endsWith(" 08:30"));
    }

    @Test
    public void rejectedFieldsAreListedUnderTheirStep() {
        // An email with no "@" and a two-digit year should both be refused.
        storeBooking("ana-at-example", "19");
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        LinearLayout personal = confirm.findViewById(R.id.personal_data_validations);
        LinearLayout car = confirm.findViewById(R.id.car_data_validations);

        confirm.findViewById(R.id.send).performClick();
        // The messages come back asynchronously, so the test waits until the personal-data step
        // shows at least one.
        Backend.until(() -> personal.getChildCount() > 0);

        // Each message reads "<field label>: <reason>. " with a trailing space, and sits under the
        // step that owns the field. The schedule step gets none.
        assertEquals("Correo electrónico: Formato de correo no válido. ",
                ((TextView) personal.getChildAt(0)).getText().toString());
        assertEquals("Año: Año no válido. ", ((TextView) car.getChildAt(0)).getText().toString());
        assertEquals(0, ((LinearLayout) confirm.findViewById(R.id.schedule_data_validations)).getChildCount());
        assertEquals("Hay errores en los datos introducidos",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Nothing is recorded as booked when fields are refused.
        assertTrue(backend.getBookings().isEmpty());
    }

    @Test
    public void withoutNetworkTheSendAsksToCheckTheConnection() {
        storeBooking("ana@example.com", "2019");
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                confirm.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the send should stop at the connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        confirm.findViewById(R.id.send).performClick();
        Backend.until(() -> "Verifica tu conexión".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        assertTrue(backend.getBookings().isEmpty());
        // Neither a booking nor a screen change happens without a connection.
        assertEquals(null, shadowOf(confirm).peekNextStartedActivity());
    }
}
