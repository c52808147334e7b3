/*
 * Shows the full interest list as checkable rows and pre-checks the ones the visitor has already
 * chosen, matched by name. The chosen names come from the name field of each object in
 * interestArray. Rows are enabled only when the adapter is editable.
 */
package com.allerio.android.adapters.entity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorProfileInterestsAdapter extends CategoryFilterAdapter {

	List<String> mInterestsList = new ArrayList<String>();
	List<String> mFullInterestsList;
	Boolean mEditable;
	private final Set<Integer> mPreselectedPositions = new HashSet<Integer>();
	
	public VisitorProfileInterestsAdapter(final Activity activity,final int resource, final List<String> objects, Boolean editable, JSONArray interestArray) {
		super(activity, resource, objects);
		
		// This is the same list passed to the base adapter, so a row position indexes the name
		// shown in that row.
		mFullInterestsList = objects;
		mEditable = editable;
		
		for (int j=0; j < interestArray.length(); j++){
			JSONObject o = interestArray.optJSONObject(j);
			if (o != null) {
				mInterestsList.add(o.optString("name"));
			}
		}
		
	}

	@Override
	public boolean isEnabled(int location) {
	    // editable is unboxed here, so it must not be null.
	    return mEditable;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows matching a chosen interest are checked once, on first bind; parent must be a ListView.
		// Rows are never unchecked here.
		if (mInterestsList.contains(mFullInterestsList.get(position)) && mPreselectedPositions.add(position)) 
				{((ListView) parent).setItemChecked(position, true);}
		
		return super.getView(position, convertView, parent);
	}
	

}
