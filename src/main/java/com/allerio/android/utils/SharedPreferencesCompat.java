package com.allerio.android.utils;

import android.content.SharedPreferences;

/**
 * Saves preference edits with apply() (asynchronous), falling back to commit() where apply() is
 * not available (before Android 2.3).
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        try {
            editor.apply();
        } catch (AbstractMethodError unused) {
            editor.commit();
        }
    }
}
