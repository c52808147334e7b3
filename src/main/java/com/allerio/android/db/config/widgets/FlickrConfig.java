/*
 * Reads the single Flickr user setting of the "flickr" widget through BaseConfig.optString and
 * hands it out through getUser.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class FlickrConfig extends BaseConfig {
    
    private String user;
    
    public FlickrConfig(JSONObject config) {
        super("flickr", config);
        fromJSON(config);
    }

    public void fromJSON(JSONObject config) {
        user = BaseConfig.optString(config, "user");
    }

    public String getUser() {
        return user;
    }
    
}
