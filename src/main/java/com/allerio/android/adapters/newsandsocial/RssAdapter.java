/*
 * Rows of RSS items. SimpleAdapter hands each bound view to setViewImage or setViewText, and these
 * overrides change only the views with the photo and date ids. Photo addresses go to an
 * ImageLoader that lives as long as the adapter, and date texts are reformatted for display.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;

import java.util.List;
import java.util.Map;

/**
 * Rows of an RSS feed: title, publication date and thumbnail. A row without a thumbnail shows the
 * placeholder, except in the RSS feed widget, where the image is hidden.
 */
public class RssAdapter extends SimpleAdapter {

	public ImageLoader imageLoader;

	private boolean mIsRssFeedWidget;

	public RssAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			boolean isRssFeedWidget, long namespace) {
		super(context, data, resource, from, to);
		mIsRssFeedWidget = isRssFeedWidget;
		// The loader gets the application context and the namespace as text, so namespace 42
		// becomes "42".
		imageLoader = new ImageLoader(context.getApplicationContext(), "" + namespace);
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the loader's thread when the adapter is collected.
		imageLoader.stopThread();
		super.finalize();
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (v.getId() == R.id.photo) {
			// Setting the placeholder first clears any image a reused row still shows from an
			// earlier item.
			v.setImageResource(R.drawable.image_placeholder);
			if (value != null && value.length() > 0) {
				v.setVisibility(View.VISIBLE);
				v.setTag(value);
				imageLoader.displayImage(value, v);
			} else {
				v.setTag(null);
				imageLoader.displayImage(null, v);
				v.setVisibility(mIsRssFeedWidget ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.date) {
			// Only the date view is reformatted, using longDayFormat; every other text is bound as
			// usual.
			v.setText(ScheduleUtils.doRSSLocalTimeFormat(ScheduleUtils.longDayFormat, text));
		} else {
			super.setViewText(v, text);
		}
	}
}
