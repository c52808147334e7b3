package com.allerio.android.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The RSS rows of the fragment version of the news screen; the same as the news screen's adapter.
 */
public class RssAdapter extends com.allerio.android.adapters.newsandsocial.RssAdapter {

	public RssAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			boolean isRssFeedWidget, long namespace) {
		super(context, data, resource, from, to, isRssFeedWidget, namespace);
	}
}
