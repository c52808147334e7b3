/*
 * Keeps two AppConfig slots, 0 for primary and 1 for secondary, behind synchronized getters and
 * setters so threads see a consistent slot value. Each setter logs the new config's namespace, or
 * NULL when clearing, before storing it.
 */
package com.allerio.android.db.datastore;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.utils.Log;

/**
 * Holds the primary and secondary AppConfig instances.
 */
class ConfigManager {

    private static final int PRIMARY = 0;
    private static final int SECONDARY = 1;

    /**
     * Both slots start null until a setter fills them, and passing null empties a slot again.
     */
    private AppConfig mAppConfigArray[] = new AppConfig[2];

    protected synchronized AppConfig getConfigPrimary() {
        return mAppConfigArray[PRIMARY];
    }

    protected synchronized AppConfig getConfigSecondary() {
        return mAppConfigArray[SECONDARY];
    }

    protected synchronized void setConfigPrimary(AppConfig cfg) {
        Log.w("MitaTia", "^ CONFIG: Setting PRIMARY config to " + (null == cfg ? "NULL" : cfg.getNamespace()));
        mAppConfigArray[PRIMARY] = cfg;

        getConfigPrimary();
    }

    protected synchronized void setConfigSecondary(AppConfig cfg) {
        getConfigSecondary();
        Log.w("MitaTia", "^ CONFIG: Setting SECONDARY config to " + (null == cfg ? "NULL" : cfg.getNamespace()));
        mAppConfigArray[SECONDARY] = cfg;

        getConfigSecondary();
    }
}
