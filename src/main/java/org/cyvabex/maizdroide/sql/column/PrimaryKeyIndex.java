package org.cyvabex.maizdroide.sql.column;

/**
 * Integer column used as the primary key of a table.
 */
public class PrimaryKeyIndex extends Integer implements Primary{
    /**
     * This keeps the inherited INTEGER type. It implements Primary but not Index.
     */
    public PrimaryKeyIndex(String columnName) {
        super(columnName);
    }
}
