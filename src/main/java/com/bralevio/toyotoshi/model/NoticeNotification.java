/*
 * Maps one row of the notice_notifications table, which keeps a notice's id, title, picture and
 * creation time, to getters and setters over the Sqlite base's column values. It has no expiry
 * column and no listing method. Its upgradeTable does nothing, so raising the database version
 * leaves this table as it is.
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

public class NoticeNotification extends Sqlite {

    private static final String ID_COL = "id";
    private static final String TEXT_COL = "title";
    private static final String PICTURE_COL = "picture";
    private static final String CREATED_COL = "created";

    private static final String TABLE = "notice_notifications";

    /**
     * SqliteVersion.provideModels builds it this way; the one-argument form opens its own
     * SqliteVersion.
     */
    public NoticeNotification(VersionHandler handler, Context context) {
        super(handler, context, new Schema());
    }

    public NoticeNotification(Context context) {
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

    public String getPicture() {
        return read(PICTURE_COL);
    }

    public void setPicture(String picture) {
        write(PICTURE_COL, picture);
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
         * The primary key plus three text columns; each setter writes one of these names.
         */
        public Schema() {
            add(new PrimaryKeyIndex(ID_COL));
            add(new Text(TEXT_COL));
            add(new Text(PICTURE_COL));
            add(new Text(CREATED_COL));
        }
    }

}
