/*
 * Backs a model with a map from column name to text. findById and load fill the map from a cursor,
 * read and write access it, and upsert stores the columns the SqliteSchema knows. The sql
 * VersionHandler supplies connections and calls createTable and upgradeTable.
 */
package org.cyvabex.maizdroide.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * A model that is one row of its table: its values are read and written as text, then loaded or
 * saved by primary key. Each call opens the database of its VersionHandler and closes it again,
 * but for find and findAll, whose Leakable the caller closes.
 */
public abstract class Sqlite {

    private final VersionHandler version;
    private final Context context;
    private final SqliteSchema schema;
    /**
     * Holds only columns that were written or loaded; a missing key reads as null, and so does a
     * NULL column.
     */
    private final Map<String, String> row = new HashMap<>();

    public Sqlite(VersionHandler version, Context context, SqliteSchema schema) {
        this.version = version;
        this.context = context;
        this.schema = schema;
    }

    public abstract String provideTableName();

    protected abstract String providePrimaryField();

    /**
     * Called once for each version that an existing database is raised to.
     */
    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion);

    protected VersionHandler getVersion() {
        return version;
    }

    protected Context getContext() {
        return context;
    }

    public String read(String column) {
        return row.get(column);
    }

    public void write(String column, String value) {
        row.put(column, value);
    }

    /**
     * Package-private, called by VersionHandler.onCreate with the database that is being created.
     */
    void createTable(SQLiteDatabase db) {
        schema.create(db, provideTableName());
    }

    /**
     * Loads the row whose primary key is id into this object; false when there is none.
     */
    public boolean findById(String id) {
        SQLiteDatabase db = version.getReadableDatabase();
        // The id is bound as a query parameter, not spliced into the SQL text.
        Cursor cursor = db.query(provideTableName(), null, providePrimaryField() + " = ?",
                new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            // Entries for columns absent from the cursor stay in row; when there is no match, row
            // keeps its earlier values.
            load(cursor);
            return true;
        } finally {
            cursor.close();
            db.close();
        }
    }

    public boolean findById(long id) {
        // For example, 42 is bound as the text "42"; SQLite applies an INTEGER key's numeric
        // affinity when comparing, so the row still matches.
        return findById(String.valueOf(id));
    }

    /**
     * Inserts this row, or replaces the stored row with the same primary key.
     */
    public void upsert() {
        ContentValues values = new ContentValues();
        for (SqliteColumn column : schema.getColumns()) {
            String name = column.getColumnName();
            // Columns never written are left out. Because REPLACE deletes the old row before
            // inserting the new one, those columns become NULL or their default instead of keeping
            // the stored value. Keys in row that are not in the schema are never saved.
            if (row.containsKey(name)) {
                values.put(name, row.get(name));
            }
        }
        SQLiteDatabase db = version.getWritableDatabase();
        try {
            db.insertWithOnConflict(provideTableName(), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * Takes every column of the cursor's current row.
     */
    public void load(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // getString gives an integer column as its decimal text and a NULL as null.
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void truncate() {
        SQLiteDatabase db = version.getWritableDatabase();
        try {
            db.delete(provideTableName(), null, null);
        } finally {
            db.close();
        }
    }

    public Leakable find(Query query) {
        SQLiteDatabase db = version.getReadableDatabase();
        // A null order leaves out ORDER BY, so the rows come back in SQLite's own order.
        Cursor cursor = db.query(provideTableName(), null, null, null, null, null, query.order);
        // The database stays open along with the cursor until the caller closes the Leakable.
        return new Leakable(db, cursor);
    }

    public Leakable findAll() {
        return find(new Query());
    }

    /**
     * What find selects: every row, in the given order (an ORDER BY clause without the keywords).
     */
    public static class Query {
        private String order;

        public void setOrder(String order) {
            this.order = order;
        }
    }

    /**
     * An open cursor and its database: close it once the rows are read.
     */
    public static class Leakable {
        private final SQLiteDatabase db;
        private final Cursor cursor;

        Leakable(SQLiteDatabase db, Cursor cursor) {
            this.db = db;
            this.cursor = cursor;
        }

        public Cursor getCursor() {
            return cursor;
        }

        public void close() {
            cursor.close();
            db.close();
        }
    }
}
