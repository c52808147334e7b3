/*
 * Holds the identity, hall and navigation data common to map items: a map id, a navigation id, a
 * hall id, a navigation point and a set of adjacent navigation ids that links the item into the
 * navigation graph. Subclasses supply the type, the drawability and the text form.
 */
package com.allerio.android.mapping.d2.containers.mapItems.abstracts;

import com.allerio.android.mapping.d2.containers.CoordinateSet;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractMapItem implements InterfaceMapItem {
	
	protected String mapId = "";
	protected String naviId = "";
	/**
	 * -1 marks an item with no hall assigned.
	 */
	protected long hallId = -1;
	
	protected Set<String> adjacencies = new HashSet<String>();
	
	/**
	 * Starts at the invalid sentinel on both axes, so isValidNavigationPoint is false until
	 * coordinates are set.
	 */
	protected CoordinateSet navigationPoint = new CoordinateSet(INVALID_COORDINATE, INVALID_COORDINATE);

	public long getHallId() {
		return hallId;
	}

	public void setHallId(long hallId) {
		this.hallId = hallId;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String id) {
		mapId = id;
	}

	public abstract int getType();

	/**
	 * Method overwritten in subclses.
	 * Only Drawable map shapes (ie. boxes, annotations, etc) return true.
	 * 
	 * @return boolean
	 */
	public abstract boolean isDrawable();


	/**
	 * Each id is lowercased before insertion so that isAdjacent, which lowercases its argument,
	 * matches regardless of case.
	 */
	public void addAdjacancies(Set<String> adjacancies) {
		for (String adj: adjacancies) {
			this.adjacencies.add(adj.toLowerCase());
		}
	}

	public void setNavigationCoordinates(Double naviX, Double naviY) {
		navigationPoint = new CoordinateSet();
		navigationPoint.setX(naviX);
		navigationPoint.setY(naviY);
	}

	/**
	 * Returns false when the lowercased id was already present.
	 */
	public boolean addAdjacency(String nodeNaviId) {
		return adjacencies.add(nodeNaviId.toLowerCase());
	}

	public String getNaviId() {
		return naviId;
	}

	public Set<String> getAdjacencies() {
		return adjacencies;
	}

	public void setNaviId(String naviId) {
		this.naviId = naviId;
	}

	public boolean isAdjacent(String navigationId) {
		return adjacencies.contains(navigationId.toLowerCase());
	}

	@Override
	public abstract String toString();

	public CoordinateSet getNaviCoordinates() {
		return navigationPoint;
	}

	/**
	 * Adopts the given set itself, without copying it or lowercasing its entries.
	 */
	public void setAdjacencies(Set<String> adjacencies) {
		this.adjacencies = adjacencies;
	}

	public double getNaviX() {
		return navigationPoint.getX();
	}

	public double getNaviY() {
		return navigationPoint.getY();
	}

	/**
	 * False for a null point or for either axis equal to INVALID_COORDINATE.
	 */
	public boolean isValidNavigationPoint() {
		return ( ((navigationPoint != null) && (navigationPoint.getX() != INVALID_COORDINATE) && (navigationPoint.getY() != INVALID_COORDINATE) )? true:false);
	}
	
}
