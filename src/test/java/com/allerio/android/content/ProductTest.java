/*
 * Checks the Products module: its A to Z and category tabs, a product's details page with price,
 * its feedback form and photo gallery, and a favourite product reaching My Products. The details
 * page is opened from the A to Z list after the category tab has been used, since both tab
 * activities stay alive in the same tabs activity. The feedback address is both compared and
 * fetched from the local test server to check the form it serves.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.Gallery;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.products.ProductListActivity;
import com.allerio.android.activities.products.ProductTabsActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProductTest extends ContentTestBase {

	@Test
	public void productsByNameAndCategoryOpenTheirDetailsGalleryAndFeedbackForm() throws Exception {
		ProductTabsActivity tabs = openModule(home(), "Products");
		ProductListActivity az = tab(tabs, "tab_atoz");
		waitFor(() -> az.getListView().getAdapter() != null);
		String shown = texts(az.getListView());
		assertTrue(shown, shown.contains("EventKit") && shown.contains("Rugged Tab 10"));

		CategoryListActivity types = tab(tabs, "tab_cat_Category");
		// The category tab lists the product categories; tapping one opens a list of only that
		// category's products.
		tapRow(types.getListView(), "Devices");
		ListActivity devices = next();
		assertTrue(texts(devices.getListView()), texts(devices.getListView()).contains("Rugged Tab 10"));
		assertTrue(texts(devices.getListView()), !texts(devices.getListView()).contains("EventKit"));

		// The A to Z activity is still alive behind the tabs, so its list can be tapped after
		// another tab was shown.
		tapRow(az.getListView(), "EventKit");
		ProductDetailsActivity kit = next();
		String page = texts(kit);
		assertTrue(page, page.contains("EventKit\n"));
		assertTrue(page, page.contains("Price\nGBP 499\n"));
		tap(kit.findViewById(R.id.btn_title_rate));
		String feedback = shadowOf(app()).getNextStartedActivity().getDataString();
		// The feedback address carries the event id, the product id and the product name as query
		// parameters.
		assertEquals("http://127.0.0.1:18093/feedback/product?event=4403024&product_id=5101&product_name=EventKit", feedback);
		try (InputStream in = new URL(feedback).openStream()) {
			// The served form must prefill the product id in its field.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"product_id\" value=\"5101\""));
		}

		Gallery gallery = kit.findViewById(R.id.productGallery);
		// Clicking the first gallery item opens the full-screen carousel at that photo.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		FullScreenCarousel photos = next();
		// The carousel heads with the product name and a counter of 1 of 2 photos.
		assertTrue(texts(photos), texts(photos).startsWith("EventKit\n1/2\n"));
	}

	@Test
	public void aFavouriteProductReachesMyProducts() throws Exception {
		Activity home = home();
		ProductTabsActivity tabs = openModule(home, "Products");
		ProductListActivity az = tab(tabs, "tab_atoz");
		waitFor(() -> az.getListView().getAdapter() != null);
		tapRow(az.getListView(), "Rugged Tab 10");
		ProductDetailsActivity tab10 = next();
		ViewFlipper star = tab10.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());
		ProductListActivity mine = openModule(home, "My Products");
		// The product saved by the star heads the My Products list.
		assertEquals("Rugged Tab 10", texts(mine.getListView()).split("\n")[0]);
	}
}
