/*
 * Reads the "twitter" widget settings: an account user and three comma-separated include and
 * exclude strings, and builds a search query from the unofficial includes.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.utils.Log;

import org.json.JSONObject;

public class TwitterConfig extends BaseConfig {

    private String user;
    private String unofficialIncludes;
    private String unofficialExcludes;
    private String officialExcludes;

    public TwitterConfig(JSONObject jobj) {
        super("twitter", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        user = optString(jobj, "user");
        unofficialIncludes = optString(jobj, "unofficialIncludes");
        unofficialExcludes = optString(jobj, "unofficialExcludes");
        officialExcludes = optString(jobj, "officialExcludes");
    }

    public String getUser() {
        return user;
    }

    public String getUnofficialIncludes() {
        return unofficialIncludes;
    }

    public String getUnofficialExcludes() {
        return unofficialExcludes;
    }

    public String getOfficialExcludes() {
        return officialExcludes;
    }

    /**
     * Joins the comma list with OR and excludes the user's own posts: includes "#a,#b" with user
     * "host" give "#a OR #b -from:host". When the includes are null the result is " -from:host",
     * with a leading space.
     */
    public String getUnnoficialSearchQuery(){
        String s;
        if (unofficialIncludes != null) {
            Log.i("MitaTia", unofficialIncludes.replace(",", " OR ") + " -from:" + user);
            s = unofficialIncludes.replace(",", " OR ") +  " -from:" + user;
        } else {
            s = " -from:" + user;
        }
        return s;
    }
}
