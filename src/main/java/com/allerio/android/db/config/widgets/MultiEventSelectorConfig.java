/*
 * Holds the settings of the "multieventselector" widget, read from its JSON object: five filter
 * configurations (all, upcoming and three categories) plus two message texts. The constructor
 * hands the JSON to the superclass and then calls fromJSON, which sets every field, so the getters
 * only return what fromJSON stored.
 */
package com.allerio.android.db.config.widgets;

import com.allerio.android.db.config.CategorisedConfig;
import com.allerio.android.db.config.FilterConfig;

import org.json.JSONObject;

public class MultiEventSelectorConfig extends CategorisedConfig {
    private FilterConfig all;
    private FilterConfig upcoming;
    private FilterConfig category1;
    private FilterConfig category2;
    private FilterConfig category3;
    private String unavailableMessage;
    private String confirmMessage;

    public MultiEventSelectorConfig(JSONObject json) {
        super("multieventselector", json);
        fromJSON(json);
    }

    @Override
    public void fromJSON(JSONObject json) {
        // optJSONObject gives null for a missing or non-object key, so each FilterConfig here may
        // be built from null.
        all = new FilterConfig(json.optJSONObject("all"));
        upcoming = new FilterConfig(json.optJSONObject("upcoming"));
        category1 = new FilterConfig(json.optJSONObject("category1"));
        category2 = new FilterConfig(json.optJSONObject("category2"));
        category3 = new FilterConfig(json.optJSONObject("category3"));
        // JSONObject.optString yields an empty string when the key is absent, so neither message
        // is null after parsing.
        unavailableMessage = json.optString("unavailableMessage");
        confirmMessage = json.optString("confirmMessage");
    }

    public FilterConfig getAll() {
        return all;
    }

    public FilterConfig getUpcoming() {
        return upcoming;
    }

    public FilterConfig getCategory1() {
        return category1;
    }

    public FilterConfig getCategory2() {
        return category2;
    }

    public FilterConfig getCategory3() {
        return category3;
    }

    public String getUnavailableMessage() {
        return unavailableMessage;
    }


    public String getConfirmMessage() {
        return confirmMessage;
    }
}
