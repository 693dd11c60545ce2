/*
 * Collects SqliteColumns and turns them into DDL: create writes one CREATE TABLE from the columns'
 * definitions, joined in order, then one CREATE INDEX per Index column.
 */
package org.cyvabex.maizdroide.sql;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The columns of a model's table, in the order they are added.
 */
public class SqliteSchema {

    private final ArrayList<SqliteColumn> columns = new ArrayList<>();

    public void add(SqliteColumn column) {
        columns.add(column);
    }

    ArrayList<SqliteColumn> getColumns() {
        // Returns the live list, not a copy; Sqlite.upsert iterates it to choose which values to
        // save.
        return columns;
    }

    /**
     * Creates the table, then the index of each Index column.
     */
    void create(SQLiteDatabase db, String tableName) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            // For example, a Primary column id INTEGER and a column title TEXT on table notes give
            // "CREATE TABLE notes (id INTEGER PRIMARY KEY, title TEXT)"; with no columns, SQLite
            // refuses the statement and execSQL throws.
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).getDefinition());
        }
        db.execSQL(sql.append(")").toString());

        for (SqliteColumn column : columns) {
            String index = column.getIndexSql(tableName);
            if (index != null) {
                db.execSQL(index);
            }
        }
    }
}
