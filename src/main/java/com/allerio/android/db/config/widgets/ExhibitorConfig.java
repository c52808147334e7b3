/*
 * Parses the exhibitors module config: seven filter blocks (A to Z, country, featured and four
 * categories) plus flags for type display, sharing and networking. The constructor passes the JSON
 * to the categorised base class and then to fromJSON, which builds one FilterConfig per block.
 * getFilterListModules turns the enabled category filters, in order 1 to 4, into menu modules that
 * each open the category list screen for their own category.
 */
package com.allerio.android.db.config.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.CategorisedConfig;
import com.allerio.android.db.config.FilterConfig;
import com.allerio.android.db.config.MitaTiaModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExhibitorConfig extends CategorisedConfig {
    private boolean enableSharing;
    private boolean enableNetworking;
    private FilterConfig atoz;
    private FilterConfig country;
    private FilterConfig featured;
    private FilterConfig category1;
    private FilterConfig category2;
    private FilterConfig category3;
    private FilterConfig category4;
    private boolean showType;

    public ExhibitorConfig(JSONObject config) {
        super("exhibitors", config);
        fromJSON(config);
    }

    public boolean enableNetworking() {
        return enableNetworking;
    }

    public boolean enableSharing() {
        return enableSharing;
    }

    public void fromJSON(JSONObject config) {
        // optJSONObject gives null for a missing or non-object key, so each FilterConfig is built
        // from its block or from null; config itself must not be null or this line throws.
        atoz = new FilterConfig(config.optJSONObject("aToZ"));
        country = new FilterConfig(config.optJSONObject("country"));
        featured = new FilterConfig(config.optJSONObject("featured"));
        category1 = new FilterConfig(config.optJSONObject("category1"));
        category2 = new FilterConfig(config.optJSONObject("category2"));
        category3 = new FilterConfig(config.optJSONObject("category3"));
        category4 = new FilterConfig(config.optJSONObject("category4"));
        // Missing keys read as false, so type display, sharing and networking stay off unless the
        // config turns them on.
        showType = config.optBoolean("showType");
        enableSharing = config.optBoolean("enableSharing");
        enableNetworking = config.optBoolean("enableNetworking");
    }

    /**
     * @return the atoz
     */
    public FilterConfig getAtoz() {
        return atoz;
    }

    /**
     * @return the category1
     */
    public FilterConfig getCategory1() {
        return category1;
    }

    /**
     * @return the category2
     */
    public FilterConfig getCategory2() {
        return category2;
    }

    /**
     * @return the category3
     */
    public FilterConfig getCategory3() {
        return category3;
    }

    /**
     * @return the category4
     */
    public FilterConfig getCategory4() {
        return category4;
    }

    /**
     * @return the country
     */
    public FilterConfig getCountry() {
        return country;
    }

    /**
     * @return the featured
     */
    public FilterConfig getFeatured() {
        return featured;
    }

    /**
     * @param context
     * @return the filterlist menu modules    
     **/
    public ArrayList<MitaTiaModule> getFilterListModules(Context context) {
        ArrayList<MitaTiaModule> list = new ArrayList<MitaTiaModule>();

        // populate a list of all available category modules        
        FilterConfig[] menuOptions = {category1, category2, category3, category4};

        // loop through the menu options and if the option is enabled add it to the menu.        
        for(FilterConfig option:menuOptions) {
            // option is never null here, since fromJSON builds all four category filters during
            // construction.
            if(option.isEnabled()) {
                Intent intent = new Intent(context, CategoryListActivity.class);
                Bundle extras = new Bundle();
                // The extras tell CategoryListActivity which parent category to list and which
                // window title to show.
                extras.putString("parent_category", option.getCategory());
                extras.putString("window_title", option.getName());
                intent.putExtras(extras);

                // The filter name is passed both as the module's first and fourth argument, and
                // its icon name is resolved to drawable ids through AppConfig.
                MitaTiaModule module = new MitaTiaModule(
                        option.getName(),
                        AppConfig.getIconDrawableIdList(context, option.getIcon()), 
                        intent, 
                        option.getName(), 
                        -1L);
                list.add(module);
            }
        }
        // A new list is built on each call; it is empty when none of the four category filters is
        // enabled, and A to Z, country and featured never appear in it.
        return list;
    }

    @Override
    public boolean showType() {
        return showType;
    }
}
