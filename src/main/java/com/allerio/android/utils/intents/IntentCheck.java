package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks what the installed apps can handle.
 */
public class IntentCheck {

    /**
     * @return true if an installed activity handles the given intent action
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
