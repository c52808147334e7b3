/*
 * Binds rows of an app list from a cursor into inflated list_item_app rows. Each row shows an icon
 * loaded by ImageLoader, a name, strap line, location, a formatted start date, an optional end
 * date and a featured background. getView does all inflation and binding itself, reusing a
 * ViewHolder stored in each row's tag. The cursor passed to the constructor is kept in a field,
 * and getView and getItemId move it to the requested position before reading it.
 */
package com.allerio.android.adapters;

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

	/**
	 * Holds the child views of one row and is stored as the row's tag, so a recycled row skips the
	 * repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView strapLine;
		TextView location;
		TextView startDate;
		TextView endDate;
		View row;
	}
	
	/**
	 * Static and shared by every instance; it formats a date as day, abbreviated month and
	 * four-digit year.
	 */
	public static DateFormat dayFormat = new SimpleDateFormat("d MMM yyyy");
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private Cursor c;
	
	public AppsAdapter(Context context, Cursor c, long namespace) {
		super(context, c);
		// The loader receives the application context rather than the caller's context, and the
		// namespace converted to a decimal string.
		imageLoader = new ImageLoader(context.getApplicationContext(), ""+namespace);
		mInflater = LayoutInflater.from(context);
		this.c = c;
	}
	
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}

	/**
	 * Returns the row's "app" column as the item id rather than the position;
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no such column.
	 */
	public long getItemId(int position) {
		c.moveToPosition(position);
		return c.getLong(c.getColumnIndexOrThrow("app"));
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_app, null);

            // Creates a ViewHolder and stores references to the child views
            // we want to bind data to.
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
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }
    	
    	c.moveToPosition(position);
    	
    	String value = c.getString(c.getColumnIndexOrThrow("iconUrl"));
		// The placeholder is set first so a recycled row does not keep the previous row's icon.
		// The tag records which URL this ImageView is meant to show, and it is reset to null when
		// the row has no URL.
		holder.icon.setImageResource(R.drawable.image_placeholder);
    	if (value != null && value.length() > 0) {
    		holder.icon.setTag(value);
    		imageLoader.displayImage(value, holder.icon);
    	} else {
    		holder.icon.setTag(null);
    	}
    	
    	value = c.getString(c.getColumnIndexOrThrow("name"));
    	holder.name.setText(value);
    	
    	value = c.getString(c.getColumnIndexOrThrow("strapLine"));
    	holder.strapLine.setText(value);
    	
    	value = c.getString(c.getColumnIndexOrThrow("eventLocation"));
    	holder.location.setText(value);
    	
    	value = c.getString(c.getColumnIndexOrThrow("eventStartDate"));
    	holder.startDate.setText(ScheduleUtils.doFormat(dayFormat, value));
    	
    	value = c.getString(c.getColumnIndexOrThrow("eventEndDate"));
    	// The formatted end date is wrapped in the schedule_end_formatter string. It is shown only
    	// when the trimmed result is longer than two characters; otherwise the field is cleared.
    	String endDate = holder.endDate.getContext().getString(R.string.schedule_end_formatter, ScheduleUtils.doFormat(dayFormat, value));
    	if (endDate != null && endDate.trim().length() > 2) {
    		holder.endDate.setText(endDate);
    	} else {
    		holder.endDate.setText("");
    	}
    	
    	// Only an isFeatured value of exactly 1 gets the featured selector; this lookup uses
    	// getColumnIndex, not the throwing variant.
    	final int featured = c.getInt(c.getColumnIndex("isFeatured"));
        if (featured == 1)
        	holder.row.setBackgroundResource(R.drawable.list_item_background_selector_featured);
        else
        	holder.row.setBackgroundResource(R.drawable.list_item_background_selector);
    	
    	return convertView;
    }
	
	/**
	 * getView is overridden and never calls these, so the CursorAdapter newView and bindView path
	 * is not used; both methods are empty.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// do nothing
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// do nothing
		return null;
	}

}
