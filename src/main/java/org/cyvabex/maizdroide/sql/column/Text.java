/*
 * Names a table column and reports TEXT as its SQL type.
 */
package org.cyvabex.maizdroide.sql.column;

import org.cyvabex.maizdroide.sql.SqliteColumn;

public class Text extends SqliteColumn {
    public Text(String columnName) { super(columnName); }
    public String provideColumnType() { return "TEXT"; }
}
