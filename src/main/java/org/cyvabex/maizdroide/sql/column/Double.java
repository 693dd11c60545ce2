/*
 * Names a table column and reports DOUBLE as its SQL type keyword.
 */
package org.cyvabex.maizdroide.sql.column;

import org.cyvabex.maizdroide.sql.SqliteColumn;

public class Double extends SqliteColumn {
    public Double(String columnName) { super(columnName); }
    public String provideColumnType() { return "DOUBLE"; }
}
