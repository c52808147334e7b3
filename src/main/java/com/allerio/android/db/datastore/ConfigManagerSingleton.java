/*
 * Lazily creates one shared ConfigManager on the first getInstance call, and isInstanceNull
 * reports whether that has happened yet.
 */
package com.allerio.android.db.datastore;

public class ConfigManagerSingleton {
    private static ConfigManager instance = null;

    protected ConfigManagerSingleton() {

    }

    protected static ConfigManager getInstance() {
        if(null == instance) {
            instance = new ConfigManager();
        }
        return instance;
    }

    protected static boolean isInstanceNull() {
        return null == instance;
    }
}
