/*
 * Cursor adapter for a list of apps that builds and fills each row itself in getView, bypassing
 * newView and bindView, which here do nothing. Each row shows an icon loaded asynchronously, the
 * name, strap line, event location and formatted start and end dates. A row gets the featured
 * background when its isFeatured column is 1. Row ids come from the app column rather than the
 * cursor row id.
 */
package com.allerio.android.adapters.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AppsAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private Cursor c;
	
	/**
	 * Shared by every instance and used for both date columns through ScheduleUtils.doFormat.
	 */
	@SuppressLint("SimpleDateFormat")
	public static DateFormat dayFormat = new SimpleDateFormat("d MMM yyyy");
	
	public AppsAdapter(Context context, Cursor c, long namespace) {
		super(context, c);
		imageLoader = new ImageLoader(context.getApplicationContext(), namespace+"");
		mInflater = LayoutInflater.from(context);
		this.c = c;
	}

	/**
	 * Stops the image loader's thread when the adapter is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}
	
	/**
	 * Moves the stored cursor and returns its app column, so the id handed to list callbacks is
	 * the app id.
	 */
	@Override
	public long getItemId(int position) {
		c.moveToPosition(position);
		return c.getLong(c.getColumnIndexOrThrow("app"));
	}


	/**
	 * getView below inflates and fills rows without calling super, so getView does not reach these
	 * two methods.
	 */
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		//no-op
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView strapLine;
		TextView location;
		TextView startDate;
		TextView endDate;
		View row;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        String s;
        
		// A fresh row caches its child views in a ViewHolder stored as the view's tag; recycled
		// rows reuse the holder and skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_entity_app, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.strapLine = (TextView) convertView.findViewById(R.id.strapline);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.startDate = (TextView) convertView.findViewById(R.id.date_from);
			holder.endDate = (TextView) convertView.findViewById(R.id.date_to);
			holder.row = convertView.findViewById(R.id.app_row);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		c.moveToPosition(position);
		
		s = c.getString(c.getColumnIndexOrThrow("iconUrl"));
		// The placeholder is set first so a recycled row does not keep showing the previous app's
		// icon while the new one loads; an empty or null URL passes null to the loader.
		holder.icon.setImageResource(R.drawable.image_placeholder);
		if(s != null && s.length()>0) {
			holder.icon.setTag(s);
			imageLoader.displayImage(s, holder.icon);
		} else {
			holder.icon.setTag(null);
			imageLoader.displayImage(null, holder.icon);
		}
		
		s = c.getString(c.getColumnIndexOrThrow("name"));
		holder.name.setText(s);
		
		s = c.getString(c.getColumnIndexOrThrow("strapLine"));
		holder.strapLine.setText(s);
		
		s = c.getString(c.getColumnIndexOrThrow("eventLocation"));
		holder.location.setText(s);
		
		s = c.getString(c.getColumnIndexOrThrow("eventStartDate"));
		holder.startDate.setText(ScheduleUtils.doFormat(dayFormat, s));
		
		s = c.getString(c.getColumnIndexOrThrow("eventEndDate"));
		final String endDateFormatted = holder.endDate.getContext().getString(R.string.schedule_end_formatter, ScheduleUtils.doFormat(dayFormat, s));
		
		// A result of two characters or fewer after trimming is shown as empty text.
		if(endDateFormatted == null || endDateFormatted.trim().length()<=2){
			holder.endDate.setText("");
		}else{
			holder.endDate.setText(endDateFormatted);
		}
		
		int f = c.getInt(c.getColumnIndex("isFeatured"));
		if (f == 1) {
			//featured
			holder.row.setBackgroundResource(R.drawable.list_item_background_selector_featured);
		} else {
			//not featured
			holder.row.setBackgroundResource(R.drawable.list_item_background_selector);
		}
		return convertView;
	}
}
