/*
 * Hands out one shared Datastore, built on the first getInstance call with that call's Context.
 * Later calls return the same instance and ignore their Context.
 */
package com.allerio.android.db.datastore;

import android.content.Context;

/**
 * Wraps Datastore in a singleton; obtain a reference by calling DataStoreSingleton.getInstance(Context)
 */
public class DataStoreSingleton {

    /**
     * Stays null until the first getInstance call; getInstanceNull reports this without creating
     * anything.
     */
    private static volatile Datastore mInstance = null;
    private static final Object mLockObject = new Object();

    protected DataStoreSingleton() {
        
    }

    public static synchronized Datastore getInstance(Context context) {
        if (mInstance == null) {
            synchronized (mLockObject) {
                if (mInstance == null) {
                    mInstance = new Datastore(context);
                }
            }
        }

        return mInstance;
    }

    public static synchronized boolean getInstanceNull() {
        return null == mInstance;
    }
}
