/*
 * Drives AppActivity through Robolectric with Probe, a small subclass that names itself and its
 * database and supplies two Counter receivers. Tests cover the typed config store, string lookup
 * by name, toasts, and paddings and margins taken from dimensions. The rest follows the lifecycle:
 * StatefulEntity maps are restored on resume and backed up on pause, Background tasks marked
 * finish-on-destroy stop with the activity, and receivers register at creation. Receivers that ask
 * for it are dropped on pause and registered again on resume.
 */
package org.cyvabex.maizdroide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralevio.toyotoshi.Backend;
import com.bralevio.toyotoshi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyvabex.maizdroide.core.Background;
import org.cyvabex.maizdroide.core.BroadcastApp;
import org.cyvabex.maizdroide.core.StatefulEntity;
import org.cyvabex.maizdroide.db.Sqlite;
import org.cyvabex.maizdroide.receiver.BaseReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * A caller's activity, with a receiver that stays registered and one that pauses.
     */
    public static class Probe extends AppActivity implements BroadcastApp {
        final Counter staying = new Counter("probe.STAYING", false);
        final Counter pausing = new Counter("probe.PAUSING", true);
        /**
         * One list instance is returned on every provideReceivers call, so the activity registers
         * the same Counter objects the tests read.
         */
        private final ArrayList<BaseReceiver> receivers = new ArrayList<>(List.of(staying, pausing));

        @Override
        public ArrayList<BaseReceiver> provideReceivers() {
            return receivers;
        }

        @Override
        public String getActivityName() {
            return "Probe";
        }

        @Override
        protected int getDatabaseVersion() {
            return 1;
        }

        @Override
        protected ArrayList<Sqlite> getDatabaseModels() {
            return null;
        }

        @Override
        protected String getDatabaseName() {
            return "probe";
        }

        @Override
        public boolean isLogcatEnabled() {
            return true;
        }

        @Override
        public String getLogcatLegend() {
            return "PROBE";
        }
    }

    /**
     * Counts each broadcast it gets for its action, and pauses is what unregisterOnPause reports.
     */
    static class Counter extends BaseReceiver {
        final String action;
        final boolean pauses;
        int received;

        Counter(String action, boolean pauses) {
            this.action = action;
            this.pauses = pauses;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received++;
        }

        @Override
        public String provideAction() {
            return action;
        }

        @Override
        public boolean unregisterOnPause() {
            return pauses;
        }
    }

    /**
     * A form's state under two keys.
     */
    static class Entity implements StatefulEntity {
        /**
         * Holds the map last passed to restore, so tests can see which keys came back and with
         * which values.
         */
        Map<String, String> restored;
        final Map<String, String> state = new HashMap<>();

        @Override
        public Iterable<String> keys() {
            return List.of("form.name", "form.city");
        }

        @Override
        public void restore(Map<String, String> store) {
            restored = store;
        }

        @Override
        public Map<String, String> backup() {
            // backup returns the live state map, so whatever a test puts there is what the pause
            // saves.
            return state;
        }
    }

    /**
     * Waits on its worker thread, then records that its postTask ran.
     */
    static class Work extends Background {
        /**
         * Sets isFinishOnDestroy and also goes into the task name, so getBackground can tell the
         * two instances apart.
         */
        final boolean finishOnDestroy;
        volatile boolean posted;

        Work(AppActivity activity, boolean finishOnDestroy) {
            super(activity);
            this.finishOnDestroy = finishOnDestroy;
        }

        @Override
        public String getTaskName() {
            return "work-" + finishOnDestroy;
        }

        @Override
        public Object[] preTask() {
            // The 300 delay keeps both tasks waiting until after the activity is destroyed.
            getAsync().setDelay(300);
            return null;
        }

        @Override
        public Object task(Object... params) {
            return "done";
        }

        @Override
        public void postTask(Object result) {
            posted = "done".equals(result);
        }

        @Override
        public void progress(Integer... values) {
        }

        @Override
        public boolean isFinishOnDestroy() {
            return finishOnDestroy;
        }
    }

    private static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action));
        // sendBroadcast only queues the delivery, and idling the main looper runs the receivers
        // before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configStringsAndToastsServeTheCaller() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        probe.writeConfig("city", "Asunción");
        probe.writeConfig("visits", 3);
        probe.writeConfig("since", 1765800000000L);
        assertEquals("Asunción", probe.readConfig("city"));
        assertEquals(3, probe.readIntConfig("visits"));
        assertEquals(1765800000000L, probe.readLongConfig("since"));
        // Writing a null string clears the key, so the read gives null, and an int that was never
        // written reads as 0.
        probe.writeConfig("city", (String) null);
        assertNull(probe.readConfig("city"));
        assertEquals(0, probe.readIntConfig("missing"));
        assertEquals("Probe", probe.getToResume());

        assertEquals("hoy", probe.getString("today"));
        // getString looks a string up by its resource name and gives back the name itself when no
        // such string exists.
        assertEquals("no_such_string", probe.getString("no_such_string"));

        probe.toast("first");
        Toast first = ShadowToast.getLatestToast();
        probe.toast("second", Toast.LENGTH_LONG);
        // A new toast cancels the one still showing, and the overload passes its duration through.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void paddingsAndMarginsFromDimensionsAreTheirPixels() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        View view = new View(probe);
        // The view gets MarginLayoutParams first so that leftMargin can be read back.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        probe.setPaddings(view, R.dimen.marker_ww, R.dimen.marker_hh, R.dimen.marker_ww, R.dimen.marker_hh);
        // Arguments run left, top, right, bottom, so the left margin is marker_hh, 96 pixels.
        probe.setMargins(view, R.dimen.marker_hh, R.dimen.marker_ww, R.dimen.marker_hh, R.dimen.marker_ww);

        // 32dp and 48dp at density 2.
        assertEquals(64, view.getPaddingLeft());
        assertEquals(96, view.getPaddingTop());
        assertEquals(96, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }

    @Test
    public void entitiesAreBackedUpOnPauseAndRestoredOnResume() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).create();
        Entity entity = new Entity();
        controller.get().addStatefulEntity(entity);
        controller.start().resume();
        // On the first resume nothing is stored yet, but restore still receives every key, mapped
        // to null.
        assertEquals(null, entity.restored.get("form.name"));
        assertTrue(entity.restored.containsKey("form.city"));

        entity.state.put("form.name", "Ana");
        // The pause backs up the state map, and the next activity's resume reads it back.
        // form.city was never put, so it stays null.
        controller.pause();
        Entity next = new Entity();
        ActivityController<Probe> again = Robolectric.buildActivity(Probe.class).create();
        again.get().addStatefulEntity(next);
        again.start().resume();
        assertEquals("Ana", next.restored.get("form.name"));
        assertNull(next.restored.get("form.city"));
    }

    @Test
    public void backgroundsThatAskForItStopWithTheActivity() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Work bound = new Work(controller.get(), true);
        Work free = new Work(controller.get(), false);
        bound.start();
        free.start();
        // getBackground finds a started task by its getTaskName.
        assertTrue(controller.get().getBackground("work-true") == bound);

        // Destroying the activity stops bound while it still waits, and free runs on and posts
        // afterward.
        controller.pause().stop().destroy();
        Backend.until(() -> free.posted);
        assertTrue(bound.isFinished());
        assertFalse(bound.posted);
    }

    @Test
    public void receiversAreRegisteredOnCreateAndThoseThatAskToggledWithPause() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        send(probe, "probe.STAYING");
        send(probe, "probe.PAUSING");
        assertEquals(1, probe.staying.received);
        assertEquals(1, probe.pausing.received);

        // While the activity is paused, only staying hears its action.
        controller.pause();
        send(probe, "probe.STAYING");
        send(probe, "probe.PAUSING");
        assertEquals(2, probe.staying.received);
        assertEquals(1, probe.pausing.received);

        controller.resume();
        send(probe, "probe.PAUSING");
        assertEquals(2, probe.pausing.received);
        // Destroying the activity unregisters even the receiver that stays across pauses, so the
        // last send adds nothing.
        controller.pause().stop().destroy();
        send(probe, "probe.STAYING");
        assertEquals(2, probe.staying.received);
    }
}
