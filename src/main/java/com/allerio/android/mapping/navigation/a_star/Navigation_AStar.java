package com.allerio.android.mapping.navigation.a_star;

import com.allerio.android.mapping.d2.containers.InteractiveHall;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.NavigationResult;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;
import com.allerio.android.utils.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;

/**
 * Implements a small graph structure for adjacent mapPosition children. Uses AStar algorithm to calculate and path
 * between 2 given points.
 */
public class Navigation_AStar implements InterfaceMapItem {
	
	/**
	 * Instance constants compared against USED_HEURISTIC.
	 */
	public final int HEURISTIC_MANHATTAN = 0;
	public final int HEURISTIC_EUCLIDIAN = 1;
	
	public static String BOOTH_NAME_PREFIX = "b.";
	public static String WARP_NAME_PREFIX = "w.";
	
	AbstractMapItem source, target;
	
	/** Heuristic used - way 1 = euclidian_smooth helps to keep path straight. Way 0 manhattan helps to smooth corners */
	private int USED_HEURISTIC = HEURISTIC_EUCLIDIAN; // default is euclidian_smooth
	/**
	 * Holds the same nodes as pQueue, keyed by navi id. The search loop ends when this map is
	 * empty.
	 */
	private Map<String, AStarNode> openSet; // The set of tentative nodes to be evaluate
	private Map<String, AStarNode> closeSet; // The set of nodes already evaluate
	private PriorityQueue<AStarNode> pQueue; // Nodes Priority queue
	private Boolean multiHallRouting = false; // Whether routes may cross into other halls
	
	private MapItemStore myMapItemStore;
	
	public Boolean getMultiHallRouting() {
		return multiHallRouting;
	}
	
	public void setMultiHallRouting(Boolean multiHallRouting) {
		this.multiHallRouting = multiHallRouting;
	}
	
	public Navigation_AStar(MapItemStore mapItemStore, Boolean isMultihall) {
		super();
		openSet = new HashMap<String, AStarNode>();
		closeSet = new HashMap<String, AStarNode>();
		// 20 is only the initial capacity. The comparator orders by G alone.
		pQueue = new PriorityQueue<AStarNode>(20, new AStarNodeComparator());
		
		// Set the map item store
		myMapItemStore = mapItemStore;
		multiHallRouting = isMultihall;
	}
	
	/**
	 * Find the distance between 2 points (heuristic distance)
	 * 
	 * @param pathStartNode
	 *            The start node
	 * @param pathGoalNode
	 *            The goal node
	 * @return The distance between the points (as a double)
	 */
	private double calcHeuristic(AbstractMapItem pathStartNode, AbstractMapItem pathGoalNode) {
		// For dx=3 and dy=4, Euclidean gives 5 and Manhattan gives 7.
		if (USED_HEURISTIC == HEURISTIC_EUCLIDIAN) {
			// Use euclidian_smooth distance (keeps straighter paths)
			final double dx = pathStartNode.getNaviX() - pathGoalNode.getNaviX();
			final double dy = pathStartNode.getNaviY() - pathGoalNode.getNaviY();
			return Math.sqrt((dx * dx) + (dy * dy));
		} else {
			// Use Manhattan distance (smoother corners)
			final double dx = Math.abs(pathStartNode.getNaviX() - pathGoalNode.getNaviX());
			final double dy = Math.abs(pathStartNode.getNaviY() - pathGoalNode.getNaviY());
			return dx + dy;
		}
	}
	
	/**
	 * Calculates the shortest path - booth ids used for both start and end points.
	 * 
	 * @param start
	 *            The start booth.
	 * @param end
	 *            The goal booth.
	 * @param hallId
	 *            The current hall (used to check route failings)
	 * @return The resulting path.
	 */
	public NavigationResult calculatePath(String start, String end, long hallId) {
		Log.i("MitaTia", "^ NAVA*: Calculating Path (A*) ('" + start + "','" + end + "') - Hall=" + hallId);
		AStarNode current = null; // The temp (loop) node being evaluated
		AStarNode goal = null; // The target node, once reached
		
		if (start != null && end != null) {
			// Stored in fields because getValidAdjacencies lets drawable items through only when
			// they are the start or the goal.
			source = this.getByMapId(start.trim());
			target = this.getByMapId(end.trim());
			
			// Lookups use the map id. From here on the search works on navi ids.
			if (source != null && target != null) {
				Set<AbstractMapItem> adjList;
				
				Log.i("MitaTia", "^ NAVA*:                       (" + source.getNaviId() + "," + target.getNaviId() + ")");
				// Clearing shared state lets one instance run repeated searches, one at a time.
				openSet.clear();
				closeSet.clear();
				pQueue.clear();
				
				final AStarNode start_node = new AStarNode(source, 0.0, calcHeuristic(source, target));
				openSet.put(source.getNaviId(), start_node);
				pQueue.add(start_node);
				
				AStarNode cameForm;
				double g;
				
				// While there are items to examine...
				while (openSet.size() > 0) {
					// Ordering uses G only, so H is stored but never chooses the next node.
					current = pQueue.poll(); // Get lowest G score from front of the queue.
					openSet.remove(current.getId());
					
					// Arrival is detected when the node is taken from the queue, not when it is
					// first discovered.
					if (current.getId().equals(target.getNaviId())) {
						// Reached the end
						Log.i("MitaTia", "^ NAVA*: ---->                 Route found.");
						goal = current;
						break;
					}
					
					closeSet.put(current.getId(), current);
					adjList = getValidAdjacencies(current.getNode(), hallId);
					for (AbstractMapItem adjNode : adjList) {
						final AStarNode neighbor = closeSet.get(adjNode.getNaviId());
						if (neighbor == null) {
							// The step cost is the same distance function as the heuristic, so
							// switching heuristics also changes path costs.
							g = current.getG() + calcHeuristic(current.getNode(), adjNode);
							
							final AStarNode openNeighbor = openSet.get(adjNode.getNaviId());
							if (openNeighbor == null) {
								final AStarNode newNeighbor = new AStarNode(adjNode, g, calcHeuristic(adjNode, target));
								newNeighbor.setCameFrom(current);
								openSet.put(adjNode.getNaviId(), newNeighbor); // add to open set
								pQueue.add(newNeighbor); // add node to queue
								
							} else if (g < openNeighbor.getG()) { // update lowest G if required
								pQueue.remove(openNeighbor); // reorder queue after the G change
								openNeighbor.setCameFrom(current);
								openNeighbor.setG(g);
								openNeighbor.setH(calcHeuristic(adjNode, target));
								pQueue.add(openNeighbor);
							}
						}
					}
				}
				
				// Goal stays null when the open set empties without reaching the target.
				if (goal != null) {
					// Found the target - use collection to reverse order
					Stack<AbstractMapItem> temp = new Stack<AbstractMapItem>();
					ArrayList<AbstractMapItem> sortedPath = new ArrayList<AbstractMapItem>();
					
					// Walks from goal back to start. The stack reverses this, so the result runs
					// start to goal inclusive. Start equal to end gives one item.
					temp.push(goal.getNode());
					cameForm = goal.getCameFrom();
					while (cameForm != null) {
						temp.push(cameForm.getNode());
						cameForm = cameForm.getCameFrom();
					}
					
					while (temp.size() > 0) {
						sortedPath.add(temp.pop());
					}
					
					return new NavigationResult(sortedPath);
				} else {
					Log.w("MitaTia", "^ NAVA*: ---->                 Route NOT found.");
				}
			} else {
				Log.e("MitaTia", "^ NAVA*: Start and/or Goal node is null...");
			}
		} else {
			Log.e("MitaTia", "^ NAVA*: Start and/or Goal node strings is null...");
		}
		
		// Null covers null ids, ids not in the store, and no reachable route.
		return null;
	}
	
	/**
	 * Returns valid adjacencies for a selected node
	 * 
	 * @param node
	 *            The selected node
	 * @param hallId
	 *            The currently selected hall id (shows current hall)
	 * @return The valid adjacencies (the next node)
	 */
	private Set<AbstractMapItem> getValidAdjacencies(AbstractMapItem node, long hallId) {
		final Set<AbstractMapItem> nodeAdjSet = new HashSet<AbstractMapItem>();
		Set<String> strAdjSet;
		
		strAdjSet = node.getAdjacencies();
		
		for (String adj : strAdjSet) {
			// Convert strings to Nodes
			final AbstractMapItem tmpNode = getByNavId(adj);
			
			if (tmpNode != null) {
				// Multi-hall routing skips the hall check entirely.
				if (multiHallRouting || InteractiveHall.isThisFromThisHall(tmpNode, hallId)) {
					if (tmpNode.isDrawable()) {
						// Drawable nodes are only passable if they are the start, the goal or a warp (type 51)
						if (tmpNode.getNaviId().equals(source.getNaviId()) || tmpNode.getNaviId().equals(target.getNaviId()) || tmpNode.getType() == MAP_ITEM_WARP_POINT) {
							nodeAdjSet.add(tmpNode);
						}
						// else Don't add.
					} else {
						// Items that are not drawable are always passable within the allowed
						// halls.
						nodeAdjSet.add(tmpNode);
					}
				} else {
					Log.w("MitaTia", "^ NAVA*: Node '" + adj + "'is from a different hall (" + tmpNode.getHallId() + " it should be " + hallId + ")...");
				}
			} else {
				Log.w("MitaTia", "^ NAVA*: Node '" + adj + "'is null...");
			}
		}
		return nodeAdjSet;
	}
	
	/**
	 * Sorts the internal priority queue
	 */
	public class AStarNodeComparator implements Comparator<AStarNode> {
		@Override
		public int compare(AStarNode x, AStarNode y) {
			// Equal G returns 0. PriorityQueue gives no order among ties.
			if (x.getG() < y.getG()) {
				return -1;
			}
			if (x.getG() > y.getG()) {
				return 1;
			}
			return 0;
		}
	}
	
	/**
	 * Gets a map item by map ID
	 * 
	 * @param id
	 *            The map ID
	 * @return The found map item.
	 */
	private AbstractMapItem getByMapId(String id) {
		return (id == null) ? null : myMapItemStore.getMapItem(id);
	}
	
	/**
	 * Gets a map item by nav ID
	 * 
	 * @param id
	 *            The nav ID
	 * @return The found map item.
	 */
	private AbstractMapItem getByNavId(String id) {
		final AbstractMapItem item;
		
		// Null or empty nav ids resolve to null without a store lookup.
		if (id == null || id.length() == 0) {
			item = null;
		} else {
			// The id is first tried as a map id, then translated through the store's nav-to-map id
			// mapping.
			item = getByMapId(id);
			if (item == null) {
				// try with the map ID mapped from the nav ID
				return getByMapId(myMapItemStore.getMapIdfromNavId(id));
			}
		}
		return item;
	}
}
