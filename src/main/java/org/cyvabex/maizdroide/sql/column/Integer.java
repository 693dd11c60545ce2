/*
 * Names a table column reporting INTEGER as its type; PrimaryKeyIndex inherits this.
 */
package org.cyvabex.maizdroide.sql.column;

import org.cyvabex.maizdroide.sql.SqliteColumn;

public class Integer extends SqliteColumn {
    public Integer(String columnName) { super(columnName); }
    public String provideColumnType() { return "INTEGER"; }
}
