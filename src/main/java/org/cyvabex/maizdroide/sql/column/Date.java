/*
 * Names a table column and reports DATE as its SQL type.
 */
package org.cyvabex.maizdroide.sql.column;

import org.cyvabex.maizdroide.sql.SqliteColumn;

public class Date extends SqliteColumn {
    public Date(String columnName) { super(columnName); }
    public String provideColumnType() { return "DATE"; }
}
