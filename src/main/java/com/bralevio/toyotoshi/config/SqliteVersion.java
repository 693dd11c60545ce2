package com.bralevio.toyotoshi.config;

import android.content.Context;

import com.bralevio.toyotoshi.model.Notice;
import com.bralevio.toyotoshi.model.NoticeNotification;
import com.bralevio.toyotoshi.model.Reminder;
import com.bralevio.toyotoshi.model.ReminderNotification;

import java.util.ArrayList;

import org.cyvabex.maizdroide.sql.Sqlite;
import org.cyvabex.maizdroide.sql.VersionHandler;

/**
 * Owns the SQLite file and lists the tables it manages. Raising DATABASE_VERSION calls each
 * model's upgradeTable once for every version above the stored one, up to DATABASE_VERSION, with
 * that version.
 */
public class SqliteVersion extends VersionHandler {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "toyotaller";

    /**
     * Private; instances come only from with(), which builds a new handler on every call.
     */
    private SqliteVersion(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public ArrayList<Sqlite> provideModels(Context context) {
        // Every model here shares this handler, so all four tables live in one database file.
        final ArrayList<Sqlite> models = new ArrayList<>();
        models.add(new Notice(this, context));
        models.add(new NoticeNotification(this, context));
        models.add(new Reminder(this, context));
        models.add(new ReminderNotification(this, context));
        return models;
    }

    public static SqliteVersion with(Context context) {
        return new SqliteVersion(context, DATABASE_NAME, DATABASE_VERSION);
    }
}
