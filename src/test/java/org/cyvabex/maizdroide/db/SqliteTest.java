/*
 * Exercises the Sqlite model base class under Robolectric through two small models, cars and their
 * parts, which share one VersionHandler and database. A car row's "parts" list is written to the
 * parts table as children linked by car_id. Adding, editing and deleting a car are therefore
 * checked against that table through rawSelect. Other tests cover how failed inserts report
 * themselves, when upgradeTable runs as the version rises, and how SqliteAdapter filters through a
 * SqliteSugestor query.
 */
package org.cyvabex.maizdroide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bralevio.toyotoshi.Backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A caller's model: cars, with their parts as relation children and a view of the red ones.
     */
    static class Cars extends Sqlite {
        /**
         * Records each upgradeTable call as "old>new", so tests can see whether it ran and with
         * which versions.
         */
        final List<String> upgrades = new ArrayList<>();

        Cars(VersionHandler version, Context context) {
            super(version, context);
            // A row's "parts" entry holds child rows stored in the parts collection, with car_id
            // set to the parent's id, which the parts helper below relies on.
            relations = Map.of("parts", Map.of("collection", "parts", "field", "car_id"));
            // The tests query red_cars by name, and it holds only rows matching this condition.
            views = Map.of("red_cars", "color = 'red'");
        }

        @Override
        public Map<String, String> getSchema() {
            // A LinkedHashMap keeps the columns in the order they are put.
            Map<String, String> schema = new LinkedHashMap<>();
            schema.put("name", "TEXT NOT NULL");
            schema.put("color", "TEXT");
            return schema;
        }

        @Override
        public String getTableName() {
            return "cars";
        }

        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgrades.add(oldVersion + ">" + newVersion);
        }
    }

    static class Parts extends Sqlite {
        Parts(VersionHandler version, Context context) {
            super(version, context);
        }

        @Override
        public Map<String, String> getSchema() {
            Map<String, String> schema = new LinkedHashMap<>();
            schema.put("car_id", "INTEGER");
            schema.put("name", "TEXT NOT NULL");
            return schema;
        }

        @Override
        public String getTableName() {
            return "parts";
        }

        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Every call names the same database, so a later call in one test sees the tables and version
     * left by an earlier one.
     */
    private Cars cars(int version) {
        ArrayList<Sqlite> models = new ArrayList<>();
        VersionHandler handler = new VersionHandler("garage", version, models);
        Cars cars = new Cars(handler, context);
        models.add(cars);
        models.add(new Parts(handler, context));
        return cars;
    }

    private static Map<String, Object> car(String name, String color, String... parts) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("color", color);
        // Children are mutable maps under the relation's key; with no part names the list is
        // empty.
        ArrayList<Map> children = new ArrayList<>();
        for (String part : parts) {
            children.add(new HashMap<>(Map.of("name", part)));
        }
        row.put("parts", children);
        return row;
    }

    private static int parts(Cars cars, Object carId) {
        ArrayList rows = cars.rawSelect("SELECT * FROM parts WHERE car_id = ?",
                new String[]{String.valueOf(carId)});
        // rawSelect gives null rather than an empty list when nothing matches, as the emptied view
        // below also shows.
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void aModelsRowsAreAddedFoundPagedEditedAndDeletedWithTheirChildren() {
        Cars cars = cars(1);
        Map<String, Object> corolo = car("Corolo", "red", "wheel", "door");
        assertTrue(cars.add(corolo));
        assertTrue(cars.add(car("Hiluxe", "white")));
        // add writes the new row's id, as a String, into the map it was given.
        long id = Long.parseLong((String) corolo.get("id"));

        assertEquals("Corolo", cars.findById(id).get("name"));
        assertEquals(2, parts(cars, id));
        assertEquals(1, cars.rawSelect("SELECT * FROM red_cars", null).size());
        // There are two rows, and the first one listed is the one added second.
        assertEquals("Hiluxe", ((Map) cars.getPage(0, 10).get(0)).get("name"));
        // Starting one row in leaves one of the two.
        assertEquals(1, cars.getPage(1, 10).size());
        assertEquals(2, cars.count());
        assertEquals(1, cars.count("color = 'white'"));
        // rawOneSelect gives column values as text, so the count comes back as "2".
        assertEquals("2", cars.rawOneSelect("SELECT count(*) AS n FROM cars", null).get("n"));

        // The row that add gave back, with its id, can be edited as it is.
        corolo.put("color", "black");
        assertTrue(cars.edit(id, corolo));
        assertEquals("black", cars.findById(id).get("color"));
        // Editing with a new parts list replaces the old children: two parts become one.
        assertTrue(cars.edit(id, car("Corolo Cross", "blue", "bed")));
        assertEquals("Corolo Cross", cars.findById(id).get("name"));
        assertEquals(1, parts(cars, id));
        // After the color change no row is red, so the view gives null.
        assertNull(cars.rawSelect("SELECT * FROM red_cars", null));

        assertTrue(cars.delete(id));
        assertNull(cars.findById(id));
        // Deleting the car also removed its parts.
        assertEquals(0, parts(cars, id));
        HashMap<String, String> white = new HashMap<>(Map.of("color", "white"));
        // Deleting by column value left no rows at all, so findFirst gives null.
        assertTrue(cars.deleteAll(white));
        assertNull(cars.findFirst());
    }

    @Test
    public void aFailedInsertAnswersFalseAndAThrowingOneKeepsItsException() {
        Cars cars = cars(1);
        // A NOT NULL failure answers false but records no exception.
        assertFalse(cars.add(car(null, "red")));
        assertNull(cars.getLastException());

        Map<String, Object> wrong = car("Corolo", "red");
        // An Integer where text is expected ends in a ClassCastException that getLastException
        // keeps, and nothing is stored.
        wrong.put("color", 7);
        assertFalse(cars.add(wrong));
        assertTrue(cars.getLastException() instanceof ClassCastException);
        assertEquals(0, cars.count());

        // A child that cannot be stored fails the add and takes its parent back with it.
        Map<String, Object> unnamedPart = car("Corolo", "red");
        Map<String, String> unnamed = new HashMap<>();
        unnamed.put("name", null);
        ((ArrayList<Map>) unnamedPart.get("parts")).add(unnamed);
        assertFalse(cars.add(unnamedPart));
        assertEquals(0, cars.count());

        cars.add(car("Corolo", "red", "wheel"));
        // truncate empties the table even after a successful add.
        cars.truncate();
        assertEquals(0, cars.count());
    }

    @Test
    public void aNewDatabaseIsCreatedThenUpgradedFromOneAndAnOldOneOnlyUpgraded() {
        Cars first = cars(1);
        first.count();
        // A freshly created database still gets upgradeTable, from 1 to 1.
        assertEquals(List.of("1>1"), first.upgrades);

        Cars second = cars(3);
        second.count();
        // Reopening at version 3 upgrades once from 1; opening again at 3 calls nothing.
        assertEquals(List.of("1>3"), second.upgrades);
        Cars again = cars(3);
        again.count();
        assertEquals(List.of(), again.upgrades);
    }

    @Test
    public void theAdapterOffersTheSuggestorsRowsAndTheirIds() {
        Cars cars = cars(1);
        cars.add(car("Corolo", "red"));
        cars.add(car("Celicon", "red"));
        cars.add(car("Hiluxe", "white"));
        // Columns are aliased data and id; the adapter then shows the name as each item and gives
        // the row id from getId.
        SqliteSugestor byName = constraint -> cars.rawSelect(
                "SELECT name AS data, id AS id FROM cars WHERE name LIKE ? ORDER BY name",
                new String[]{constraint + "%"});
        SqliteAdapter adapter = new SqliteAdapter(byName, context, android.R.layout.simple_list_item_1);

        adapter.getFilter().filter("C");
        // Filtering finishes off the calling thread, so the test waits for the count before
        // reading results.
        Backend.until(() -> adapter.getCount() == 2);
        // ORDER BY name puts the second car added at position 0, hence id 2.
        assertEquals("Celicon", adapter.getItem(0));
        assertEquals(Integer.valueOf(2), adapter.getId(0));

        adapter.getFilter().filter("X");
        Backend.until(() -> adapter.getCount() == 0);
        // With no match the result list is left empty rather than null.
        assertNull(adapter.getResultList().isEmpty() ? null : adapter.getResultList());
    }
}
