package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MappingTest extends ContentTestBase {

	/** The fill colour the map gives the stand. */
	private static int fill(Activity map, String stand) {
		MapItemView view = find(map.getWindow().getDecorView(), MapItemView.class, stand);
		return view == null ? 0 : (Integer) ReflectionHelpers.getField(view, "mFillColor");
	}

	@Test
	public void aRouteBetweenTwoStandsOnTheHallMap() throws Exception {
		MapLandingActivity landing = openModule(home(), "Venue");
		tap(landing.findViewById(R.id.btn_customButton2));
		FloorplanHallListActivity halls = next();
		assertTrue("one hall opens its map at once", halls.isFinishing());
		Map2DActivity hallMap = next();
		assertTrue(waitFor(() -> find(hallMap.getWindow().getDecorView(), MapItemView.class, "B2") != null));

		tap(find(hallMap.getWindow().getDecorView(), MapItemView.class, "A1"));
		String overlay = texts(hallMap.findViewById(R.id.exhibitor_overlay));
		assertTrue(overlay, overlay.contains("Acme Software Ltd"));
		tap(hallMap.findViewById(R.id.btn_directions_from));
		RouteActivity route = next();
		assertTrue(texts(route), texts(route).contains("Acme Software Ltd"));

		tapRow((ListView) route.findViewById(android.R.id.list), route.getString(R.string.map_to));
		ExhibitorListActivity picker = next();
		waitFor(() -> picker.getListView().getAdapter() != null);
		tapRow(picker.getListView(), "Globex Hardware GmbH");
		returnResult(route, picker);
		assertTrue(texts(route), texts(route).contains("Globex Hardware GmbH"));

		tap(route.findViewById(R.id.btn_display_route));
		returnResult(hallMap, route);
		assertTrue(toast(), waitFor(() -> hallMap.getString(R.string.toast_navigation_route_found).equals(toast())));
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
		tap(globex.findViewById(R.id.btn_map));
		Map2DActivity hallMap = next();
		// The map opens on the stand, selected (the overlay of the tap that selects it is closed once the map is drawn).
		assertTrue(waitFor(() -> fill(hallMap, "B2") == hallMap.getResources().getColor(R.color.map_booth_fill_selected)));
	}
}
