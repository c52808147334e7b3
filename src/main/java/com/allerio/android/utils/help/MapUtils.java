package com.allerio.android.utils.help;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {

    /**
     * Returns a copy of the map whose iteration order is that of its keys, ascending or descending.
     * Null gives null.
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map, boolean ascending) {
        if (map == null) {
            return null;
        }
        List<K> keys = new ArrayList<K>(map.keySet());
        Collections.sort(keys);
        if (!ascending) {
            Collections.reverse(keys);
        }
        Map<K, V> sorted = new LinkedHashMap<K, V>();
        for (K key : keys) {
            sorted.put(key, map.get(key));
        }
        return sorted;
    }
}
