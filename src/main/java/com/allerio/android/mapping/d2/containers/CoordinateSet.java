package com.allerio.android.mapping.d2.containers;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

/**
 * One x/y point of a map item's shape or navigation point, in the units of the map vectors.
 */
public class CoordinateSet {

	private double x;
	private double y;

	/**
	 * Both axes start at INVALID_COORDINATE, the marker for an unset coordinate.
	 */
	public CoordinateSet() {
		this(InterfaceMapItem.INVALID_COORDINATE, InterfaceMapItem.INVALID_COORDINATE);
	}

	public CoordinateSet(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
