/*
 * Runs searches from the list screens of the test event and checks the results screen. Each search
 * gives a header such as 1 SPEAKER MATCHING "LEE" followed by the rows found, and one row is then
 * opened. Other checks: a new query sent to an open results screen replaces its results, a
 * one-letter query is refused with a toast, and a query that finds nothing shows its message in
 * the empty view.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.TextView;

import com.allerio.android.R;

import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;

import org.junit.Test;

public class SearchTest extends ContentTestBase {

	/** Searches from the module's screen and opens the one result shown. */
	private static <T extends Activity> T searchAndOpen(Activity home, String module, String query, String header, String result) throws Exception {
		// search() runs the query from the module's screen and returns the results list.
		ListActivity results = search(openModule(home, module), query);
		String shown = texts(results.getListView());
		// The header must be the first line, and no second " MATCHING " may follow it; for "Lee"
		// only the speaker section appears, proving that no other kind was searched.
		assertTrue(shown, shown.startsWith(header + "\n") && shown.indexOf(" MATCHING ", header.length()) < 0);
		tapRow(results.getListView(), result);
		// Tapping the row starts the details screen of its kind, which next() returns typed as the
		// caller asks.
		return next();
	}

	@Test
	public void eachListSearchesItsOwnKindAndOpensAResult() throws Exception {
		Activity home = home();
		// Each list searches its own kind only ("workshop" is also in a speaker's biography, "Acme" a speaker's company).
		ExhibitorDetailsActivity acme = searchAndOpen(home, "Exhibitors", "Acme", "1 EXHIBITOR MATCHING \"ACME\"", "Acme Software Ltd");
		assertTrue(texts(acme), texts(acme).contains("Acme Software Ltd"));
		SpeakerDetailsActivity dana = searchAndOpen(home, "Speakers", "Lee", "1 SPEAKER MATCHING \"LEE\"", "Ms Dana Lee");
		assertTrue(texts(dana), texts(dana).contains("Ms Dana Lee"));
		SessionDetailsActivity workshop = searchAndOpen(home, "Schedule", "workshop", "1 SESSION MATCHING \"WORKSHOP\"", "Cloud workshop");
		assertTrue(texts(workshop), texts(workshop).contains("Cloud workshop"));
		ProductDetailsActivity tablet = searchAndOpen(home, "Products", "Rugged", "1 PRODUCT MATCHING \"RUGGED\"", "Rugged Tab 10");
		assertTrue(texts(tablet), texts(tablet).contains("Rugged Tab 10"));
		PoiDetailsActivity cafe = searchAndOpen(home, "Places", "Cafe", "1 PLACE MATCHING \"CAFE\"", "Hall Cafe");
		assertTrue(texts(cafe), texts(cafe).contains("Hall Cafe"));
	}

	@Test
	public void aNewSearchSentToTheOpenResultsScreenSearchesForTheNewQuery() throws Exception {
		ListActivity results = search(openModule(home(), "Speakers"), "Lee");
		((SearchResultsListActivity) results).onNewIntent(new Intent(results.getIntent()).putExtra(SearchManager.QUERY, "Berg"));
		String shown = texts(results.getListView());
		assertTrue(shown, shown.startsWith("1 SPEAKER MATCHING \"BERG\"\n") && shown.contains("Erik Berg"));
	}

	@Test
	public void aOneLetterQueryIsRefusedAndAMissSaysSo() throws Exception {
		Activity home = home();
		ListActivity refused = search(openModule(home, "Speakers"), "L");
		// "L" is refused: the results screen finishes at once and the search_invalid text is
		// toasted.
		assertTrue(refused.isFinishing());
		assertEquals(refused.getString(R.string.search_invalid), toast());

		ListActivity none = search(openModule(home, "Speakers"), "Zebra");
		assertEquals(0, none.getListView().getAdapter().getCount());
		// With no rows the list shows its empty view, which quotes the query as typed, not
		// upper-cased as in the headers.
		assertEquals("Nothing found for \"Zebra\".", ((TextView) none.findViewById(android.R.id.empty)).getText().toString());
	}
}
