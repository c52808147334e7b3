/*
 * Models a hidden warp navigation point: a fixed-size square centred on its navigation
 * coordinates, carrying a weight for path-finding alongside its adjacency set. Unlike MapPointNavi
 * it is drawable and builds a view, but that view is created invisible and is tagged with the
 * navigation id rather than the map id. Its bounds come from the centre and DEFAULT_DIMENSIONS
 * instead of from shape points, and isValidShape always reports true.
 */
package com.allerio.android.mapping.d2.containers.mapItems;

import android.content.Context;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.ui.MapItemView;

import java.util.HashSet;

/**
 * A "warp" navigation point with a fixed size and a warp weight.
 */
public class MapPointWarp extends AbstractMapDrawableItem {

    public static final long DEFAULT_NAVIGATION_WEIGHT = 10;
    public static final int DEFAULT_DIMENSIONS = 30;

    /**
     * The constructor always overwrites this default with its own argument.
     */
    private long warpWeight = DEFAULT_NAVIGATION_WEIGHT;

    public MapPointWarp(String mapId, String naviId, long hallId, long warpWeight, double naviX, double naviY) {
	this.mapId = mapId;
	this.naviId = naviId;
	this.hallId = hallId;
	this.warpWeight = warpWeight;
	this.adjacencies = new HashSet<String>();
	this.navigationPoint.setX(naviX);
	this.navigationPoint.setY(naviY);
    }

    @Override
    public MapItemView createMapItemView(Context context) {
	// Unlike the shape-based items, no shape points or text are given to this view.
	MapItemView itemView = new MapItemView(context);
	itemView.setItemType(this.getType());
	itemView.setBackgroundResource(R.drawable.mapping_icons_map_vortex);
	itemView.setFocusable(true);
	itemView.setTag(getNaviId());
	itemView.setVisibility(View.INVISIBLE); // hidden
	return itemView;
    }

    @Override
    public boolean displaysText() {
	return false;
    }

    @Override
    public double getHeight() {
	return DEFAULT_DIMENSIONS;
    }

    @Override
    public double getMinX() {
	// DEFAULT_DIMENSIONS / 2 is integer division giving 15, so with naviX 100 the box spans 85 to
	// 115 in x; the result passes through float before it is returned as a double.
	return (float) (getNaviX() - (DEFAULT_DIMENSIONS / 2));
    }

    @Override
    public double getMinY() {
	// Same 15-unit half-size as in x, so the box is always a 30 by 30 square, matching getWidth
	// and getHeight.
	return (float) (getNaviY() - (DEFAULT_DIMENSIONS / 2));
    }

    @Override
    public double getMaxX() {
	return (float) (getNaviX() + (DEFAULT_DIMENSIONS / 2));
    }

    @Override
    public double getMaxY() {
	return (float) (getNaviY() + (DEFAULT_DIMENSIONS / 2));
    }

    @Override
    public int getType() {
	return MAP_ITEM_WARP_POINT;
    }

    public long getWarpWeight() {
	return warpWeight;
    }

    @Override
    public double getWidth() {
	return DEFAULT_DIMENSIONS;
    }

    @Override
    public boolean isDrawable() {
	return true;
    }

    @Override
    public boolean isValidShape() {
	return true;
    }

    @Override
    public String toString() {
	StringBuffer ret = new StringBuffer();
	ret.append("MapWarpPoint[mapId=" + getMapId() + "/ naviId=" + getNaviId() + " / hallId=" + getHallId() + " / x="
		+ getNaviX() + " / y=" + getNaviY());

	ret.append(" / Adj: ");
	// Adjacency ids appear in HashSet iteration order, and an empty set prints nothing before the
	// closing bracket.
	for (String mapId : adjacencies) {
	    ret.append(mapId + " ");
	}
	ret.append("]");
	return ret.toString();
    }

}
