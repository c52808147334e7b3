package com.allerio.android.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;

/**
 * List fragment whose adapter can be handed over before the list view exists and attached later,
 * in onActivityCreated.
 */
public class AlleRioListFragment extends ListFragment implements AdapterView.OnItemClickListener {
	
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Instance Variables ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	
	// Adapter set to the view when we are ready to show it
	private ListAdapter mListAdapter;
	// Tag to set to the view when we are ready to show it
	private String mTag;
	
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Constants ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	
	public static final String EXTRA_ENTITY_ID = "ENTITY_ID"; // Entity ID to launch the list with
	/**
	 * The TYPE_* constants below are plain identifiers and must stay distinct from one another.
	 */
	public static final String EXTRA_LIST_TYPE = "LIST_TYPE"; // Type of list to create
	public static final String EXTRA_LIST_TAG = "LIST_TAG";
	
	// Types
	public static final int TYPE_POI_DETAILS 		= 500;
	public static final int TYPE_EXHIBITOR_DETAILS 	= 1000;
	public static final int TYPE_SPEAKER_DETAILS	= 1500;
	
	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Life Cycle Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list view exists only after super runs, so this call must come before any
		// getListView() call.
		super.onActivityCreated(savedInstanceState);
		
		// Make sure the view has not already been assigned its adapter
		if(getListView().getAdapter() == null) {
			// Is there an adapter ready to assign to the list view?
			if(mListAdapter != null) {
				// Set the click listener the view and set its adapter and tag
				getListView().setOnItemClickListener(this);
				// The tag is applied only together with a lazily supplied adapter; an adapter
				// already on the list skips it.
				getListView().setTag(mTag);
				// If setAdapterLazyly is called after this point, nothing here attaches that
				// adapter.
				setListAdapter(mListAdapter);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a placeholder entry before super runs, so the saved state bundle is never empty.
		outState.putString("fixForBug#19211", "possibleFixForBug#19211");
		super.onSaveInstanceState(outState);
	}

	//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Datastore Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	
	public void setAdapterLazyly(ListAdapter listAdapter, String listViewTag) {
		// Only stores the values; they take effect in onActivityCreated, and only if the list has
		// no adapter yet.
		mListAdapter = listAdapter;
		mTag = listViewTag;
	}
	
	/**
	 * @return the AppConfig object for this app.
	 */
	public AppConfig getConfig() {
		// Needs an attached activity; getActivity() is null otherwise.
		return getDataStore(getActivity()).getConfig(getActivity(), false);
	}
	
	public static Datastore getDataStore(Context context) {
		return DataStoreSingleton.getInstance(context);
	}
	
	public static void startActivityCarefully(final Context context, final Intent intent) {
		AlleRioActivity.startActivityCarefully(context, intent);
	}

	/**
	 * Does nothing by default; subclasses override it to handle the clicks this class registers.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
