/*
 * Builds list views of app references from the primary datastore's database, either for one of two
 * fixed tabs or for one category's subcategories and apps. Each cursor it opens is stored in
 * mCursorList while its adapter still reads from it. clear() closes all of them at once, so views
 * built earlier stop showing data once clear has run.
 */
package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.adapters.entity.AppsAdapter;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.SessionUtils;

import java.util.ArrayList;

public class MultiEventViewHelper extends BaseViewHelper {
	/**
	 * Values accepted by addAppsListView(int); each is paired with the TAG constant used as that
	 * list's tag.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_UPCOMING = 1;
	
	public static final String TAG_ALL = "tab_all";
	public static final String TAG_UPCOMING = "tab_upcoming";
	
	private final AlleRioDatabase db;
	private final long mNamespace;
	
	/**
	 * Collects every cursor handed to an adapter so that clear() can close it later; cleared, not
	 * replaced, on each clear() call.
	 */
	private ArrayList<Cursor> mCursorList;
	
	public MultiEventViewHelper(Activity activity, long namespace) {
		super(activity);
		
		db = DataStoreSingleton.getInstance(activity).getDB(Datastore.DATA_INSTANCE_PRIMARY);
		mCursorList = new ArrayList<Cursor>();
		mNamespace = namespace;
	}
	
	/**
	 * An empty cursor adds neither the header nor the adapter, so empty sections leave no stray
	 * header.
	 */
	private void addAppsListSection(Cursor appRefs, String label, MergeAdapter adapter) {
		
		if(appRefs.getCount() > 0) {
			ListAdapter appsAdapter = new AppsAdapter(mActivity, appRefs, mNamespace);
			adapter.addView(SessionUtils.getListSectionHeader(label, mActivity));
			adapter.addAdapter(appsAdapter);
		}
	}
	
	/**
	 * creates a list view representing the required data.
	 * @param type which list should be shown.
	 * @return a list view with the required data.
	 */
	public View addAppsListView(int type) {
		View view;
		// Any other value yields null. Each valid call opens new cursors that stay open until
		// clear().
		switch(type) {
		case TYPE_ALL:
			view = createListView(getAllEventsAdapter(), TAG_ALL);
			break;
		case TYPE_UPCOMING:
			view = createListView(getUpcomingEventsAdapter(), TAG_UPCOMING);
			break;
		default:
			view = null;
			break;
		}
		
		return view;
	}
	
	private ListAdapter getUpcomingEventsAdapter() {
		Cursor appRefs = db.getAppRefs(null, null, true);		
		ListAdapter adapter = new AppsAdapter(mActivity, appRefs, mNamespace);
		mCursorList.add(appRefs);
		
		return adapter;
	}
	
	private ListAdapter getAllEventsAdapter() {
		MergeAdapter adapter = new MergeAdapter();
		AppConfig secondConfig = null;
		
		String multiEventNoun = DataStoreSingleton.getInstance(mActivity).getPrimaryConfig(mActivity, false).getNoun(
				"multievent", 1);
		
		// When multi-event is active and a secondary config exists, that app gets its own top
		// section, and its namespace is excluded from the two sections below. Otherwise nothing is
		// excluded.
		if(DataStoreSingleton.getInstance(mActivity).isMultiEventActive()) {
			secondConfig = DataStoreSingleton.getInstance(mActivity).getSecondaryConfig(mActivity, false);
			
			if(secondConfig != null) {
				Cursor appRefs = db.getAppRef(secondConfig.getNamespace());
				addAppsListSection(appRefs, mActivity.getString(R.string.event_currently_select), adapter);
				mCursorList.add(appRefs);
			} else {
				Log.w("MitaTia", "^ MULTI: Error getting secondary config!");
			}
		}
		
		Long excludedNamespace;
		if(secondConfig == null) {
			excludedNamespace = null;
		} else {
			excludedNamespace = secondConfig.getNamespace();
		}
		
		Log.d("MitaTia", "^ MULTI: Excluding: " + excludedNamespace);
		
		// The featured and all queries differ only in their last two flags, so their order here
		// fixes the section order on screen.
		Cursor appRefs = db.getAppRefs(excludedNamespace, null, null,
				false, true, false);
		addAppsListSection(appRefs, mActivity.getString(R.string.featured_format, multiEventNoun), adapter);
		mCursorList.add(appRefs);
		
		appRefs = db.getAppRefs(excludedNamespace, null, null,
				false, false, true);
		addAppsListSection(appRefs, mActivity.getString(R.string.all_format, multiEventNoun), adapter);
		mCursorList.add(appRefs);
		
		return adapter;
	}
	
	public View addAppsListView(String category) {
		
		// Subcategories are placed above the apps in the merged list. The list is tagged with the
		// category and is null when both cursors are empty.
		Cursor subCat = db.getChildCategories(4, category);
		Cursor appRefs;
		if(category != null) {
			appRefs = db.getAppRefs(category, null, false);
		} else {
			appRefs = db.getAppRefs("zzz", null, false);
		}
		
		ListAdapter subCategoryAdapter = new SimpleCursorAdapter(mActivity, R.layout.list_item_exhibitor_category,
				subCat, new String[]{"name"},
				new int[]{android.R.id.text1});
		
		ListAdapter appsAdapter = new AppsAdapter(mActivity, appRefs, mNamespace);
		MergeAdapter mergeAdapter = new MergeAdapter();
		mergeAdapter.addAdapter(subCategoryAdapter);
		mergeAdapter.addAdapter(appsAdapter);
		
		mCursorList.add(appRefs);
		mCursorList.add(subCat);
		
		return createListView(mergeAdapter, category);
	}
	
	/**
	 * Skips null and already closed cursors, so clear() can run more than once without failing.
	 */
	private void close(Cursor c) {
		if(c != null && !c.isClosed()) {
			c.close();
		}
	}
	
	/**
	 * Clear all resources claimed by the view helper.
	 */
	public void clear() {
		for(Cursor c:mCursorList) {
			close(c);
		}
		mCursorList.clear();
	}
}
