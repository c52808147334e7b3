/*
 * Models an invisible graph node used only for path-finding. It holds a navigation id, a hall id,
 * x/y coordinates and a set of ids of adjacent items, but isDrawable reports false, so it has no
 * view. The two string methods print the same fields, one as a multi-line report and one on a
 * single line.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

import java.util.HashSet;

/**
 * Represents an invisible navigation point
 * An extremely lightweight point of navigation
 * for path-finding calcs
 */
public class MapPointNavi extends AbstractMapItem implements InterfaceMapItem {
	
	/**
	 * mapId is not set here, so both string methods print whatever getMapId returns when no map id
	 * was assigned.
	 */
	public MapPointNavi(String naviId, long hallId, double naviX, double naviY) {
		this.naviId = naviId;
		this.hallId = hallId;
		adjacencies = new HashSet<String>();
		// The coordinates go onto the inherited navigation point rather than into fields of this
		// class.
		navigationPoint.setX(naviX);
		navigationPoint.setY(naviY);
	}
	
	
	public int getType() {
		return MAP_ITEM_NAVI_POINT;
	}
	

	public String toHumanString() {
		StringBuffer ret = new StringBuffer();
		ret.append("MapNaviPoint Details - \n");
		ret.append("  HallID  :" + getHallId() + "\n");
		ret.append("  MapID   :" + getMapId() + "\n");
		ret.append("  NaviID  :" + getNaviId() + "\n");
		ret.append("   ");
		ret.append("  NavigationPoint:\n");
		ret.append("   X: "+navigationPoint.getX() + "\n");
		ret.append("   Y: "+navigationPoint.getY() + "\n");

		ret.append("  Adjacancies:\n");
		ret.append("   ");
		// Adjacency ids come out in HashSet order, not the order they were added, and an empty set
		// leaves the line blank.
		for (String mapId: adjacencies) {
			ret.append(mapId + " ");
		}
		ret.append("\n.");
		return ret.toString();
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("MapNaviPoint[mapId=" + getMapId() +"/ naviId="+getNaviId() + " / hallId=" + getHallId() + " / x="+getNaviX()+ " / y=" +getNaviY() );

		ret.append(" / Adj: ");
		for (String mapId: adjacencies) {
			ret.append(mapId + " ");
		}
		ret.append("]");
		return ret.toString();
	}


	@Override
	public boolean isDrawable() {
		return false;
	}
	
}
