package com.allerio.android.mapping.d2;

/**
 * Keeps the 2D map's scale factor within the allowed zoom range.
 */
public class ZoomHelper {

	public static final float MIN_ZOOM = 0.2f;
	public static final float MAX_ZOOM = 2.0f;

	public static float limitZoom(float scale) {
		if (scale < MIN_ZOOM) {
			return MIN_ZOOM;
		}
		if (scale > MAX_ZOOM) {
			return MAX_ZOOM;
		}
		return scale;
	}
}
