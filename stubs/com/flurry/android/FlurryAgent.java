/*
 * Stand-in for the Flurry analytics library's FlurryAgent. Analytics are not sent from this build,
 * so the session calls do nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
