package com.allerio.android.fragments.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorTreeAdapter;

import com.allerio.android.R;
import com.allerio.android.container.FragmentInfo;
import com.allerio.android.fragments.base.AlleRioListFragment;
import com.allerio.android.utils.Log;

/**
 * A common base for all the view helper objects.
 * 
 */
abstract class BaseViewHelper {
	
	/**
	 * Set once in the constructor; subclasses use it to inflate layouts, look up strings and act
	 * as the list click listener.
	 */
	protected final Activity mActivity;
	
	/**
	 * Initialise the view helper with the current parent activity.
	 * @param activity The activity that is using this view helper.
	 */
	public BaseViewHelper(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Creates a standard view for holding a simple list view.
	 * @param adapter the adapter to use for creating the list.
	 * @param tag a tag which can be used as a fragment tag by the calling activity.
	 * @return the new list view, or null if the adapter provided had no items in it.
	 */
	public View createListView(ListAdapter adapter, String tag) {
		View view = null;
		
		// An adapter with no items yields no view, so callers must handle null. The activity must
		// implement AdapterView.OnItemClickListener, or the cast below throws ClassCastException.
		if(adapter.getCount() > 0) {
			view = mActivity.getLayoutInflater().inflate(R.layout.page_generic_list, null);
			
			((ListView)view.findViewById(R.id.list)).setOnItemClickListener((AdapterView.OnItemClickListener)mActivity);
			((ListView)view.findViewById(R.id.list)).setAdapter(adapter);
			((ListView)view.findViewById(R.id.list)).setTag(tag);
        } else {
        	Log.d("MitaTia", "^ BASEVIEWHELPER: Adapter has no views " + tag);
        }
		
		return view;
	}
	
	/**
	 * Creates a fragment for holding a simple list view.
	 * @param adapter the adapter to use for creating the list.
	 * @param tag an identifying tag for this list.
	 * @return the new list fragment, or null if the adapter provided had no items in it.
	 */
	public Fragment createListFragment(ListAdapter adapter, String tag) {
		AlleRioListFragment fragment = null;
		
		// Same empty rule as createListView: no fragment is built for an adapter with zero items.
		if(adapter.getCount() > 0) {
			fragment = new AlleRioListFragment();
			fragment.setAdapterLazyly(adapter, tag);
			// Keeps this fragment instance across activity re-creation such as rotation, so the
			// adapter handed over above stays with it.
			fragment.setRetainInstance(true);
        }
		
		return fragment;
	}
	
	/**
	 * Creates a fragment info object with the given parameters. The fragment info
	 * will represent an instance of {@link AlleRioListFragment} using the
	 * given parameters to display the list data.
	 * @return A fragment info object representing the required list.
	 */
	public FragmentInfo createListFragmentInfo(int entityType, int entityId, String tag) {
		// Key names, and which value goes under which key, must match what AlleRioListFragment
		// reads. Note that entityType is stored as LIST_TYPE.
		Bundle kwargs = new Bundle();
		kwargs.putInt("ENTITY_ID", entityId);
		kwargs.putInt("LIST_TYPE", entityType);
		kwargs.putString("LIST_TAG", tag);
		
		FragmentInfo info = new FragmentInfo(AlleRioListFragment.class, kwargs);
		return info;
	}
	
	/**
	 * Creates a standard view for holding a simple expandable list view.
	 * @param adapter the adapter to use for creating the list.
	 * @param tag a tag which can be used as a fragment tag by the calling activity.
	 * @return the new list view, or null if the adapter provided had no groups in it.
	 */
	public View createExpandableListView(ResourceCursorTreeAdapter adapter, String tag) {
		View view = null;
		
		// Only groups are counted, so a list whose groups all have no children still gets a view.
		// The activity must implement ExpandableListView.OnChildClickListener, or the cast throws.
		if(adapter.getGroupCount() > 0) {
			view = mActivity.getLayoutInflater().inflate(R.layout.page_generic_expandablelist, null);
			
			((ExpandableListView)view.findViewById(R.id.list)).setOnChildClickListener((ExpandableListView.OnChildClickListener)mActivity);
			((ExpandableListView)view.findViewById(R.id.list)).setAdapter(adapter);
			((ExpandableListView)view.findViewById(R.id.list)).setTag(tag);
        }
		
		return view;
	}
}
