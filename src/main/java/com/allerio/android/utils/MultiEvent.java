package com.allerio.android.utils;

import android.content.Context;

import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;

public class MultiEvent {

    /**
     * Retrieves the key used to store the current version of the local data against
     * 
     * @param c
     * @return key
     */
    public static String getCurrentVersionPrefsKey (Context c) {
        return getCurrentVersionPrefsKey (c, DataStoreSingleton.getInstance(c).getActiveDataInstance());
        
    }
    
    /**
     * Instance 0 uses the primary key. Every other id, including negative ones, shares the
     * secondary key.
     */
    public static String getCurrentVersionPrefsKey (Context c, int instanceId) {
        if (instanceId == Datastore.DATA_INSTANCE_PRIMARY) {
            return "current_version";
        }
        else {
            return "current_version_secondary";
        }
        
    }
}
