/*
 * Checks the News module, its refresh from the server, and the News & Social tab set against
 * seeded articles. Each test opens a module from home, picks a tab by label or tag, and reads
 * rendered rows as joined text. Articles are opened by tapping a row and taken with next().
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.ArticleDetailsActivity;
import com.allerio.android.activities.newsandsocial.ArticleListActivity;
import com.allerio.android.activities.newsandsocial.FeaturedArticlesActivity;
import com.allerio.android.activities.newsandsocial.FlickrPhotosetListActivity;
import com.allerio.android.activities.newsandsocial.NewsBlogActivity;
import com.allerio.android.activities.newsandsocial.SocialTabsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NewsTest extends SocialTestBase {

	@Test
	public void readTheNewsListAndAnArticle() throws Exception {
		NewsBlogActivity news = openModule(home(), "News");
		ArticleListActivity list = tab(news, "Latest news");
		// row gives an index, so this checks both that "New hall layout" is present and that it
		// sits above "Doors open at 9am".
		assertTrue(texts(list), 0 <= row(list.getListView(), "New hall layout") && row(list.getListView(), "New hall layout") < row(list.getListView(), "Doors open at 9am"));

		tapRow(list.getListView(), "Doors open at 9am");
		ArticleDetailsActivity article = next();
		assertTrue(texts(article), texts(article).startsWith("Doors open at 9am\n"));
		assertTrue(texts(article), texts(article).contains("Expo team\n"));
		// The body is loaded into the WebView as HTML data with a base URL, and the shadow keeps
		// the last such load, markup included.
		String html = shadowOf((WebView) article.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Registration opens at <b>8am</b>, doors at 9am."));
	}

	@Test
	public void refreshPullsNewArticlesFromTheServer() throws Exception {
		NewsBlogActivity news = openModule(home(), "News");
		ArticleListActivity list = tab(news, "Latest news");
		// A third article in group News exists only on the server, so the list keeps two rows
		// until a refresh.
		server.put("4403024", "articles", new JSONObject().put("id", 7003).put("name", "Keynote moved").put("liveStatus", 4).put("type", 1)
				.put("html", "<p>Now at 11am.</p>").put("author", "Expo team").put("featured", false).put("timestamp", "2015-06-03T08:00:00Z")
				.put("articleGroups", new JSONArray().put(new JSONObject().put("name", "News"))));

		// The refresh handler is called directly with a null view instead of tapping a button.
		news.onRefreshClick(null);
		// The count reaches 3 once the new article joins the two already shown.
		assertTrue(waitFor(() -> list.getListView().getAdapter().getCount() == 3));
		assertTrue(texts(list), texts(list).startsWith("Keynote moved\n"));
	}

	@Test
	public void featuredArticlesOnTheNewsAndSocialTab() throws Exception {
		SocialTabsActivity social = openModule(home(), "News & Social");
		FeaturedArticlesActivity featured = tab(social, "tab_home");
		GridView grid = (GridView) featured.findViewById(R.id.dashboard_grid_1);
		// Only one seeded article is featured, so the grid holds one cell.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(texts(featured), texts(featured).contains("Doors open at 9am\n"));

		tapRow(grid, 0);
		Activity article = next();
		// Compares the exact class, so a subclass of the details screen would not pass.
		assertEquals(ArticleDetailsActivity.class, article.getClass());
		assertTrue(texts(article), texts(article).contains("Doors open at 9am\n"));
	}

	@Test
	public void theNewsAndSocialTabsHoldFeaturedNewsAndItsModules() throws Exception {
		SocialTabsActivity social = openModule(home(), "News & Social");
		// Tabs are found by tag: tab_home for featured news, then one per module under its label.
		for (String tab : new String[] {"tab_home", "News", "Twitter", "Photos", "Videos"}) {
			assertNotNull(tab, shadowOf(social.getTabHost()).getSpecByTag(tab));
		}
		// Four modules fit beside Featured: no "More" tab.
		assertNull(shadowOf(social.getTabHost()).getSpecByTag("tab_more"));

		FlickrPhotosetListActivity photos = tab(social, "Photos");
		// The Photos tab fills asynchronously, just like the standalone module.
		assertTrue(waitFor(() -> photos.getListView().getAdapter() != null));
		assertTrue(texts(photos.getListView()), texts(photos.getListView()).contains("Opening day\n"));
	}
}
