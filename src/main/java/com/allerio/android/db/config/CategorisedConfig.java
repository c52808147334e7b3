package com.allerio.android.db.config;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

public class CategorisedConfig extends BaseConfig {
    
    public CategorisedConfig(String type, JSONObject modItem) {
        super(type, modItem);
    }   

    /**
     * Always false here. Subclasses can override it to show the type.
     */
    public boolean showType() {
        return false;
    }

    /**
     * The menu modules of the item's category filters; none here. Subclasses with category
     * filters override it.
     */
    public ArrayList<MitaTiaModule> getFilterListModules(Context context) {
        return new ArrayList<MitaTiaModule>();
    }

}
