/*
 * Gson model for one entry of the "apps" entity, where SerializedName maps fields to JSON keys.
 * The title, name, icon URL and locale getters pass through returnValue, so they give the text
 * "null" instead of a null reference, while the version getters can return null. The constructor
 * sets only namespace and title, and the remaining fields come from Gson or the setters.
 */
package com.allerio.android.container.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an application/event from the "apps" entity.
 */
public class AppsGsonModel extends GsonModel {
    @SerializedName("id")
    private long namespace;
    
    @SerializedName("title")
    private String appTitle;
    
    @SerializedName("name")
    private String appName;
    
    @SerializedName("iconUrl")
    private String iconURL;
    
    /**
     * With no SerializedName here, Gson uses the field name itself as the key, and likewise for
     * stagingVersion.
     */
    private String liveVersion;
    
    private String stagingVersion;

    @SerializedName("locale")
    private String locale;

    /**
     * Fixed entity name for this model, as every GsonModel must supply.
     */
    @Override
    public String getEntity() {
        return "apps";
    }
    
    public AppsGsonModel(long namespace, String appTitle) {
        this.namespace = namespace;
        this.appTitle = appTitle;
    }

    public String getAppName() {
        return returnValue(appName);
    }

    public String getAppTitle() {
        return returnValue(appTitle);
    }

    public String getIconURL() {
        return returnValue(iconURL);
    }

    public String getLiveVersion() {
        return liveVersion;
    }

    public String getLocale() {
        return returnValue(locale);
    }

    public long getNamespace() {
        return namespace;
    }

    public String getStagingVersion() {
        return stagingVersion;
    }

    /**
     * Turns a missing value into the four-letter text "null": for example, an absent iconUrl reads
     * back as "null", so callers must compare against that text rather than against null.
     */
    private String returnValue(String value) {
        if (value == null) {
            return "null";
        } else {
            return value;
        }
    }
    
   public void setAppName(String appName) {
        this.appName = appName;
    }
    
    /**
     * @param iconURL the iconURL of the application/event.
     */
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
    
    /**
     * @param liveVersion the liveVersion of the application/event.
     */
    public void setLiveVersion(String liveVersion) {
        this.liveVersion = liveVersion;
    }
    
    /**
     * @param stagingVersion the stagingVersion of the application/event.
     */
    public void setStagingVersion(String stagingVersion) {
        this.stagingVersion = stagingVersion;
    }

}
