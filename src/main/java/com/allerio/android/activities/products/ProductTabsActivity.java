/*
 * Builds the product root screen as a bottom tab host. There is an optional A-Z tab hosting
 * ProductListActivity, then one tab for each enabled filter among four category configs, each
 * hosting CategoryListActivity for that filter's parent category. mCategories maps category tab
 * tags to their names, so the tab-change listener can tell category tabs from the A-Z tab when
 * reporting analytics. Child list activities call showIndicator to show loading progress in this
 * activity's action bar.
 */
package com.allerio.android.activities.products;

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
import com.allerio.android.db.config.widgets.ProductConfig;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;

import java.util.HashMap;

/**
 * Products root activity with tabbed sections: A-Z, Categories
 */
public class ProductTabsActivity extends AlleRioTabActivity {

	/**
	 * Keys are "tab_cat_" plus the filter name, so two filters with the same name share one entry.
	 */
	private HashMap<String, String> mCategories;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_tabs_bottom);
		
		ProductConfig productConfig = getWidgetConfig().getProducts();

		getActionbar().setTitle(productConfig.getTitle());
		getActionbar().displaySearch(true);
		
		mCategories = new HashMap<String, String>();

		TabHost tabHost = getTabHost();

		// Tab for A-Z
		FilterConfig filter = productConfig.getAtoz();
		if(filter.isEnabled()) {
			Intent intent = new Intent(this, ProductListActivity.class);
			Bundle b = new Bundle();
			// The bundle returned by addInheritedExtras replaces the new one, and later puts are
			// added to that result.
			b = addInheritedExtras(b);
			intent.putExtras(b);
			// The A-Z tab sets no hide_actionbar extra, so ProductListActivity falls back to its
			// default of hiding its own action bar.
			tabHost.addTab(tabHost.newTabSpec("tab_atoz").setIndicator(buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, filter.getIcon()), filter.getName())).setContent(intent));
		}
		// build Categories
		FilterConfig[] filters = {
				productConfig.getCategory1(),
				productConfig.getCategory2(),
				productConfig.getCategory3(),
				productConfig.getCategory4()
		};
		for (FilterConfig exFilter : filters) {
			if(exFilter.isEnabled()) {
				mCategories.put("tab_cat_"+exFilter.getName(), exFilter.getName());
				Intent intent = new Intent(this, CategoryListActivity.class);
				Bundle b = new Bundle();
				b = addInheritedExtras(b);
				b.putInt("category_type", CategoryListActivity.PRODUCT_CATEGORY);
				b.putString("parent_category", exFilter.getCategory());
				// Category children hide their own action bar; this activity's bar holds the title
				// and search.
				b.putBoolean("hide_actionbar", true);
				intent.putExtras(b);
				tabHost.addTab(tabHost.newTabSpec("tab_cat_"+exFilter.getName()).setIndicator(buildBottomIndicator(AppConfig.getIconDrawableIdTab(this, exFilter.getIcon()), exFilter.getName())).setContent(intent));
			}
		}
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// category tabs report to the product categories analytics category
				String category = mCategories.get(tabId);
				// The A-Z tab tag was never added to mCategories, so the lookup returns null and
				// the category analytics call is skipped.
				if(category != null) { //not the a-z list
					Analytics.notifyCategoryOpened(ProductTabsActivity.this, "productcategories", category);
				}
				
				// Sent on every tab change, including the A-Z tab, always with type "category".
				MixPanel.action("filter", new Param("name", tabId), new Param("type", "category"));
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("products", "list");
		super.onResume();
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
		appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_PRODUCTS);
		startSearch(null, false, appDataBundle, false);
		return true;
	}



	/////// INDICATOR STUFF ///////
	
	public void showIndicator(boolean show) {
		// Called by child list activities so their loading state appears in this activity's action
		// bar.
		getActionbar().displayIndicator(show);
	}
	
	
	/////// OTHER LIFECYCLE /////////
	
	@Override
	public String getCurrentWidget() {
		return "products";
	}		
}
