/*
 * Holds a database's name and version with a list of models, and passes create and upgrade calls
 * on to every model in list order, handing the old and new versions over in a single call.
 */
package org.cyvabex.maizdroide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Names a database, its version and the models whose tables live in it. Sqlite calls create on a
 * new database and upgrade when the stored version is older.
 */
public class VersionHandler {

    private final String name;
    private final int version;
    private final ArrayList<Sqlite> models;

    /**
     * models may be null, for a handler that only names the database.
     */
    public VersionHandler(String name, int version, ArrayList<Sqlite> models) {
        this.name = name;
        this.version = version;
        // A null list becomes empty, so create and upgrade then do nothing.
        this.models = models == null ? new ArrayList<Sqlite>() : models;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void create(Context context, SQLiteDatabase db) {
        for (Sqlite model : models) {
            model.createTable(db);
        }
    }

    /**
     * Each model gets one call spanning the whole version range, not one call per version step.
     */
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Sqlite model : models) {
            model.upgradeTable(db, oldVersion, newVersion);
        }
    }
}
