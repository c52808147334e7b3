package com.allerio.android.db.config;

import org.json.JSONObject;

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

}
