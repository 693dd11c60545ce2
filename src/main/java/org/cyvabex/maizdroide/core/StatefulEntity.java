/*
 * The three methods form a round trip: keys lists what to look up, restore receives those entries,
 * and backup answers them again.
 */
package org.cyvabex.maizdroide.core;

import java.util.Map;

/**
 * State that AppActivity backs up on pause and restores on resume, under the keys it names.
 */
public interface StatefulEntity {
    Iterable<String> keys();

    /**
     * Gets a value for every key, null where nothing was saved.
     */
    void restore(Map<String, String> store);

    Map<String, String> backup();
}
