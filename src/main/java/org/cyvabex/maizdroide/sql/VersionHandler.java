/*
 * Connects SQLiteOpenHelper to the models: subclasses provide the model list, and the helper's
 * create and upgrade hooks call each model's createTable or upgradeTable.
 */
package org.cyvabex.maizdroide.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The database of the sql models: a new database gets every model's table as its schema stands
 * now; an older one gets each model's upgradeTable once for every version above the stored one, up
 * to the current, with that version.
 */
public abstract class VersionHandler extends SQLiteOpenHelper {

    private final Context context;

    public VersionHandler(Context context, String name, int version) {
        // A null factory means the default cursor factory is used.
        super(context, name, null, version);
        this.context = context;
    }

    public abstract ArrayList<Sqlite> provideModels(Context context);

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Sqlite model : provideModels(context)) {
            model.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, with stored version 2 and current version 4, every model gets
        // upgradeTable(db, 3), then every model gets upgradeTable(db, 4); provideModels is called
        // again for each step.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            for (Sqlite model : provideModels(context)) {
                model.upgradeTable(db, version);
            }
        }
    }
}
