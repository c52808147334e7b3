/*
 * Models a map annotation drawn as an image rather than as text: the item's displayed string names
 * an icon, and createMapItemView turns that name into a drawable background. The view first gets
 * the outline, the type and the annotation colours. Then the image marker is stripped and the rest
 * is looked up in a fixed name-to-drawable table. An unknown name leaves the background resource
 * unset and logs a warning.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import android.content.Context;

import com.allerio.android.R;
import com.allerio.android.mapping.d2.Coloriser;
import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.ui.MapItemView;
import com.allerio.android.utils.Log;

import java.util.HashSet;

/**
 * Represents a pixel mapping painted image
 * 
 * At the moment, only supporting existing annotations.
 */
public class MapItemIcon extends AbstractMapDrawableItem implements InterfaceMapItem {

	public MapItemIcon(String mapId, String label, CoordinateSet[] shapePoints) {
		this.mapId = mapId;
		this.label = label;
		this.mShapePoints = shapePoints;
		adjacencies = new HashSet<String>();
	}

	@Override
	public int getType() {
		return MAP_ITEM_ICON;
	}
	
	@Override
	public boolean displaysText() {
		return false;
	}
	
	public MapItemView createMapItemView(Context context) {
		MapItemView itemView = new MapItemView(context);
		itemView.setZeroBasedShapePoints(getZeroBasedPoints());
		itemView.setItemType(this.getType());
		Coloriser.setAnnotationColors(context, this, itemView);
		// Only the exact, case-sensitive marker is removed; for example "{ANNOT-IMG}{exit}"
		// becomes "{exit}", which the lookup below maps to the exit drawable.
		String imageString = getDisplayedString().replace("{ANNOT-IMG}", "");
		Integer resourceAccess = getAnnotationResource(imageString);
		// Null means the name had no drawable, so no background resource is applied and the view
		// keeps whatever the earlier calls set on it.
		if (resourceAccess != null) {
			itemView.setBackgroundResource(resourceAccess);
		}
		return itemView;
	}
	

	/**
	 * Maps an annotation name to its drawable, or null if there is none.
	 */
	private Integer getAnnotationResource(String event) {
		// Lower-casing makes the match case-insensitive, so "{Toilet_F}" and "{TOILET_F}" find the
		// same drawable as "{toilet_f}"; the braces must still be present, and nothing else may
		// surround the name.
		final String ev = event.toLowerCase();
		Integer resource = null;
		if		   (ev.equals("{toilet_f}")) 	{ resource = R.drawable.mapping_icons_map_toilet_f;
		} else if  (ev.equals("{toilet_m}")) 	{ resource = R.drawable.mapping_icons_map_toilet_m;
		} else if  (ev.equals("{toilet_u}")) 	{ resource = R.drawable.mapping_icons_map_toilet_u;
		} else if  (ev.equals("{exit}")) 		{ resource = R.drawable.mapping_icons_map_exit;
		} else if  (ev.equals("{info_point}")) 	{ resource = R.drawable.mapping_icons_map_info; 

		} else if  (ev.equals("{arrow_n}")) 	{ resource = R.drawable.mapping_icons_map_arrow_n;
		} else if  (ev.equals("{arrow_ne}")) 	{ resource = R.drawable.mapping_icons_map_arrow_ne;
		} else if  (ev.equals("{arrow_e}")) 	{ resource = R.drawable.mapping_icons_map_arrow_e;
		} else if  (ev.equals("{arrow_se}")) 	{ resource = R.drawable.mapping_icons_map_arrow_se;
		} else if  (ev.equals("{arrow_s}")) 	{ resource = R.drawable.mapping_icons_map_arrow_s;
		} else if  (ev.equals("{arrow_sw}")) 	{ resource = R.drawable.mapping_icons_map_arrow_sw;
		} else if  (ev.equals("{arrow_w}")) 	{ resource = R.drawable.mapping_icons_map_arrow_w;
		} else if  (ev.equals("{arrow_nw}")) 	{ resource = R.drawable.mapping_icons_map_arrow_nw;

		} else if  (ev.equals("{escalator}")) 	{ resource = R.drawable.mapping_icons_map_escalator;
		} else if  (ev.equals("{elevator}")) 	{ resource = R.drawable.mapping_icons_map_elevator;
		} else if  (ev.equals("{toilet_d}")) 	{ resource = R.drawable.mapping_icons_map_toilet_d;
		} else if  (ev.equals("{firstaid}")) 	{ resource = R.drawable.mapping_icons_map_firstaid;
		} else if  (ev.equals("{dining}")) 		{ resource = R.drawable.mapping_icons_map_dining;
		} else if  (ev.equals("{coffee}")) 		{ resource = R.drawable.mapping_icons_map_coffee;
		} else if  (ev.equals("{bar}")) 		{ resource = R.drawable.mapping_icons_map_bar;
		} else if  (ev.equals("{cloakroom}")) 	{ resource = R.drawable.mapping_icons_map_cloakroom;
		} else {
			// The warning shows the name in its original case, not the lower-cased form that was
			// compared.
			Log.w("MitaTia", "^ MAP2D: No resource for annotation: " + event);
		}

		// Null for any name not in the chain above, including an empty string.
		return resource;
	}

}
