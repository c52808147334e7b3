package com.allerio.android.container;

/**
 * A key and value pair, e.g. an extra property of an analytics event.
 */
public class Param {
    private String key;
    private String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
