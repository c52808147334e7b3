package com.allerio.android.mapping.navigation.a_star;

import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;

/**
 * Simple node of AStar path finder
 */
public class AStarNode {
	/**
	 * Null only for the start node. Path rebuilding follows this chain until it reaches null.
	 */
	private AStarNode cameFrom; // The previous node in the current shortest path
	private double g, h; // The G and H scores for this node
	private AbstractMapItem node;
	
	/**
	 * Constructor
	 * 
	 * @param source
	 *            The parent node
	 * @param gScore
	 *            The current G score
	 * @param hScore
	 *            The current H score
	 */
	public AStarNode(AbstractMapItem source, double gScore, double hScore) {
		// source is the map item this node wraps, not a predecessor. The predecessor is set
		// through setCameFrom.
		super();
		node = source;
		g = gScore;
		h = hScore;
	}
	
	public AStarNode getCameFrom() {
		return cameFrom;
	}
	
	public double getG() {
		return g;
	}
	
	public void setG(double g) {
		this.g = g;
	}
	
	public double getH() {
		return h;
	}
	
	public void setH(double h) {
		this.h = h;
	}
	
	public void setCameFrom(AStarNode cameFrom) {
		this.cameFrom = cameFrom;
	}
	
	public AbstractMapItem getNode() {
		return node;
	}
	
	public void setNode(AbstractMapItem node) {
		this.node = node;
	}
	
	/**
	 * Open and closed sets are keyed by this navi id, so the wrapped item must be non-null.
	 */
	public String getId() {
		return node.getNaviId();
	}
	
	@Override
	public String toString() {
		final Double x, y;
		final String naviId;
		final Long hallId;
		x = getNode().getNaviX();
		y = getNode().getNaviY();
		naviId = getNode().getNaviId();
		hallId = getNode().getHallId();
		
		return "AStarNode[naviId=" + naviId + " , hallId=" + hallId + " , x=" + x + " , y=" + y + "]";
	}
}
