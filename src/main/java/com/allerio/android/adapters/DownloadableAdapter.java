/*
 * Shows downloadable assets by binding their name, file type and thumbnail columns to the name,
 * asset and photo views. It uses the inherited image and index handling, with "name" as the index
 * column. Each row view is tagged with the row's id value.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.R;
import com.allerio.android.db.DbHelper;

public class DownloadableAdapter extends ImageIndexedCursorAdapter {
	/**
	 * Matched by position with fieldNames: name goes to R.id.name, fileType to R.id.asset and
	 * thumbnailUrl to R.id.photo.
	 */
	private static final int[] views = {
			R.id.name,
			R.id.asset,
			R.id.photo
	};
	
	private static final String[] fieldNames = {
			"name",
			"fileType",
			"thumbnailUrl"
	};
	
	public boolean showImage = true;
	public int imgPlaceholder = R.drawable.image_placeholder;
	private Cursor downloadable;
	
	public DownloadableAdapter(Context context, int layout, Cursor c, long namespace)
	{
		this(context, layout, c, fieldNames, views, "name", namespace);
	}
    public DownloadableAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String alphaIndexColumn, long namespace)
    {
    	// The placeholder resource is passed directly, not through the imgPlaceholder field.
    	super(context, layout, c, from, to, alphaIndexColumn, true, R.drawable.image_placeholder, namespace);
    	downloadable = c;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		
		view.setTag(DbHelper.getStringFromDb(downloadable, "id"));
		
		return view;
	}
	
	@Override
	public final int getCount()
	{
		return downloadable.getCount();
	}
}
