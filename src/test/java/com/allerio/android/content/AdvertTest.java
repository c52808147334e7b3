package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;

import org.json.JSONObject;
import org.junit.Test;

public class AdvertTest extends ContentTestBase {

	@Test
	public void aSponsoredCategoryShowsItsBannerWhichOpensTheSponsor() throws Exception {
		ExhibitorTabsActivity tabs = openModule(home(), "Exhibitors");
		CategoryListActivity sector = tab(tabs, "tab_cat_Sector");
		tapRow(sector.getListView(), "Software");
		CategoryListActivity software = next();
		View banner = software.findViewById(R.id.footer_ad);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
		tap(software.findViewById(R.id.footer_ad_img));
		ExhibitorDetailsActivity sponsor = next();
		assertEquals(2001, sponsor.getEntityId());
	}

	@Test
	public void aSponsorCampaignBannerShowsOnTheSpeakersListAndOpensItsExhibitor() throws Exception {
		JSONObject config = packagedConfig();
		config.getJSONObject("setup").put("isNewSponsorship", true);
		config.getJSONObject("widgets").getJSONObject("speakers").put("sponsorCampaign", new JSONObject().put("id", 8101));
		useConfig(config);
		SpeakerListActivity speakers = openModule(home(), "Speakers");
		View banner = speakers.findViewById(R.id.footer_ad);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
		tap(speakers.findViewById(R.id.footer_ad_img));
		ExhibitorDetailsActivity sponsor = next();
		assertEquals(2001, sponsor.getEntityId());
	}
}
