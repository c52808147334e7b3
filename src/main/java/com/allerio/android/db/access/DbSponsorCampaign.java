package com.allerio.android.db.access;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

class DbSponsorCampaign {
	
	/**
	 * Returns the Banners for the entities sponsorCampaignId
	 * 
	 * @param database the database from which to return the query
	 * @param sponsorCampaignId the id of the sponsor campaign for which the banners are retrieved
	 * @return the banners of the sponsor campaign
	 */
	protected static Cursor getSponsorCampaignBanners(SQLiteDatabase database, Long sponsorCampaignId) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		final String sqlSELECT[] = {"id", "adbanners_campaigns.campaigns", "name", "bannerUrl", "linkType", "infoPage", "exhibitor"};
		final String sqlFROM = "adbanners LEFT OUTER JOIN adbanners_campaigns ON adbanners.id=adbanners_campaigns.adbanners_id";
		// Because this filters on the joined table, banners with no campaign row are dropped, so
		// the outer join behaves like an inner join.
		final String sqlWHERE = "adbanners_campaigns.campaigns=?";
		// String.valueOf on a null Long gives the text "null".
		final String sqlWhereArgs[] =  new String[]{ String.valueOf(sponsorCampaignId) };
		
		qb.setTables(sqlFROM);
        final Cursor c = qb.query(database, sqlSELECT, sqlWHERE, sqlWhereArgs, null, null, null);
        c.moveToFirst();
        return c;
	}

}
