/*
 * Holds a widget's settings: A-to-Z, country, featured and four category filters, a sharing flag
 * and optional external feedback, all read by fromJSON. getFilterListModules turns each enabled
 * category filter into a MitaTiaModule whose intent opens CategoryListActivity for that category.
 * The two constants name the parameters sent with an external feedback session.
 */
package com.allerio.android.db.config.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.CategorisedConfig;
import com.allerio.android.db.config.FilterConfig;
import com.allerio.android.db.config.MitaTiaModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class PoiConfig extends CategorisedConfig {

    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_ID = "poi_id";
    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE = "poi_name";

    private FilterConfig atoz;
    private FilterConfig country;
    private FilterConfig featured;
    private FilterConfig category1;
    private FilterConfig category2;
    private FilterConfig category3;
    private FilterConfig category4;
    private boolean enableSharing;

    // for external feedback
    private boolean useExternalFeedback;
    private String externalFeedbackURL;

    public PoiConfig(JSONObject jobj) {
        super("products", jobj);
        fromJSON(jobj);
    }

    public boolean enableSharing() {
        return enableSharing;
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // Nothing is read unless an aToZ object is present: without it every filter stays null,
        // enableSharing and useExternalFeedback stay false and the URL stays null.
        if (jobj != null && jobj.optJSONObject("aToZ") != null) {

            atoz = new FilterConfig(jobj.optJSONObject("aToZ"));
            country = new FilterConfig(jobj.optJSONObject("country"));
            featured = new FilterConfig(jobj.optJSONObject("featured"));
            category1 = new FilterConfig(jobj.optJSONObject("category1"));
            category2 = new FilterConfig(jobj.optJSONObject("category2"));
            category3 = new FilterConfig(jobj.optJSONObject("category3"));
            category4 = new FilterConfig(jobj.optJSONObject("category4"));

            // Sharing defaults to on when the key is absent.
            enableSharing = jobj.optBoolean("enableSharing", true);

            useExternalFeedback = jobj.optBoolean("useExternalFeedback", false);
            // The URL is only read when external feedback is on; otherwise getExternalFeedbackURL
            // returns null.
            if(useExternalFeedback){
                externalFeedbackURL = optString(jobj, "externalFeedbackURL");
            }
        }
    }

    public FilterConfig getAtoz() {
        return atoz;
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

    public FilterConfig getCategory4() {
        return category4;
    }

    public FilterConfig getCountry() {
        return country;
    }

    public String getExternalFeedbackURL() {
        return externalFeedbackURL;
    }

    public FilterConfig getFeatured() {
        return featured;
    }

    @Override
    public ArrayList<MitaTiaModule> getFilterListModules(Context context) {
        // Only the four category filters become modules, in order 1 to 4; A-to-Z, country and
        // featured are left out. With only category2 and category4 enabled the result holds two
        // modules in that order, and with none it is empty. Every slot must be non-null, which
        // holds only once fromJSON has found an aToZ object.
        FilterConfig[] filters = {category1, category2, category3, category4};
        ArrayList<MitaTiaModule> modules = new ArrayList<MitaTiaModule>();

        for (FilterConfig exFilter : filters) {
            if (exFilter.isEnabled()) {
                // The intent carries the filter's category as parent_category and its name as
                // window_title for the list it opens.
                Intent intent = new Intent(context, CategoryListActivity.class);

                Bundle b = new Bundle();
                b.putString("parent_category", exFilter.getCategory());
                b.putString("window_title", exFilter.getName());
                intent.putExtras(b);

                // The filter's icon name is resolved to drawable ids through AppConfig with the
                // given context, and the filter name serves as both the first and fourth argument.
                MitaTiaModule module = new MitaTiaModule(exFilter.getName(), AppConfig.getIconDrawableIdList(context, exFilter.getIcon()), intent, exFilter.getName(), -1L);
                modules.add(module);
            }
        }

        return modules;
    }

    public boolean useExternalFeedback(){
        return useExternalFeedback;
    }

    /**
     * One parsed custom field: a null JSON object gives a null name and a disabled field, and a
     * missing isEnabled key also means disabled.
     */
    public class CustomFieldConfig {
        private final String name;
        private final boolean isEnabled;

        public CustomFieldConfig(JSONObject json) {
            if (json != null) {
                name = optString(json, "name");
                isEnabled = json.optBoolean("isEnabled", false);
            } else {
                name = null;
                isEnabled = false;
            }
        }

        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return isEnabled;
        }


    }
}
