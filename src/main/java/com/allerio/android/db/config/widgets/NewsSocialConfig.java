/*
 * Reads the "newssocial" widget settings: a featured flag, which also decides the inherited tab
 * limit.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class NewsSocialConfig extends BaseConfig {

    private boolean showFeatured;

    private static final int TAB_LIMIT_FEATURED = 4;
    private static final int TAB_LIMIT = 5;

    public NewsSocialConfig(JSONObject jobj) {
        super("newssocial", jobj);
        fromJSON(jobj);

        // Runs after fromJSON because it depends on showFeatured: featured mode allows 4 tabs,
        // otherwise 5.
        if(showFeatured){
            mTabLimit = TAB_LIMIT_FEATURED;
        }else{
            mTabLimit =  TAB_LIMIT;
        }
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        showFeatured = jobj.optBoolean("showFeatured");
    }

    public boolean showFeatured() {
        return showFeatured;
    }
}
