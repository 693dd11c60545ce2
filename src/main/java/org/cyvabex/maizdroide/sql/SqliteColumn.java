/*
 * Gives a named column its SQL: a subclass supplies the type, and whether the column is a Primary
 * or an Index decides the extra clauses in its definition and its index statement.
 */
package org.cyvabex.maizdroide.sql;

import org.cyvabex.maizdroide.sql.column.Index;
import org.cyvabex.maizdroide.sql.column.Primary;

/**
 * One column of a SqliteSchema. A column that is Primary is the table's primary key; one that is
 * an Index gets an index of its own.
 */
public abstract class SqliteColumn {

    private final String columnName;

    public SqliteColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public abstract String provideColumnType();

    /**
     * E.g. "id INTEGER PRIMARY KEY" or "title TEXT".
     */
    String getDefinition() {
        return columnName + " " + provideColumnType() + (this instanceof Primary ? " PRIMARY KEY" : "");
    }

    /**
     * The CREATE INDEX statement for an Index column, null for any other.
     */
    String getIndexSql(String tableName) {
        if (!(this instanceof Index)) {
            return null;
        }
        // For example, an Index column title on table notes gives "CREATE INDEX " +
        // provideIndexName("notes") + " ON notes (title)".
        return "CREATE INDEX " + ((Index) this).provideIndexName(tableName)
                + " ON " + tableName + " (" + columnName + ")";
    }
}
