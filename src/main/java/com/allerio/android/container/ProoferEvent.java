package com.allerio.android.container;

/**
 * Holds the details of an application/event.
 */
public class ProoferEvent {
    /**
     * Only namespace and appTitle come from the constructor, and neither has a setter. The other
     * four fields stay null until their setters run.
     */
    private long namespace;
    private String appTitle;
    private String appName;
    private String iconURL;
    private String liveVersion;
    private String stagingVersion;
    
    /**
     * @return the namespace of the application/event.
     */
    public long getNamespace() {
        return namespace;
    }
    
    /**
     * @return the title of the application/event.
     */
    public String getAppTitle() {
        return appTitle;
    }
    
    /**
     * @return the appName of the application/event.
     */
    public String getAppName() {
        return appName;
    }
    
    /**
     * @return the iconURL of the application/event.
     */
    public String getIconURL() {
        return iconURL;
    }
    
    /**
     * @return the liveVersion of the application/event.
     */
    public String getLiveVersion() {
        return liveVersion;
    }
    
    /**
     * @return the stagingVersion of the application/event.
     */
    public String getStagingVersion() {
        return stagingVersion;
    }
    
    /**
     * appName, iconURL and both versions are left null here.
     */
    public ProoferEvent(long namespace, String appTitle) {
        this.namespace = namespace;
        this.appTitle = appTitle;
    }
    
    /**
     * @param appName the appName of the application/event.
     */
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
