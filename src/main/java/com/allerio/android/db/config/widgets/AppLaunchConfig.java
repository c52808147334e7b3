/*
 * Holds the Android launch settings of the "applaunch" widget: intent action, type and data,
 * target package, additional data and an app-not-found message. All six are read from the widget's
 * JSON once, at construction, and callers read them back through plain getters.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

/**
 * Used to launch App
 *
 */
public class AppLaunchConfig extends BaseConfig {

    private String mAndroidIntentType;
    private String mAndroidIntentData;
    private String mAndroidPackageName;
    private String mAndroidAdditionalData;
    private String mAndroidAppNotFoundMessage;
    private String mAndroidIntentAction;
    
    /**
     * @param config
     */
    public AppLaunchConfig(JSONObject config) {
        super("applaunch", config);
        // fromJSON runs only after the base constructor has taken the same config; it can be
        // called again later to overwrite the fields from another object.
        fromJSON(config);
    }
    
    public void fromJSON(JSONObject json) {
        // A null config leaves all six fields null; a present config gives non-null strings,
        // because org.json's optString returns an empty string for a missing key, so callers may
        // get either null or empty.
        if (json != null) {
            mAndroidIntentType = json.optString("androidIntentType");
            mAndroidPackageName = json.optString("androidPackageName");
            mAndroidIntentData = json.optString("androidIntentData");
            mAndroidAdditionalData = json.optString("androidAdditionalData");
            mAndroidAppNotFoundMessage = json.optString("androidAppNotFoundMessage");
            mAndroidIntentAction = json.optString("androidIntentAction");
        }
    }
    
    /**
     * @return the mAndroidIntentType;
     */
    public String getAndroidIntentType() {
        return mAndroidIntentType;
    }
    
    /**
     * @return the mAndroidPackageName
     */
    public String getAndroidPackageName() {
        return mAndroidPackageName;
    }
    
    /**
     * @return the mAndroidIntentData
     */
    public String getAndroidIntentData() {
        return mAndroidIntentData;
    }
    
    /**
     * @return the mAndroidAdditionalData
     */
    public String getAndroidAdditionalData() {
        return mAndroidAdditionalData;
    }

    /**
     * @return the mAndroidAppNotFoundMessage
     */
    public String getAndroidAppNotFoundMessage() {
        return mAndroidAppNotFoundMessage;
    }

    /**
     * @return the mAndroidIntentAction
     */
    public String getAndroidIntentAction() {
        return mAndroidIntentAction;
    }
    
}
