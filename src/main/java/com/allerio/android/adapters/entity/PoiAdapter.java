/*
 * Point-of-interest adapter that tags each row with its id and replaces the bound location text
 * with an address built from the address columns.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.config.features.IGmListModifier;
import com.allerio.android.utils.string.StringUtils;

class PoiAdapter extends EntityImageIndexedCursorAdapter {

	private Cursor mCursor;

	public PoiAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndex, IGmListModifier featureConfig, long namespace) {
		super(context, layout, c, from, to, alphaIndex, featureConfig, namespace);
		mCursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		v.setTag(DbHelper.getStringFromDb(mCursor, "id"));
		TextView location = (TextView) v.findViewById(R.id.location);

		location.setText(getAddressString());
		
		// Runs again because super.getView decided row2's visibility before the address replaced
		// the location text.
		toggleMiddleRow(v);
		return v;
	}
	
	
	
	private String getAddressString() {
		String address = DbHelper.getStringFromDb(mCursor, "address_address1");
		String postCode = DbHelper.getStringFromDb(mCursor, "address_postCode");
		
		// An address without a postcode is trimmed on its own, and a postcode without an address
		// gives an empty string; for example " A " and " B " give "A, B".
		if(StringUtils.has(address)) {
			if(StringUtils.has(postCode)) {
				address = address.trim() + ", " + postCode.trim();
			} else {
				address = address.trim();
			}
		} else {
			address = "";
		}
		
		return address;
	}
}
