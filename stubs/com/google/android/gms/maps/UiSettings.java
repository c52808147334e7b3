/*
 * Stand-in for Google Play services' UiSettings of a GoogleMap. No map exists in this build, so
 * nothing implements it.
 */
package com.google.android.gms.maps;

public interface UiSettings {

	void setMyLocationButtonEnabled(boolean enabled);

	void setCompassEnabled(boolean enabled);
}
