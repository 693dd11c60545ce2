package org.cyvabex.maizdroide.sql.column;

/**
 * This interface implies the class definition of the primary column of the model of a table.
 */
public interface Primary {}
