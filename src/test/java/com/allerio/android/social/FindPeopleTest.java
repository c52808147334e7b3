/*
 * Tests Find People. signedIn opens it, completes the login it asks for and returns to the search
 * form; each test then fills the form, taps a bottom button and reads the results screen through
 * results and search. The form has text fields, pages of tickable lists reached through page, a
 * reset button and a recommended-people button. The last test puts 55 visitors on the server to
 * check that results load in pages.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import com.allerio.android.R;
import com.allerio.android.activities.findpeople.FindPeopleFragmentActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FindPeopleTest extends SocialTestBase {

	/** Opens Find People, which asks for a login first, and signs in there as Alice. */
	private static FindPeopleFragmentActivity signedIn() throws Exception {
		FindPeopleFragmentActivity findPeople = openModule(home(), "Find People");
		ShadowActivity.IntentForResult asked = shadowOf(findPeople).getNextStartedActivityForResult();
		// Robolectric does not start the requested login, so the test builds it from the request
		// intent and passes its result back by hand.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		submitLogin(login, "alice@example.com", "alice");
		assertTrue(waitFor(login::isFinishing));
		returnResult(findPeople, asked.intent, login);
		searchFormShown(findPeople);
		return findPeople;
	}

	private static void tapBottom(Activity a, int section) {
		// A bottom section is a view group whose first child is the tappable button.
		tap(((ViewGroup) a.findViewById(section)).getChildAt(0));
	}

	private static ListView results(SearchResultsListActivity search) throws Exception {
		// A search ends either with an adapter on the list or with the empty view shown, so either
		// one counts as done.
		assertTrue(waitFor(() -> search.getListView().getAdapter() != null || search.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE));
		return search.getListView();
	}

	/** The page of the search form with this title, shown as a swipe to it does. */
	private static View page(FindPeopleFragmentActivity findPeople, String title) {
		ViewPager pager = (ViewPager) findPeople.findViewById(R.id.pager);
		ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
		for (int i = 0; i < pages.getCount(); i++) {
			if (pages.getPageTitle(i).equals(title)) {
				// Selecting the page first shows it as a swipe would, before its view is handed
				// back from the adapter.
				pager.setCurrentItem(i);
				return (View) pages.getItem(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	/** Ticks a row of a list page. */
	private static void tick(View page, String item) {
		ListView list = (ListView) page.findViewById(R.id.list);
		tapRow(list, item);
	}

	private static String search(FindPeopleFragmentActivity findPeople) throws Exception {
		tapBottom(findPeople, R.id.section_searchWithText);
		SearchResultsListActivity search = next();
		ListView people = results(search);
		// With no adapter, the empty view's text is returned, which reads No results.
		return people.getAdapter() == null ? texts(search.findViewById(android.R.id.empty)) : texts(people);
	}

	@Test
	public void signInSearchByKeywordAndOpenAVisitor() throws Exception {
		FindPeopleFragmentActivity findPeople = signedIn();
		((EditText) findPeople.findViewById(R.id.search_keyword)).setText("tablet");
		tapBottom(findPeople, R.id.section_searchWithText);
		SearchResultsListActivity search = next();
		ListView people = results(search);
		assertTrue(texts(people), texts(people).startsWith("Mr Bob Jones\nGlobex Hardware GmbH\n"));

		tapRow(people, "Mr Bob Jones");
		VisitorDetailsActivity bob = next();
		String shown = texts(bob);
		assertTrue(shown, shown.contains("Bob Jones\n"));
		assertTrue(shown, shown.contains("Globex Hardware GmbH\n"));
		assertTrue(shown, shown.contains("Sells rugged tablets for the show floor.\n"));
	}

	@Test
	public void theFieldsOfTheFormNarrowTheSearchTogetherAndResetClearsThem() throws Exception {
		FindPeopleFragmentActivity findPeople = signedIn();
		EditText keyword = (EditText) findPeople.findViewById(R.id.search_keyword);
		EditText company = (EditText) findPeople.findViewById(R.id.search_company);
		EditText lastName = (EditText) findPeople.findViewById(R.id.search_lastname);
		keyword.setText("tablet");
		company.setText("Initech");
		lastName.setText("Jones");
		// The fields combine, so a company that does not match along with the keyword and last
		// name leaves nothing.
		assertEquals("No results.\n", search(findPeople));

		tapBottom(findPeople, R.id.section_resetWithText);
		// Joining the three fields gives an empty string only when the reset cleared all of them.
		assertEquals("", keyword.getText().toString() + company.getText() + lastName.getText());
		company.setText("globex");
		// Lower-case globex still finds the visitor, so the company match ignores case.
		assertTrue(search(findPeople).startsWith("Mr Bob Jones\n"));
		lastName.setText("Smith");
		assertEquals("No results.\n", search(findPeople));
	}

	@Test
	public void searchByVisitorGroupAndByInterest() throws Exception {
		FindPeopleFragmentActivity findPeople = signedIn();
		tick(page(findPeople, "Visitor groups"), "Delegate");
		// A group that no one matches returns nothing, while also ticking Exhibitor finds the
		// visitor.
		assertEquals("No results.\n", search(findPeople));
		tick(page(findPeople, "Visitor groups"), "Exhibitor");
		assertTrue(search(findPeople).startsWith("Mr Bob Jones\n"));

		tapBottom(findPeople, R.id.section_resetWithText);
		tick(page(findPeople, "Technology"), "Hardware");
		assertTrue(search(findPeople).startsWith("Mr Bob Jones\n"));
		tick(page(findPeople, "Technology"), "Hardware");
		tick(page(findPeople, "Technology"), "Cloud");
		assertEquals("No results.\n", search(findPeople));
	}

	@Test
	public void recommendedVisitorsShareTheVisitorsInterests() throws Exception {
		FindPeopleFragmentActivity findPeople = signedIn();
		tapBottom(findPeople, R.id.section_showRecommendedPeople);
		SearchResultsListActivity recommended = next();
		ListView people = results(recommended);
		assertTrue(texts(recommended), texts(recommended).contains("Recommended for you\n"));
		assertTrue(texts(people), texts(people).startsWith("Mr Bob Jones\nGlobex Hardware GmbH\n"));

		// Row 0 is opened by its position rather than by its text.
		tapRow(people, 0);
		VisitorDetailsActivity bob = next();
		assertTrue(texts(bob), texts(bob).contains("Globex Hardware GmbH\n"));
	}

	@Test
	public void longResultsLoadTheirNextPageAtTheEnd() throws Exception {
		for (int i = 0; i < 55; i++) {
			// The %02d format pads last names to Tester00 through Tester54, which the check at
			// index 54 relies on.
			server.put("4403024", "visitors", new JSONObject().put("id", 600 + i).put("firstNames", "Robo").put("lastNames", String.format("Tester%02d", i))
					.put("companyName", "Robotics Ltd").put("showMe", true).put("hasSetProfile", true));
		}
		FindPeopleFragmentActivity findPeople = signedIn();
		((EditText) findPeople.findViewById(R.id.search_company)).setText("Robotics");
		tapBottom(findPeople, R.id.section_searchWithText);
		SearchResultsListActivity search = next();
		ListView people = results(search);
		// A page holds 50 results and the list adds one pending row after them: 50 + 1 = 51 rows
		// for 55 matches.
		assertEquals(50 + 1, people.getAdapter().getCount());
		// Building the pending row at position 50 asks for the next page, which brings in the
		// other 5 visitors.
		people.getAdapter().getView(50, null, people);
		assertTrue(waitFor(() -> people.getAdapter().getCount() >= 55));
		assertTrue(texts(people.getAdapter().getView(54, null, people)).startsWith("Robo Tester54\n"));
		// At the end the pending row asks once more, finds no next page and goes.
		people.getAdapter().getView(people.getAdapter().getCount() - 1, null, people);
		assertTrue(waitFor(() -> people.getAdapter().getCount() == 55));
	}
}
