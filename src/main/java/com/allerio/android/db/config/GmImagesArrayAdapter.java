/*
 * Preview list of grid icon names for a single icon set. ArrayAdapter inflates or reuses each row
 * and writes the name into line1. getView then fills in the rest of the row from ResourceMaps.
 */
package com.allerio.android.db.config;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;

/**
 * Lists grid icon names with the icon each one gets in the given icon set, tinted and underlaid
 * the way the dashboard shows it.
 */
public class GmImagesArrayAdapter extends ArrayAdapter<String> {

	private final Activity mActivity;
	private final String mIconSet;

	public GmImagesArrayAdapter(Activity activity, String[] iconNames, String iconSet) {
		super(activity, R.layout.list_item_two_lines_with_image, R.id.line1, iconNames);
		this.mActivity = activity;
		this.mIconSet = iconSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		String name = getItem(position);

		((TextView) v.findViewById(R.id.line2)).setText(mIconSet + "_" + name);

		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(ResourceMaps.getGridIcon(mActivity, mIconSet, name));

		Integer colour = ResourceMaps.getColourFilterColourId(mIconSet, null);
		// Each branch sets or clears the filter so a reused row never keeps the previous row's
		// tint.
		if (colour == null) {
			icon.setColorFilter(null);
		} else {
			icon.setColorFilter(mActivity.getResources().getColor(colour), PorterDuff.Mode.MULTIPLY);
		}

		int underlay = ResourceMaps.getGridUnderlay(mActivity, mIconSet);
		// Clearing the background for NO_UNDERLAY removes an underlay left on a reused row.
		if (underlay == MitaTiaModule.NO_UNDERLAY) {
			icon.setBackgroundDrawable(null);
		} else {
			icon.setBackgroundResource(underlay);
		}
		return v;
	}
}
