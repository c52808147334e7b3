package com.allerio.android.db.datastore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.updaters.FeedbackFormUpdater;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SharedPreferencesCompat;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Holds both AlleRioDatabase objects and their AppConfigs. The active data instance
 * (primary or secondary) decides which database getDB() and which config getConfig() return.
 * This class loads AppConfigs from disk, both at startup and when a reload is requested.
 */
public class Datastore {

    public static final String PREF_ACTIVE_INSTANCE_KEY = "active_data_instance";
    private final AlleRioDatabase dbPrimary; // Primary data
    private final AlleRioDatabase dbSecondary; // Secondary data
    /**
     * Must be DATA_INSTANCE_PRIMARY or DATA_INSTANCE_SECONDARY. Any other value makes getDB() and
     * getConfig() throw IllegalStateException.
     */
    private volatile int mCurrentInstance = DATA_INSTANCE_PRIMARY;

    public static final int DATA_INSTANCE_PRIMARY = 0;
    public static final int DATA_INSTANCE_SECONDARY = 1;
    
    private volatile MapItemStore mapItemStore;

    private volatile ConfigManager mConfigManager;

    /**
     * Always throws, so a Datastore can only be built with a Context.
     */
    protected Datastore() {
        dbPrimary   = null;
        dbSecondary = null;

        throw new UnsupportedOperationException();
    }

    // With application context, set up all classes and make the datastore
    protected Datastore(final Context context) {
        Log.i("MitaTia", "^ DATA: new Datastore");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Configs are held in the shared ConfigManager, not in this object.
        mConfigManager = ConfigManagerSingleton.getInstance();
        
        // There are two separate database files, and getDB(which) picks one of them by instance.
        dbPrimary   = new AlleRioDatabase(context, "allerio.db");
        dbSecondary = new AlleRioDatabase(context, "allerio_secondary.db");

        // Read the last used data instance
        setCurrentInstancePointer(prefs.getInt(PREF_ACTIVE_INSTANCE_KEY, DATA_INSTANCE_PRIMARY)); 
    }

    public synchronized void clearTemporaryData(Context context) {
        Log.i("MitaTia", "^ APP: Deleting application cache");
        // Only the active instance's namespace is cleared. The other instance's cached files are
        // kept.
        long namespace = getConfig(context, false).getNamespace();

        // Clear the map items
        setMapItemStore(null);

        // Clear the cached files for this namespace
        NetworkDownloader.clearDeltasDirectory(context, namespace);
        FeedbackFormUpdater.clearDirectory(context, namespace);
        
        // Leave guest mode
        LoginManager.setGuestModeEnabled(false);
        // This is only a hint to the VM, and collection is not guaranteed.
        System.gc();
    }

    public synchronized int getActiveDataInstance() {
        return mCurrentInstance;
    }

    /*
     * Return the config of a given instance, loading it when missing or when a reload is forced
     */
    public synchronized AppConfig getPrimaryConfig(Context context, boolean forceReload) {
        // A forced reload always rereads the config from disk and broadcasts REFRESH_BADGES. The
        // lazy load below sends no broadcast.
        if (forceReload) {
            mConfigManager.setConfigPrimary(loadConfig(context, DATA_INSTANCE_PRIMARY));

            updateBadgeCount(context);
            return mConfigManager.getConfigPrimary();
        }

        // This is a lazy load. A config that failed to parse stays null, so every call reads the
        // disk again.
        if(null == mConfigManager.getConfigPrimary()) {
            mConfigManager.setConfigPrimary(loadConfig(context, DATA_INSTANCE_PRIMARY));
        }

        return mConfigManager.getConfigPrimary();
    }

    /**
     * Same rules as getPrimaryConfig, applied to the secondary slot.
     */
    public synchronized AppConfig getSecondaryConfig(Context context, boolean forceReload) {
        if (forceReload) {
            mConfigManager.setConfigSecondary(loadConfig(context, DATA_INSTANCE_SECONDARY));

            updateBadgeCount(context);
            return mConfigManager.getConfigSecondary();
        }

        if(null == mConfigManager.getConfigSecondary()) {
            mConfigManager.setConfigSecondary(loadConfig(context, DATA_INSTANCE_SECONDARY));
        }

        return mConfigManager.getConfigSecondary();
    }

    private void updateBadgeCount(Context context) {
        // Only receivers registered with LocalBroadcastManager in this process get this broadcast.
        Intent intent = new Intent("com.allerio.android.REFRESH_BADGES");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public synchronized AppConfig getConfig(Context context, boolean forceRefresh) {
        // The active instance is read once, so the switch and the error message see the same
        // value.
        int thisInstance = getActiveDataInstance();
        switch(thisInstance) {
            case DATA_INSTANCE_PRIMARY:
                return getPrimaryConfig(context, forceRefresh);
            case DATA_INSTANCE_SECONDARY:
                return getSecondaryConfig(context, forceRefresh);
        }

        // Reached only when the active instance is neither 0 nor 1, for example when a bad value
        // was stored under PREF_ACTIVE_INSTANCE_KEY.
        throw new IllegalStateException("Datastore getConfig() requested instance " + thisInstance);
    }

    public synchronized AlleRioDatabase getDB() {
        return getDB(getActiveDataInstance());
    }

    public synchronized AlleRioDatabase getDB(int which) {
        switch(which) {
            case DATA_INSTANCE_PRIMARY:
                return dbPrimary;
            case DATA_INSTANCE_SECONDARY:
                return dbSecondary;
        }

        throw new IllegalStateException("Datastore getDB() requested instance " + which);
    }
    
    public synchronized MapItemStore getMapItemStore() {
        return mapItemStore;
    }

    /**
     * Multi-event mode means a loaded secondary config. A secondary that was never loaded also
     * reads as inactive.
     */
    public synchronized boolean isMultiEventActive() {
        Log.d("MitaTia", "^ DATA: isMultieventActive: " + (mConfigManager.getConfigSecondary() != null));
        return mConfigManager.getConfigSecondary() != null;
    }

    //=== Private methods

    private synchronized AppConfig loadConfig(Context context, int which)  {
        Log.w("MitaTia", "^ CONFIG: loadConfig() " + which + " / " + getActiveDataInstance());

        AppConfig ret;
        JSONObject appJson;
        String jsonText;

        // Parsing failure returns null instead of throwing, so callers of loadConfig must handle a
        // null config.
        jsonText = AppConfig.getLocalConfigJSON(context, which);
        try {
            appJson = new JSONObject(jsonText);
            ret = new AppConfig(appJson);
        } catch (JSONException e) {
            Log.e("MitaTia", "^ CONFIG: getConfig() FATAL CONFIG ERROR");
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Sets the active data instance; when asked to activate the primary, may also clear the secondary
     *
     * @param which Data instance, either Datastore.DATA_INSTANCE_PRIMARY or Datastore.DATA_INSTANCE_SECONDARY
     * @param clearSecondEvent Boolean; if true AND the primary is being activated, clear the secondary data instance
     */
    public synchronized void setActiveDataInstance(Context context, int which, boolean clearSecondEvent) {
        Log.w("MitaTia", "^ DATA: setActiveInstance: " + which);

        // The switch happens in memory first. The stored value is what the constructor restores on
        // the next start.
        setCurrentInstancePointer(which);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_ACTIVE_INSTANCE_KEY, which);
        // Switching instance discards any pending data update flag and version.
        editor.putBoolean("data_update_available", false);
        editor.putString("data_update_version", null);
        SharedPreferencesCompat.apply(editor);

        // If the parameter "clearSecondEvent" is provided then wipe the secondary event details
        if (clearSecondEvent && which == DATA_INSTANCE_PRIMARY) {
            // Clearing the secondary config ends multi-event mode for isMultiEventActive(). The
            // secondary database file itself is left as it is.
            mConfigManager.setConfigSecondary(null);
        }
    }

    /**
     * There is no range check here. Values other than 0 or 1 show up later as
     * IllegalStateException from getDB() or getConfig().
     */
    private synchronized void setCurrentInstancePointer(int which) {
        mCurrentInstance = which;
    }

    public synchronized void setMapItemStore(MapItemStore store) {
        this.mapItemStore = store;
    }
}
