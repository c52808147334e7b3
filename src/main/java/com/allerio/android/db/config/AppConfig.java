package com.allerio.android.db.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allerio.android.R;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.UserNotifications;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class wrapping the root level of the app config JSON. Configuration is loaded:
 * --> Preferences (defined in code here) - if they exist
 * --> R.raw.config (a packaged file)
 * --> Web download (via updateRemoteConfig)
 */
public class AppConfig {

    /**
     * Both preference keys hold a full cached config JSON string, one per data instance (0 uses
     * this key, 1 the secondary one). getLocalConfigJSON seeds them from the packaged file, and
     * updateRemoteConfig overwrites them with the download.
     */
    public static final String CONFIG_PREFS_PRIMARY = "app_config";
    public static final String CONFIG_PREFS_SECONDARY = "app_config_secondary";

    private ArtworkConfig mArtworkConfig;
    private String mEventName;
    private String mEventNameShort;
    private String mEventNameId;
    /**
     * This default only stands when "setup" is absent. fromJSON writes setup fields only inside
     * the "setup" block, so calling it again on an object whose JSON lacks "setup" keeps the
     * earlier values.
     */
    private String mEventTimeZone = "Europe/London";
    private String mUrbanAirshipMasterSecret;
    private String mUrbanAirshipAppSecret;
    private String mUrbanAirshipKey;
    private String mMixPanelKey;
    private String mGaAccount;
    private String mFlurryAccount;
    private boolean isNewSponsorship = false;
    private boolean isSecureApp = false;
    private boolean isLoginEnabled = false;
    private boolean isSecureFavourites = false;
    private boolean isFavouritesEnabled = true;
    private boolean isPleaseRegisterEnabled = false;
    private boolean isContinueAsGuestEnabled = false;

    private boolean mUseEventSelectorAsHomescreen = false;
    private FeatureConfig mFeatureConfig;
    private WidgetConfig mWidgetConfig;
    private String mFeedbackEmail;
    private long mNamespace;
    private HashMap<String,String> mLabels;
    private HashMap<String,Noun> mNouns;
    private String mLocale;
    private String mRegistrationUrl;
    private boolean mIsForgottenPasswordEnabled = true;

    public AppConfig(JSONObject json) {
        fromJSON(json);
    }

    /**
     * Rebuilds this object from the root config JSON. Setup fields change only when "setup" is
     * present. Artwork, widgets, features, labels and nouns are rebuilt on every call.
     */
    public void fromJSON(JSONObject json) {
        // optInt gives 0 when "appId" is missing, so the namespace is then 0.
        mNamespace = json.optInt("appId");
        mEventName = json.optString("title");
        mEventNameShort = BaseConfig.optString(json, "shortName");
        mEventNameId = BaseConfig.optString(json, "name");
        JSONObject setupObject = json.optJSONObject("setup");
        if (setupObject != null) {
            mEventTimeZone = BaseConfig.optString(setupObject, "timeZone", "Europe/London");
            mUrbanAirshipMasterSecret = BaseConfig.optString(setupObject, "urbanAirshipMasterSecret");
            mUrbanAirshipAppSecret = BaseConfig.optString(setupObject, "urbanAirshipAppSecret");
            mUrbanAirshipKey = BaseConfig.optString(setupObject, "urbanAirshipKey");
            mMixPanelKey = BaseConfig.optString(setupObject, "mixPanelAccount");
            mGaAccount = BaseConfig.optString(setupObject, "gaAccount");
            // The fallback is the four-letter text "null", not a null reference, and
            // getFlurryAccount keeps the same convention.
            mFlurryAccount = BaseConfig.optString(setupObject, "flurryAccountAndroid", "null");
            isSecureApp = setupObject.optBoolean("isSecureApp", false);
            isSecureFavourites = setupObject.optBoolean("isSecureFavourites", false);
            mFeedbackEmail = BaseConfig.optString(setupObject, "feedbackEmail", "feedback@eventapp.example");
            isFavouritesEnabled = setupObject.optBoolean("isFavouritesEnabled", true);

            mUseEventSelectorAsHomescreen = setupObject.optBoolean("useEventSelectorAsHomescreen", false);

            isNewSponsorship = setupObject.optBoolean("isNewSponsorship", false);

            isPleaseRegisterEnabled = setupObject.optBoolean("isPleaseRegisterEnabled", false);

            isContinueAsGuestEnabled = setupObject.optBoolean("isContinueAsGuestEnabled", false);

            isLoginEnabled = setupObject.optBoolean("isLoginEnabled", false);

            // Missing keys give "" here. They stay null only when the whole "setup" block is
            // absent.
            mLocale = setupObject.optString("locale", "");

            mRegistrationUrl = setupObject.optString("registrationUrl", "");

            mIsForgottenPasswordEnabled = setupObject.optBoolean("isForgottenPasswordEnabled", true);
        }

        mArtworkConfig = new ArtworkConfig(json);
        // WidgetConfig receives the selector flag and namespace, so it must be built after "setup"
        // and "appId" are read above.
        mWidgetConfig = new WidgetConfig(json, useEventSelectorAsHomescreen(), getNamespace());

        mFeatureConfig = new FeatureConfig(json);

        // Now the noun mapping can be set up
        mLabels = new HashMap<String, String>();
        mNouns = new HashMap<String,Noun>();
        JSONObject labels = json.optJSONObject("labels");
        if (labels != null) {
            // Find any extra labels... not sure if they'll be used
            Iterator it = labels.keys();
            // Every label is copied as text, including the noun objects, which land here as their
            // JSON text.
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = labels.optString(key);
                mLabels.put(key, value);
            }

            // Second pass keeps only object values under keys starting with "noun". The prefix is
            // cut and the rest lowercased, e.g. "nounSpeaker" is stored as "speaker". A "noun" key
            // with a plain string value gives no Noun.
            it = labels.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.startsWith("noun")) {
                    String nounKey = key.substring(4).toLowerCase();
                    JSONObject nounJson = labels.optJSONObject(key);
                    if (nounJson != null) {
                        Noun word = new Noun(nounJson);
                        mNouns.put(nounKey, word);
                    }
                }
            }
        }
    }

    public ArtworkConfig getArtwork() {
        return mArtworkConfig;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getEventNameId() {
        return mEventNameId;
    }

    public String getEventNameShort() {
        return mEventNameShort;
    }

    public String getEventTimeZone() {
        return mEventTimeZone;
    }

    public FeatureConfig getFeatureConfig() {
        return mFeatureConfig;
    }

    public String getFeedbackEmail() {
        return mFeedbackEmail;
    }

    public String getFlurryAccount() {
        // Returns the text "null" when unset, matching the fallback used while parsing.
        return mFlurryAccount != null ? mFlurryAccount : "null";
    }

    public String getGaAccount() {
        return mGaAccount;
    }

    public HashMap<String, String> getLabels() {
        return mLabels;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getMixPanelKey() {
        return mMixPanelKey;
    }

    public long getNamespace() {
        return mNamespace;
    }

    /**
     * Retreive a specific Noun for this event
     * @param key - the Noun's ID
     * @param wordForm - the form (singualr/plural/articled) of the word
     * @return The applicable String for the selected word
     */
    public String getNoun(String key, int wordForm) {
        String word = key;
        Noun noun = mNouns.get(key);
        if (noun != null) {
            switch (wordForm) { // 0 = singular, 1 = plural, 2 = articled
                case 0:
                    word = noun.getSingular();
                    break;
                case 1:
                    word = noun.getPlural();
                    break;
                case 2:
                    word = noun.getArticled();
                    break;
            }
        }
        return word;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public String getUrbanAirshipAppSecret() {
        return mUrbanAirshipAppSecret;
    }

    public String getUrbanAirshipKey() {
        return mUrbanAirshipKey;
    }

    public String getUrbanAirshipMasterSecret() {
        return mUrbanAirshipMasterSecret;
    }

    public WidgetConfig getWidgets() {
        return mWidgetConfig;
    }

    public boolean isContinueAsGuestEnabled() {
        return isContinueAsGuestEnabled;
    }

    public boolean isFavouritesEnabled() {
        return isFavouritesEnabled;
    }

    public boolean isForgottenPasswordEnabled() {
        return mIsForgottenPasswordEnabled;
    }

    public boolean isLoginEnabled() {
        return isLoginEnabled;
    }

    public boolean isNewSponsorship() {
        return isNewSponsorship;
    }

    public boolean isPleaseRegisterEnabled() {
        return isPleaseRegisterEnabled;
    }

    public boolean isSecureApp() {
        // Guest access overrides the secure app setting
        return isContinueAsGuestEnabled ? false : isSecureApp;
    }

    public boolean isSecureFavourites() {
        return isSecureFavourites;
    }

    public boolean useEventSelectorAsHomescreen() {
        return mUseEventSelectorAsHomescreen;
    }

    /**
     * Attempts to resolve an icon resource (for list items) from the artwork
     * element in config. If none can be found, the default icon is returned
     * @param context The application context required for the defaults file
     * @param resourceId The String key for this element
     * @return id of the relevant drawable resource
     */
    public static int getIconDrawableIdList(Context context, String resourceId) {
        // list_info is used both as the lookup default and when the lookup returns null.
        int id = R.drawable.list_info;    // Default icon if it cannot be found
        Integer res = ResourceMaps.getListIcon(resourceId, id);
        id = res == null ? id : res;
        return id;
    }

    /**
     * Attempts to resolve an icon resource (for tab items) from the artwork
     * element in config. If none can be found, the default icon is returned
     * @param context The application context required for the defaults file
     * @param resourceId The String key for this element
     * @return id of the relevant drawable resource
     */
    public static int getIconDrawableIdTab(Context context, String resourceId) {
        // ic_gm_tab_info is used both as the lookup default and when the lookup returns null.
        int id = R.drawable.ic_gm_tab_info;    // Default icon if it cannot be found
        Integer res = ResourceMaps.getTabIcon(resourceId, id);
        id = res == null ? id : res;
        return id;
    }

    /**
     * Fetch a String representation of the config from SharedPreferences or
     * it not present (e.g. on first use), attempt to attempt to retrieve it from
     * the packaged file, via raw resources
     * @param context - The context associated with this request
     * @param instance - EventDB that this application is being viewed under
     */
    public static synchronized String getLocalConfigJSON(Context context, int instance) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonRep;
        int res = R.raw.config;
        String prefKey;

        // Instance 0 is the primary config, instance 1 the secondary
        switch (instance) {
            case 0:
                prefKey = CONFIG_PREFS_PRIMARY;
                break;
            case 1:
                prefKey = CONFIG_PREFS_SECONDARY;
                break;
            default:
                // Only instances 0 and 1 exist. Any other value throws before preferences are
                // read.
                throw new IllegalStateException("Datastore getDB() requested instance " + instance);
        }

        jsonRep = prefs.getString(prefKey, null);
        if (jsonRep == null) {
            // We've not yet obtained remote config, so we'll have to work with the one imported from file

            try {
                InputStream in_s = context.getResources().openRawResource(res);
                if (in_s != null) {
                    //read it into a String
                    Writer writer = new StringWriter();
                    char[] buffer = new char[1024];
                    try {
                        // Raw resource is decoded as UTF-8 and copied in 1024-char chunks.
                        Reader reader = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
                        int n;
                        while ((n = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, n);
                        }
                    } finally {
                        // Closes the stream even when reading fails. The failure then reaches the
                        // catch below, and null is returned.
                        in_s.close();
                    }
                    jsonRep = writer.toString();

                    //now store it to prefs for future use
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(prefKey, jsonRep);
                    SharedPreferencesCompat.apply(editor);
                    Log.i("EventApp", "^ CONFIG: Config from file " + instance);
                } else {
                    String message = "^ CONFIG: Problem opening the file";
                    UserNotifications.showLongToast(context, message, true);
                }
            } catch (Throwable t) {
                String message = "^ CONFIG: Exception: " + t.toString();
                UserNotifications.showLongToast(context, message, true);
            }
        } else {
            Log.i("EventApp", "^ CONFIG: Config from prefs " + instance);
        }
        return jsonRep;
    }

    /**
     * Retrieve the config from remote destination
     * @param context - Context for this application
     * @param instance - EventDB instance for which we're already using
     * @param namespace - The specific eventId under which we're now being viewed
     * @param version - config version passed on to the downloader
     * Following retrieval, the config will also be written to SharedPreferences
     * @return true if the config was retrieved and stored
     */
    public static boolean updateRemoteConfig(Context context, int instance, long namespace, String version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean status = false;
        Log.d("EventApp", "^ CONFIG: updateRemoteConfig() for instance " + instance + " and namespace " + namespace);
        String prefKey;

        // Instance 0 is the primary config, instance 1 the secondary
        switch (instance) {
            // Same instance-to-key mapping as getLocalConfigJSON, so the download replaces what
            // that method reads.
            case 0:
                prefKey = CONFIG_PREFS_PRIMARY;
                break;
            case 1:
                prefKey = CONFIG_PREFS_SECONDARY;
                break;
            default:
                throw new IllegalStateException("AppConfig updateRemoteConfig() requested instance " + instance);
        }

        NetworkDownloader net = new NetworkDownloader(context, "Basic YW5vbnltb3VzOmd1ZXN0");
        String appJson = net.getRemoteConfigJSON(namespace, version);
        if (appJson != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, appJson);
            SharedPreferencesCompat.apply(editor);
            status = true;
        }
        return status;
    }

    /**
     * Retrieve the config from remote destination without a specific namespace.
     * Following retrieval, the config will also be written to SharedPreferences
     * @param context - Context for this application
     * @param instance - EventDB instance for which we're already using
     * @param version - config version passed on to the downloader
     * @return status
     */
    public static boolean updateRemoteConfig(Context context, int instance, String version) {
        // Passes -1 as the namespace when no specific event is requested.
        return updateRemoteConfig(context, instance, -1, version);
    }

    /**
     * Trigger periodic update of app config from whatever instance is currently active
     * @param context - Context for this application
     * @param version - config version passed on to the downloader
     * @return status
     */
    public static boolean updateRemoteConfig(Context context, String version) {
        Datastore dataSource = DataStoreSingleton.getInstance(context);
        // The download goes to whichever instance the datastore currently reports as active,
        // overwriting that instance's cached config.
        int instance = dataSource.getActiveDataInstance();
        return updateRemoteConfig(context, instance, -1, version);
    }
}
