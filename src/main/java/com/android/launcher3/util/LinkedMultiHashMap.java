/*
 * Maps each key to a list of values, and LinkedHashMap keeps keys in first-insertion order.
 * addToList appends to a key's list and creates that list on first use.
 */
package com.android.launcher3.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkedMultiHashMap<K, V> extends LinkedHashMap<K, ArrayList<V>> {

    public LinkedMultiHashMap() {
        super();
    }

    public LinkedMultiHashMap(int size) {
        super(size);
    }

    /**
     * Adds the value to the list corresponding to key, creating it if required.
     */
    public void addToList(K key, V value) {
        // A key that is absent, or explicitly mapped to null, gets a new single-element list.
        ArrayList<V> values = get(key);
        if (values == null) {
            values = new ArrayList<V>();
            values.add(value);
            put(key, values);
        } else {
            values.add(value);
        }
    }

    @Override
    public LinkedMultiHashMap<K, V> clone() {
        LinkedMultiHashMap<K, V> result = new LinkedMultiHashMap<K, V>(this.size());
        for (Map.Entry<K, ArrayList<V>> entry : this.entrySet()) {
            // Each list is copied, so changing the clone's lists leaves this map's lists
            // unchanged; the value objects themselves stay shared.
            result.put(entry.getKey(), new ArrayList<V>(entry.getValue()));
        }
        return result;
    }
}
