/*
 * Models a plain coloured map area with no text of its own. Its view carries the zero-based
 * outline and the type, a single space in place of the label, and annotation colours that
 * Coloriser applies last.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import android.content.Context;

import com.allerio.android.mapping.d2.Coloriser;
import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.ui.MapItemView;

import java.util.HashSet;

public class MapItemShape extends AbstractMapDrawableItem implements InterfaceMapItem {

	public MapItemShape(String mapId, String label, CoordinateSet[] shapePoints) {
		this.mapId = mapId;
		this.label = label;
		this.mShapePoints = shapePoints;
		adjacencies = new HashSet<String>();
	}
	
	public int getType() {
		return MAP_ITEM_SHAPE;
	}
	
	@Override
	public boolean displaysText() {
		return false;
	}
	
	public MapItemView createMapItemView(Context context) {
		MapItemView itemView = new MapItemView(context);
		itemView.setZeroBasedShapePoints(getZeroBasedPoints());
		itemView.setItemType(this.getType());
		// A one-space string is set even though displaysText reports false, so the view never
		// shows the item's label.
		itemView.setText(" ");
		Coloriser.setAnnotationColors(context, this, itemView);
		return itemView;
	}

}
