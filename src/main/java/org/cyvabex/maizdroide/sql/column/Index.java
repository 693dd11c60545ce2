package org.cyvabex.maizdroide.sql.column;

/**
 * This interface implies the class definition of a column that need to be indexed in his table
 * A class with this interface must provide an unique name for the index
 */
public interface Index {
    /**
     * The table name is passed in, so the index name can differ per table.
     */
    String provideIndexName(String tableName);
}
