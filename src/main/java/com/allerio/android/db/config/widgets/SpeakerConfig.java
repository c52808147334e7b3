/*
 * Reads the "speakers" widget settings: flags for sharing, mugshots and related sessions from the
 * JSON, while related downloadables are shown for every speaker config.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class SpeakerConfig extends BaseConfig {

    private boolean enableSharing;
    private boolean showMugshot;
    private boolean showRelatedSessions;
    private boolean showRelatedDownloadables;

    public SpeakerConfig(JSONObject jobj) {
        super("speakers", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {

        // Each flag read from JSON is false when its key is absent or not a boolean.
        enableSharing = jobj.optBoolean("enableSharing");
        showMugshot = jobj.optBoolean("showMugshot");
        showRelatedSessions = jobj.optBoolean("showRelatedSessions");
        // always enabled
        showRelatedDownloadables = true;
    }

    public boolean enableSharing() {
        return enableSharing;
    }

    public boolean showMugshot() {
        return showMugshot;
    }

    public boolean showRelatedSessions() {
        return showRelatedSessions;
    }

    public boolean showRelatedDownloadables() {
        return showRelatedDownloadables;
    }
}
