/*
 * Checks the Places module: its category, area and A to Z tabs, a place's details page, and a
 * favourite place reaching My Places. Each step is reached from the same widget activity, with new
 * list or details activities picked up through next(). The location page is expected to show the
 * button that opens the Play services store page rather than a map.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.poi.PoiListActivity;
import com.allerio.android.activities.poi.PoiWidgetActivity;

import org.junit.Test;

public class PoiTest extends ContentTestBase {

	@Test
	public void placesByNameAreaAndCategoryOpenTheirDetailsWithTheMapFallback() throws Exception {
		PoiWidgetActivity widget = openModule(home(), "Places");
		// The category tab's id is built from the category group's name, spaces and all.
		CategoryListActivity food = tab(widget, "tab_cat_Food & drink");
		tapRow(food.getListView(), "Restaurants");
		ListActivity restaurants = next();
		assertTrue(texts(restaurants.getListView()), texts(restaurants.getListView()).contains("Riverside Restaurant"));
		assertTrue(texts(restaurants.getListView()), !texts(restaurants.getListView()).contains("Hall Cafe"));

		// The country tab lists the places' areas.
		CategoryListActivity areas = tab(widget, "tab_country");
		tapRow(areas.getListView(), "United Kingdom");
		ListActivity uk = next();
		assertTrue(texts(uk.getListView()), texts(uk.getListView()).contains("Hall Cafe") && texts(uk.getListView()).contains("Riverside Restaurant"));

		PoiListActivity az = tab(widget, "tab_atoz");
		// The A to Z adapter fills later, so rows are tapped only after it is set.
		waitFor(() -> az.getListView().getAdapter() != null);
		tapRow(az.getListView(), "Hall Cafe");
		PoiDetailsActivity cafe = next();
		String page = texts(cafe);
		assertTrue(page, page.contains("Hall Cafe\n"));
		assertTrue(page, page.contains("+44 20 7946 0200"));

		// The location page shows a Play services button rather than a map, and tapping it opens
		// the store page for that package.
		showPage(cafe, "LOCATION");
		tap(find(cafe.getWindow().getDecorView(), Button.class, cafe.getString(R.string.get_google_play_services)));
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertTrue(market.getDataString(), market.getDataString().contains("com.google.android.gms"));
	}

	@Test
	public void aFavouritePlaceReachesMyPlaces() throws Exception {
		Activity home = home();
		PoiWidgetActivity widget = openModule(home, "Places");
		PoiListActivity az = tab(widget, "tab_atoz");
		waitFor(() -> az.getListView().getAdapter() != null);
		tapRow(az.getListView(), "Riverside Restaurant");
		PoiDetailsActivity riverside = next();
		ViewFlipper star = riverside.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());
		PoiListActivity mine = openModule(home, "My Places");
		// The place saved by the star heads the My Places list.
		assertEquals("Riverside Restaurant", texts(mine.getListView()).split("\n")[0]);
	}
}
