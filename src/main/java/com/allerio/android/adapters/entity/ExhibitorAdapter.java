/*
 * Exhibitor list adapter that adds one step to the shared row setup: the divider between location
 * and type is shown only when both have text.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.config.features.IGmListModifier;
import com.allerio.android.utils.string.StringUtils;

class ExhibitorAdapter extends EntityImageIndexedCursorAdapter {

	public ExhibitorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndex, IGmListModifier featureConfig, long namespace) {
		super(context, layout, c, from, to, alphaIndex, featureConfig, namespace);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		toggleDivider(v);
		return v;
	}
	
	private void toggleDivider(View convertView){
		
		TextView location = (TextView) convertView.findViewById(R.id.location);
		TextView type = (TextView) convertView.findViewById(R.id.type);

		boolean hasLocation = StringUtils.has(location);
		boolean hasType = StringUtils.has(type);
		
		// Visibility is set both ways on every call so a recycled row does not keep the previous
		// exhibitor's divider state; location alone or type alone hides it.
		if(hasLocation && hasType){
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
	}
}
