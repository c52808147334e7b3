/*
 * Holds the "products" widget settings: an A-to-Z filter, four category filters, five custom
 * fields, a sharing flag and optional external feedback, all read by fromJSON.
 * getFilterListModules turns each enabled category filter into a MitaTiaModule whose intent opens
 * CategoryListActivity for that category. The two constants name the parameters sent with an
 * external feedback session.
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

public class ProductConfig extends CategorisedConfig {

    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_ID = "product_id";
    public static final String EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE = "product_name";

    private boolean useExternalFeedback;
    private String externalFeedbackURL;

    private FilterConfig atoz;
    private FilterConfig category1;
    private FilterConfig category2;
    private FilterConfig category3;
    private FilterConfig category4;

    private CustomFieldConfig customField1;
    private CustomFieldConfig customField2;
    private CustomFieldConfig customField3;
    private CustomFieldConfig customField4;
    private CustomFieldConfig customField5;

    private boolean enableSharing;

    public ProductConfig(JSONObject jobj) {
        super("products", jobj);
        fromJSON(jobj);
    }

    @Override
    public void fromJSON(JSONObject jobj) {
        // Nothing is read unless an aToZ object is present: without it the filters and custom
        // fields stay null, both flags stay false and the URL stays null.
        if (jobj != null && jobj.optJSONObject("aToZ") != null) {

            atoz = new FilterConfig(jobj.optJSONObject("aToZ"));
            category1 = new FilterConfig(jobj.optJSONObject("category1"));
            category2 = new FilterConfig(jobj.optJSONObject("category2"));
            category3 = new FilterConfig(jobj.optJSONObject("category3"));
            category4 = new FilterConfig(jobj.optJSONObject("category4"));

            // Each custom field is built even when its key is absent; CustomFieldConfig then gets
            // null and reports a null name and disabled.
            customField1 = new CustomFieldConfig(jobj.optJSONObject("customField1"));
            customField2 = new CustomFieldConfig(jobj.optJSONObject("customField2"));
            customField3 = new CustomFieldConfig(jobj.optJSONObject("customField3"));
            customField4 = new CustomFieldConfig(jobj.optJSONObject("customField4"));
            customField5 = new CustomFieldConfig(jobj.optJSONObject("customField5"));

            // No default is given, so sharing is off when the key is absent.
            enableSharing = jobj.optBoolean("enableSharing");


            useExternalFeedback = jobj.optBoolean("useExternalFeedback", false);
            // The URL is only read when external feedback is on; otherwise it stays null.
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

    public boolean enableSharing() {
        return enableSharing;
    }

    public boolean useExternalFeedback(){
        return useExternalFeedback;
    }

    public String getExternalFeedbackURL() {
        return externalFeedbackURL;
    }

    public CustomFieldConfig getCustomField1() {
        return customField1;
    }

    public CustomFieldConfig getCustomField2() {
        return customField2;
    }

    public CustomFieldConfig getCustomField3() {
        return customField3;
    }

    public CustomFieldConfig getCustomField4() {
        return customField4;
    }

    public CustomFieldConfig getCustomField5() {
        return customField5;
    }


    @Override
    public ArrayList<MitaTiaModule> getFilterListModules(Context context) {
        // Only the four category filters become modules, in order 1 to 4, so enabling category1
        // and category3 yields two modules in that order. Every slot must be non-null, which holds
        // only once fromJSON has found an aToZ object.
        FilterConfig[] filters = {category1, category2, category3, category4};
        ArrayList<MitaTiaModule> modules = new ArrayList<MitaTiaModule>();

        for (FilterConfig exFilter: filters){
            if(exFilter.isEnabled()){
                // The intent carries the filter's category as parent_category and its name as
                // window_title for the list it opens.
                Intent intent = new Intent(context, CategoryListActivity.class);

                Bundle b = new Bundle();
                b.putString("parent_category", exFilter.getCategory());
                b.putString("window_title", exFilter.getName());
                intent.putExtras(b);

                MitaTiaModule module = new MitaTiaModule(exFilter.getName(), AppConfig.getIconDrawableIdList(context,exFilter.getIcon()), intent, exFilter.getName(), -1L);
                modules.add(module);
            }
        }

        return modules;
    }

    /**
     * With a null JSON object no field is assigned, so name stays null and isEnabled false through
     * Java's field defaults.
     */
    public class CustomFieldConfig {
        private String name;
        private boolean isEnabled;

        public CustomFieldConfig(JSONObject json) {
            if (json != null) {
                name = optString(json, "name");
                isEnabled = json.optBoolean("isEnabled", false);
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
