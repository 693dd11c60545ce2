/*
 * Maps one row of the reminders table to getters and setters over the Sqlite base's column values,
 * and lists all reminders as ReminderItem objects, highest id first. The branch id column is added
 * by the version-2 upgrade, and getBranchId turns its stored value into a long, with 0 for none.
 */
package com.bralevio.toyotoshi.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.view.items.ReminderItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.sql.Sqlite;
import org.cyvabex.maizdroide.sql.SqliteSchema;
import org.cyvabex.maizdroide.sql.VersionHandler;
import org.cyvabex.maizdroide.sql.column.PrimaryKeyIndex;
import org.cyvabex.maizdroide.sql.column.Text;

public class Reminder extends Sqlite {

    private static final String ID_COL = "id";
    private static final String TEXT_COL = "title";
    private static final String CREATED_COL = "created";
    private static final String BRANCH_ID = "branch_id";

    private static final int LOCALIZED_REMINDER = 2;

    private static final String TABLE = "reminders";

    public Reminder(VersionHandler handler, Context context) {
        super(handler, context, new Schema());
    }

    public Reminder(Context context) {
        super(SqliteVersion.with(context), context, new Schema());
    }

    /**
     * Long.parseLong throws NumberFormatException on an unset or non-numeric id.
     */
    public long getId() {
        return Long.parseLong(read(ID_COL));
    }

    public long getBranchId() {

        // If read gives a String it is parsed, so "17" gives 17. Null, or any other type, maps to
        // 0.
        final Object read = read(BRANCH_ID);

        if (read == null) {
            return 0;
        }

        if (read instanceof String) {
            // A non-numeric string throws NumberFormatException.
            return Long.parseLong((String) read);
        }

        return 0;
    }

    /**
     * The id is taken as a string, matching the Text column listed in Schema.
     */
    public void setBranchId(String branch_id) {
        write(BRANCH_ID, branch_id);
    }

    public void setId(String id) {
        write(ID_COL, id);
    }

    public String getCreated() {
        return read(CREATED_COL);
    }

    public void setCreated(String created) {
        write(CREATED_COL, created);
    }

    public String getText() {
        return read(TEXT_COL);
    }

    public void setText(String message) {
        write(TEXT_COL, message);
    }

    @Override
    public String provideTableName() {
        return TABLE;
    }

    @Override
    protected String providePrimaryField() {
        return ID_COL;
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // Only version 2 triggers the migration; other versions passed in change nothing.
        if (oldVersion == LOCALIZED_REMINDER) {
            upgradeLocalizedReminder(db);
        }
    }

    private void upgradeLocalizedReminder(SQLiteDatabase db) {
        try {
            // If branch_id already exists, SQLite rejects the statement, and the catch logs it so
            // the upgrade continues.
            String addBranchId = String.format(
                    "ALTER TABLE %s ADD COLUMN %s INTEGER", TABLE, BRANCH_ID
            );
            db.execSQL(addBranchId);

        } catch (Exception e) {
            Logcat.exception("Exception @ Reminder::upgradeLocalizedReminder()", e);
        }

    }

    private static class Schema extends SqliteSchema {
        public Schema() {
            add(new PrimaryKeyIndex(ID_COL));
            add(new Text(TEXT_COL));
            add(new Text(CREATED_COL));
            add(new Text(BRANCH_ID));
        }
    }

    public ArrayList<ReminderItem> findItems() {
        final ArrayList<ReminderItem> items = new ArrayList<>();
        final Sqlite.Query query = new Sqlite.Query();
        query.setOrder(ID_COL + " DESC");
        final Sqlite.Leakable result = find(query);
        Cursor cursor = result.getCursor();

        while (cursor.moveToNext()) {

            // Each row loads into a fresh Reminder sharing this one's version handler and context,
            // so items never share a model.
            final Reminder reminder = new Reminder(getVersion(), getContext());
            reminder.load(cursor);
            items.add(new ReminderItem(reminder));
        }

        // The result is closed only once every row is loaded.
        result.close();

        return items;
    }

}
