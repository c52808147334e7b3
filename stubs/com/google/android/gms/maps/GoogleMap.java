/*
 * Stand-in for Google Play services' GoogleMap, with the members the app calls. No map exists in
 * this build (SupportMapFragment.getMap() returns null), so nothing implements it.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public interface GoogleMap {

	interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	Marker addMarker(MarkerOptions options);

	void animateCamera(CameraUpdate update);

	void animateCamera(CameraUpdate update, CancelableCallback callback);

	Location getMyLocation();

	void setMyLocationEnabled(boolean enabled);

	void setIndoorEnabled(boolean enabled);

	boolean isIndoorEnabled();

	void setMapType(int type);

	UiSettings getUiSettings();
}
