/*
 * Maps one row of the notices table to getters and setters over column values held by the Sqlite
 * base. findItems reads the rows highest id first, each into its own Notice wrapped as a
 * NoticeItem. upgradeTable adds the expires column when handed version 2, and getUrl builds the
 * backend address of the notice's picture.
 */
package com.bralevio.toyotoshi.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.config.SqliteVersion;
import com.bralevio.toyotoshi.view.items.NoticeItem;

import java.util.ArrayList;

import org.cyvabex.maizdroide.core.Logcat;
import org.cyvabex.maizdroide.sql.Sqlite;
import org.cyvabex.maizdroide.sql.SqliteSchema;
import org.cyvabex.maizdroide.sql.VersionHandler;
import org.cyvabex.maizdroide.sql.column.PrimaryKeyIndex;
import org.cyvabex.maizdroide.sql.column.Text;

public class Notice extends Sqlite {

    private static final String ID_COL = "id";
    private static final String TEXT_COL = "title";
    private static final String PICTURE_COL = "picture";
    private static final String CREATED_COL = "created";
    private static final String EXPIRES = "expires";

    private static final int EXPIRES_NOTICES = 2;

    private static final String TABLE = "notices";

    /**
     * SqliteVersion.provideModels uses this form with itself as handler; the one-argument form
     * makes a fresh SqliteVersion.
     */
    public Notice(VersionHandler handler, Context context) {
        super(handler, context, new Schema());
    }

    public Notice(Context context) {
        super(SqliteVersion.with(context), context, new Schema());
    }

    public long getId() {
        // Long.parseLong throws NumberFormatException if the id is unset or not a decimal string.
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
    public boolean hasPicture() {
        // Only null counts as no picture; an empty string still returns true.
        return getPicture() != null;
    }
    public String getExpires() {
        return read(EXPIRES);
    }

    public void setExpires(String expires) {
        write(EXPIRES, expires);
    }

    @Override
    public String provideTableName() {
        return TABLE;
    }

    @Override
    protected String providePrimaryField() {
        return ID_COL;
    }

    private static class Schema extends SqliteSchema {
        public Schema() {
            add(new PrimaryKeyIndex(ID_COL));
            add(new Text(TEXT_COL));
            add(new Text(PICTURE_COL));
            add(new Text(CREATED_COL));
            add(new Text(EXPIRES));
        }
    }

    public String getUrl() {
        // For id 42 the result is BACKEND_URL followed by /ws/notice_pic.ws?id=42.
        return Hardcode.BACKEND_URL + Hardcode.NOTICE_PIC_PATH + "?id=" + getId();
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // This runs only for version 2. By SqliteVersion's note, a database stored at version 1
        // reaches it when upgraded to 2.
        if (oldVersion == EXPIRES_NOTICES) {
            upgradeExpiresNotices(db);
        }
    }

    private void upgradeExpiresNotices(SQLiteDatabase db) {
        try {
            // If the column already exists, SQLite rejects the ALTER; the catch logs it and the
            // upgrade carries on.
            String addNoticeExpiresColumn = String.format(
                    "ALTER TABLE %s ADD COLUMN %s TEXT", TABLE, EXPIRES
            );
            db.execSQL(addNoticeExpiresColumn);

        } catch (Exception e) {
            Logcat.exception("Exception @ Notice::upgradeExpiresNotices()", e);
        }
    }

    public ArrayList<NoticeItem> findItems() {
        final ArrayList<NoticeItem> items = new ArrayList<>();
        final Sqlite.Query query = new Sqlite.Query();
        query.setOrder(ID_COL + " DESC");
        final Sqlite.Leakable result = find(query);
        Cursor cursor = result.getCursor();

        while (cursor.moveToNext()) {

            // A new Notice per row, sharing this one's version handler and context, gives each
            // NoticeItem its own object.
            final Notice notice = new Notice(getVersion(), getContext());
            notice.load(cursor);
            items.add(new NoticeItem(notice));
        }

        // The result is closed only after the loop has loaded every row.
        result.close();

        return items;
    }

}
