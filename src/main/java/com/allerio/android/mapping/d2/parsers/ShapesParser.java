package com.allerio.android.mapping.d2.parsers;

import android.database.Cursor;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemBooth;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemIcon;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemShape;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemText;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.utils.Log;

import java.util.ArrayList;

/**
 * Parses out the shape to item stores.
 */
class ShapesParser implements InterfaceMapItem {
	
	/**
	 * Creates a new instance of the shape parser.
	 */
	public ShapesParser() {
		
	}
	
	/**
	 * Parses the allerio database.
	 * 
	 * @param db
	 *            The database to parse.
	 * @param mapItemStore
	 *            The current map item store (pass null to create new one).
	 * @param hallId
	 *            The hall map id.
	 * @return The {@link MapItemStore} with added item data.
	 */
	protected MapItemStore parseDb(AlleRioDatabase db, MapItemStore mapItemStore, long hallId) {
		// Logging only. The cursor is opened, walked and closed inside parseEgDatabase.
		Log.i("MitaTia", "^ MAP2D-ShapesParser: Parsing EG database for locations (hallId=" + hallId + ")...");
		return parseEgDatabase(mapItemStore, db, hallId);
	}
	
	/**
	 * Does the actually parsing work
	 * 
	 * @param db
	 *            The database to parse.
	 * @param myStore
	 *            The current map item store (pass null to create new one).
	 * @param hallId
	 *            The hall map id.
	 * @return The {@link MapItemStore} with added item data.
	 */
	private MapItemStore parseEgDatabase(MapItemStore myStore, AlleRioDatabase db, long hallId) {
		AbstractMapDrawableItem node = null;
		Cursor locs = db.getMapLocations(hallId);
		// An empty cursor skips the loop, so the store comes back unchanged (or new and empty) and
		// the cursor is still closed.
		boolean hasData = locs.moveToFirst();
		// Created before the empty check so callers always get a non-null store, even when the
		// hall has no rows.
		if (myStore == null) {
			myStore = new MapItemStore();
		}
		if (!hasData) {
			Log.w("MitaTia", "^ MAP2D-ShapesParser: No data.");
		}
		
		ArrayList<CoordinateSet> pointList = new ArrayList<CoordinateSet>();
		double x;
		
		/** For each item... Collect details. */
		while(hasData) {
			int type, version, vectorFormat;
			// The list is reused across rows and must be emptied each time. Pending points would
			// otherwise spill into the next item.
			pointList.clear();
			// Reset per row, using the same fallback that tryDouble gets for an unparsable
			// coordinate.
			x = INVALID_COORDINATE; // temp only
			
			// Get details from connected db
			vectorFormat = locs.getInt(locs.getColumnIndex("mapPosition_vectorsFormat"));
			String shapeId = Helper.tryString(locs.getString(locs.getColumnIndex("name")), "").trim();
			
			// Only vector format 0 is supported
			if (vectorFormat == VECTOR_FORMAT_POLY) {
				String points = Helper.tryString(locs.getString(locs.getColumnIndex("mapPosition_vectors")), "").trim();
				// The vectors are flat x,y pairs: "10,20,30,40" gives points (10,20) and (30,40).
				// An empty string splits into one empty element.
				String[] pointArr = points.split(",");
				
				version = locs.getInt(locs.getColumnIndex("mapPosition_version"));
				type = locs.getInt(locs.getColumnIndex("mapPosition_type"));
				final String label = Helper.tryString(locs.getString(locs.getColumnIndex("mapPosition_label")), "").replace("\t", " ").trim();
				
				// An odd count (including the empty-string case) drops every point, not just the
				// last. The item is still created, with a zero-length point array.
				if (pointArr.length > 0 && (pointArr.length % 2 == 0)) {
					String tmpPoint;
					// Ready to create points
					for (int i = 0; i < pointArr.length; i++) {
						tmpPoint = pointArr[i].trim();
						if (i % 2 == 0) {
							x = Helper.tryDouble(tmpPoint, INVALID_COORDINATE);
						} else {
							double y = Helper.tryDouble(tmpPoint, INVALID_COORDINATE);
							pointList.add(new CoordinateSet(x, y));
						}
					}
				} // else No point data, give up.
				
				// Rows with a blank name are skipped, so their points are discarded.
				if (shapeId != null && shapeId.length() > 0) {
					// New Map item
					type = getMapItemType(version, type, shapeId, label);
					// toArray copies into a new array, so clearing pointList on the next row
					// leaves this item's points intact.
					CoordinateSet[] pointArray = pointList.toArray(new CoordinateSet[pointList.size()]);
					// Create the correct map item
					switch(type) {
						case MAP_ITEM_BOOTH:
							node = new MapItemBooth(shapeId, label, pointArray);
							break;
						case MAP_ITEM_TEXT:
							node = new MapItemText(shapeId, label, pointArray);
							break;
						case MAP_ITEM_SHAPE:
							node = new MapItemShape(shapeId, label, pointArray);
							break;
						case MAP_ITEM_ICON:
							node = new MapItemIcon(shapeId, label, pointArray);
							break;
						// Any other type, including -1 from getMapItemType, adds nothing to the
						// store.
						default:
							node = null;
							break;
					}
					
					// Set other details
					if (node != null) {
						node.setVersion(version);
						node.setVectorFormat(vectorFormat);
						populateOtherItemFields(node, locs);
						// Items are keyed by their name, the same string calculatePath later
						// passes to getMapItem.
						myStore.addMapItem(shapeId, node);
					}
				}
			} else {
				Log.w("MitaTia", "^ MAP2D-ShapesParser: Unknown vector format '" + vectorFormat + "' skipping shape '" + shapeId + "'");
			}
			
			hasData = locs.moveToNext();
		}
		
		locs.close();
		
		Log.d("MitaTia", "^ MAP2D-ShapesParser: Done - " + myStore.getMapItemCount());
		return myStore;
	}
	
	/**
	 * Populates other extra elements
	 * 
	 * @param node
	 *            The node to check and fill
	 * @param locs
	 *            Cursor for data extracting
	 */
	private void populateOtherItemFields(AbstractMapDrawableItem node, Cursor locs) {
		String tmpStr;
		String color;
		
		/** Get Colour */
		tmpStr = Helper.tryString(locs.getString(locs.getColumnIndex("mapPosition_colour")), "-1");
		// A null colour column becomes "-1".
		color = tmpStr.trim();
		node.setFillColor(color);
		
		/** Get text colour */
		if (node.getType() == MAP_ITEM_BOOTH && node.getVersion() == 0) {
			// Booth V1
			color = "-1";
		} else {
			// Other
			color = Helper.tryString(locs.getString(locs.getColumnIndex("mapPosition_labelColour")), "-1").trim();
		}
		// Version 0 booths always get "-1", whatever the labelColour column holds.
		node.setTextColor(color);
		
		/** Is Favourite */
		node.setFavourite(locs.getInt(locs.getColumnIndex("isFavourite")) == 1);
		
		/** Set the map (hall) id */
		long hallId = Helper.tryLong(locs.getString(locs.getColumnIndex("mapPosition_map")), -1L);
		// The hall id is read as a string and falls back to -1 when it is null or not a number.
		node.setHallId(hallId);
		
		/** Set the z-order */
		node.setzOrder(locs.getInt(locs.getColumnIndex("mapPosition_zIndex")));
		
		/** Set rotation */
		node.setRotation(locs.getInt(locs.getColumnIndex("mapPosition_rotation")));
		
	}
	
	/**
	 * Gets the map item type. For version 0 items the type is derived from the item ID and label.
	 * 
	 * @param version
	 *            The item version
	 * @param type
	 *            The item type (extracted from db)
	 * @param shapeId
	 *            The item ID
	 * @param label
	 *            The item label
	 * @return The calculated map item type.
	 */
	private int getMapItemType(int version, int type, String shapeId, String label) {
		// Only version > 0 trusts the stored type. Version 0 or below derives it: "ANNOT_5" with
		// label "{ANNOT-IMG}logo" gives 3 (icon), while any non-ANNOT_ id gives 0 (booth). The
		// label keeps its prefix.
		int res = type;
		
		if (version > 0) {
			res = type;
		} else {
			if (shapeId.startsWith("ANNOT_")) {
				if (label.startsWith("{ANNOT-SHP}")) {
					res = MAP_ITEM_SHAPE;
				} else if (label.startsWith("{ANNOT-IMG}")) {
					res = MAP_ITEM_ICON;
				} else if (label.startsWith("{ANNOT-TEXT}")) {
					res = MAP_ITEM_TEXT;
				} else {
					// An ANNOT_ id with no known label prefix yields -1, which the parser drops.
					res = -1;
				}
			} else {
				res = MAP_ITEM_BOOTH;
			}
		}
		
		return res;
	}
}
