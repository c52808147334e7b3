/*
 * Reads the "myinbox" widget settings, keeping only the in-app messaging flag.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.BaseConfig;

import org.json.JSONObject;

public class MyInboxConfig extends BaseConfig {

    private boolean enableInAppMessaging;

    public MyInboxConfig(JSONObject jobj) {
        super("myinbox", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // An absent or non-boolean value leaves messaging disabled.
        enableInAppMessaging = jobj.optBoolean("enableInAppMessaging");
    }

    public boolean enableInAppMessaging(){
        return enableInAppMessaging;
    }
}
