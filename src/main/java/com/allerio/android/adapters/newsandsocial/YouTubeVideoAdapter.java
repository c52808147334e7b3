/*
 * Binds YouTube video entries through SimpleAdapter and adds three conversions. Thumbnails for the
 * video view are loaded through the adapter's ImageLoader. Publish timestamps for the date view
 * become relative time text from StatusDateUtils, and second counts for the duration view become
 * clock text. All other text views fall back to SimpleAdapter's default.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.social.StatusDateUtils;
import com.allerio.android.utils.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Custom adapter for a YouTubeVideo.
 */
public class YouTubeVideoAdapter extends SimpleAdapter {

	/**
	 * These formatters are static and shared by all instances; SimpleDateFormat keeps mutable
	 * state, so calls on them must not overlap across threads.
	 */
	private static DateFormat youtubeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static DateFormat durationFormat = new SimpleDateFormat("mm:ss");

	// Timestamps are UTC and durations must not be shifted by the local offset.
	static {
		youtubeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private StatusDateUtils dateUtils;

	public ImageLoader imageLoader;

	public YouTubeVideoAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, long namespace) {
		super(context, data, resource, from, to);
		dateUtils = StatusDateUtils.getInstance(context);
		imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
	}
	
	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	}
	
	@Override
    public void setViewImage(ImageView v, String value) {
		if (v.getId() == R.id.video) {
			v.setImageResource(R.drawable.image_placeholder);
			if (value != null && value.length() > 0) {
				v.setTag(value);
				imageLoader.displayImage(value, v);
			} else {
				// The tag is cleared so that the view no longer names the previous URL.
				v.setTag(null);
				imageLoader.displayImage(null, v);
			}
		}
    }

	@Override
	public void setViewText(TextView v, String text) {
		if(v.getId() == R.id.date) {
			try {
				// The text must match the pattern, with milliseconds and a literal Z. Otherwise
				// the stack trace is printed and the raw text is shown.
				Date d = youtubeFormat.parse(text);
				String dateString = dateUtils.getTimeDiffString(d.getTime());
				v.setText(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
				v.setText(text);
			}
		} else if(v.getId() == R.id.duration) {
			// text is a duration in seconds, e.g. "125" shows 02:05 and 3725 shows 1:02:05.
			// Non-numeric text throws NumberFormatException.
			long seconds = Long.parseLong(text);
			// Formatting seconds since the epoch in UTC as mm:ss gives the minutes and seconds
			// within the hour. Whole hours drop out and are added as a prefix below.
			Date t = new Date(seconds * 1000);
			String dateString = durationFormat.format(t);
			if (seconds >= 3600) {
				dateString = (seconds / 3600) + ":" + dateString;
			}
			v.setText(dateString);
		} else {
			super.setViewText(v, text);
		}
	}

}
