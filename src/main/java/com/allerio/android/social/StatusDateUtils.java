package com.allerio.android.social;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Turns a status or video timestamp into a relative text such as "5 minutes ago".
 */
public class StatusDateUtils {

	private static StatusDateUtils sInstance;

	private StatusDateUtils() {
	}

	public static synchronized StatusDateUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StatusDateUtils();
		}
		return sInstance;
	}

	/**
	 * @param millis the time in milliseconds since the epoch
	 * @return the time from then until now, e.g. "3 hours ago"
	 */
	public String getTimeDiffString(long millis) {
		return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
