/*
 * Builds the bottom tab bar of the news and social section from widget configuration. It can add a
 * featured-articles tab, then one tab per configured module, then a "more" tab that lists overflow
 * modules. Each module tab's tag is mapped to its module in mModuleWidgets, so that onTabChanged
 * can turn the selected tag back into a module and report the right analytics event. A secure
 * module is replaced by a login screen while the visitor is not authenticated. The current tab is
 * then set to the default tag, if one is given.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialTabsActivity extends AlleRioTabActivity implements
        TabHost.OnTabChangeListener {

    /**
     * Maps each module tab's tag (the module key after uniquifyTag) to its module. addTab fills it
     * and onTabChanged reads it. The featured tab and the more tab are never put in it.
     */
    private HashMap<String, MitaTiaModule> mModuleWidgets;

    @Override
    public String getCurrentWidget() {
        return "newssocial";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_tabs_bottom);
        getActionbar().setActionBarVisibility(false);

        TabHost tabHost = getTabHost();
        tabHost.setOnTabChangedListener(this);
        // The map is created before any tab is added, because onTabChanged reads it.
        mModuleWidgets = new HashMap<String, MitaTiaModule>();

        // The modules for the tab bar are resolved from the configured tab widgets with the "tabs"
        // context string. The overflow tab below uses "list" instead.
        final ArrayList<MitaTiaModule> modules = getWidgetConfig().getModules(this, getWidgetConfig().getNewsAndSocial().getTabWidgets(), "tabs");


        // first the news/featured tab
        if (getWidgetConfig().getNewsAndSocial().showFeatured()) {
            Intent intent = new Intent(this, FeaturedArticlesActivity.class);
            Bundle b = new Bundle();
            // The featured activity gets is_home set to false and the news title as its window
            // title.
            b.putBoolean("is_home", false);
            b.putString("window_title", getString(R.string.news_title));
            intent.putExtras(b);
            tabHost.addTab(tabHost.newTabSpec("tab_home")
                    .setIndicator(buildBottomIndicator(R.drawable.ic_gm_tab_featured, getString(R.string.tab_featured)))
                    .setContent(intent));
        }

        // loop through the other modules
        for (MitaTiaModule m : modules) {
            addTab(m);
        }

        if (getWidgetConfig().getNewsAndSocial().requiresTabOverflow()) {
            // The more tab hosts a navigation intent over the overflow modules. That intent is
            // titled with the more-tab string and has adverts hidden.
            Intent intent = WidgetConfig.getNavIntent(this,  getWidgetConfig().getModules(this, getWidgetConfig().getNewsAndSocial().getTabOverflowWidgets(), "list"), getString(R.string.more_tab_title));
            Bundle b = new Bundle();
            b.putBoolean("hide_home", false);
            b.putBoolean("hide_advert", true);
            intent.putExtras(b);
            tabHost.addTab(tabHost.newTabSpec("tab_more")
                    .setIndicator(buildBottomIndicator(R.drawable.ic_gm_tab_more, getString(R.string.more_tab_title)))
                    .setContent(intent));
        }

        // The default tab is applied only when a default tag exists. Otherwise TabHost keeps
        // whichever tab became current while the tabs were added.
        if (getDefaultTabTag() != null) {
            tabHost.setCurrentTabByTag(getDefaultTabTag());
        }
    }

    /**
     * Adds one tab for a module. A module whose getIntent returns null gets no tab and no entry in
     * mModuleWidgets.
     */
    private void addTab(MitaTiaModule module) {
        Intent intent = module.getIntent();
        Bundle b = new Bundle();

        Log.d("MitaTia","^ Loading module: "+module);

        if (intent != null) {
            // The tag is recorded before the intent may be swapped for the login screen. Analytics
            // therefore still resolves the tab to the real module.
            String tag = uniquifyTag(module.getKey());

            mModuleWidgets.put(tag, module);

            // is_secure counts as false when the extra is absent.
            boolean isSecure = intent.getExtras().getBoolean("is_secure", false);
            boolean isVistorAuthenticated = LoginManager.isVisitorAuthenticated(this);

            // For a secure module and a visitor who is not authenticated, the tab shows
            // LoginActivity instead. It passes inside_tab and the module key as target_intent.
            if (isSecure && !isVistorAuthenticated) {
                intent = new Intent(this, LoginActivity.class);
                b.putBoolean("inside_tab", true);
                b.putString("target_intent", module.getKey());
            }

            // These three extras are added whether the tab shows the module or the login screen.
            b.putBoolean("hide_home", false);
            b.putBoolean("hide_advert", true);
            b.putString("window_title", module.getLabelString());

            if (intent != null) { intent.putExtras(b); }


            getTabHost().addTab(getTabHost().newTabSpec(tag)
                    .setIndicator(buildBottomIndicator(module.getIconDrawable(), module.getLabelString()))
                    .setContent(intent));

        }
    }

    /**
     * "tab_home" reports a "news" widget open. Module tags report their widget type, except info
     * modules, which report a details open only for an entity_id above zero; the default of -1
     * reports nothing. For example, an info module with entity_id 42 calls notifyDetailsOpen(this,
     * "infopages", 42). Tags not in the map, such as "tab_more", report nothing.
     */
    @Override
    public void onTabChanged(String tabId) {
        if ("tab_home".equals(tabId)) {
            Analytics.notifyWidgetOpen(this, "news");
        } else {
            MitaTiaModule module = mModuleWidgets.get(tabId);
            if (module != null) {
                Intent intent = module.getIntent();

                if (intent != null) {
                    if (module.getWidgetType().equals("info") && intent.getExtras() != null) {
                        long id = intent.getExtras().getLong("entity_id", -1);

                        if (id > 0) {
                            Analytics.notifyDetailsOpen(this, "infopages", id);
                        }

                    } else {
                        Analytics.notifyWidgetOpen(this, module.getWidgetType());
                    }
                }
            }


        }


    }
}
