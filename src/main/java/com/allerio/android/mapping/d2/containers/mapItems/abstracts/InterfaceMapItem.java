/*
 * Shared constants for map items: annotation markers, booth states, item type codes and the
 * coordinate sentinel used when parsing and validating positions.
 */
package com.allerio.android.mapping.d2.containers.mapItems.abstracts;

public interface InterfaceMapItem {
	//MAP
	public static final String MAP_ANNOTATION_PREFIX = "{ANNOT-";
	/**
	 * Built on the common prefix, giving "{ANNOT-IMG}", and likewise for the text and shape
	 * markers below.
	 */
	public static final String MAP_ANNOTATION_IMAGE_PREFIX = MAP_ANNOTATION_PREFIX+"IMG}";
	public static final String MAP_ANNOTATION_TEXT_PREFIX = MAP_ANNOTATION_PREFIX+"TEXT}";
	public static final String MAP_ANNOTATION_SHAPE_PREFIX = MAP_ANNOTATION_PREFIX+"SHP}";
	
	public static final String MAP_ANNOTATION_ID_PREFIX = "ANNOT_";
	
	public static final int VECTOR_FORMAT_POLY = 0;
	
	public static final int BOOTH_STATE_DEFAULT = 0;
	public static final int BOOTH_STATE_SELECTED = 1;
	public static final int BOOTH_STATE_ORIGIN = 2;
	public static final int BOOTH_STATE_DESTINATION = 3;
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative number; code compares
	 * against it with != to mean "no coordinate".
	 */
	public static final double INVALID_COORDINATE = Double.MIN_VALUE;
	
	public static final int MAP_ITEM_BOOTH = 0;
	public static final int MAP_ITEM_TEXT = 1;
	public static final int MAP_ITEM_SHAPE = 2;
	public static final int MAP_ITEM_ICON = 3;
	public static final int MAP_ITEM_NAVI_POINT = 50;
	public static final int MAP_ITEM_WARP_POINT = 51;
	
}
