/*
 * Supplies SqliteAdapter with one Map per suggestion for a constraint; ids are strings, for
 * example "12" rather than the number 12.
 */
package org.cyvabex.maizdroide.db;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gives SqliteAdapter its suggestions: each row carries its text under "data" and its id, as a
 * decimal string, under "id".
 */
public interface SqliteSugestor {
    ArrayList<Map> findSugestion(String constraint);
}
