/*
 * Session list adapter over a cursor. Text views go through ScheduleUtils.mapListTextView first,
 * rows with a null track are disabled, and a favourite or meeting icon is shown when favourites
 * are requested. getView clears the colour indicator on recycled rows before the superclass binds
 * the new row.
 */
package com.allerio.android.adapters.entity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.ScheduleUtils;

class ScheduleCursorAdapter extends SimpleCursorAdapter {

	private int meetingResId;
	private int favouriteResId;
	private Cursor c;
	private boolean displayFavIndicator;
	private Context context;
	private final int mColorTransparent;
	
	public ScheduleCursorAdapter(Context applicationContext, int layout, Cursor c, String[] from, int[] to, boolean displayFavIndicator) {
		super(applicationContext, layout, c, from, to);
		this.c = c;
		this.displayFavIndicator = displayFavIndicator;
		context = applicationContext;
		meetingResId = R.drawable.meeting;
		favouriteResId = R.drawable.ic_action_blue_important;
        mColorTransparent = applicationContext.getResources().getColor(android.R.color.transparent);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Moves the shared cursor as a side effect, so its position afterwards is this row.
		c.moveToPosition(position);
		String track = c.getString(c.getColumnIndexOrThrow("track"));
		if(track!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setViewText(TextView v, String text) {
		// The default binding runs only when mapListTextView returns false, that is, when it did
		// not handle the view.
		if (!ScheduleUtils.mapListTextView(context, v, text)) {
			super.setViewText(v, text);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String track;
		
		if(convertView!=null) {
			// Resets a recycled row's indicator to transparent before the new row's colour column
			// is bound.
			View indicator = convertView.findViewById(R.id.color_indicator); 
        	indicator.setBackgroundResource(R.color.schedule_item);
        	indicator.setBackgroundColor(mColorTransparent);
        }
		
		View view = super.getView(position, convertView, parent);
		
		ImageView favourite = (ImageView) view.findViewById(R.id.favourite_star);
		
		// Icon rules: isFavourite 1 with track "My Meetings" shows the meeting icon, and any other
		// favourite shows the favourite icon; every other case hides the star.
		if (displayFavIndicator) {
			c.moveToPosition(position);
			if (c.getInt(c.getColumnIndexOrThrow("isFavourite")) == 1) {
				track = c.getString(c.getColumnIndexOrThrow("track"));
				if (track!=null && track.equals("My Meetings")) {
					favourite.setImageResource(meetingResId);
				} else {
					favourite.setImageResource(favouriteResId);
				}
				favourite.setVisibility(View.VISIBLE);
			} else {
				favourite.setVisibility(View.GONE);
			}
		} else {
			favourite.setVisibility(View.GONE);
		}
		
		return view;
	}
	
}
