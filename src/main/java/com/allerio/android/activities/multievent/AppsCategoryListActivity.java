/*
 * Shows one scrolling list of a parent category's child categories, followed by the app references
 * filed under that parent. onCreate reads the parent category and an action-bar flag from the
 * intent extras and opens two cursors on the primary data instance. It then joins their adapters
 * in a MergeAdapter and passes each click to MultiEventHelper with its merged position. The
 * activity owns both cursors: onResume requeries only the app cursor, and onDestroy closes both.
 */
package com.allerio.android.activities.multievent;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.adapters.entity.AppsAdapter;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.MultiEventHelper;

/**
 * Apps category list
 */
public class AppsCategoryListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

	/** The parent category (multi-event master page) */
	public static final String PARENT_CATEGORY_EXTRA = "parent_category";

	/** The category (app) type */
	public static final String CATEGORY_TYPE_EXTRA = "category_type";

	/** Hide actionbar */
	public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";

	/**
	 * Primary data instance database; it must be assigned before either cursor is queried in
	 * onCreate.
	 */
	private AlleRioDatabase db;
	private MergeAdapter mergeAdapter;
	/**
	 * Stays null unless the extra is present; it is used both as the action-bar title and as the
	 * filter for both queries.
	 */
	private String parentCategory = null;
	private boolean hideActionBar = false;
	private final String categoryColumnName = "name";

	/**
	 * Cursor of app references; the activity owns it, requeries it on resume and closes it on
	 * destroy.
	 */
	private Cursor data;
	/**
	 * Cursor of child categories; it is loaded once in onCreate and closed in onDestroy.
	 */
	private Cursor dataCategories;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_category_list);

		// Log onCreate
		Log.d("MitaTia", "^ MULTI: onCreate " + getClass().getName());

		// Extras can be null when the activity is started without any, leaving a null parent and a
		// visible action bar.
		final Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// The containsKey check keeps the null default rather than relying on getString for a
			// missing key.
			if(b.containsKey(PARENT_CATEGORY_EXTRA))
				parentCategory = b.getString(PARENT_CATEGORY_EXTRA);

			hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, false);
		}

		if (hideActionBar) {
			findViewById(R.id.action_bar).setVisibility(View.GONE);
		}
		else {
			// Only set when the bar is shown; the title can be null if no parent category was
			// passed.
			getActionbar().setTitle(parentCategory);
		}

		db = getDataStore(this).getDB(Datastore.DATA_INSTANCE_PRIMARY);

		// Hide advert
		hideAdvert();

		// Retrieve categories to display
		dataCategories = db.getChildCategories(CategoryListActivity.APPREF_CATEGORY, parentCategory);

		// Retrieve data to display
		if (parentCategory != null)
			data = db.getAppRefs(parentCategory, null, false);
		else
			data = db.getAppRefs("zzz", null, false);

		// Each category row shows only the name column, mapped into text1 of the row layout.
		ListAdapter adapterCategories = new SimpleCursorAdapter(this, R.layout.list_item_exhibitor_category, dataCategories,
				new String[] { "name" }, new int[] { android.R.id.text1 });

		ListAdapter adapterData = new AppsAdapter(this, data, getConfig().getNamespace());

		// Setup MergeAdapter
		mergeAdapter = new MergeAdapter();
		// Adapter order sets row order: with 3 categories and 5 apps the list has 8 rows,
		// categories at 0 to 2 and apps at 3 to 7.
		mergeAdapter.addAdapter(adapterCategories);
		mergeAdapter.addAdapter(adapterData);

		setListAdapter(mergeAdapter);
		// Click positions are merged positions, so the handler must tell category rows from app
		// rows by position or adapter.
		getListView().setOnItemClickListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		Log.d("MitaTia", "^ MULTI: " + this.getClass().getSimpleName() + " onDestroy()");
		// Both cursors are closed before super.onDestroy so neither outlives the activity.
		close(data);
		close(dataCategories);

		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView< ? > l, View v, int position, long id) {
		MultiEventHelper.onItemClick(this, l, v, position, id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		// Only the app cursor is refreshed; the category cursor keeps what onCreate loaded.
		requery(data);

		// Update BreadCrumb
		MixPanel.breadCrumbUpdate("multieventselector", "category");
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showIndicator(boolean visible, boolean refreshActive) {
		super.showIndicator(visible, refreshActive);
	}

	@Override
	public String getCurrentWidget() {
		// Same widget id as MultiEventSelectorActivity.
		return "multieventselector";
	}
}
