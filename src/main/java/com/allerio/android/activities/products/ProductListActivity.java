/*
 * Lists products, either all of them or only favourites, and opens the details screen for a tapped
 * row. Favourites are queried synchronously in onCreate. Otherwise QueryDatabaseTask fills the
 * shared products field on a background thread, and onPostExecute binds the list unless the
 * activity was destroyed in the meantime, in which case it closes the cursor. When the activity is
 * hosted as a tab inside ProductTabsActivity, the loading indicator is shown through the parent's
 * action bar.
 */
package com.allerio.android.activities.products;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;

public class ProductListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

	public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";
	public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
	public static final String REQUEST_SEARCH_EXTRA = "request_search";

	private AlleRioDatabase db;
	private Cursor products;
	private boolean destroyed = false;
	/**
	 * Stays true when the activity starts without extras, so the action bar is hidden by default.
	 */
	private boolean hideActionBar = true;
	private boolean searchRequested = false;
	private String mixPanelWidget = "products";

	boolean isFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_category_list);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			isFavorite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);
			hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, true);
			searchRequested = b.getBoolean(REQUEST_SEARCH_EXTRA, false);
		}

		if (hideActionBar) {
			findViewById(R.id.action_bar).setVisibility(View.GONE);
		} else {
			getActionbar().setTitle(getWidgetConfig().getProducts().getTitle());
			getActionbar().displaySearch(true);

		}

		if (isFavorite) {
			setContentView(R.layout.generic_list);
			getActionbar().setTitle(getWidgetConfig().getMyFavouriteProducts().getTitle());
			mixPanelWidget = "myfavouriteproducts";
		}


		db = getDataStore(this).getDB();

		// force into blocking if on favorites, otherwise kick off a background
		// thread
		if (isFavorite) {
			products = db.getProducts(null, null, null, isFavorite);
			updateUI(isFavorite);
		} else {
			// The flag is copied into a final local so the anonymous task subclass can use it.
			final boolean fav = isFavorite;
			showIndicator();
			setEmptyListText(getString(R.string.loading_format, getConfig().getNoun("products", 1)));
			new QueryDatabaseTask() {
				@Override
				protected void onPostExecute(Boolean result) {
					hideIndicator();
					// The task can finish after onDestroy. onDestroy's close may have run while
					// products was still null, so the cursor is closed here instead of being
					// bound.
					if (destroyed) {
						close(products);
						return;
					}
					updateUI(fav);
					setEmptyListText(R.string.no_data);
				}
			}.execute(isFavorite);
		}
	}

	@Override
	protected void onResume() {
		// Skipped while the background query has not yet assigned the cursor; otherwise the list
		// data is refreshed each time the activity resumes.
		if (products != null) {
			requery(products);
		}
		// Cleared first so the search opens only once, on the first resume after launch.
		if (searchRequested ) {
			searchRequested = false;
			onSearchRequested();
		}
		MixPanel.breadCrumbUpdate(mixPanelWidget, "list");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		close(products);
		super.onDestroy();
	}

	private void updateUI(boolean fav) {

		if (fav) {
			// only do this for favorites
			if (products.getCount() == 0 && (isSecure() == false || isAuthenticated())) {
				UserNotifications.showDefaultToast(this, getString(R.string.msg_no_favorites_format, getConfig().getNoun("products", 1)), false);
				finish();
			}
		}

		ListAdapter adapter = AdapterManager.getProductsListAdapter(this, getConfig(), products);
		setListAdapter(adapter);

		getListView().setFastScrollEnabled(true);
		getListView().setOnItemClickListener(this);

		// Adverts are shown only on the full product list, not on favourites.
		if (!fav) showAdvert(getWidgetConfig().getProducts());
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Moves the shared cursor to the tapped row to read its id, which assumes list positions
		// match cursor rows as they do for an adapter built on this cursor.
		products.moveToPosition(position);
		Intent intent = IntentFactory.getEntityDetailsIntent(this, "products", products.getLong(products.getColumnIndexOrThrow("id")), null);				
		startActivityCarefully(this, intent);
	}


	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
		appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_PRODUCTS);
		startSearch(null, false, appDataBundle, false);
		return true;
	}

	/////// INDICATOR STUFF //////
	
	public void showIndicator() {
		// if this widget has a parent, let it show it
		ProductTabsActivity parentActivity = (ProductTabsActivity) getParent();
		// The cast assumes any parent activity is a ProductTabsActivity; another parent type would
		// throw ClassCastException.
		if (parentActivity != null) {
			parentActivity.showIndicator(true);
		} else {
			showIndicator(true, false);
		}
	}

	public void hideIndicator() {
		ProductTabsActivity parentActivity = (ProductTabsActivity) getParent();
		if (parentActivity != null) {
			parentActivity.showIndicator(false);
		} else {
			showIndicator(false, false);
		}
	}

	/////// OTHER LIFECYCLE ///////
	
	@Override
	public String getCurrentWidget() {
		return isFavorite ? "myfavouriteproducts" : "products";
	}


	/////// OTHER STUFF ////////	
	
	class QueryDatabaseTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... args) {
			// Runs off the UI thread and assigns the shared field, which onPostExecute then reads
			// on the UI thread.
			products = db.getProducts(null, null, null, args[0]);
			return true;
		}
	}
}
