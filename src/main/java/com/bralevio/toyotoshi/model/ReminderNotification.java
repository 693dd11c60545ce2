/*
 * Maps one row of the reminder_notifications table, holding a reminder's id, title and creation
 * time, to getters and setters over the Sqlite base's column values. Unlike Reminder it has no
 * branch column or listing method. Its empty upgradeTable leaves the table unchanged when the
 * database version is raised.
 */
package com.bralevio.toyotoshi.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bralevio.toyotoshi.config.SqliteVersion;

import org.cyvabex.maizdroide.sql.Sqlite;
import org.cyvabex.maizdroide.sql.SqliteSchema;
import org.cyvabex.maizdroide.sql.VersionHandler;
import org.cyvabex.maizdroide.sql.column.PrimaryKeyIndex;
import org.cyvabex.maizdroide.sql.column.Text;

public class ReminderNotification extends Sqlite {

    private static final String ID_COL = "id";
    private static final String TEXT_COL = "title";
    private static final String CREATED_COL = "created";

    private static final String TABLE = "reminder_notifications";

    /**
     * SqliteVersion.provideModels uses this form; the one-argument form makes its own
     * SqliteVersion.
     */
    public ReminderNotification(VersionHandler handler, Context context) {
        super(handler, context, new Schema());
    }

    public ReminderNotification(Context context) {
        super(SqliteVersion.with(context), context, new Schema());
    }

    public long getId() {
        // Throws NumberFormatException when the id is unset or not a decimal string.
        return Long.parseLong(read(ID_COL));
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

    }

    private static class Schema extends SqliteSchema {
        /**
         * Three columns, one fewer than NoticeNotification, which also stores a picture.
         */
        public Schema() {
            add(new PrimaryKeyIndex(ID_COL));
            add(new Text(TEXT_COL));
            add(new Text(CREATED_COL));
        }
    }

}
