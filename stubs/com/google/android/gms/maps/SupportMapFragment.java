/*
 * Stand-in for Google Play services' SupportMapFragment, a support-library Fragment that shows a
 * map. Play services are not part of this build: there is never a map, so getMap() returns null.
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

	public final GoogleMap getMap() {
		return null;
	}
}
