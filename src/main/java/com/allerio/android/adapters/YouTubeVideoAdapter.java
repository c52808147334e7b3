/*
 * Binds video list rows from maps: the R.id.video image view shows a placeholder and then whatever
 * ImageLoader fetches for its URL, the R.id.date text becomes a relative time from
 * StatusDateUtils, and R.id.duration turns a count of seconds into mm:ss or h:mm:ss. Any other
 * text view gets the default SimpleAdapter binding.
 */
package com.allerio.android.adapters;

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
 * Simple adapter that allows different duration and date formats.
 *
 */
public class YouTubeVideoAdapter extends SimpleAdapter {

	/**
	 * The pattern expects a millisecond field and a literal trailing Z, so a timestamp without
	 * milliseconds fails to parse.
	 */
	private static DateFormat youtubeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static DateFormat durationFormat = new SimpleDateFormat("mm:ss");

	// Timestamps are in UTC and durations must not be shifted by the local offset
	static {
		youtubeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private StatusDateUtils dateUtils;
	public ImageLoader imageLoader;

	public YouTubeVideoAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, long namespace) {

		super(context, data, resource, from, to);
	    dateUtils = StatusDateUtils.getInstance(context);
	    // The namespace reaches ImageLoader as its decimal string.
	    imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
	}

	@Override
	protected void finalize() throws Throwable {
		imageLoader.stopThread();
		super.finalize();
	};

    @Override
    public void setViewImage(ImageView v, String value) {
        if (v.getId() == R.id.video) {
            v.setImageResource(R.drawable.image_placeholder);

            if (value != null && value.length() > 0) {
               v.setTag(value);
               imageLoader.displayImage(value, v);

            } else {
                v.setTag(null);
            }
        }
    }

    @Override
    public void setViewText(TextView v, String text) {
        if (v.getId() == R.id.date) {
            try {
                Date d = youtubeFormat.parse(text);
                String dateString = dateUtils.getTimeDiffString(d.getTime());

                v.setText(dateString);

            } catch (ParseException e) {
                // On a parse failure the view keeps whatever text it already had.
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.duration) {
            // Example: 3725 seconds gives a Date 3725000 ms after the epoch, which formats in UTC
            // as 02:05; since 3725 is at least 3600, the hour count 1 is prefixed, giving 1:02:05.
            long seconds = Long.parseLong(text);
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
