/*
 * Builds the exhibitors screen as a bottom tab bar in which each tab hosts a list activity.
 * onCreate reads the exhibitor widget config and adds, in order, an A-to-Z tab, a country tab, up
 * to four category tabs and a featured tab, each only if its filter is enabled. Category tab tags
 * are recorded in a map so the tab-change listener can report category opens, while every tab
 * change is also sent as a filter event. Search requests are scoped to exhibitors.
 */
package com.allerio.android.activities.exhibitors;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.FilterConfig;
import com.allerio.android.db.config.widgets.ExhibitorConfig;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;

import java.util.HashMap;

//ACTIVITY Exhibitors
public class ExhibitorTabsActivity extends AlleRioTabActivity {

	/**
	 * Maps each category tab tag ("tab_cat_" plus filter name) to that name; a later filter with
	 * the same name overwrites the earlier entry.
	 */
	private HashMap<String, String> mCategories;

    //In charge of displaying a tabbed navigation between multiple lists of exhibitors
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.generic_tabs_bottom);

		//Set up tabs
		ExhibitorConfig exhibitorsConfig = getWidgetConfig().getExhibitors();

		getActionbar().setTitle(exhibitorsConfig.getTitle());
		getActionbar().displaySearch(true);

		mCategories = new HashMap<String, String>();

		final TabHost  tabHost = getTabHost();
		// These locals are reused for every tab, but each tab gets a fresh Bundle so extras never
		// leak between tabs.
		FilterConfig   filter  = null;
		Intent intent  = null;
		Bundle b       = null;


		//A-TO-Z EXHIBITOR LIST
		filter = exhibitorsConfig.getAtoz();
		if (filter.isEnabled()) {
			intent = new Intent(ExhibitorTabsActivity.this, ExhibitorListActivity.class);
			b = new Bundle();
			b = addInheritedExtras(b);
			// Tab-specific keys are put after addInheritedExtras, so they are set on the bundle it
			// returns.
			intent.putExtras(b);
			tabHost.addTab(tabHost.newTabSpec("tab_atoz").setIndicator(
					buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, filter.getIcon()), filter.getName())).setContent(intent));
		}


		//COUNTRIES
		filter = exhibitorsConfig.getCountry();
		if (filter.isEnabled()) {
			intent = new Intent(ExhibitorTabsActivity.this, CategoryListActivity.class);
			b = new Bundle();
			b = addInheritedExtras(b);
			b.putInt("category_type", CategoryListActivity.EXHIBITOR_COUNTRY);
			// The child list hides its own action bar because this activity's action bar already
			// shows title and search.
			b.putBoolean("hide_actionbar", true);
			intent.putExtras(b);
			tabHost.addTab(tabHost.newTabSpec("tab_country").setIndicator(
					buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, filter.getIcon()), filter.getName())).setContent(intent));
		}


		//CATEGORIES
		FilterConfig[] filters = { exhibitorsConfig.getCategory1(), exhibitorsConfig.getCategory2(),
								   exhibitorsConfig.getCategory3(), exhibitorsConfig.getCategory4() };

		for (FilterConfig exFilter : filters){
			// Skips a filter that is disabled, has no category, or has the literal text "null" as
			// its category.
			if (exFilter.isEnabled() && exFilter.getCategory() != null && !"null".equals(exFilter.getCategory())) {

				// The key must match the tab tag built below, or the listener lookup would miss
				// it.
				mCategories.put("tab_cat_" + exFilter.getName(), exFilter.getName());

				intent = new Intent(ExhibitorTabsActivity.this, CategoryListActivity.class);
				b = new Bundle();
				b = addInheritedExtras(b);
				b.putString("parent_category", exFilter.getCategory());
				b.putBoolean("hide_actionbar", true);
				intent.putExtras(b);
				tabHost.addTab(tabHost.newTabSpec("tab_cat_" + exFilter.getName()).setIndicator(
						buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, exFilter.getIcon()), exFilter.getName())).setContent(intent));
			}
		}


		//FEATURED
		filter = exhibitorsConfig.getFeatured();
		if (filter.isEnabled()) {
			intent = new Intent(ExhibitorTabsActivity.this, ExhibitorListActivity.class);
			b = new Bundle();
			b = addInheritedExtras(b);
			// This uses the same list activity as the A-to-Z tab, told apart only by this flag.
			b.putBoolean("is_featured", true);
			intent.putExtras(b);
			tabHost.addTab(tabHost.newTabSpec("tab_featured").setIndicator(
					buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, filter.getIcon()), filter.getName())).setContent(intent));
		}


		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(final String current) {
				// The lookup succeeds only for category tabs: switching to "tab_country" logs no
				// category open but still sends the filter event below.
				String category = mCategories.get(current);
				if (category != null){
					Analytics.notifyCategoryOpened(ExhibitorTabsActivity.this, "categories", category);
				}
				MixPanel.action("filter", new Param("name", current), new Param("type", "tab"));
			}
        });
	}


	//START SEARCH
	@Override
    public boolean onSearchRequested() {
        final Bundle appDataBundle = new Bundle();
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_EXHIBITORS);
        // The extra search_target limits results to exhibitors; returning true tells Android the
        // search was handled here.
        startSearch(null, false, appDataBundle, false);
        return true;
    }


    //SHOW/HIDE INDICATOR
    public void showIndicator(final boolean isVisible){
    	getActionbar().displayIndicator(isVisible);
    }

	@Override
	public String getCurrentWidget() {
		return "exhibitors";
	}
}
