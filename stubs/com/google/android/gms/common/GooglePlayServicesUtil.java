/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. Play services are not part of this
 * build, so they are always reported missing and the app shows its own fallback page instead of a
 * map.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
