package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.ExhibitorUtils;

/* Currently Extends Simple Adapter, I don't know enough
 * about how this works behind the scenes (how fast it is
 * for example :p) so this could be a complete waste of
 * effort.
 */
public class ExhibitorCursorAdapter extends SimpleCursorAdapter {
	
	/**
	 * The same cursor given to super, read here for each row's isFavourite flag.
	 */
	Cursor c;
	
	public ExhibitorCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.c = c;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			View c = convertView.findViewById(R.id.color_indicator);
			if (c != null) {
				// Resets a recycled row's colour indicator before binding.
				c.setBackgroundResource(R.color.schedule_item);
			}
		}
		View view = super.getView(position, convertView, parent);
		// The layout must contain favourite_star and the cursor an isFavourite column, or this
		// throws.
		View f = view.findViewById(R.id.favourite_star);
		c.moveToPosition(position);
		// Only the value 1 shows the star.
		if (c.getInt(c.getColumnIndexOrThrow("isFavourite")) == 1) {
			f.setVisibility(View.VISIBLE);
		} else {
			f.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// ExhibitorUtils gets the first chance; a false return falls back to the default binding.
		if (!ExhibitorUtils.mapListImageView(v, value))
		{
			super.setViewImage(v, value);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (!ExhibitorUtils.mapListTextView(v, text))
		{
			super.setViewText(v, text);
		}
	}

}
