/*
 * Tests footer ad banners on content screens: each test reaches a screen as the user does, waits
 * until the banner is visible, taps its image and checks which screen the app starts and for which
 * entity. The sponsor campaign cases change the packaged configuration through useConfig before
 * home() opens the screens, so they read the changed config; the info page case also writes
 * database rows first.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.json.JSONObject;
import org.junit.Test;

public class AdvertTest extends ContentTestBase {

	@Test
	public void aSponsoredCategoryShowsItsBannerWhichOpensTheSponsor() throws Exception {
		// The Sector tab's category list; tapping Software starts a second CategoryListActivity
		// for that category.
		ExhibitorTabsActivity tabs = openModule(home(), "Exhibitors");
		CategoryListActivity sector = tab(tabs, "tab_cat_Sector");
		tapRow(sector.getListView(), "Software");
		CategoryListActivity software = next();
		View banner = software.findViewById(R.id.footer_ad);
		// The banner loads after the screen is built, so the looper runs until it shows instead of
		// checking once.
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
		tap(software.findViewById(R.id.footer_ad_img));
		ExhibitorDetailsActivity sponsor = next();
		// The banner leads to the details of exhibitor 2001.
		assertEquals(2001, sponsor.getEntityId());
	}

	/** Speakers with the sponsor campaign's banner shown, once it has loaded. */
	private static SpeakerListActivity speakersWithTheSponsorCampaign() throws Exception {
		// The campaign id on the speakers widget and isNewSponsorship are set before useConfig
		// stores and reloads the config, and before home() builds the screens.
		JSONObject config = packagedConfig();
		config.getJSONObject("setup").put("isNewSponsorship", true);
		config.getJSONObject("widgets").getJSONObject("speakers").put("sponsorCampaign", new JSONObject().put("id", 8101));
		useConfig(config);
		SpeakerListActivity speakers = openModule(home(), "Speakers");
		View banner = speakers.findViewById(R.id.footer_ad);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
		return speakers;
	}

	@Test
	public void aSponsorCampaignBannerShowsOnTheSpeakersListAndOpensItsExhibitor() throws Exception {
		SpeakerListActivity speakers = speakersWithTheSponsorCampaign();
		tap(speakers.findViewById(R.id.footer_ad_img));
		ExhibitorDetailsActivity sponsor = next();
		assertEquals(2001, sponsor.getEntityId());
	}

	@Test
	public void aBannerForAnInfoPageWithoutAnAddressOpensThePage() throws Exception {
		SQLiteDatabase db = DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase();
		// Info page 1004 gets an empty url, and banner 8001 is pointed at it with linkType 1 and
		// infoPage 1004, before the campaign screen loads its banner.
		db.execSQL("INSERT INTO infopages (id, name, type, url) VALUES (?, ?, ?, ?)", new Object[] { 1004, "Our sponsor", "link", "" });
		db.execSQL("UPDATE adbanners SET linkType = ?, infoPage = ? WHERE id = ?", new Object[] { 1, 1004, 8001 });
		SpeakerListActivity speakers = speakersWithTheSponsorCampaign();
		tap(speakers.findViewById(R.id.footer_ad_img));
		// Only the target class and the entity_id extra of the started intent are checked, so the
		// page is not built.
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(InfoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, page.getLongExtra("entity_id", -1));

		// The same for the home screen's sponsor banner.
		JSONObject config = packagedConfig();
		// The dashboard's sponsor gets the same link to info page 1004, so the home banner must
		// open that page too.
		config.getJSONObject("widgets").getJSONObject("dashboard").getJSONObject("sponsor").put("linkType", 1).put("infoPage", new JSONObject().put("id", 1004));
		useConfig(config);
		Activity home = home();
		assertTrue(waitFor(() -> home.findViewById(R.id.footer_ad).getVisibility() == View.VISIBLE));
		tap(home.findViewById(R.id.footer_ad_img));
		page = shadowOf(app()).getNextStartedActivity();
		assertEquals(InfoPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, page.getLongExtra("entity_id", -1));
	}
}
