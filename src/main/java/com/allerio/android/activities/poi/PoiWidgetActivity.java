/*
 * Builds the POI screen as a bottom tab host whose tabs come from the widget's POI config: an
 * optional A–Z list, an optional country list and up to four category lists, each started as a
 * child activity that keeps this activity's inherited extras. Category tab ids are recorded in
 * mCategories while the tabs are built, so the tab-change listener can tell category tabs from the
 * others. Every tab switch is logged to MixPanel, and only category tabs are also reported to
 * Analytics. Search requests are tagged so that results target POIs.
 */
package com.allerio.android.activities.poi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.FilterConfig;
import com.allerio.android.db.config.widgets.PoiConfig;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;

import java.util.HashMap;

/**
 * Tab Activity covering all of the main functionality of all the different POI lists.
 *
 */
public class PoiWidgetActivity extends AlleRioTabActivity {

	/**
	 * Keyed by tab id ("tab_cat_" plus the tab name) and filled only for enabled category tabs, so
	 * a lookup for the A–Z or country tab returns null.
	 */
	private HashMap<String,String> mCategories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.generic_tabs_bottom);

		PoiConfig config = getWidgetConfig().getPoi();

		getActionbar().setTitle(config.getTitle());
		getActionbar().displaySearch(true);

		//Maps category tab ids to category names.
		mCategories = new HashMap<String, String>();

		TabHost host = getTabHost();

		//Add the a-z tab...
		FilterConfig atoz = config.getAtoz();
		Intent intent;
		if (atoz.isEnabled()){
			intent = new Intent(this, PoiListActivity.class);
			Bundle b = new Bundle();
			b = addInheritedExtras(b);//make sure to keep the extras
			intent.putExtras(b);

			host.addTab(host.newTabSpec("tab_atoz")
					.setIndicator(buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, atoz.getIcon()),atoz.getName()))
					.setContent(intent));
		}

		//Add the country tab...
		FilterConfig country = config.getCountry();
		if (country.isEnabled()){
			intent = new Intent(this, CategoryListActivity.class);
			Bundle b = new Bundle();
			b = addInheritedExtras(b);//make sure to keep the extras
			// Country and category tabs share CategoryListActivity, and category_type selects
			// which kind of list it shows.
			b.putInt("category_type", CategoryListActivity.POI_COUNTRY);
			b.putBoolean("hide_actionbar", true);
			intent.putExtras(b);

			host.addTab(host.newTabSpec("tab_country")
					.setIndicator(buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, country.getIcon()),country.getName()))
					.setContent(intent));
		}

		//Add category tabs...
		FilterConfig [] tabs = {config.getCategory1(), config.getCategory2(), config.getCategory3(), config.getCategory4()};

		// The order of this array fixes the order of the category tabs after A–Z and country.
		// Disabled entries are skipped, so tab positions need not match the config slot numbers.
		for (FilterConfig tab:tabs){
			if (tab.isEnabled()){
				//Add to the map so we can work out where we are later.
				mCategories.put("tab_cat_" + tab.getName(), tab.getName());

				intent = new Intent(this, CategoryListActivity.class);
				Bundle b = new Bundle();
				b = addInheritedExtras(b);//make sure to keep the extras
				b.putInt("category_type", CategoryListActivity.POI_CATEGORY);
				// The tab id and indicator use getName(), while the child list receives
				// getCategory() as its parent category.
				b.putString("parent_category", tab.getCategory());
				b.putBoolean("hide_actionbar", true);
				intent.putExtras(b);

				host.addTab(host.newTabSpec("tab_cat_" + tab.getName())
						.setIndicator(buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, tab.getIcon()),tab.getName()))
						.setContent(intent));
			}
		}

		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Null here means a non-category tab such as tab_atoz or tab_country, which is not
				// sent to Analytics.
				String category = mCategories.get(tabId);
				if (category != null){
					Analytics.notifyCategoryOpened(PoiWidgetActivity.this, "poicategories", category);
				}

				// Logged for every tab, including A–Z and country, with the raw tab id as the
				// name.
				MixPanel.action("filter", new Param("name", tabId),
						new Param("type", "category"));
			}
		});

	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only after create, so each return to this screen updates the
		// breadcrumb again.
		MixPanel.breadCrumbUpdate("poi", "list");

		super.onResume();
	};


	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
	    appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_POI);
	    // Passes TARGET_POI as app search data. The null query and false flags open an empty,
	    // non-global search with nothing preselected. Returning true marks the request as handled.
	    startSearch(null, false, appDataBundle, false);
	    return true;
	}
	
	public void showIndicator(boolean show) {
		getActionbar().displayIndicator(show);
	}
	
	@Override
	public String getCurrentWidget() {
		return "poi";
	}
}
