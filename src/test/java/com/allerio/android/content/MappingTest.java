/*
 * Covers the venue module: the landing image, the venue page with directions, static floor plans,
 * and the per-hall maps with stands, route planning, favourites and navigation files. openHallMap
 * and routeFrom hold the common steps: open a hall's map, select a stand, go to the route screen
 * and optionally pick a destination. A route result travels from the picker to the route screen
 * and then to the map through returnResult, and the map shows the outcome as a toast and as stand
 * fill colours. Two tests change the navFile part of the config before opening the app to swap or
 * remove the navigation file.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.mapping.FloorplanHallListActivity;
import com.allerio.android.activities.mapping.FloorplanImageActivity;
import com.allerio.android.activities.mapping.MapVenueActivity;
import com.allerio.android.activities.mapping.Map2DActivity;
import com.allerio.android.activities.mapping.MapLandingActivity;
import com.allerio.android.activities.mapping.RouteActivity;
import com.allerio.android.ui.MapItemView;
import com.allerio.android.ui.ZoomableImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MappingTest extends ContentTestBase {

	/** The fill colour the map gives the stand. */
	private static int fill(Activity map, String stand) {
		MapItemView view = find(map.getWindow().getDecorView(), MapItemView.class, stand);
		// Reads the private fill colour by reflection; a missing view gives 0, so a waitFor on a
		// colour keeps waiting rather than failing on a null.
		return view == null ? 0 : (Integer) ReflectionHelpers.getField(view, "mFillColor");
	}

	@Test
	public void aRouteBetweenTwoStandsOnTheHallMap() throws Exception {
		MapLandingActivity landing = openModule(home(), "Venue");
		tap(landing.findViewById(R.id.btn_customButton2));
		FloorplanHallListActivity halls = next();
		assertEquals("Hall 3\nHall 4\n", texts(halls.getListView()));
		tapRow(halls.getListView(), "Hall 3");
		Map2DActivity hallMap = next();
		// Stands are drawn after the map loads, so this waits until B2 has a view before anything
		// is checked.
		assertTrue(waitFor(() -> find(hallMap.getWindow().getDecorView(), MapItemView.class, "B2") != null));
		// C1 lies in the other hall, so the Hall 3 map has no view for it.
		assertNull("a stand of the other hall", find(hallMap.getWindow().getDecorView(), MapItemView.class, "C1"));

		tap(find(hallMap.getWindow().getDecorView(), MapItemView.class, "A1"));
		String overlay = texts(hallMap.findViewById(R.id.exhibitor_overlay));
		assertTrue(overlay, overlay.contains("Acme Software Ltd"));
		tap(hallMap.findViewById(R.id.btn_directions_from));
		RouteActivity route = next();
		assertTrue(texts(route), texts(route).contains("Acme Software Ltd"));

		// Tapping the destination row opens the exhibitor picker.
		tapRow((ListView) route.findViewById(android.R.id.list), route.getString(R.string.map_to));
		ExhibitorListActivity picker = next();
		waitFor(() -> picker.getListView().getAdapter() != null);
		// Picker rows show the exhibitor name and the stand on two lines, so the row text names
		// the exhibitor's stand in this hall.
		tapRow(picker.getListView(), "Globex Hardware GmbH\nB2");
		// Hands the picker's result back to the route screen, which then shows the chosen
		// destination.
		returnResult(route, picker);
		assertTrue(texts(route), texts(route).contains("Globex Hardware GmbH"));

		tap(route.findViewById(R.id.btn_display_route));
		// The route screen's result goes back to the map, which plans the route and reports it in
		// a toast.
		returnResult(hallMap, route);
		assertTrue(toast(), waitFor(() -> hallMap.getString(R.string.toast_navigation_route_found).equals(toast())));
		// After the route is found the start stand takes the origin fill and the destination stand
		// the destination fill.
		assertTrue(waitFor(() -> fill(hallMap, "A1") == hallMap.getResources().getColor(R.color.map_booth_fill_nav_origin)));
		assertEquals(hallMap.getResources().getColor(R.color.map_booth_fill_nav_destination), fill(hallMap, "B2"));
	}

	@Test
	public void theVenueWithDirectionsAndTheStaticFloorPlans() throws Exception {
		Activity home = home();
		MapLandingActivity landing = openModule(home, "Venue");
		ZoomableImageView background = landing.findViewById(R.id.map_touch_image_view);
		assertTrue("landing image", waitFor(() -> ReflectionHelpers.getField(background, "mBitmap") != null));

		tap(landing.findViewById(R.id.btn_customButton1));
		MapVenueActivity venue = next();
		String shown = texts(venue);
		assertTrue(shown, shown.contains("Example Exhibition Centre\nCONTACT\n1 Example Way\nHall 3\n"));
		assertTrue(shown, shown.contains("+44 20 7946 0000"));
		tap(venue.findViewById(R.id.btn_customButton1));
		Intent directions = shadowOf(app()).getNextStartedActivity();
		// The directions button opens a maps address built from the venue's street address, with
		// spaces turned into plus signs.
		assertTrue(directions.getDataString(), directions.getDataString().startsWith("http://maps.google.com/maps?f=d&daddr=1+Example+Way"));

		tap(landing.findViewById(R.id.btn_customButton3));
		FloorplanHallListActivity plans = next();
		tapRow(plans.getListView(), "Site plan");
		FloorplanImageActivity plan = next();
		ZoomableImageView image = plan.findViewById(R.id.map_touch_image_view);
		assertTrue("floor plan image", waitFor(() -> ReflectionHelpers.getField(image, "mBitmap") != null));
	}

	@Test
	public void anExhibitorsStandOpensOnTheHallMap() throws Exception {
		ExhibitorTabsActivity tabs = openModule(home(), "Exhibitors");
		ExhibitorListActivity az = tab(tabs, "tab_atoz");
		waitFor(() -> az.getListView().getAdapter() != null);
		tapRow(az.getListView(), "Globex Hardware GmbH");
		ExhibitorDetailsActivity globex = next();
		View viewMap = globex.findViewById(R.id.btn_map);
		String stand = (String) viewMap.getTag();
		// This exhibitor has a stand in each hall, so the map button may carry either one as its
		// tag.
		assertTrue(stand, stand.equals("B2") || stand.equals("C1"));
		tap(viewMap);
		Map2DActivity hallMap = next();
		// The map opens on the stand, selected (the overlay of the tap that selects it is closed once the map is drawn).
		assertTrue(waitFor(() -> fill(hallMap, stand) == hallMap.getResources().getColor(R.color.map_booth_fill_selected)));
	}

	/** Opens a hall's map from the home screen. */
	private static Map2DActivity openHallMap(Activity home, String hall) throws Exception {
		MapLandingActivity landing = openModule(home, "Venue");
		tap(landing.findViewById(R.id.btn_customButton2));
		FloorplanHallListActivity halls = next();
		tapRow(halls.getListView(), hall);
		Map2DActivity hallMap = next();
		// Returns only once find reports a map item view, so callers can tap stands straight away.
		assertTrue(waitFor(() -> find(hallMap.getWindow().getDecorView(), MapItemView.class, "") != null));
		return hallMap;
	}

	/** Plans a route from the stand's exhibitor to the exhibitor picked in the list, as far as the route screen. */
	private static RouteActivity routeFrom(Map2DActivity hallMap, String stand, String to) throws Exception {
		tap(find(hallMap.getWindow().getDecorView(), MapItemView.class, stand));
		tap(hallMap.findViewById(R.id.btn_directions_from));
		RouteActivity route = next();
		// With a null destination the helper stops at the route screen with only the start chosen.
		if (to != null) {
			tapRow((ListView) route.findViewById(android.R.id.list), route.getString(R.string.map_to));
			ExhibitorListActivity picker = next();
			waitFor(() -> picker.getListView().getAdapter() != null);
			tapRow(picker.getListView(), to);
			returnResult(route, picker);
		}
		return route;
	}

	@Test
	public void aHalfChosenRouteAndARouteToWhereYouAreAreRefused() throws Exception {
		Map2DActivity hallMap = openHallMap(home(), "Hall 3");
		RouteActivity half = routeFrom(hallMap, "A1", null);
		tap(half.findViewById(R.id.btn_display_route));
		assertEquals("Please choose both a start Exhibitor and a destination Exhibitor.", toast());
		// The refused route keeps the route screen open so a destination can still be picked.
		assertTrue(!half.isFinishing());

		RouteActivity same = routeFrom(hallMap, "A1", "Acme Software Ltd");
		tap(same.findViewById(R.id.btn_display_route));
		// A route whose start and destination are the same stand is refused on the map with the
		// already-there toast.
		returnResult(hallMap, same);
		assertEquals(hallMap.getString(R.string.toast_navigation_already_there), toast());
	}

	@Test
	public void aNavigationFileFromTheServerReplacesTheShippedOne() throws Exception {
		// The served file (www/files/nav-4403024-1) leaves B2 unconnected; its md5 differs from the shipped asset's.
		JSONObject config = packagedConfig();
		// The navFile entry's md5Hash is set to the served file's value, so the update downloads
		// that file instead of keeping the asset.
		config.getJSONObject("widgets").getJSONObject("mapping").getJSONObject("navFile").put("md5Hash", "36b061823619a3fd670c2b7bb45261af");
		useConfig(config);
		Activity home = home();
		PreferenceActivity settings = openModule(home, "Settings");
		Preference files = settings.findPreference("update_navi");
		// Calls the click listener directly, which runs the same update a tap on the preference
		// would.
		files.getOnPreferenceClickListener().onPreferenceClick(files);
		assertEquals("Additional Files updated", toast());

		Map2DActivity hallMap = openHallMap(home, "Hall 3");
		RouteActivity route = routeFrom(hallMap, "A1", "Globex Hardware GmbH\nB2");
		tap(route.findViewById(R.id.btn_display_route));
		returnResult(hallMap, route);
		assertTrue(toast(), waitFor(() -> hallMap.getString(R.string.toast_navigation_no_path).equals(toast())));
	}

	@Test
	public void withoutANavigationFileTheMapPlansNoRoutes() throws Exception {
		JSONObject config = packagedConfig();
		// An empty md5Hash means the config names no navigation file.
		config.getJSONObject("widgets").getJSONObject("mapping").getJSONObject("navFile").put("md5Hash", "");
		useConfig(config);
		Map2DActivity hallMap = openHallMap(home(), "Hall 3");
		// Without a navigation file the map hides its route button.
		assertEquals(View.GONE, hallMap.findViewById(R.id.btn_title_route).getVisibility());
		tap(find(hallMap.getWindow().getDecorView(), MapItemView.class, "A1"));
		assertEquals(View.VISIBLE, hallMap.findViewById(R.id.exhibitor_overlay).getVisibility());
		// Selecting a stand still opens its overlay, but without the route buttons.
		assertEquals(View.GONE, hallMap.findViewById(R.id.route_buttons).getVisibility());
	}

	@Test
	public void aStandsExhibitorIsMadeAFavouriteOnTheMap() throws Exception {
		Activity home = home();
		Map2DActivity hallMap = openHallMap(home, "Hall 3");
		tap(find(hallMap.getWindow().getDecorView(), MapItemView.class, "B2"));
		// The overlay's favourite button saves the stand's exhibitor, which then heads My
		// Exhibitors.
		tap(hallMap.findViewById(R.id.exhibitor_fav));
		ListActivity mine = openModule(home, "My Exhibitors");
		assertEquals("Globex Hardware GmbH", texts(mine.getListView()).split("\n")[0]);
	}

	@Test
	public void aRouteToAnotherHallLeadsThroughItsStairs() throws Exception {
		Map2DActivity hallMap = openHallMap(home(), "Hall 3");
		RouteActivity route = routeFrom(hallMap, "A1", "Globex Hardware GmbH\nC1");
		tap(route.findViewById(R.id.btn_display_route));
		returnResult(hallMap, route);
		assertTrue(toast(), waitFor(() -> hallMap.getString(R.string.toast_navigation_route_found).equals(toast())));
		assertTrue(waitFor(() -> fill(hallMap, "A1") == hallMap.getResources().getColor(R.color.map_booth_fill_nav_origin)));

		MapItemView stairs = null;
		// Gathers every map item view on screen so the stairs can be found by type rather than by
		// label.
		for (MapItemView item : items(hallMap.getWindow().getDecorView(), new java.util.ArrayList<MapItemView>())) {
			// Keeps the last visible item of type 51; hidden ones are skipped because only stairs
			// on the route show.
			stairs = item.getItemType() == 51 && item.getVisibility() == View.VISIBLE ? item : stairs;
		}
		assertNotNull("the stairs on the route show", stairs);
		tap(stairs);
		// Accepting the dialog moves the map to the other hall.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> fill(hallMap, "C1") == hallMap.getResources().getColor(R.color.map_booth_fill_nav_destination)));
		// A1 belongs to the first hall, so after the switch it has no view.
		assertNull(find(hallMap.getWindow().getDecorView(), MapItemView.class, "A1"));
	}

	/**
	 * Walks the view tree depth first, adding each item view before its children, and returns the
	 * same list it was given.
	 */
	private static java.util.List<MapItemView> items(View v, java.util.List<MapItemView> out) {
		if (v instanceof MapItemView) {
			out.add((MapItemView) v);
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			items(((android.view.ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
