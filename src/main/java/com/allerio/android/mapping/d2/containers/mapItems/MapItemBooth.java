/*
 * Models a booth on a 2D map: an outlined shape with an id and a label that shows its text and
 * builds a focusable view for itself. The constructor stores the outline and starts an empty
 * adjacency set. createMapItemView then copies the zero-based outline points, the type, the
 * displayed string and the map id as tag onto a new MapItemView.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import android.content.Context;

import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.ui.MapItemView;

import java.util.HashSet;

public class MapItemBooth extends AbstractMapDrawableItem implements InterfaceMapItem {

	public MapItemBooth(String mapId, String label, CoordinateSet[] shapePoints) {
		this.mapId = mapId;
		this.label = label;
		this.mShapePoints = shapePoints;
		adjacencies = new HashSet<String>();
	}

	public int getType() {
		return MAP_ITEM_BOOTH;
	}
	
	@Override
	public boolean displaysText() {
		return true;
	}
	
	public MapItemView createMapItemView(Context context) {
		MapItemView itemView = new MapItemView(context);
		itemView.setZeroBasedShapePoints(getZeroBasedPoints());
		itemView.setItemType(this.getType());
		itemView.setFocusable(true);
		itemView.setText(this.getDisplayedString());
		itemView.setTag(this.getMapId());
		return itemView;
	}

}
