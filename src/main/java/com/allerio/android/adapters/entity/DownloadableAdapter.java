/*
 * Cursor adapter for downloadable items that tags each row view with the item's id column and
 * reports its count straight from the cursor it was built with.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.db.DbHelper;
import com.allerio.android.db.config.features.IGmListModifier;

public class DownloadableAdapter extends EntityImageIndexedCursorAdapter{

	private final Cursor mCursor;

	public DownloadableAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndex, IGmListModifier featureConfig, long namespace) {
		super(context, layout, c, from, to, alphaIndex, featureConfig, namespace);
		mCursor = c;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Reads the constructor cursor, which super.getView has just moved to this position.
		v.setTag(DbHelper.getStringFromDb(mCursor, "id"));
		return v;
	}
	
	@Override
	public final int getCount() {
		return mCursor.getCount();
	}
	
	
}
