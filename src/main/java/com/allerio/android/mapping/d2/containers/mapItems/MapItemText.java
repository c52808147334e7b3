/*
 * Models a text annotation on the map: a shape whose view shows only its words, with no background
 * image. createMapItemView strips the annotation marker from the displayed string and applies the
 * annotation colours after the text is set.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import android.content.Context;

import com.allerio.android.mapping.d2.Coloriser;
import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.ui.MapItemView;
import com.allerio.android.utils.help.UIUtils;

import java.util.HashSet;

public class MapItemText extends AbstractMapDrawableItem implements InterfaceMapItem {

	public MapItemText(String mapId, String label, CoordinateSet[] shapePoints) {
		this.mapId = mapId;
		this.label = label;
		this.mShapePoints = shapePoints;
		adjacencies = new HashSet<String>();
	}

	@Override
	public int getType() {
		return MAP_ITEM_TEXT;
	}
	
	@Override
	public boolean displaysText() {
		return true;
	}
	
	public MapItemView createMapItemView(Context context) {
		MapItemView itemView = new MapItemView(context);
		itemView.setZeroBasedShapePoints(getZeroBasedPoints());
		itemView.setItemType(this.getType());
		// Clear the background and remove the annotation marker from the text
		UIUtils.setBackgroundDrawable(itemView, null);
		// Both the drawable and the resource id are cleared, so neither kind of background is left
		// on the view.
		itemView.setBackgroundResource(0);
		// For example "{ANNOT-TEXT}Hall A" becomes "Hall A"; the replace is case-sensitive and
		// removes every occurrence of the marker.
		String displayed = getDisplayedString().replace("{ANNOT-TEXT}", "");
		itemView.setText(displayed);
		Coloriser.setAnnotationColors(context, this, itemView);
		return itemView;
	}

}
