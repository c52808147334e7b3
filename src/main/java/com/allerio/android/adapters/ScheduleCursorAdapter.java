/*
 * Binds schedule rows from a cursor through SimpleCursorAdapter. Text binding goes first to
 * ScheduleUtils, and a star or meeting icon is added to favourite rows. The adapter keeps its own
 * reference to the cursor and moves it to a row before reading the track and isFavourite columns.
 * Rows with a null track are disabled.
 */
package com.allerio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.ScheduleUtils;

public class ScheduleCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private final int mColorTransparent;
	private int meetingResId;
	private int favouriteResId;
	private boolean displayFavIndicator;
	private Cursor c;

    public ScheduleCursorAdapter(Context applicationContext,
	                             int layout, Cursor c,
	                             String[] from, int[] to,
	                             boolean displayFavIndicator)
	{
		super(applicationContext, layout, c, from, to);
		this.c = c;
		this.displayFavIndicator = displayFavIndicator;
		context = applicationContext;
		meetingResId = R.drawable.meeting;
		favouriteResId = R.drawable.ic_action_blue_important;

        mColorTransparent = applicationContext.getResources().getColor(android.R.color.transparent);
	}
	
	/**
	 * A row is clickable only when its track column is non-null; this moves the shared cursor to
	 * the given position as a side effect.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		c.moveToPosition(position);
		String track = c.getString(c.getColumnIndexOrThrow("track"));
		return track != null;
	}
	
	/**
	 * Call ScheduleUtils.mapListTextView(Context, TextView, String) for each row 
	 */
	@Override
	public void setViewText(TextView v, String text)
	{
		// Plain text binding is used only when ScheduleUtils reports that it did not handle this
		// view.
		if (ScheduleUtils.mapListTextView(context, v, text) == false)
		{
			super.setViewText(v, text);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Resets a recycled row's colour indicator before binding; the colour call comes second,
		// so the indicator ends up transparent.
		if(convertView != null)
		{
            convertView.findViewById(R.id.color_indicator).setBackgroundResource(R.color.schedule_item);
			convertView.findViewById(R.id.color_indicator).setBackgroundColor(mColorTransparent);
		}

		View view = super.getView(position, convertView, parent);

		ImageView f = (ImageView) view.findViewById(R.id.favourite_star);

		// Favourites in the "My Meetings" track show the meeting icon, and other favourites show
		// the star. The icon is hidden explicitly in every other case so that a recycled row never
		// keeps it.
		if (displayFavIndicator) {
			// Repositions the cursor to this row before reading its columns.
			this.c.moveToPosition(position);
			if (this.c.getInt(this.c.getColumnIndexOrThrow("isFavourite")) == 1) {

				String track = this.c.getString(this.c.getColumnIndexOrThrow("track"));
				if (track != null && track.equals("My Meetings")) {
					f.setImageResource(meetingResId);
				} else {
					f.setImageResource(favouriteResId);
				}

				f.setVisibility(View.VISIBLE);
			} else {
				f.setVisibility(View.GONE);
			}
		} else {
			f.setVisibility(View.GONE);
		}

		return view;
	}

}
