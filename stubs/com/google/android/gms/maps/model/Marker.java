/*
 * Stand-in for Google Play services' Marker, a marker placed on a GoogleMap. No map exists in
 * this build, so nothing implements it.
 */
package com.google.android.gms.maps.model;

public interface Marker {

	LatLng getPosition();
}
