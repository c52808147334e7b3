package com.allerio.android.mapping.d2;

import android.content.Context;
import android.graphics.Color;

import com.allerio.android.R;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.mapping.d2.containers.InteractiveHall;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.ui.MapItemView;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;

/**
 * Static helpers that pick fill, outline and text colours for a MapItemView from the item's colour
 * strings, its state and the hall's floor colours.
 */
public class Coloriser implements InterfaceMapItem{
	
	/**
	 * Type 1 sets only a text colour, type 3 makes everything transparent, and type 2 sets a fill
	 * with the default outline and no text. Any other type leaves the button unchanged.
	 */
	public static void setAnnotationColors(Context context, AbstractMapDrawableItem item, MapItemView button){
		if(button.getItemType() == MAP_ITEM_TEXT){
			int textColor = tryColour(context, item.getTextColor(), R.color.map_annotation_text_color);
			button.setColors(context.getResources().getColor(android.R.color.transparent),
					context.getResources().getColor(android.R.color.transparent),
					textColor);
		}
		else if(button.getItemType() == MAP_ITEM_ICON){
			button.setColors(context.getResources().getColor(android.R.color.transparent),
					context.getResources().getColor(android.R.color.transparent),
					context.getResources().getColor(android.R.color.transparent));
		}
		else if(button.getItemType() == MAP_ITEM_SHAPE){
			int outline = context.getResources().getColor(R.color.map_booth_outline_default);
			int fill = tryColour(context, item.getFillColor(), R.color.map_annotation_shape_fill);
			button.setColors(fill,outline,context.getResources().getColor(android.R.color.transparent));
		}
	}
		
		/**
		 * colourString must be "-1" (meaning unset) or a string Color.parseColor accepts, such as
		 * "#RRGGBB". Anything else throws and is not caught here.
		 */
		private static int tryColour(Context context, String colourString, int defaultRId){
			int value;
			if(!"-1".equals(colourString)){	
			    value = Color.parseColor(colourString);
			    
                // Opaque black and white count as unset, so "#000000" or "#FFFFFF" gives the
                // default resource colour instead.
                if(value == Color.BLACK || value == Color.WHITE)
                {
                    value = context.getResources().getColor(defaultRId);
                }
			}
			else
			{
        	    value = context.getResources().getColor(defaultRId);
			}
			return value;
		}
	
	/**
	 * Checks the items map Id to see how this booth should be coloured.
	 * @param mapItem - The item being coloured. Defaults to the default booth fill colour if no mapId available.
	 * @param mapData - The hall. Floor colours are only used when it is in compatibility mode.
	 * @return the fill colour for the item
	 */
	public static int getHallColor(Context context, AbstractMapItem mapItem, InteractiveHall mapData){

		int color = context.getResources().getColor(R.color.map_booth_fill_default);

		// hasContent guarantees at least one character, so the one-character substring below
		// cannot go out of range.
		if(mapData != null && mapData.isCompatibility() && ValueCheck.hasContent(mapItem.getMapId())){
			String mapId = mapItem.getMapId().toLowerCase();

			long namespace = DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace();
			int tmpColor = -1;

			// first try 2 char floor codes
			if(mapId.length() > 1){
				tmpColor = InteractiveHall.getDefaultColor(context, namespace, mapId.substring(0, 2));
			}

			// then try only the first character
			if(tmpColor == -1){
				tmpColor = InteractiveHall.getDefaultColor(context, namespace, mapId.substring(0, 1));
			}

			// then we have found something, use it
			if(tmpColor != -1){
				color = tmpColor;
			}
		}
		return color;
	}

	/**
	 * Work out the correct colours to paint this item
	 * @param state state which to build. 1 = selected, 2 = navigation origin, 3 = navigation destination, anything else = default
	 * @param mapItem the AbstractMapDrawable item.
	 */
	public static void setBoothColors(Context context, final int state, AbstractMapDrawableItem mapItem, MapItemView button, InteractiveHall mapData){

		// Null arguments are logged and the button keeps its current colours.
		if(mapItem == null){
			Log.e("MitaTia", "^ MAP2D: setColors() MapItem is null...");
			return;
		}

		if(button == null){
			Log.e("MitaTia", "^ MAP2D: setColors() button is null. Text=" + mapItem.getDisplayedString() + ", mapId=" + mapItem.getMapId());
			return;
		}

		int fill;
		// Only the selected state changes the outline; every other state keeps this default.
		int outline = context.getResources().getColor(R.color.map_booth_outline_default);
		int text;

		switch(state){

		case BOOTH_STATE_SELECTED:
			fill = context.getResources().getColor(R.color.map_booth_fill_selected);
			outline = context.getResources().getColor(R.color.map_booth_outline_selected);
			text = context.getResources().getColor(R.color.map_booth_label_selected);
			break;

		case BOOTH_STATE_ORIGIN:
			fill = context.getResources().getColor(R.color.map_booth_fill_nav_origin);
			text = tryColour(context, mapItem.getTextColor(), R.color.map_booth_label_default);
			break;
			
		case BOOTH_STATE_DESTINATION:
			fill = context.getResources().getColor(R.color.map_booth_fill_nav_destination);
			text = tryColour(context, mapItem.getTextColor(), R.color.map_booth_label_default);
			break;

		// Precedence is favourite, then the item's own fill, then the hall's floor colour. An own
		// fill of black or white falls back to map_booth_fill_default, not to the hall colour.
		default:
			text = tryColour(context, mapItem.getTextColor(), R.color.map_booth_label_default);
			if(mapItem.isFavourite()){
				fill = context.getResources().getColor(R.color.map_booth_fill_favourite);
			}
			else if(!"-1".equals(mapItem.getFillColor())){
				fill = tryColour(context, mapItem.getFillColor(), R.color.map_booth_fill_default);
			}
			else{
				fill = getHallColor(context, mapItem, mapData);
			}
			break;
		}
		button.setColors(fill, outline, text);
	}
}
