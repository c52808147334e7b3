package com.allerio.android.adapters.entity;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists category (filter or interest) names, one row each, for multiple-choice lists.
 */
public class CategoryFilterAdapter extends ArrayAdapter<String> {

	public CategoryFilterAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}
}
