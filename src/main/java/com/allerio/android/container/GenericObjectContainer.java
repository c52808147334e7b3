package com.allerio.android.container;

import java.util.HashMap;

/**
 * Holds objects by key, e.g. state handed from an activity to its next instance.
 */
public class GenericObjectContainer {
    private final HashMap<String, Object> objects = new HashMap<String, Object>();

    public void add(String key, Object value) {
        objects.put(key, value);
    }

    /**
     * @return the object stored under the key, or null
     */
    public Object get(String key) {
        return objects.get(key);
    }
}
