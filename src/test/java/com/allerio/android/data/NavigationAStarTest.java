package com.allerio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allerio.android.AppTestBase;
import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.NavigationResult;
import com.allerio.android.mapping.d2.containers.mapItems.MapItemBooth;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointNavi;
import com.allerio.android.mapping.d2.containers.mapItems.MapPointWarp;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.navigation.a_star.Navigation_AStar;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The hall map route (A*) through adjacencies, as the map screen asks for it between two stands. */
public class NavigationAStarTest extends AppTestBase {

	private final MapItemStore store = new MapItemStore();

	private static MapItemBooth booth(String mapId, double x, double y, String... adjacent) {
		MapItemBooth booth = new MapItemBooth(mapId, mapId, new CoordinateSet[] {new CoordinateSet(x, y)});
		booth.setNaviId("b." + mapId);
		booth.setHallId(1);
		booth.setNavigationCoordinates(x, y);
		booth.addAdjacancies(new HashSet<String>(Arrays.asList(adjacent)));
		return booth;
	}

	private static MapPointNavi point(String naviId, long hall, double x, double y, String... adjacent) {
		MapPointNavi point = new MapPointNavi(naviId, hall, x, y);
		point.addAdjacancies(new HashSet<String>(Arrays.asList(adjacent)));
		return point;
	}

	private void add(AbstractMapItem... items) {
		for (AbstractMapItem item : items) {
			store.addMapItem(item.getMapId().length() > 0 ? item.getMapId() : item.getNaviId(), item);
		}
		store.reLinkCollections();
	}

	private static String route(NavigationResult result) {
		StringBuilder ids = new StringBuilder();
		for (AbstractMapItem item : result.getNavigationPoints()) {
			ids.append(item.getNaviId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void takesTheShortestWalkableRouteBetweenTwoStands() {
		// a1 -> (straight, 10) -> c3, or a1 -> around (14.1) -> c3; a booth in between is no corridor.
		add(booth("a1", 0, 0, "n.mid", "n.up", "n.down"), booth("c3", 10, 0, "n.mid", "n.up", "n.down"),
				point("n.mid", 1, 5, 0, "b.a1", "b.c3"), point("n.up", 1, 5, 5, "b.a1", "b.c3"),
				point("n.down", 1, 5, -8, "b.a1", "b.c3"));
		Navigation_AStar nav = new Navigation_AStar(store, false);
		NavigationResult result = nav.calculatePath("a1", "c3", 1);
		assertEquals("b.a1 n.mid b.c3", route(result));
		assertEquals("a1", result.getOrigin());
		assertEquals("c3", result.getDestination());
		// The same instance searches again, the other way round.
		assertEquals("b.c3 n.mid b.a1", route(nav.calculatePath(" c3 ", "a1", 1)));
	}

	@Test
	public void aShorterWayToACorridorFoundLaterStillLeadsTheRoute() {
		// x is first reached the long way round (via p); the shorter way via q is found while x waits its turn.
		add(booth("s", 0, 0, "n.p", "n.q"), booth("t", 35, 10, "n.p", "n.x"),
				point("n.p", 1, 0, 20, "b.s", "n.x", "b.t"), point("n.q", 1, 30, 0, "b.s", "n.x"),
				point("n.x", 1, 40, 0, "n.q", "n.p", "b.t"));
		assertEquals("b.s n.q n.x b.t", route(new Navigation_AStar(store, false).calculatePath("s", "t", 1)));
	}

	@Test
	public void walksAroundStandsAndThroughWarps() {
		// The straight way passes another stand (b2): not walkable. The way up passes a warp: walkable.
		add(booth("a1", 0, 0, "b.b2", "n.up"), booth("b2", 5, 0, "b.a1", "b.c3"), booth("c3", 10, 0, "b.b2", "w.lift"),
				point("n.up", 1, 5, 5, "b.a1", "w.lift"));
		MapPointWarp lift = new MapPointWarp("lift", "w.lift", 1, 10, 8, 5);
		lift.addAdjacancies(new HashSet<String>(Arrays.asList("n.up", "b.c3")));
		add(lift);
		assertEquals("b.a1 n.up w.lift b.c3", route(new Navigation_AStar(store, false).calculatePath("a1", "c3", 1)));
		// A stand is walked into when it is the goal.
		assertEquals("b.a1 b.b2", route(new Navigation_AStar(store, false).calculatePath("a1", "b2", 1)));
	}

	@Test
	public void staysInTheHallUnlessRoutingAcrossHalls() {
		// The only way runs through a point of hall 2; points of no hall (-1) are in every hall.
		add(booth("a1", 0, 0, "n.other"), booth("c3", 10, 0, "n.any"),
				point("n.other", 2, 5, 0, "b.a1", "n.any"), point("n.any", -1, 8, 0, "n.other", "b.c3"));
		assertNull(new Navigation_AStar(store, false).calculatePath("a1", "c3", 1));
		assertEquals("b.a1 n.other n.any b.c3", route(new Navigation_AStar(store, true).calculatePath("a1", "c3", 1)));
		// Unknown stands and missing ids give no route.
		assertNull(new Navigation_AStar(store, true).calculatePath("a1", "zz9", 1));
		assertNull(new Navigation_AStar(store, true).calculatePath(null, "c3", 1));
	}
}
